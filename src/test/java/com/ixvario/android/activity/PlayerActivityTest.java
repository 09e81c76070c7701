/*
 * Drives PlayerActivity on top of PlaybackTestSupport, which supplies open, play, playing, the
 * book and its chapter list. The main test opens the full player from the mini player's title,
 * then checks the times and seek position, pause, play, next, back and seeking, collecting before
 * and after login, sharing, downloading to an encrypted file, and opening the chapter list. The
 * other tests open the screen with no book or chapter, and check that collect and uncollect
 * recover after the server forgets the login or the network drops.
 */
package com.ixvario.android.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.player.PlaybackTestSupport;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.FileEncryptAndDecrypt;
import com.ixvario.android.util.ShareData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlayerActivityTest extends PlaybackTestSupport {

	private PlayerActivity screen;

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void fullPlayerShowsTimesDrivesPlaybackCollectsSharesAndDownloads() throws Exception {
		open("BK1001");
		bindableDownLoadService();
		play(book, list, 0);
		playing("BK1001-001");
		player.player_title.performClick();
		screen = Robolectric.buildActivity(PlayerActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
		// Idling 3 s lets the player's periodic updates fill in the times and the seek bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("雨夜来信", text(R.id.playing_show_tv));
		assertEquals("第1集", text(R.id.player_bookname));
		assertEquals("00:03", text(R.id.start_time));
		assertEquals("01:00", text(R.id.stop_time));
		SeekBar seek = (SeekBar) screen.findViewById(R.id.playerseek);
		// Progress counts in percent of the chapter: 3 s of a 60 s chapter gives 5.
		assertEquals(5, seek.getProgress());

		screen.findViewById(R.id.player_pause).performClick();
		assertEquals(Player.PLAYER_STATUS_PAUSE, Player.player_status);
		screen.findViewById(R.id.player_play).performClick();
		assertEquals(Player.PLAYER_STATUS_PLAYING, Player.player_status);
		screen.findViewById(R.id.player_next).performClick();
		playing("BK1001-002");
		assertEquals("第2集", text(R.id.player_bookname));
		screen.findViewById(R.id.player_back).performClick();
		playing("BK1001-001");
		seek.setProgress(50);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idle();
		// Progress maps back to milliseconds as progress × length × 10. With the 60 s length that
		// the 01:00 stop time shows, 50 gives 30000 ms, half the chapter.
		assertEquals(50 * Integer.parseInt(list.get(0).getAudioFileTimeLenNo()) * 10, mp().getCurrentPosition());

		screen.findViewById(R.id.player_collect).performClick();
		assertEquals("您还没有登录！", ShadowToast.getTextOfLatestToast());
		// A collect refused for lack of login leaves the button enabled for a retry.
		assertTrue(screen.findViewById(R.id.player_collect).isEnabled());
		login();
		screen.findViewById(R.id.player_collect).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		screen.findViewById(R.id.player_collect).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		screen.findViewById(R.id.player_share).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		// Sharing goes through a chooser, so the text sits on the wrapped intent under
		// EXTRA_INTENT.
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("《雨夜来信》"));

		screen.findViewById(R.id.player_down).performClick();
		assertEquals("加入下载队列。", ShadowToast.getTextOfLatestToast());
		File stored = new File(ShareData.AUDIO_DOWNLOAD_PATH + "BK1001/BK1001-001");
		// The download runs through the service made bindable above and writes in the background;
		// the file is awaited until it exists and checks as encrypted.
		waitFor(() -> stored.exists() && FileEncryptAndDecrypt.checkFileEncrypt(stored.getPath()));

		screen.findViewById(R.id.player_list_iv).performClick();
		Intent chapters = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayerAudioListActivity.class.getName(), chapters.getComponent().getClassName());
		assertEquals("BK1001", ((com.ixvario.android.entity.BookEntity) chapters.getSerializableExtra("book_info")).getBIdNo());
		// Opening the chapter list also finishes the full player, so going back does not return to
		// a stale screen.
		assertTrue(screen.isFinishing());
	}

	/** The full player opened before any book, then after a locked chapter was refused before any chapter played. */
	@Test
	public void fullPlayerOpensWithoutABookOrAChapter() throws Exception {
		open("BK1001");
		login();
		// Built with no intent and no book playing, so the collect click has no book to act on and
		// must leave the button enabled.
		screen = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		screen.findViewById(R.id.player_collect).performClick();
		assertTrue(screen.findViewById(R.id.player_collect).isEnabled());
		// Chapter index 3 is refused, so a book is set but no chapter plays; the screen shows the
		// book name and back leaves the chapter label empty.
		play(book, list, 3);
		screen = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		assertEquals("雨夜来信", text(R.id.playing_show_tv));
		screen.findViewById(R.id.player_back).performClick();
		assertEquals("", text(R.id.player_bookname));
	}

	/** A collect or an uncollect that fails (the server forgot the login, or no network) keeps the collect state. */
	@Test
	public void aFailedCollectOrUncollectKeepsTheCollectState() throws Exception {
		open("BK1001");
		play(book, list, 0);
		playing("BK1001-001");
		screen = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		View collect = screen.findViewById(R.id.player_collect);
		login();
		// Reset makes the server forget the login; the collect that follows fails and the button
		// must come back enabled.
		call("/__test__/reset");
		collect.performClick();
		waitFor(collect::isEnabled);
		setNetwork(false);
		collect.performClick();
		waitFor(collect::isEnabled);
		setNetwork(true);
		// A fresh login gives a new key, so the next collect can succeed.
		relogin();
		collect.performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		call("/__test__/reset");
		collect.performClick();
		// With the login forgotten again, the uncollect fails with its own toast and the collected
		// state stays.
		waitFor(() -> "取消收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		setNetwork(false);
		collect.performClick();
		waitFor(collect::isEnabled);
		setNetwork(true);
		relogin();
		collect.performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in again after the server forgot the login; returns once the new key is in use. */
	private void relogin() throws Exception {
		// The key is captured before login so the wait can tell when ShareData.pwd has been
		// replaced.
		final String key = ShareData.pwd;
		login();
		waitFor(() -> !key.equals(ShareData.pwd));
	}
}
