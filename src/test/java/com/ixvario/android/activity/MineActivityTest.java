/*
 * Tests the mine fragment held by MineTabSupport before login, after login and after logout. The
 * test server is first told through call which subscription or purchase user 10001 has. Login then
 * fills the tab's labels and the stored end time. Logout must clear the user, the purchase and
 * subscription answers, the stored end time and the labels, and bring back the login button.
 */
package com.ixvario.android.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvario.android.MineTabSupport;
import com.ixvario.android.R;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.UpdateUserOrderDes;
import com.ixvario.android.util.UserBuyBook;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MineActivityTest extends MineTabSupport {

	private String text(int id) {
		// Reads through mine.getView() on each call so it always sees the fragment's current view.
		return ((TextView) mine.getView().findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return mine.getView().findViewById(id).getVisibility();
	}

	@Test
	public void theTabShowsTheUserAndTheSubscriptionEnd() throws Exception {
		// The end time is URL-encoded, with the space as %20, so the server stores it as a date
		// followed by a time.
		call("/__test__/subscription?uid=10001&endTime=2099-03-04%2005:06:07");
		mineTab();
		assertEquals(View.VISIBLE, shown(R.id.mine_login_btn_firststage));
		login();
		// The label fills only after the subscription answer arrives, so it is polled; it shows
		// just the date part, while the preference keeps the full date and time.
		waitFor(() -> text(R.id.mine_username_baoyue_btn_firststage).equals("包月到期：2099-03-04"));
		assertEquals("demo", text(R.id.mine_usernametext_btn_firststage));
		assertEquals(View.GONE, shown(R.id.mine_login_btn_firststage));
		assertEquals(View.VISIBLE, shown(R.id.mine_zhuxiao_btn_firststage));
		assertEquals("2099-03-04 05:06:07", app.getSharedPreferences("ixvario_listenEndTime", Context.MODE_PRIVATE).getString("listenEndTime", null));
	}

	@Test
	public void logoutClearsTheUserAndThePurchaseAnswers() throws Exception {
		call("/__test__/purchase?uid=10001&bIdNo=BK1001");
		call("/__test__/subscription?uid=10001&endTime=2099-01-01%2000:00:00");
		login();
		// Waiting until both the purchase and the subscription answers are known makes the later
		// false checks prove that logout cleared them, not that they never arrived.
		waitFor(() -> UserBuyBook.checkUserBuyBook("BK1001") && UpdateUserOrderDes.getUserOrderIsExpired());
		mine.getView().findViewById(R.id.mine_zhuxiao_btn_firststage).performClick();
		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		assertNull(SharedPreferenceUtil.getUser());
		assertFalse(UserBuyBook.checkUserBuyBook("BK1001"));
		assertFalse(UpdateUserOrderDes.getUserOrderIsExpired());
		// The whole listenEndTime preference file must be empty, not only its listenEndTime key.
		assertTrue(app.getSharedPreferences("ixvario_listenEndTime", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals("", text(R.id.mine_usernametext_btn_firststage));
		assertEquals("", text(R.id.mine_username_baoyue_btn_firststage));
		assertEquals(View.VISIBLE, shown(R.id.mine_login_btn_firststage));
		assertEquals(View.GONE, shown(R.id.mine_zhuxiao_btn_firststage));
	}
}
