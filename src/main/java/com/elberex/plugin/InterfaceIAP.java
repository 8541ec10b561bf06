package com.elberex.plugin;

/**
 * What every payment plug-in offers to the game's scripts.
 */
public interface InterfaceIAP {

	public void init(String name, String info);

	public void processMissedOrder();

	public void pay(String info);

	public void setDebugMode(boolean debug);

	public String getSDKVersion();

	public String getPluginVersion();
}
