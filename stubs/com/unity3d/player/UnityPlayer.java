/*
 * Stand-in for Unity's player (com.unity3d.player): Unity's engine is a host program and is not
 * rebuilt here. It keeps the current activity and prints each message sent to the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	private static final String TAG = "UnitySendMessage";

	public static Activity currentActivity;

	/**
	 * Prints one line a message, "gameObject.method(message)", and logs it under TAG.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		System.out.println(TAG + ": " + line);
		Log.i(TAG, line);
	}
}
