/*
 * Declares the calls the game's scripts make on an ads plug-in: setup, showing and hiding ads, and
 * the points wallet.
 */
package com.elberex.plugin;

import java.util.HashMap;

/**
 * What every ads plug-in offers to the game's scripts.
 */
public interface InterfaceAds {

	public void setDebugMode(boolean debug);

	public String getSDKVersion();

	public String getPluginVersion();

	public void configDeveloperInfo(HashMap<String, String> devInfo);

	/**
	 * Showing and hiding each come in two forms, with an info map and without one.
	 */
	public void showAds(HashMap<String, String> adsInfo);

	public void showAds();

	public void queryPoints();

	public void spendPoints(int points);

	public void updatePointsOK();

	public void hideAds(HashMap<String, String> adsInfo);

	public void hideAds();
}
