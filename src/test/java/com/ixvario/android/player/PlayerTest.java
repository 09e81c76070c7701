/*
 * Exercises the Player service through its static binder mpBinder and status flag, using
 * PlaybackTestSupport to fetch books and chapters from the test server, start chapters as the app
 * does and store encrypted downloads. Tests cover URL against decrypted-file sources, next,
 * previous and completion, bookmark resume and the ten-book cap, locked chapters with purchase or
 * subscription, unreadable sources, the floating window, the sleep timer, restart and shutdown,
 * and phone calls. MediaPlayer state is read from ShadowMediaPlayer on the private mp field, and
 * time moves by idling the main looper.
 */
package com.ixvario.android.player;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.ixvario.android.activity.PlayerActivity;
import com.ixvario.android.entity.AudioBaseEntity;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.BookMarkEntity;
import com.ixvario.android.util.PlayerManagerUtil;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.UpdateUserOrderDes;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

public class PlayerTest extends PlaybackTestSupport {

	/**
	 * Runs the main looper's tasks due within the given seconds of clock time; 0 runs only what is
	 * due now.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void playsFromTheUrlOrTheDownloadedFileMovesOnPausesAndSeeks() throws Exception {
		open("BK1001");
		byte[] audio = {1, 2, 3};
		// Only the third chapter is on storage, so chapters 1 and 2 play from their URL and
		// chapter 3 from the decrypted file.
		download(list.get(2), audio);
		play(book, list, 0);
		playing("BK1001-001");
		assertEquals(DataSource.toDataSource(HOST + "/media/audio/BK1001-001.wav"), shadowOf(mp()).getDataSource());
		Player.mpBinder.next();
		playing("BK1001-002");
		Player.mpBinder.pre();
		playing("BK1001-001");
		// Calling onCompletion directly ends the chapter, which moves playback to the next.
		player.onCompletion(mp());
		playing("BK1001-002");
		player.onCompletion(mp());
		playing("BK1001-003");
		assertEquals(DataSource.toDataSource(ShareData.AUDIO_DNCRYPT_FILE), shadowOf(mp()).getDataSource());
		// The decrypted copy must hold exactly the bytes download encrypted.
		assertArrayEquals(audio, Files.readAllBytes(new File(ShareData.AUDIO_DNCRYPT_FILE).toPath()));

		Player.mpBinder.pause();
		assertEquals(PAUSED, shadowOf(mp()).getState());
		Player.mpBinder.start();
		assertEquals(STARTED, shadowOf(mp()).getState());
		Player.mpBinder.pause();
		Player.mpBinder.seekto(30000);
		idle(0);
		assertEquals(30000, mp().getCurrentPosition());
		// Seeking while paused leaves the player started again at 30000 ms.
		assertEquals(STARTED, shadowOf(mp()).getState());
		// The bookmark index is one-based: list position 2 is stored as "3".
		assertEquals("3", db.getBookMarkBybookId("BK1001").getIdx());
	}

	@Test
	public void resumesAtTheBookmarkOfTheSameBookAndChapterOnly() throws Exception {
		open("BK1001");
		play(book, list, 1);
		playing("BK1001-002");
		// Five seconds played on chapter 2 become its saved position.
		idle(5);
		BookEntity other = book("BK2005");
		play(other, chapters("BK2005"), 0);
		playing("BK2005-001");
		play(book, list, 1);
		playing("BK1001-002");
		// The same book and chapter resume at about 5000 ms, within 100.
		assertEquals(5000, mp().getCurrentPosition(), 100);
		play(book("BK4004"), chapters("BK4004"), 0);
		playing("BK4004-001");
		// Another book starts at the beginning, and so does another chapter of BK1001.
		assertTrue(mp().getCurrentPosition() < 100);
		play(book, list, 2);
		playing("BK1001-003");
		assertTrue(mp().getCurrentPosition() < 100);
	}

	/** A downloaded chapter played as the local downloads play it, then the book from its detail. */
	@Test
	public void bookmarksKeepTheListenedTimeForTenBooksAtMost() throws Exception {
		open("BK2005");
		Player.mpBinder.setCurrentBook(book);
		// The current book is set first, so the bookmark gets its author and announcer.
		Player.mpBinder.playDownLoadAudio(Arrays.asList(download(list.get(0), new byte[1]), download(list.get(1), new byte[1])), 0, false);
		playing("BK2005-001");
		idle(5);
		Player.mpBinder.next();
		playing("BK2005-002");
		BookMarkEntity mark = db.getBookMarkBybookId("BK2005");
		assertEquals(5000, Integer.parseInt(mark.getCurMilliTime()), 100);
		// After next, the mark holds about the 5000 ms listened and the new chapter's one-based
		// index 2.
		assertEquals("2", mark.getIdx());
		assertEquals(book.getBAuthorNameCode(), mark.getAudioAuthor());
		assertEquals(book.getBAnnouncerNameCode(), mark.getAudioAnnouncer());
		play(book, list, 3);
		playing("BK2005-004");

		AudioBaseEntity first = new AudioBaseEntity();
		first.setAudioId("1");
		// Ten more books each get a mark; with BK2005's that makes eleven, yet the count stays at
		// ten and the newest, BOOK9, is kept.
		for (int i = 0; i < 10; i++) {
			BookEntity b = new BookEntity();
			b.setBIdNo("BOOK" + i);
			db.noteMarkService(first, 1, b);
		}
		assertEquals(10, db.getBookMarkCount());
		assertNotNull(db.getBookMarkBybookId("BOOK9"));
	}

	@Test
	public void aChapterPastEitherEndIsNotPlayed() throws Exception {
		open("BK2005");
		play(book, list, 0);
		playing("BK2005-001");
		Player.mpBinder.pre();
		idle(1);
		// pre on the first chapter changes nothing: same chapter, still started.
		assertEquals("BK2005-001", Player.mpBinder.getAudio().getChapterIdNo());
		assertEquals(STARTED, shadowOf(mp()).getState());
		// Position 9 is BK2005-010; next there does nothing, and its completion stops the player
		// with the bookmark left at "10".
		play(book, list, 9);
		playing("BK2005-010");
		Player.mpBinder.next();
		idle(1);
		assertEquals(STARTED, shadowOf(mp()).getState());
		player.onCompletion(mp());
		idle(1);
		assertEquals("BK2005-010", Player.mpBinder.getAudio().getChapterIdNo());
		assertEquals(Player.PLAYER_STATUS_STOP, Player.player_status);
		assertEquals("10", db.getBookMarkBybookId("BK2005").getIdx());
	}

	@Test
	public void aLockedChapterPlaysOnlyWhenBoughtOrSubscribed() throws Exception {
		open("BK1001");
		BookEntity other = book("BK1003");
		play(book, list, 3);
		idle(1);
		assertEquals("本章节需要包月,请并到包月中心进行包月。", ShadowToast.getTextOfLatestToast());
		// Position 3 of BK1001 is locked: without a login it is refused with a toast and no
		// chapter is loaded.
		assertNull(Player.mpBinder.getAudio());

		// The purchase seeded before demo logs in unlocks BK1001 only; BK1003's locked chapter is
		// still refused and the current chapter stays.
		call("/__test__/purchase?uid=10001&bIdNo=BK1001");
		login();
		play(book, list, 3);
		playing("BK1001-004");
		ShadowToast.reset();
		List<AudioEntity> others = chapters("BK1003");
		play(other, others, 3);
		assertEquals("本章节需要包月,请并到包月中心进行包月。", ShadowToast.getTextOfLatestToast());
		assertEquals("BK1001-004", Player.mpBinder.getAudio().getChapterIdNo());

		call("/__test__/subscription?uid=10001&endTime=2099-01-01%2000:00:00");
		login();
		// The order flag is set after login, so it is waited for before BK1003's locked chapter
		// plays.
		waitFor(() -> UpdateUserOrderDes.getUserOrderIsExpired());
		play(other, others, 3);
		playing("BK1003-004");

		// the server no longer knows the login and refuses a locked chapter: a free one still plays
		call("/__test__/reset");
		play(other, others, 4);
		// Each poll replays the first chapter until it plays, since the locked chapter's refusal
		// comes back asynchronously.
		waitFor(() -> {
			if (Player.player_status == Player.PLAYER_STATUS_PLAYING) {
				return Player.mpBinder.getAudio().getChapterIdNo().equals("BK1003-001");
			}
			play(other, others, 0);
			return false;
		});
	}

	/** A chapter the media player cannot read, downloaded or from its URL, leaves the player free for the next. */
	@Test
	public void aChapterThatCannotBeReadLeavesThePlayerFree() throws Exception {
		open("BK2005");
		// setDataSource throws for the decrypted file and for chapter 2's URL, so both the
		// downloaded chapter 1 and chapter 2 fail to load.
		ShadowMediaPlayer.addException(DataSource.toDataSource(ShareData.AUDIO_DNCRYPT_FILE), new IOException("corrupt"));
		ShadowMediaPlayer.addException(DataSource.toDataSource(HOST + "/media/audio/BK2005-002.wav"), new IOException("corrupt"));
		Player.mpBinder.setCurrentBook(book);
		Player.mpBinder.playDownLoadAudio(Arrays.asList(download(list.get(0), new byte[1])), 0, false);
		// Retried on each poll until chapter 2 becomes current, showing the failed download left
		// the player able to take it.
		waitFor(() -> {
			play(book, list, 1);
			return Player.mpBinder.getAudio().getChapterIdNo().equals("BK2005-002");
		});
		// Chapter 3 is retried until it plays, showing chapter 2's failure left the player free
		// too.
		waitFor(() -> {
			if (Player.player_status == Player.PLAYER_STATUS_PLAYING) {
				return true;
			}
			play(book, list, 2);
			return false;
		});
		assertEquals("BK2005-003", Player.mpBinder.getAudio().getChapterIdNo());
	}

	/** No chapter prepared yet: a book without chapters, then a locked chapter refused (an earlier run saved its position). */
	@Test
	public void floatingPlayAndNextWithNoChapterPrepared() throws Exception {
		open("BK1001");
		Player.mpBinder.setCurrentBook(book);
		Player.mpBinder.play(new ArrayList<AudioEntity>(), 0, false);
		// With an empty chapter list, next on the floating window only shows the no-content toast.
		player.player_next.performClick();
		assertEquals("当前无播放内容。", ShadowToast.getTextOfLatestToast());
		// A saved position of 3 points at the locked chapter, so play is refused; the floating
		// next button then plays BK1001-002.
		SharedPreferenceUtil.savePosition(3);
		play(book, list, 3);
		player.player_play.performClick();
		assertEquals("本章节需要包月,请并到包月中心进行包月。", ShadowToast.getTextOfLatestToast());
		player.player_next.performClick();
		playing("BK1001-002");
	}

	/** MainActivity starts the service on each create and stops it at exit: what it set up goes with it. */
	@Test
	public void aPlayerStartedTwiceThenStoppedLeavesNothingRunning() throws Exception {
		open("BK2005");
		play(book, list, 0);
		playing("BK2005-001");
		// A second start command, as another create of MainActivity would send, still leaves one
		// receiver for PLAYER_ACTION.
		player.onStartCommand(new Intent(app, Player.class), 0, 2);
		Intent show = new Intent(ShareData.PLAYER_ACTION);
		assertEquals(1, shadowOf(player.getApplication()).getReceiversForIntent(show).size());
		// A pending sleep timer and the closed window are left in place before onDestroy.
		Player.mpBinder.sleepTime(60000);
		PlayerManagerUtil.colsePlayer(app);
		idle(0);
		player.onDestroy();
		// onDestroy unregisters the receiver; the later window flag, call state and two idle
		// minutes must then run without an exception.
		assertEquals(0, shadowOf(player.getApplication()).getReceiversForIntent(show).size());
		ShareData.showWindow = true;
		Thread.sleep(600);
		shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(120);
	}

	/** The chapter is played from the local downloads, no book detail was opened. */
	@Test
	public void floatingPlayerPlaysPausesNextOpensTheFullPlayerAndFollowsBroadcasts() throws Exception {
		open("BK2005");
		Player.mpBinder.setCurrentBook(book);
		Player.mpBinder.playDownLoadAudio(Arrays.asList(download(list.get(0), new byte[1]), download(list.get(1), new byte[1])), 0, false);
		playing("BK2005-001");
		// The floating title shows the chapter's episode label.
		assertEquals("第1集", player.playing_show_tv.getText().toString());
		player.player_pause.performClick();
		assertEquals(PAUSED, shadowOf(mp()).getState());
		assertEquals(View.VISIBLE, player.player_play.getVisibility());
		player.player_play.performClick();
		assertEquals(STARTED, shadowOf(mp()).getState());
		assertEquals(View.VISIBLE, player.player_pause.getVisibility());
		idle(2);
		player.player_next.performClick();
		playing("BK2005-002");
		assertEquals("第2集", player.playing_show_tv.getText().toString());

		// Closing detaches the floating view, opening reattaches it, and tapping its title starts
		// PlayerActivity and detaches it again.
		PlayerManagerUtil.colsePlayer(app);
		idle(0);
		assertNull(player.view.getParent());
		PlayerManagerUtil.openPlayer(app);
		idle(0);
		assertNotNull(player.view.getParent());
		player.player_title.performClick();
		idle(0);
		assertEquals(PlayerActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		assertNull(player.view.getParent());
	}

	/** The Player's timer (the settings screen's: SetActivitySleepTimerTest) */
	@Test
	public void sleepTimerStopsPlayback() throws Exception {
		// A two-hour duration keeps the chapter from ending during the ten-minute timer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7200000, 0));
		open("BK2005");
		play(book, list, 0);
		playing("BK2005-001");
		Player.mpBinder.sleepTime(10 * 60000);
		idle(240);
		// Four of ten minutes gone leaves 06:00; at ten minutes playback stops and the MediaPlayer
		// returns to IDLE.
		assertEquals("06:00", Player.mpBinder.getSleepTimeString());
		idle(360);
		assertEquals("已完成", Player.mpBinder.getSleepTimeString());
		assertEquals(Player.PLAYER_STATUS_STOP, Player.player_status);
		assertEquals(IDLE, shadowOf(mp()).getState());

		play(book, list, 1);
		playing("BK2005-002");
		Player.mpBinder.sleepTime(60000);
		Player.mpBinder.cancelSleep();
		// A cancelled timer shows the not-set text, and two minutes later the chapter is still
		// started.
		assertEquals("未定时", Player.mpBinder.getSleepTimeString());
		idle(120);
		assertEquals(STARTED, shadowOf(mp()).getState());
	}

	@Test
	public void aPhoneCallPausesAndItsEndResumes() throws Exception {
		open("BK2005");
		play(book, list, 0);
		playing("BK2005-001");
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE));
		// Ringing pauses playback; off-hook then idle resumes it.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(PAUSED, shadowOf(mp()).getState());
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(STARTED, shadowOf(mp()).getState());

		Player.mpBinder.pause();
		// A pause made before the call is kept after it ends: only a pause the call caused is
		// undone.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(PAUSED, shadowOf(mp()).getState());
	}
}
