/*
 * Tests the play-record screen, which lists bookmarks from the database. record writes a book row,
 * a bookmark and a played time as the book detail screen does. The screen must pick up a record
 * added while open after a second of looper time, resume playback at the stored chapter and time
 * on tap, refuse to delete the book now playing, and stop refreshing once destroyed.
 */
package com.ixvario.android.mineactivity;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.android.MineTabSupport;
import com.ixvario.android.R;
import com.ixvario.android.core.DataBaseService;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.AudioBaseEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.JsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PlayrecordActivityTest extends MineTabSupport {
	/**
	 * Each test sets this before calling record.
	 */
	private DataBaseService db;

	/** What the book's detail screen stores when a chapter is tapped there, and the time played in it. */
	private void record(String id, int idx, int millis) throws Exception {
		final BookEntity[] book = new BookEntity[1];
		RequestService.getBookByBIdNo(id, app, "test", new RequestCallBack() {
			public void onResponse(ResponseEntity response) {
				book[0] = JsonUtil.jsonMapToObject(response.getModelData(), "bookInfo", BookEntity.class);
			}
		});
		waitFor(() -> book[0] != null);
		db.saveBookEntity(book[0]);
		AudioBaseEntity audio = new AudioBaseEntity();
		// The chapter id is the book id, "-00" and the index, so BK2005 and 3 give "BK2005-003";
		// this form holds only for indexes 1 to 9.
		audio.setAudioId(id + "-00" + idx);
		// Marks chapter idx as the book's current one, then stores millis as its played time.
		db.noteMarkService(audio, idx, book[0]);
		db.noteCurrPlayTime(audio, millis, idx, id, book[0]);
	}

	/**
	 * Searches visible rows by title and returns null when none matches, so a caller's
	 * findViewById would then throw.
	 */
	private View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.mine_playrecord_book_title);
			if (title.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private void delete(ListView list, String name) {
		row(list, name).findViewById(R.id.mine_playrecord_deleteimage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mine_playrecord_queren_btn).performClick();
		// One second of looper time lets the deletion and the list refresh run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void recordsRefreshResumeOnTapAndDeleteUnlessPlaying() throws Exception {
		Player player = startPlayer();
		db = new DataBaseService(app);
		record("BK2005", 3, 30000);
		PlayrecordActivity records = open(R.id.mine_record_btn_firststage, PlayrecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.mine_playrecord_book_list);
		assertEquals(1, list.getCount());
		record("BK4004", 2, 5000);
		// The second record appears without reopening the screen once a second of looper time has
		// passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, list.getCount());
		View fox = row(list, "小狐狸找朋友");
		assertEquals("正在听：第2集", ((TextView) fox.findViewById(R.id.mine_playrecord_book_text_audio)).getText());
		assertEquals("作者：唐果", ((TextView) fox.findViewById(R.id.mine_playrecord_book_text_author)).getText());
		assertEquals("播音：叶知秋", ((TextView) fox.findViewById(R.id.mine_playrecord_book_text_announcer)).getText());

		View playing = row(list, "相声精选集");
		// The tap must resume BK2005 at chapter 3 and 30000 ms, as recorded.
		list.performItemClick(playing, list.getPositionForView(playing), 0);
		waitFor(() -> Player.player_status == Player.PLAYER_STATUS_PLAYING);
		assertEquals("BK2005-003", Player.mpBinder.getAudio().getChapterIdNo());
		assertEquals(30000, player.getCurrentPlayedTime());

		delete(list, "相声精选集");
		// The playing book is refused with a toast and stays listed; the other is deleted along
		// with its bookmark.
		assertEquals("该书籍正在播放，亲，请一会收听完毕再删除", ShadowToast.getTextOfLatestToast());
		delete(list, "小狐狸找朋友");
		assertEquals(1, list.getCount());
		assertNull(db.getBookMarkBybookId("BK4004"));
	}

	@Test
	public void recordsStopRefreshingOnceTheScreenIsGone() throws Exception {
		db = new DataBaseService(app);
		record("BK2005", 3, 30000);
		ActivityController<PlayrecordActivity> records = Robolectric.buildActivity(PlayrecordActivity.class).setup();
		ListView list = (ListView) records.get().findViewById(R.id.mine_playrecord_book_list);
		assertEquals(1, list.getCount());
		// Once destroyed, the screen refreshes no more: a record added afterwards never reaches
		// the adapter, even after two seconds.
		records.pause().stop().destroy();
		record("BK4004", 2, 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, list.getAdapter().getCount());
	}
}
