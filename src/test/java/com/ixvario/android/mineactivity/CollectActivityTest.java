/*
 * Tests the collections screen of the mine tab through a helper that collects books in order.
 * Eleven collections are paged to the last row, which is deleted through its confirm dialog and
 * then checked on the server. A second test sends two deletes before the first is handled and
 * checks that each removes its own book. It then checks that a delete refused by the server shows
 * 删除失败 and keeps the row.
 */
package com.ixvario.android.mineactivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.android.MineTabSupport;
import com.ixvario.android.R;
import com.ixvario.android.activity.BookDetailActivity;
import com.ixvario.android.adapter.MineCollectDelBookDialog;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.util.ShareData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectActivityTest extends MineTabSupport {

	/** The logged-in user collects BK1001 to BK(1000 + count), one after another. */
	private void collect(int count) throws Exception {
		// Each request waits for its answer before the next is sent, so the books are collected in
		// a fixed order, BK1001 first.
		final AtomicInteger done = new AtomicInteger();
		for (int i = 1; i <= count; i++) {
			RequestService.collectBook("BK" + (1000 + i), app, "test", new RequestCallBack() {
				public void onResponse(ResponseEntity response) {
					done.incrementAndGet();
				}
			});
			// A final copy of i is needed for the lambda.
			final int collected = i;
			waitFor(() -> done.get() == collected);
		}
	}

	@Test
	public void collectionsPageDeleteByTheDialogAndOpen() throws Exception {
		login();
		collect(11);
		CollectActivity collect = open(R.id.mine_mycollect_btn_firststage, CollectActivity.class);
		ListView list = (ListView) collect.findViewById(R.id.mine_collect_book_list);
		pageToTheEleventhRow(list);

		// The last laid-out child is position 10, the eleventh row, which holds BK1001 (雨夜来信), the
		// first book collected.
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals(10, list.getPositionForView(last));
		assertEquals("雨夜来信", ((TextView) last.findViewById(R.id.mine_collect_book_title_text)).getText().toString());
		last.findViewById(R.id.mine_collect_deleteimage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MineCollectDelBookDialog);
		dialog.findViewById(R.id.mine_collect_queren_btn).performClick();
		// After the confirm the list shrinks to 10, and the server answers 7 for BK1001, meaning
		// it is no longer collected.
		waitFor(() -> list.getCount() == 10);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(call("/user/checkBookCollect.json?uid=10001&pid=" + ShareData.pwd + "&bIdNo=BK1001").contains("\"code\": 7"));

		// The first row now holds BK1011, the last book collected.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(collect).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("BK1011", ((BookEntity) detail.getSerializableExtra("book_info")).getBIdNo());
	}

	/** What the delete dialog's confirm sends for a row, handled at once. */
	private static void confirmDelete(CollectActivity collect, int row) {
		// The row index travels as a string under "del", and dispatchMessage runs the handler at
		// once on the calling thread instead of queuing the message.
		Message msg = collect.handler.obtainMessage(CollectActivity.DEL);
		msg.getData().putString("del", String.valueOf(row));
		collect.handler.dispatchMessage(msg);
	}

	@Test
	public void twoRowsDeletedBeforeTheFirstAnswerTakeTheirOwnBooks() throws Exception {
		login();
		collect(3);
		CollectActivity collect = open(R.id.mine_mycollect_btn_firststage, CollectActivity.class);
		ListView list = (ListView) collect.findViewById(R.id.mine_collect_book_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
		int toasts = ShadowToast.shownToastCount();
		// row 2 is confirmed after the answer for row 1 is back but before it is handled
		confirmDelete(collect, 1);
		while (!call("/user/checkBookCollect.json?uid=10001&pid=" + ShareData.pwd + "&bIdNo=BK1002").contains("\"code\": 7")) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		// Row 2 still means BK1001 here, so after both deletes only BK1003 remains collected (code
		// 5) and it is the one row left.
		confirmDelete(collect, 2);
		// One toast is expected for each delete.
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals(1, list.getCount());
		assertTrue(call("/user/checkBookCollect.json?uid=10001&pid=" + ShareData.pwd + "&bIdNo=BK1003").contains("\"code\": 5"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("BK1003", ((BookEntity) shadowOf(collect).getNextStartedActivity().getSerializableExtra("book_info")).getBIdNo());

		call("/__test__/reset"); // the server no longer knows the login's key, so it refuses the delete
		// This delete goes through the real dialog; the refused answer shows 删除失败 and the row
		// count stays at 1.
		list.getChildAt(0).findViewById(R.id.mine_collect_deleteimage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mine_collect_queren_btn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 3);
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
	}
}
