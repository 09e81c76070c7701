/*
 * Drives the offline-downloads flow end to end under Robolectric: a book is fetched from the test
 * server and saved, one chapter is downloaded through the download service's binder, and two more
 * are stored only as queued rows. The book list and chapter list screens are then built from those
 * database rows. The single test plays the downloaded chapter, runs start-all and pause-all
 * against the service's static queue and future, then deletes one chapter and the whole book,
 * checking files, rows and list views after each step. The icons helper reduces each visible row
 * to one word, so a whole list's state compares as one string.
 */
package com.ixvario.android.mineactivity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.R;
import com.ixvario.android.core.DataBaseService;
import com.ixvario.android.core.DownLoadService;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.DownLoadCallBack;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.ShareData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

import static com.ixvario.android.core.DownLoadServiceTest.audio;
import static com.ixvario.android.core.DownLoadServiceTest.read;
import static com.ixvario.android.core.DownLoadServiceTest.wav;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local downloads screens, from the book list to playing and deleting chapters. */
public class LocalDownloadActivityTest extends AppTestSupport {
	@Test
	public void downloadedBookListsItsChaptersPlaysOfflineStartsPausesAndDeletes() throws Exception {
		// The download service writes each chapter under this per-book folder by chapter id; later
		// checks look for files here and for the folder's removal.
		final String bookFolder = ShareData.AUDIO_DOWNLOAD_PATH + "BK1001/";
		final Player player = startPlayer();
		final DownLoadService.MyBinder service = bindableDownLoadService();
		final DataBaseService db = new DataBaseService(app);
		// the book stored as BookDetailActivity stores it; chapter 1 downloaded, 2 and 3 stored as queued, not fetched
		RequestService.getBookByBIdNo("BK1001", app, "test", new RequestCallBack() {
			public void onResponse(ResponseEntity response) {
				db.saveBookEntity(JsonUtil.jsonMapToObject(response.getModelData(), "bookInfo", BookEntity.class));
			}
		});
		// The book is saved inside the request callback, so its row exists only after the response
		// arrives, and the download below needs it.
		waitFor(() -> db.getBookById("BK1001") != null);
		service.update(new DownLoadCallBack());
		service.addItem(audio("BK1001", "BK1001-001"));
		// Waiting on both the file and a null currentAudio means the service has finished with
		// chapter 1, not just created its file.
		waitFor(() -> new File(bookFolder + "BK1001-001").exists() && DownLoadService.currentAudio == null);
		// Chapters 2 and 3 get database rows but no files, so the chapter screen shows them as not
		// downloaded.
		for (String id : new String[] {"BK1001-002", "BK1001-003"}) {
			db.saveDownloadAudio(audio("BK1001", id));
		}

		ActivityController<LocalDownloadBookActivity> booksScreen = Robolectric.buildActivity(LocalDownloadBookActivity.class,
				new Intent(app, LocalDownloadBookActivity.class)).setup();
		ListView books = (ListView) booksScreen.get().findViewById(R.id.mine_book_ld_list);
		assertEquals("雨夜来信", ((TextView) books.getChildAt(0).findViewById(R.id.mine_ld_text_download)).getText().toString());
		// One book, because all three chapters belong to BK1001.
		assertEquals(1, books.getCount());
		books.performItemClick(books.getChildAt(0), 0, 0);
		// The click only records a started intent; the chapter screen is built from that intent
		// here.
		LocalDownloadActivity screen = Robolectric.buildActivity(LocalDownloadActivity.class,
				shadowOf(booksScreen.get()).getNextStartedActivity()).setup().get();
		final ListView chapters = (ListView) screen.findViewById(R.id.mine_audio_ld_list);
		// The fetched chapter shows its local icon and the two queued ones the pause icon, in
		// database order.
		assertEquals("bendi pause pause", icons(chapters));

		// play offline: decrypted for the Player
		chapters.performItemClick(chapters.getChildAt(0), 0, 0);
		// Playback is asynchronous; Player.player_status is a static flag, so the wait reads it
		// rather than the MediaPlayer.
		waitFor(() -> Player.player_status == Player.PLAYER_STATUS_PLAYING);
		// mp is private in Player, so it is read through the reflection helper.
		MediaPlayer mp = (MediaPlayer) field(Player.class, "mp").get(player);
		// The player is given the decrypted copy at AUDIO_DNCRYPT_FILE, not the stored file, and
		// that copy must equal the served wav.
		assertEquals(DataSource.toDataSource(ShareData.AUDIO_DNCRYPT_FILE), shadowOf(mp).getDataSource());
		assertArrayEquals(wav("BK1001-001"), read(ShareData.AUDIO_DNCRYPT_FILE));

		// start all, then pause all while it runs: nothing of the book stays queued
		screen.findViewById(R.id.ld_btn_start).performClick();
		// Start-all queues the book's chapters; once chapter 1 leaves downloadList the service is
		// working, and pause is clicked while it runs.
		waitFor(() -> !DownLoadService.downloadList.contains(audio("BK1001", "BK1001-001")));
		screen.findViewById(R.id.ld_btn_pause).performClick();
		// Pause-all must empty the static queue at once, before the running task ends.
		assertTrue(DownLoadService.downloadList.isEmpty());
		// future is a private static field, so get(null) reads it; waiting for this task keeps the
		// next start-all from overlapping a download still running.
		final FutureTask<?> task = (FutureTask<?>) field(DownLoadService.class, "future").get(null);
		waitFor(() -> task.isDone());
		// start all again: the rest is fetched and shown as downloaded (a chapter already on disk is skipped
		// without a callback, so its row keeps the waiting icon drawn by the click until the next rebind)
		screen.findViewById(R.id.ld_btn_start).performClick();
		// Read after the click, so this is the task started by the second start-all, not the
		// finished one.
		final FutureTask<?> rest = (FutureTask<?>) field(DownLoadService.class, "future").get(null);
		waitFor(() -> rest.isDone());
		((BaseAdapter) chapters.getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("bendi bendi bendi", icons(chapters));
		// Index 2 is chapter 3, stored as queued earlier; its status is now "1", matching the
		// row's local icon.
		assertEquals("1", db.getDownLoadAudioList("BK1001").get(2).getDownloadStatus());

		// delete one chapter: its file and row go
		chapters.getChildAt(2).findViewById(R.id.mine_ld_deleteimage_download).performClick();
		// The latest dialog is the confirmation opened by the row's delete icon.
		ShadowDialog.getLatestDialog().findViewById(R.id.mine_local_download_queren_btn).performClick();
		// The list shrinks asynchronously, so the file and row checks wait for it.
		waitFor(() -> chapters.getCount() == 2);
		assertFalse(new File(bookFolder + "BK1001-003").exists());
		assertEquals(2, db.getDownLoadAudioList("BK1001").size());

		// delete the whole book: folder and rows go, the book leaves the list
		screen.findViewById(R.id.ld_btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mine_local_download_queren_btn).performClick();
		// Confirming a whole-book delete finishes the chapter screen.
		assertTrue(screen.isFinishing());
		assertFalse(new File(bookFolder).exists());
		assertTrue(db.getDownLoadAudioList("BK1001").isEmpty());
		// Pausing and resuming the book list screen makes it show the emptied list and its
		// empty-state layout.
		booksScreen.pause().resume();
		assertEquals(0, books.getCount());
		assertEquals(View.VISIBLE, booksScreen.get().findViewById(R.id.mine_local_download_book_layout).getVisibility());
	}

	/** Each row's state icon. */
	private static String icons(ListView list) {
		// Only visible children are read, in order local, pause, wait, with anything else counted
		// as loading; a row with several visible icons reports the first. Two downloaded rows and
		// one paused give "bendi bendi pause" once the leading space is trimmed.
		String shown = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			shown += row.findViewById(R.id.mine_ld_bendi_download).getVisibility() == View.VISIBLE ? " bendi"
					: row.findViewById(R.id.mine_ld_imagepause_download).getVisibility() == View.VISIBLE ? " pause"
					: row.findViewById(R.id.mine_ld_imagewait_download).getVisibility() == View.VISIBLE ? " wait" : " loading";
		}
		return shown.trim();
	}

	/**
	 * Looks the field up on cls itself only, not its superclasses, and opens it for reflection;
	 * callers pass null as the instance for static fields.
	 */
	private static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
