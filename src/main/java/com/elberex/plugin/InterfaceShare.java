package com.elberex.plugin;

/**
 * What every share plug-in offers to the game's scripts.
 */
public interface InterfaceShare {

	public void init(String objName, String jsonInfo);

	public void shareText(String text);

	public void shareImage(String imagePath, String title);

	public void shareLink(String link, String subject, String title, int scene);
}
