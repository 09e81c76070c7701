package com.ixvario.android.mineactivity;

import android.view.View;
import android.widget.ListView;

import com.ixvario.android.MineTabSupport;
import com.ixvario.android.R;
import com.ixvario.android.entity.BookEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BuyBookActivityTest extends MineTabSupport {

	@Test
	public void boughtBooksPageAndOpen() throws Exception {
		for (int i = 1; i <= 11; i++) {
			call("/__test__/purchase?uid=10001&bIdNo=BK" + (1000 + i));
		}
		BuyBookActivity bought = open(R.id.mine_buybook_btn_firstage, BuyBookActivity.class);
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, bought.findViewById(R.id.mine_buybook_book_layout_nulldata).getVisibility());
		login();
		bought = open(R.id.mine_buybook_btn_firstage, BuyBookActivity.class);
		ListView list = (ListView) bought.findViewById(R.id.mine_buybook_book_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
		scrollToEnd(list);
		assertEquals("第2页", ShadowToast.getTextOfLatestToast());
		waitFor(() -> list.getCount() == 11);
		scrollToEnd(list);
		assertEquals("当前是最后一页", ShadowToast.getTextOfLatestToast());
		list.performItemClick(list.getChildAt(0), 0, 0);
		BookEntity book = (BookEntity) shadowOf(bought).getNextStartedActivity().getSerializableExtra("book_info");
		assertEquals("BK1011", book.getBIdNo());
	}
}
