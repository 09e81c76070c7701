/*
 * Tests the book detail screen against the test server. openDetail reaches 雨夜来信 through the
 * book-city page, and show builds a detail straight from an intent once the player service exists.
 * row asks the chapter adapter for a new row view so its lock and playing marks can be read. login
 * saves demo with the key the server returns, runs UserInit and waits on the preferences it
 * writes. The /__test__ calls, made before login, set purchases and subscriptions on the server,
 * and these decide which chapter rows lock, play or download.
 */
package com.ixvario.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.R;
import com.ixvario.android.core.DataBaseService;
import com.ixvario.android.core.DownLoadService;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.BookMarkEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.entity.UserEntity;
import com.ixvario.android.fragment.BookDetailLieBiaoFragment;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.UserInit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book detail and the rule its chapters rest on: a chapter neither free, bought nor
 * subscribed is locked.
 */
public class BookDetailActivityTest extends AppTestSupport {
	/**
	 * The toast the detail shows when a locked chapter is tapped or its download is asked for.
	 */
	private static final String UNPAID = "您未包月,请您到包月中心进行包月。";
	/**
	 * The key from the latest login, reused to ask the server whether demo has collected a book.
	 */
	private String key;

	/** 雨夜来信 (BK1001, chapters 1-3 free of 12) as a user opens it: the third cover of the 畅销小说 row. */
	private BookDetailActivity openDetail() throws Exception {
		MainActivity main = BookCityActivityTest.launch();
		main.findViewById(R.id.bookcity_changxiaoxiaoshuo_iv_3).performClick();
		return show(shadowOf(main).getNextStartedActivity());
	}

	/** The detail of the book the intent carries, as the gallery opens it, once its chapters are listed. */
	private BookDetailActivity show(Intent intent) throws Exception {
		// Player.mpBinder is cleared before each test, so a non-null binder means the player was
		// already started in this test and is not created twice.
		if (Player.mpBinder == null) {
			startPlayer();
		}
		final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		// The chapter list view exists only once its page is built, and its adapter only once the
		// chapters arrive, so both are checked.
		waitFor(() -> chapters(detail) != null && chapters(detail).getAdapter() != null);
		return detail;
	}

	private Intent detailOf(String bIdNo) {
		BookEntity book = new BookEntity();
		// Only the id is set on the book. The detail fills in the rest, which is why the offline
		// case at the end of the first test still shows the author.
		book.setBIdNo(bIdNo);
		return new Intent(app, BookDetailActivity.class).putExtra("book_info", book);
	}

	private static ListView chapters(BookDetailActivity detail) {
		return (ListView) detail.findViewById(R.id.bookdetail_liebiao_listView);
	}

	/** A view of a chapter row as the list draws it. */
	private static View row(BookDetailActivity detail, int row, int id) {
		ListView list = chapters(detail);
		// Calling getView with no convertView inflates a new row, so the row reflects the
		// adapter's current state rather than a recycled view.
		return list.getAdapter().getView(row, null, list).findViewById(id);
	}

	/** Logs demo in as LoginActivity does (the user with the key the server answers, then UserInit). */
	private void login(final String listenEndTime) throws Exception {
		// The key is taken from the modelData map of the server's login reply.
		key = (String) JsonUtil.jsonToObject(call("/user/login.json?userName=demo&password=123456"), ResponseEntity.class)
				.getModelData().get("key");
		UserEntity user = new UserEntity();
		user.setKid("10001");
		user.setPid(key);
		SharedPreferenceUtil.saveUser(user);
		UserInit.init(app);
		// buyBooks appears once UserInit has stored the bought books. When an end time is given,
		// the wait also needs the stored listenEndTime to equal it, so the next detail opened
		// reads the new subscription and not the previous one.
		waitFor(() -> app.getSharedPreferences("ixvario_login", Context.MODE_PRIVATE).contains("buyBooks") && (listenEndTime == null
				|| listenEndTime.equals(app.getSharedPreferences("ixvario_listenEndTime", Context.MODE_PRIVATE).getString("listenEndTime", null))));
	}

	@Test
	public void detailComesFromTheServerIsSavedAndComesFromTheDatabaseOffline() throws Exception {
		BookDetailActivity detail = openDetail();
		assertEquals("雨夜来信", ((TextView) detail.findViewById(R.id.book_name)).getText().toString());
		assertEquals("30听币", ((TextView) detail.findViewById(R.id.ting_bi_text)).getText().toString());
		// The detail's background must be a bitmap drawable, here 60 pixels wide.
		assertEquals(60, ((BitmapDrawable) detail.findViewById(R.id.background).getBackground()).getBitmap().getWidth());
		// Showing the detail has saved the book to the database under BK1001.
		assertEquals("雨夜来信", new DataBaseService(app).getBookById("BK1001").getBNameCode());
		assertTrue(((TextView) detail.findViewById(R.id.bookdetail_introduce)).getText().toString()
				.endsWith("作者简介：\n沈一舟，著有《雨夜来信》《迷雾码头》《消失的证人》。\n\n演播者简介：\n嗓音低沉，擅长悬疑故事。"));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.bookdetail_vPager);
		ViewGroup tabs = (ViewGroup) detail.findViewById(R.id.bookdetail_linearlayout);
		// The pager opens on its middle page, index 1. Each of the three tab views selects its
		// page, and switching tabs starts the cursor's animation.
		assertEquals(1, pager.getCurrentItem());
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertNotNull(detail.findViewById(R.id.bookdetail_cursor).getAnimation());
		tabs.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());

		setNetwork(false);
		// Offline, a detail built from the id alone still shows the author, which can only come
		// from the saved row.
		BookDetailActivity offline = Robolectric.buildActivity(BookDetailActivity.class, detailOf("BK1001")).setup().get();
		assertEquals("沈一舟", ((TextView) offline.findViewById(R.id.author_name)).getText().toString());
	}

	/** Recreated (a rotation), the detail builds its pages again. */
	@Test
	public void recreatedDetailListsItsChaptersAgain() throws Exception {
		startPlayer();
		ActivityController<BookDetailActivity> detail = Robolectric.buildActivity(BookDetailActivity.class, detailOf("BK1001")).setup();
		waitFor(() -> chapters(detail.get()) != null && chapters(detail.get()).getAdapter() != null);
		// recreate destroys the activity and builds a new one from the same intent, so get() then
		// returns an instance whose list must fill again.
		detail.recreate();
		final BookDetailActivity again = detail.get();
		waitFor(() -> chapters(again).getAdapter() != null);
		assertEquals("BK1001-001", ((AudioEntity) chapters(again).getAdapter().getItem(0)).getChapterIdNo());
	}

	/**
	 * Two details (from the database) whose lists are still out: one is covered by the other and comes
	 * back when that closes. Each lists its own book's chapters, and the one left also its related books;
	 * the player's rows are the shown detail's, whichever list arrives last.
	 */
	@Test
	public void listsStillOutWhenADetailStopsOrAnotherOpensFillTheirOwnDetail() throws Exception {
		// Both books are shown once online so their details are saved, before the queue is stopped
		// for the two details below.
		show(detailOf("BK1001"));
		show(detailOf("BK1002"));
		BookCityActivityTest.requests().stop();
		// left is paused before covering is set up and stopped after it, the order in which one
		// activity covers another.
		ActivityController<BookDetailActivity> left = Robolectric.buildActivity(BookDetailActivity.class, detailOf("BK1001")).setup().pause();
		ActivityController<BookDetailActivity> covering = Robolectric.buildActivity(BookDetailActivity.class, detailOf("BK1002")).setup();
		final BookDetailActivity other = covering.get(), back = left.stop().get();
		BookCityActivityTest.requests().start();
		final ListView related = (ListView) back.findViewById(R.id.bookdetail_tuijian_listView);
		// The three lists are waited on together because the held replies may come back in any
		// order.
		waitFor(() -> chapters(back).getAdapter() != null && chapters(other).getAdapter() != null && related.getAdapter() != null);
		assertEquals("BK1002-001", ((AudioEntity) chapters(other).getAdapter().getItem(0)).getChapterIdNo());
		// While covering is in front, the static adapter the player reads is covering's own,
		// whichever list came back last.
		assertSame(chapters(other).getAdapter(), BookDetailLieBiaoFragment.bookDetailLieBiaoAdapter);
		covering.pause();
		// Pausing covering, restarting and resuming left, then stopping and destroying covering
		// brings left back to the front. After that, the static adapter must again be left's.
		left.restart().resume();
		covering.stop().destroy();
		assertSame(chapters(back).getAdapter(), BookDetailLieBiaoFragment.bookDetailLieBiaoAdapter);
		assertEquals("BK1001-001", ((AudioEntity) chapters(back).getAdapter().getItem(0)).getChapterIdNo());
	}

	@Test
	public void chapterListLocksWhatIsNeitherFreeBoughtNorSubscribedAndPlaysATappedChapter() throws Exception {
		login(null);
		BookDetailActivity detail = openDetail();
		// Rows 0 to 2 are the free chapters 1 to 3, so row 2 is unlocked. Row 3, chapter 4, is
		// locked because demo has neither bought BK1001 nor subscribed.
		assertEquals(View.GONE, row(detail, 2, R.id.lockbutton).getVisibility());
		assertEquals(View.VISIBLE, row(detail, 3, R.id.lockbutton).getVisibility());
		chapters(detail).performItemClick(null, 3, 3);
		// Idling runs the posted work so the unpaid toast shows, and the locked chapter leaves the
		// player with no audio.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());
		assertNull(Player.mpBinder.getAudio());
		chapters(detail).performItemClick(null, 0, 0);
		// The free first chapter plays, and a bookmark for BK1001 with index 1 is saved to the
		// database.
		waitFor(() -> Player.player_status == Player.PLAYER_STATUS_PLAYING);
		assertEquals("BK1001-001", Player.mpBinder.getAudio().getChapterIdNo());
		assertEquals(View.VISIBLE, row(detail, 0, R.id.blue_logo).getVisibility());
		BookMarkEntity mark = new DataBaseService(app).getBookMarkList().get(0);
		assertEquals("BK1001 1", mark.getBookId() + " " + mark.getIdx());
		// Opened again while it plays, the list marks the playing chapter.
		BookDetailActivity again = show(detailOf("BK1001"));
		assertEquals(View.VISIBLE, row(again, 0, R.id.blue_logo).getVisibility());
		// Row 3 was never played, so its playing mark is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row(again, 3, R.id.blue_logo).getVisibility());
	}

	@Test
	public void aBoughtBookOrASubscriptionInForceUnlocksEveryChapter() throws Exception {
		// The purchase is recorded on the server before login, so UserInit loads BK1001 among the
		// bought books.
		call("/__test__/purchase?uid=10001&bIdNo=BK1001");
		login(null);
		BookDetailActivity bought = show(detailOf("BK1001"));
		// Row 11 is the last of the twelve chapters, beyond the three free ones, and is unlocked
		// only by the purchase.
		assertEquals(View.GONE, row(bought, 11, R.id.lockbutton).getVisibility());
		chapters(bought).performItemClick(null, 11, 11);
		waitFor(() -> Player.player_status == Player.PLAYER_STATUS_PLAYING);
		assertEquals("BK1001-012", Player.mpBinder.getAudio().getChapterIdNo());
		// Buying BK1001 unlocks nothing else: BK1002's row 5 stays locked.
		assertEquals(View.VISIBLE, row(show(detailOf("BK1002")), 5, R.id.lockbutton).getVisibility());

		// A subscription whose end time lies ahead unlocks BK1002's row 5. Setting an end time
		// already past then locks it again, and each login waits until the stored end time
		// matches.
		call("/__test__/subscription?uid=10001&endTime=2099-01-01%2000:00:00");
		login("2099-01-01 00:00:00");
		assertEquals(View.GONE, row(show(detailOf("BK1002")), 5, R.id.lockbutton).getVisibility());
		call("/__test__/subscription?uid=10001&endTime=2020-01-01%2000:00:00");
		login("2020-01-01 00:00:00");
		assertEquals(View.VISIBLE, row(show(detailOf("BK1002")), 5, R.id.lockbutton).getVisibility());
	}

	@Test
	public void relatedBooksAreTheAnnouncersAndOpenTheirDetail() throws Exception {
		BookDetailActivity detail = openDetail();
		final ListView related = (ListView) detail.findViewById(R.id.bookdetail_tuijian_listView);
		waitFor(() -> related.getAdapter() != null);
		assertEquals(6, related.getAdapter().getCount());
		related.performItemClick(null, 0, 0);
		assertEquals("BK1003", ((BookEntity) shadowOf(detail).getNextStartedActivity().getSerializableExtra("book_info")).getBIdNo());
	}

	@Test
	public void collectNeedsALoginThenCollectsAndUncollects() throws Exception {
		View loggedOut = openDetail().findViewById(R.id.bookdetail_collect);
		loggedOut.performClick();
		assertEquals("您还没有登录！", ShadowToast.getTextOfLatestToast());
		// Logged out, the collect button only shows the login toast and stays enabled.
		assertTrue(loggedOut.isEnabled());
		login(null);
		show(detailOf("BK1001")).findViewById(R.id.bookdetail_collect).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's check reply is matched on its code field, whose value differs between
		// collected and uncollected.
		assertTrue(call("/user/checkBookCollect.json?uid=10001&pid=" + key + "&bIdNo=BK1001").contains("\"code\": 5"));
		final View collect = show(detailOf("BK1001")).findViewById(R.id.bookdetail_collect);
		// A newly opened detail asks the server for the collect state, and its button switches to
		// the full drawable once the reply arrives.
		waitFor(() -> shadowOf(collect.getBackground()).getCreatedFromResId() == R.drawable.bookdetail_collect_full);
		collect.performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(call("/user/checkBookCollect.json?uid=10001&pid=" + key + "&bIdNo=BK1001").contains("\"code\": 7"));
	}

	@Test
	public void shareHandsTheBookToTheShareSheet() throws Exception {
		BookDetailActivity detail = openDetail();
		detail.findViewById(R.id.bookdetail_share_btn).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share sheet wraps the send intent, and that intent's text carries the title in 《》.
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("《雨夜来信》"));
	}

	@Test
	public void downloadsAChapterOrAllThatMayBeHeardAndPausesAll() throws Exception {
		// The binder is registered before the detail opens, so the detail's bind reaches a created
		// DownLoadService.
		bindableDownLoadService();
		BookDetailActivity detail = openDetail();
		// Row 3 is locked, so asking to download it shows the unpaid toast and records nothing.
		// Row 0 is free and is recorded.
		download(detail, 3);
		assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());
		download(detail, 0);
		DataBaseService db = new DataBaseService(app);
		assertTrue(db.checkDownloadAudio("BK1001-001", "BK1001"));
		assertFalse(db.checkDownloadAudio("BK1001-004", "BK1001"));
		// Download all records only chapters that may be heard: chapter 3 is recorded and chapter
		// 4 is not.
		detail.findViewById(R.id.bookdetail_liebiao_button_alldownload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(db.checkDownloadAudio("BK1001-003", "BK1001"));
		assertFalse(db.checkDownloadAudio("BK1001-004", "BK1001"));
		detail.findViewById(R.id.bookdetail_liebiao_button_allpause).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A copy of downloadList is iterated, since the download task may still change the list.
		// No queued entry may belong to BK1001 after pause all.
		for (DownLoadAudio queued : DownLoadService.downloadList.toArray(new DownLoadAudio[0])) {
			assertFalse(queued.getBookId().equals("BK1001"));
		}
	}

	/** The download item of a chapter row's dialog. */
	private static void download(BookDetailActivity detail, int row) {
		row(detail, row, R.id.bookdetail_more_button).performClick();
		// The row's more button opens a dialog, and its download item is tapped through the latest
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.bookdetail_liebiao_dialog_down).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
