/*
 * Covers the settings screen from the mine tab: the about item opens AboutActivity, whose back
 * button finishes it; feedback opens a dialog with its title; and the update item shows a progress
 * dialog while asking the server for a newer version, then offers it.
 */
package com.ixvario.android.mineactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvario.android.MineTabSupport;
import com.ixvario.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetActivityTest extends MineTabSupport {

	@Test
	public void settingsOpenAboutFeedbackAndTheUpdateDialog() throws Exception {
		SetActivity set = open(R.id.mine_set_btn_firststage, SetActivity.class);
		set.findViewById(R.id.set_item_mine).performClick();
		AboutActivity about = start(shadowOf(set).getNextStartedActivity(), AboutActivity.class);
		about.findViewById(R.id.about_back_btn).performClick();
		assertTrue(about.isFinishing());

		set.findViewById(R.id.set_item_user).performClick();
		assertEquals("意见反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		set.findViewById(R.id.set_item_update).performClick();
		assertTrue(set.progressDialog.isShowing());
		waitFor(() -> !set.progressDialog.isShowing());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(update).getTitle().toString());
		assertTrue(shadowOf(update).getMessage().toString().startsWith("有新版本可用啦:V1.1.0, 是否更新?"));
		// Declining the update stores record_currTime in the ixvario_update preferences, written
		// asynchronously, hence the wait.
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> set.getSharedPreferences("ixvario_update", Context.MODE_PRIVATE).contains("record_currTime"));
	}

	@Test
	public void noUpdateDialogWhenTheServerHasNoNewerVersion() throws Exception {
		// With the installed versionCode set to 2, the server's reply offers nothing newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		SetActivity set = Robolectric.setupActivity(SetActivity.class);
		set.findViewById(R.id.set_item_update).performClick();
		waitFor(() -> !set.progressDialog.isShowing());
		// The latest AlertDialog is still the progress dialog, so no update dialog was shown.
		assertSame(set.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
