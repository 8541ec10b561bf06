/*
 * Opens the more games screen through MoreGameManager.ShowMoreGame as the game would, once with
 * good info and once with text that is not JSON, and checks the screen's texts, rows, link and
 * close button.
 */
package com.elberex.MoreGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreGameTest {

	private MoreGameActivity open(String json) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		MoreGameManager.ShowMoreGame(game, json);
		// Under Robolectric the start is only recorded, so the intent is taken back here and its
		// activity built from it.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(MoreGameActivity.class, intent).setup().get();
	}

	private String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(MoreGameManager.GetResourceId(screen, "id", id))).getText().toString();
	}

	@Test
	public void showsTheGamesAndOpensTheirLinks() {
		MoreGameActivity screen = open("{\"Title\":\"More games\",\"Close\":\"Close\",\"Games\":["
				+ "{\"Name\":\"Pets 2\",\"Url\":\"https://game.example/pets2\"},"
				+ "{\"Name\":\"Fish\",\"Url\":\"https://game.example/fish\"}]}");
		assertEquals("More games", text(screen, "MoreGame_TitleLabel"));
		assertEquals("Close", text(screen, "MoreGame_CloseButton"));
		ListView list = screen.findViewById(MoreGameManager.GetResourceId(screen, "id", "MoreGame_List"));
		// The ListView makes no child rows on its own here; populateItems creates them so that
		// getChildAt works.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("Fish", ((TextView) list.getChildAt(1)).getText().toString());

		// Tapping the second row must start an ACTION_VIEW for that game's address.
		list.getChildAt(1).performClick();
		assertEquals("https://game.example/fish", shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(MoreGameManager.GetResourceId(screen, "id", "MoreGame_CloseButton")).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void infoThatDoesNotParseKeepsTheLayoutTexts() {
		// ShowMoreGame resets the static texts and list before parsing, so nothing from the other
		// test carries over.
		MoreGameActivity screen = open("not json");
		// The layout's own texts stay, since sLanguageInfo is left null.
		assertEquals("更多游戏", text(screen, "MoreGame_TitleLabel"));
		assertEquals("关闭", text(screen, "MoreGame_CloseButton"));
		ListView list = screen.findViewById(MoreGameManager.GetResourceId(screen, "id", "MoreGame_List"));
		assertEquals(0, list.getAdapter().getCount());
	}
}
