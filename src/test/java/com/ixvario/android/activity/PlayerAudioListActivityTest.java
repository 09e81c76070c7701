/*
 * Opens the chapter list through the mini player's title and the full player's list icon. It
 * checks the twelve rows and where the lock starts, then taps the third chapter and checks that it
 * plays and that ShareData.book_pos and the bookmark index follow. The back button must then start
 * PlayerActivity.
 */
package com.ixvario.android.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.player.PlaybackTestSupport;
import com.ixvario.android.util.ShareData;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlayerAudioListActivityTest extends PlaybackTestSupport {

	@Test
	public void chapterListShowsTheLocksAndPlaysATappedChapter() throws Exception {
		open("BK1001");
		play(book, list, 0);
		playing("BK1001-001");
		player.player_title.performClick();
		PlayerActivity full = Robolectric.buildActivity(PlayerActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
		full.findViewById(R.id.player_list_iv).performClick();
		// Each screen is built from the intent recorded by the previous one, so the book is passed
		// along as it would be in the app.
		PlayerAudioListActivity screen = Robolectric.buildActivity(PlayerAudioListActivity.class, shadowOf(full).getNextStartedActivity()).setup().get();
		assertEquals("雨夜来信", ((TextView) screen.findViewById(R.id.player_audiolist_show_tv)).getText().toString());
		ListView rows = (ListView) screen.findViewById(R.id.player_audiolist);
		// populateItems lays out the rows so getChildAt returns real row views.
		shadowOf(rows).populateItems();
		assertEquals(12, rows.getCount());
		// The first three rows (indexes 0 to 2) have no lock and the lock starts at index 3.
		assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.lockbutton).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.lockbutton).getVisibility());
		assertEquals("第3集", ((TextView) rows.getChildAt(2).findViewById(R.id.player_audiolist_audio_name)).getText().toString());

		// Tapping index 2 plays chapter 003.
		shadowOf(rows).performItemClick(2);
		playing("BK1001-003");
		assertEquals(2, ShareData.book_pos);
		// ShareData.book_pos is zero-based (2) while the bookmark's idx is one-based ("3"), like
		// the row label.
		assertEquals("3", db.getBookMarkBybookId("BK1001").getIdx());
		screen.findViewById(R.id.player_audiolist_back_btn).performClick();
		assertEquals(PlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
