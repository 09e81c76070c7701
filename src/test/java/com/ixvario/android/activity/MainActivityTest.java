/*
 * Exercises MainActivity as a whole. The launch starts the Player service and fills the static
 * MainActivity.fragments list with three fragments, BookCityActivity first and visible, and tab
 * clicks swap which one is visible. Other tests recreate the activity, seed bookmarks in the
 * database for the continue-listening dialog, flip the test server's announcement flag through
 * call, and press back once. Because fragments is static, the assertions read that list rather
 * than the activity's fragment manager.
 */
package com.ixvario.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.R;
import com.ixvario.android.core.DataBaseService;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.BookMarkEntity;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.StaticMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestSupport {

	@Test
	public void launchShowsThreeTabsStartsThePlayerAndSwitchesTabs() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The service start is only recorded by Robolectric; the test checks the component, not a
		// running Player.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(Player.class.getName(), started.getComponent().getClassName());
		assertEquals(3, MainActivity.fragments.size());
		assertTrue(MainActivity.fragments.get(0) instanceof BookCityActivity);
		assertTrue(MainActivity.fragments.get(0).isVisible());

		main.findViewById(R.id.tab_wode).performClick();
		// Fragment transactions run on the main looper, so visibility is polled instead of being
		// read right after the click.
		waitFor(() -> MainActivity.fragments.get(1).isVisible());
		assertFalse(MainActivity.fragments.get(0).isVisible());
		main.findViewById(R.id.tab_faxian).performClick();
		waitFor(() -> MainActivity.fragments.get(2).isVisible());
		assertFalse(MainActivity.fragments.get(1).isVisible());
	}

	/** Recreated (a rotation), the screen shows the new book city page alone, not the saved tabs over it. */
	@Test
	public void recreatedShowsOnlyTheNewBookCityPage() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tab_wode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating destroys and rebuilds the activity from its saved state; a single child in
		// tab_content shows that the wode fragment saved before did not come back alongside the
		// new book city page.
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.tab_content)).getChildCount());
		assertTrue(MainActivity.fragments.get(0).isVisible());
	}

	/** The book heard last is offered; its cover is read from the cache as the host decodes files. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void continueListeningPlaysTheLatestBookmarkedChapterAndCancelCloses() throws Exception {
		// This bookmark points at chapter 3 at 15000 ms and carries the later date, so it is the
		// one the dialog must name.
		BookEntity book = new BookEntity();
		book.setBIdNo("BK1001");
		book.setBNameCode("雨夜来信");
		book.setBImageCode(HOST + "/media/cover/BK1001.png");
		BookMarkEntity mark = new BookMarkEntity();
		mark.setBookId("BK1001");
		mark.setBookName("雨夜来信");
		mark.setAudioId("BK1001-003");
		mark.setIdx("3");
		mark.setCurMilliTime("15000");
		mark.setDate("2026-12-01 10:00:00");
		// The older bookmark has an earlier date and no audio id; its book is saved too, so the
		// choice rests on the date alone.
		BookMarkEntity older = new BookMarkEntity();
		older.setBookId("BK2005");
		older.setBookName("相声精选集");
		older.setIdx("1");
		older.setDate("2026-11-01 10:00:00");
		BookEntity olderBook = new BookEntity();
		olderBook.setBIdNo("BK2005");
		DataBaseService db = new DataBaseService(app);
		db.saveBookEntity(book);
		db.saveBookEntity(olderBook);
		db.saveBookMark(mark);
		db.saveBookMark(older);
		// The 4 by 4 bitmap is stored under the book id; ShareData.bitmapsyk having width 4 at the
		// end shows that the cover came from this cached file.
		StaticMethod.saveFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "BK1001.jpg");

		Robolectric.buildActivity(MainActivity.class).setup();
		// The dialog is raised during setup, so the latest dialog is the continue-listening
		// prompt.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("   您是否继续收听《雨夜来信》的第3集？",
				((TextView) dialog.findViewById(R.id.mine_local_download_prompt_text)).getText().toString());
		dialog.findViewById(R.id.mine_local_download_quxiao_btn).performClick();
		// Cancel only closes the dialog; no playback is checked here.
		assertFalse(dialog.isShowing());

		Robolectric.buildActivity(MainActivity.class).setup();
		// The Player is started before the confirm click so that the playback the click asks for
		// can be watched through its static state.
		final Player player = startPlayer();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.mine_local_download_queren_btn).performClick();
		assertFalse(dialog.isShowing());
		// Playback starts asynchronously; the status field is polled until it reports playing.
		waitFor(() -> Player.player_status == Player.PLAYER_STATUS_PLAYING);
		assertEquals("BK1001-003", Player.mpBinder.getAudio().getChapterIdNo());
		assertEquals("BK1001", Player.mpBinder.getCurrentBook().getBIdNo());
		// 15000 is the bookmark's curMilliTime, so playback resumed at the saved position rather
		// than at zero.
		assertEquals(15000, player.getCurrentPlayedTime());
		assertEquals(4, ShareData.bitmapsyk.getWidth());
	}

	@Test
	public void announcementFlagTrueOpensTheAnnouncementFalseDoesNot() throws Exception {
		final MainActivity quiet = Robolectric.buildActivity(MainActivity.class).setup().get();
		// checkAnnouncement is private and holds a string, so reflection reads it and compares
		// with "false".
		final Field flag = MainActivity.class.getDeclaredField("checkAnnouncement");
		flag.setAccessible(true);
		// Waiting until the server's answer is stored makes the following null check meaningful:
		// no announcement was started after the answer came.
		waitFor(() -> "false".equals(flag.get(quiet)));
		assertNull(shadowOf(quiet).getNextStartedActivity());

		// The test server endpoint switches the flag so the next launch receives true.
		call("/__test__/announcement?value=true");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// peek leaves the intent queued so the get on the next line still returns it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AnnouncementActivity.class.getName(), intent.getComponent().getClassName());
		AnnouncementActivity announcement = Robolectric.buildActivity(AnnouncementActivity.class, intent).setup().get();
		announcement.findViewById(R.id.close_webview).performClick();
		// The close button finishes the announcement screen.
		assertTrue(announcement.isFinishing());
	}

	/** The second press within 2 s saves the play time, stops the Player and ends the process (System.exit). */
	@Test
	public void firstBackPressAsksForASecond() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Only the first press is sent: a second within 2 s would call System.exit and end the
		// test run.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出搜音客", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
