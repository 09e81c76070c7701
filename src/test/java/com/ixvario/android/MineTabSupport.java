package com.ixvario.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvario.android.activity.MainActivity;
import com.ixvario.android.activity.MineActivity;
import com.ixvario.android.mineactivity.LoginActivity;
import com.ixvario.android.util.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way a user reaches the account screens: the app launched, its mine tab open, a button of
 * the tab tapped, and the seed user demo (kid 10001) logged in through the login screen.
 */
public abstract class MineTabSupport extends AppTestSupport {
	protected ActivityController<MainActivity> main;
	protected MineActivity mine;

	/** Launches the app and opens the mine tab. */
	protected MineActivity mineTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tab_wode).performClick();
		waitFor(() -> MainActivity.fragments.get(1).isVisible());
		mine = (MineActivity) MainActivity.fragments.get(1);
		return mine;
	}

	/** Taps a button of the mine tab (opened if not yet) and starts the screen it asks for. */
	protected <T extends Activity> T open(int button, Class<T> screen) throws Exception {
		if (mine == null) {
			mineTab();
		}
		mine.getView().findViewById(button).performClick();
		return start(shadowOf(main.get()).getNextStartedActivity(), screen);
	}

	/** Starts the screen an activity asked for with this intent. */
	protected static <T extends Activity> T start(Intent intent, Class<T> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A list of eleven rows, ten a page: the first page shows, the end asks for page 2, then the last-page toast. */
	protected static void pageToTheEleventhRow(ListView list) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
		scrollToEnd(list);
		assertEquals("第2页", ShadowToast.getTextOfLatestToast());
		waitFor(() -> list.getCount() == 11);
		scrollToEnd(list);
		assertEquals("当前是最后一页", ShadowToast.getTextOfLatestToast());
	}

	/** Flings the list to its end as a finger would, until it comes to rest there. */
	protected static void scrollToEnd(ListView list) {
		list.fling(100000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Types the name and the password into the login screen and taps the login button. */
	protected static void typeLogin(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.mine_login_username_edittext)).setText(name);
		((EditText) login.findViewById(R.id.mine_login_password_edittext)).setText(password);
		login.findViewById(R.id.mine_login_button).performClick();
	}

	/** Logs demo in from the mine tab and comes back to it once UserInit has loaded the bought books. */
	protected void login() throws Exception {
		if (mine == null) {
			mineTab();
		}
		main.pause();
		LoginActivity login = open(R.id.mine_login_btn_firststage, LoginActivity.class);
		typeLogin(login, "demo", "123456");
		waitFor(() -> SharedPreferenceUtil.getUser() != null && app.getSharedPreferences("ixvario_login", Context.MODE_PRIVATE).contains("buyBooks"));
		main.resume();
	}
}
