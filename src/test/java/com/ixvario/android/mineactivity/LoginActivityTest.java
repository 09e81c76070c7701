/*
 * Covers the login screen reached from the mine tab: the password form's local checks and server
 * answers, QQ sign-in, and QQ sign-in failures. Endpoints under /__test__ seed a purchase and a
 * subscription before logging in, so the stored user's bought books and order state can be checked
 * afterwards. Results are read from Robolectric's toast record, the activity's progressDialog and
 * the user stored by SharedPreferenceUtil.
 */
package com.ixvario.android.mineactivity;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.ixvario.android.MineTabSupport;
import com.ixvario.android.R;
import com.ixvario.android.sns.QQLoginImpl;
import com.ixvario.android.sns.SNSCallBack;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.UpdateUserOrderDes;
import com.ixvario.android.util.UserBuyBook;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends MineTabSupport {

	@Test
	public void loginChecksTheFieldsAndTheServerThenStoresTheUserAndItsPurchases() throws Exception {
		// Seeded before login so the purchases and subscription loaded at login include BK1001 and
		// an order ending far in the future.
		call("/__test__/purchase?uid=10001&bIdNo=BK1001");
		call("/__test__/subscription?uid=10001&endTime=2099-01-01%2000:00:00");
		LoginActivity login = open(R.id.mine_login_btn_firststage, LoginActivity.class);
		// An empty username, then an empty password, is rejected locally with a toast each.
		typeLogin(login, "", "123456");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		typeLogin(login, "demo", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		typeLogin(login, "demo", "654321");
		// A wrong password goes to the server, so its toast arrives later: the third, after the
		// two local ones.
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
		// A refused login stores no user.
		assertNull(SharedPreferenceUtil.getUser());

		typeLogin(login, "demo", "123456");
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("demo", SharedPreferenceUtil.getUser().getName());
		assertEquals("10001", SharedPreferenceUtil.getUser().getKid());
		// Purchases and order state load after the screen finishes, so they are waited for; BK2005
		// was not bought and stays false.
		waitFor(() -> UserBuyBook.checkUserBuyBook("BK1001") && UpdateUserOrderDes.getUserOrderIsExpired());
		assertFalse(UserBuyBook.checkUserBuyBook("BK2005"));
	}

	@Test
	public void qqLoginSignsInThroughTheSnsLogin() throws Exception {
		LoginActivity login = open(R.id.mine_login_btn_firststage, LoginActivity.class);
		login.findViewById(R.id.qq_login_button).performClick();
		// The dialog opens while signing in and must be closed once sign-in is done.
		assertTrue(login.progressDialog.isShowing());
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(login.progressDialog.isShowing());
		assertTrue(SharedPreferenceUtil.getUser().getName().startsWith("QQ用户"));
		// Kid 10002 tells this QQ user apart from demo's 10001.
		assertEquals("10002", SharedPreferenceUtil.getUser().getKid());
	}

	@Test
	public void aQqLoginRefusedOrUnansweredByTheServerClosesTheDialogAndSaysSo() throws Exception {
		LoginActivity login = open(R.id.mine_login_btn_firststage, LoginActivity.class);
		login.progressDialog.show();
		// An empty id sent straight to qqLoginToServer is refused by the server, and that failure
		// must close the dialog opened by hand.
		login.qqLoginToServer("", "QQ用户", 1, "1");
		waitFor(() -> !login.progressDialog.isShowing());
		assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
		// With the network off, the click fails with the network toast instead.
		setNetwork(false);
		login.findViewById(R.id.qq_login_button).performClick();
		waitFor(() -> !login.progressDialog.isShowing());
		assertEquals("登录失败,请检查网络状态", ShadowToast.getTextOfLatestToast());
		assertNull(SharedPreferenceUtil.getUser());
	}

	@Test
	public void aRefusedQqSignInReachesTheCallbacksOnFail() throws Exception {
		LoginActivity login = open(R.id.mine_login_btn_firststage, LoginActivity.class);
		// A one-element array lets the anonymous callback record which outcome ran.
		final String[] result = new String[1];
		new QQLoginImpl().getUniqueID(login, new SNSCallBack.UniqueIDCallBack() {
			public void onSuccess(String uniqueID) {
				result[0] = "success";
			}

			public void onFail(int status, String reason) {
				result[0] = "fail";
			}

			public void onCancel(int status) {
				result[0] = "cancel";
			}
		});
		// what the sign-in service broadcasts when the user denies it, before its own answer is handled
		Intent refused = new Intent("com.tencent.auth.BROWSER").putExtra("error", "access_denied")
				.putExtra("error_description", "用户拒绝授权");
		// Each receiver registered for this action gets the refusal directly; the callback must
		// end in onFail, not onCancel or onSuccess.
		for (BroadcastReceiver receiver : shadowOf(login.getApplication()).getReceiversForIntent(refused)) {
			receiver.onReceive(login, refused);
		}
		assertEquals("fail", result[0]);
	}
}
