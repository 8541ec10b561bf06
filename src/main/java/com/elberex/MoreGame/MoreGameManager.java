package com.elberex.MoreGame;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elberex.plugin.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds what the more games screen shows: its texts and the maker's other games.
 */
public class MoreGameManager {
	private static final String TAG = "MoreGameManager";

	public static class LanguageInfo {
		public String Title;
		public String Close;
	}

	public static class GameInfo {
		public String Name;
		public String Url;
	}

	// Null until loaded; the screen then keeps its layout's texts.
	public static LanguageInfo sLanguageInfo = null;
	public static List<GameInfo> sGames = new ArrayList<GameInfo>();

	public static int GetResourceId(Context context, String type, String name) {
		return Utils.getResourceString(context, type, name);
	}

	/**
	 * Called by the game's scripts with {"Title": …, "Close": …, "Games": [{"Name": …, "Url": …}]};
	 * keeps the texts and the games, and opens the more games screen.
	 */
	public static void ShowMoreGame(Context context, String json) {
		sLanguageInfo = null;
		sGames = new ArrayList<GameInfo>();
		try {
			JSONObject info = new JSONObject(json);
			LanguageInfo languageInfo = new LanguageInfo();
			languageInfo.Title = info.getString("Title");
			languageInfo.Close = info.getString("Close");
			JSONArray games = info.getJSONArray("Games");
			for (int i = 0; i < games.length(); i++) {
				GameInfo game = new GameInfo();
				game.Name = games.getJSONObject(i).getString("Name");
				game.Url = games.getJSONObject(i).getString("Url");
				sGames.add(game);
			}
			sLanguageInfo = languageInfo;
		} catch (Exception e) {
			Log.e(TAG, "more game info is wrong", e);
			sGames.clear();
		}
		context.startActivity(new Intent(context, MoreGameActivity.class));
	}
}
