/*
 * Logs in, opens the subscription screen from the mine tab and checks the plans list. The second
 * of three rows must be the three-month plan priced at 28元. Clicking its buy button must end in
 * the 支付未完成 toast and leave plan BY3 as the chosen card. It must also leave the user's order
 * unexpired, and the server's subscription check for uid 10001 must report no endTime.
 */
package com.ixvario.android.activity;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.android.MineTabSupport;
import com.ixvario.android.R;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.UpdateUserOrderDes;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SubscribeActivityTest extends MineTabSupport {

	@Test
	public void thePlansListAndAChosenPlanEndsUnpaid() throws Exception {
		login();
		SubscribeActivity subscribe = open(R.id.mine_monthly_btn_firststage, SubscribeActivity.class);
		ListView plans = (ListView) subscribe.findViewById(R.id.subscribe_lv);
		// The rows are read by index straight after this wait, so the wait must see both an
		// adapter set and exactly three laid-out children.
		waitFor(() -> plans.getAdapter() != null && plans.getChildCount() == 3);
		assertEquals("畅听包月三个月", ((TextView) plans.getChildAt(1).findViewById(R.id.subscribe_time)).getText().toString());
		Button buy = (Button) plans.getChildAt(1).findViewById(R.id.subscribe_list_button);
		assertEquals("28元", buy.getText().toString());
		// The toast count is taken before the click so that the wait passes only on a toast raised
		// by the purchase, not on one left over from logging in.
		int toasts = ShadowToast.shownToastCount();
		buy.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals("BY3", subscribe.cardEntity.getCid());
		assertFalse(UpdateUserOrderDes.getUserOrderIsExpired());
		// The server still has no subscription end time for this user, so the unfinished payment
		// granted nothing.
		assertFalse(call("/user/checkUserBaoYueTime.json?uid=10001&pid=" + ShareData.pwd).contains("endTime"));
	}
}
