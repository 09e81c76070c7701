/*
 * Tests registration from the mine tab: a successful sign-up finishes the screen and starts the
 * login screen, each empty or mismatched field gets its own local toast, and a taken username or
 * email gets the server's toast with no screen started.
 */
package com.ixvario.android.mineactivity;

import android.widget.EditText;

import com.ixvario.android.MineTabSupport;
import com.ixvario.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegActivityTest extends MineTabSupport {

	/**
	 * Fills all four fields and clicks register, so each call is one complete attempt.
	 */
	private static void type(RegActivity reg, String name, String mail, String psw, String again) {
		((EditText) reg.findViewById(R.id.mine_reg_username_edittext)).setText(name);
		((EditText) reg.findViewById(R.id.mine_reg_email_edittext)).setText(mail);
		((EditText) reg.findViewById(R.id.mine_reg_password_edittext)).setText(psw);
		((EditText) reg.findViewById(R.id.mine_reg_password_again_edittext)).setText(again);
		reg.findViewById(R.id.mine_reg_button).performClick();
	}

	@Test
	public void registeringFromTheMineTabOpensTheLoginScreen() throws Exception {
		RegActivity reg = open(R.id.mine_reg_btn_firststage, RegActivity.class);
		type(reg, "新用户", "new@example.com", "abc123", "abc123");
		waitFor(() -> reg.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The intent started on finishing must open LoginActivity.
		start(shadowOf(reg).getNextStartedActivity(), LoginActivity.class);
	}

	@Test
	public void eachCheckAndEachServerRefusalHasItsToast() throws Exception {
		RegActivity reg = open(R.id.mine_reg_btn_firststage, RegActivity.class);
		// Each case is name, email, password, confirmation and expected toast; each makes exactly
		// one field wrong, in field order, ending with a mismatch.
		String[][] cases = { { "", "a@b.c", "1", "1", "用户名不能为空" }, { "a", "", "1", "1", "邮箱不能为空" },
				{ "a", "a@b.c", "", "1", "密码不能为空" }, { "a", "a@b.c", "1", "", "确认密码不能为空" },
				{ "a", "a@b.c", "1", "2", "密码与确认密码不一致" } };
		for (String[] c : cases) {
			type(reg, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// All five were rejected locally with one toast each.
		assertEquals(cases.length, ShadowToast.shownToastCount());
		type(reg, "demo", "other@example.com", "1", "1");
		// Server answers arrive later, so each wait is for the count to pass the previous total:
		// first the username demo is taken, then the email.
		waitFor(() -> ShadowToast.shownToastCount() > cases.length);
		assertEquals("用户名已经被人注册，请更换用户名！", ShadowToast.getTextOfLatestToast());
		type(reg, "other", "demo@example.com", "1", "1");
		waitFor(() -> ShadowToast.shownToastCount() > cases.length + 1);
		assertEquals("该邮箱已经被注册，请更换邮箱！", ShadowToast.getTextOfLatestToast());
		// No refused attempt started another screen.
		assertNull(shadowOf(reg).getNextStartedActivity());
	}
}
