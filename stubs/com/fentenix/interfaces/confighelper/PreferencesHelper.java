/*
 * Stand-in for the FenteNix payment SDK (com.fentenix), a billing service that can't be had
 * here: its settings store, of which only the constructor is called.
 */
package com.fentenix.interfaces.confighelper;

import android.app.Activity;

public class PreferencesHelper {

	public PreferencesHelper(Activity activity) {
	}
}
