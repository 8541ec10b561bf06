package com.elberex.cat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the address given in the "updateURL" extra (Unity3DMainActivity.OpenURL) and finishes.
 */
public class UpdateProject extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("updateURL");
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		finish();
	}
}
