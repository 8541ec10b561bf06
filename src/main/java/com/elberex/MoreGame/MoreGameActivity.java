/*
 * Shows a list screen whose layout and views are looked up by name through
 * MoreGameManager.GetResourceId. The title and close-button text come from the static
 * MoreGameManager.sLanguageInfo when it is set, and the list gets a MoreGameAdapter; the back
 * handler only finishes the activity.
 */
package com.elberex.MoreGame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class MoreGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(MoreGameManager.GetResourceId(this, "layout", "activity_more_game"));
		
		TextView titleLabel = findViewById(MoreGameManager.GetResourceId(this, "id", "MoreGame_TitleLabel"));
		// Each lookup is null-checked, so a missing view id or an unset language table leaves the
		// layout's default text instead of crashing.
		if (titleLabel != null && MoreGameManager.sLanguageInfo != null)
			titleLabel.setText(MoreGameManager.sLanguageInfo.Title);
		
		// 关闭按钮
		Button closeButton = findViewById(MoreGameManager.GetResourceId(this, "id", "MoreGame_CloseButton"));
		if (closeButton != null && MoreGameManager.sLanguageInfo != null)
			closeButton.setText(MoreGameManager.sLanguageInfo.Close);
		
		// 列表
		ListView listView = findViewById(MoreGameManager.GetResourceId(this, "id", "MoreGame_List"));
		if (listView != null) {
    		listView.setAdapter(new MoreGameAdapter(this));
		}
	}
	
	// 返回按钮
	public void OnBackButtonClick(View button) {
		
		finish();
	}
}
