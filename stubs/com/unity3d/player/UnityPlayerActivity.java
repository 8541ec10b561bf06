/*
 * Stand-in for Unity's player activity (com.unity3d.player): Unity's engine is a host program and
 * is not rebuilt here. It only makes itself the current activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
