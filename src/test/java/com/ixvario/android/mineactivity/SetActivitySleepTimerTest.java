/*
 * Checks the settings screen's sleep timer on a playing chapter: picking fifteen minutes closes
 * the dialog, counts down in the sleep_time view and pauses playback at the end; a thirty-minute
 * timer can then be cancelled and playback goes on. Looper time is advanced with idleFor instead
 * of real waiting.
 */
package com.ixvario.android.mineactivity;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.player.PlaybackTestSupport;
import com.ixvario.android.player.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's sleep timer (the rest of the settings screen is tested elsewhere). */
public class SetActivitySleepTimerTest extends PlaybackTestSupport {

	private static void idleMinutes(int minutes) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	@Test
	public void sleepTimerPausesPlaybackAndCanBeCancelled() throws Exception {
		// Every source reports a two-hour duration, so the chapter cannot end by itself during the
		// minutes idled here.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7200000, 0));
		open("BK2005");
		play(book, list, 0);
		playing("BK2005-001");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		TextView left = (TextView) set.findViewById(R.id.sleep_time);
		set.findViewById(R.id.set_item_sleep).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.mine_fifteen_min).performClick();
		assertFalse(dialog.isShowing());
		idleMinutes(5);
		// Five of fifteen minutes gone leaves 10:00, and playback continues.
		assertEquals("10:00", left.getText().toString());
		assertEquals(Player.PLAYER_STATUS_PLAYING, Player.player_status);
		idleMinutes(10);
		assertEquals("已完成", left.getText().toString());
		// This timer pauses playback; PlayerTest's binder timer stops it.
		assertEquals(Player.PLAYER_STATUS_PAUSE, Player.player_status);

		// Playback restarts so the second timer has something to pause.
		Player.mpBinder.start();
		set.findViewById(R.id.set_item_sleep).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mine_thirty_min).performClick();
		idleMinutes(1);
		// One minute into thirty leaves 29:00.
		assertEquals("29:00", left.getText().toString());
		set.findViewById(R.id.set_item_sleep).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mine_time_cancel).performClick();
		assertEquals("未开启", left.getText().toString());
		idleMinutes(30);
		// Thirty minutes past the cancelled timer, still playing.
		assertEquals(Player.PLAYER_STATUS_PLAYING, Player.player_status);
	}
}
