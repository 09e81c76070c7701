/*
 * Tests the bought-books screen of the mine tab. Before login it shows the 您还没有登录 toast and the
 * empty layout. After eleven purchases and a login it pages to the eleventh row, and its first row
 * opens BK1011. A second test taps a row while offline after the activity has been stopped and
 * restarted: nothing must start, and once back online the reloaded list opens BK1001.
 */
package com.ixvario.android.mineactivity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixvario.android.MineTabSupport;
import com.ixvario.android.R;
import com.ixvario.android.entity.BookEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BuyBookActivityTest extends MineTabSupport {

	@Test
	public void boughtBooksPageAndOpen() throws Exception {
		// Eleven purchases, BK1001 to BK1011, give pageToTheEleventhRow a row to reach.
		for (int i = 1; i <= 11; i++) {
			call("/__test__/purchase?uid=10001&bIdNo=BK" + (1000 + i));
		}
		BuyBookActivity bought = open(R.id.mine_buybook_btn_firstage, BuyBookActivity.class);
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, bought.findViewById(R.id.mine_buybook_book_layout_nulldata).getVisibility());
		login();
		bought = open(R.id.mine_buybook_btn_firstage, BuyBookActivity.class);
		ListView list = (ListView) bought.findViewById(R.id.mine_buybook_book_list);
		pageToTheEleventhRow(list);
		// The first row holds BK1011, the last book bought.
		list.performItemClick(list.getChildAt(0), 0, 0);
		BookEntity book = (BookEntity) shadowOf(bought).getNextStartedActivity().getSerializableExtra("book_info");
		assertEquals("BK1011", book.getBIdNo());
	}

	@Test
	public void aRowTappedBackFromADetailBeforeTheReloadIsNoCrash() throws Exception {
		call("/__test__/purchase?uid=10001&bIdNo=BK1001");
		login();
		ActivityController<BuyBookActivity> bought = Robolectric.buildActivity(BuyBookActivity.class).setup();
		ListView list = (ListView) bought.get().findViewById(R.id.mine_buybook_book_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
		// The row view is kept from the first load so the tap lands on what the list showed before
		// the restart.
		View row = list.getChildAt(0);
		setNetwork(false);
		// The network is off during the restart, so the list cannot reload before the tap.
		bought.pause().stop().restart().start().resume();
		long now = SystemClock.uptimeMillis();
		// Real touch events, 50 ms apart and 5 px inside the row, go through the list's own click
		// handling rather than performItemClick.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
		// Running the main looper forward lets any click the touch posted execute before checking
		// that no activity started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(shadowOf(bought.get()).getNextStartedActivity());
		setNetwork(true);
		// Back online, a pause and resume reloads the list, and its one row then opens normally.
		bought.pause().resume();
		waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		BookEntity book = (BookEntity) shadowOf(bought.get()).getNextStartedActivity().getSerializableExtra("book_info");
		assertEquals("BK1001", book.getBIdNo());
	}
}
