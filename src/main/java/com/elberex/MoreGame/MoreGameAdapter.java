/*
 * Lists MoreGameManager.sGames in a ListView, one simple text row per game, and a tap on a row
 * sends an ACTION_VIEW intent for that game's address.
 */
package com.elberex.MoreGame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row a game of MoreGameManager, showing its name; a tap opens its link.
 */
public class MoreGameAdapter extends BaseAdapter {
	private Context mContext;

	public MoreGameAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// The static list is read on each call, so a later ShowMoreGame, which replaces sGames, is
		// seen by the next calls.
		return MoreGameManager.sGames.size();
	}

	@Override
	public Object getItem(int position) {
		return MoreGameManager.sGames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		final MoreGameManager.GameInfo game = MoreGameManager.sGames.get(position);
		row.setText(game.Name);
		// The listener is set on every bind because a recycled row may have shown another game; it
		// captures this position's game.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.Url)));
			}
		});
		return row;
	}
}
