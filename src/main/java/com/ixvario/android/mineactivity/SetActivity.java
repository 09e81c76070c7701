/*
 * Settings screen whose single click listener handles four rows and a back button: an about page,
 * a feedback screen that needs a network, an app update check, and a sleep timer. The update path
 * runs from the click, through a progress dialog and the version request, to a confirm dialog and
 * a background thread that downloads the package and opens the installer. The sleep path stores
 * the chosen duration in StaticString.SLEEPMODE_TIME and restarts the one shared MyCount
 * countdown, which updates the sleep row's label and pauses the player when it ends. Fields
 * progressDialog and appVersion carry state between the click handler and the asynchronous
 * callbacks.
 */
package com.ixvario.android.mineactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.activity.BaseActivity;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.IRequestCallBack;
import com.ixvario.android.entity.AppVersionEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.DateToolUtil;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.PlayerManagerUtil;
import com.ixvario.android.util.StaticString;
import com.ixvario.android.util.TimeUtil;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SetActivity extends BaseActivity {
	/**
	 * Synced once when the screen is created; the feedback row builds its own separate agent
	 * rather than reusing this one.
	 */
	FeedbackAgent agent;
	private String tag = this.getClass().getName();
	private RelativeLayout set_item_mine, set_item_user, set_item_update,
			set_item_sleep;
	private ImageButton set_btn_back, mine_time_cancel;
	private Button mine_fifteen_min, mine_thirty_min, mine_forty_five_min,
			mine_sixty_min, mine_ninety_min, mine_hundred_twenty_min;
	/**
	 * Shown by the update row and dismissed by whichever path ends the check: the offline branch,
	 * onResponse (success or exception) or onMessage.
	 */
	public ProgressDialog progressDialog;
	private int versionCode;
	private String versionName;
	private AppVersionEntity appVersion;
	/**
	 * Fixed download target on external storage; every download overwrites it and the installer
	 * intent points at it.
	 */
	File file = new File(EnvironmentUtils.getSDCardDirectoryPath()
			+ File.separator + "AudioSpace.apk");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_set);
		this.agent = new FeedbackAgent(this);
		this.agent.sync();
		initView();
	}

	private void initView() {
		set_item_mine = (RelativeLayout) findViewById(R.id.set_item_mine);
		set_item_user = (RelativeLayout) findViewById(R.id.set_item_user);
		set_item_update = (RelativeLayout) findViewById(R.id.set_item_update);
		set_item_sleep = (RelativeLayout) findViewById(R.id.set_item_sleep);
		set_btn_back = (ImageButton) findViewById(R.id.set_btn_back);

		set_item_mine.setOnClickListener(all_listener);
		set_item_user.setOnClickListener(all_listener);
		set_item_update.setOnClickListener(all_listener);
		set_item_sleep.setOnClickListener(all_listener);
		set_btn_back.setOnClickListener(all_listener);

	}

	/**
	 * Dispatches on view id, so every row and the back button share this one instance.
	 */
	OnClickListener all_listener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_item_mine:
				Intent intent = new Intent(SetActivity.this, AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				break;
			case R.id.set_item_user:
				int checknetwork_user = EnvironmentUtils
						.getNetworkStatus(SetActivity.this);
				if (checknetwork_user == EnvironmentUtils.NO_INTNET_CONNECTION) {
					Toast.makeText(SetActivity.this, "网络不给力,请检查网络", Toast.LENGTH_SHORT)
							.show();
				} else {
					final FeedbackAgent agent = new FeedbackAgent(SetActivity.this);
					agent.startFeedbackActivity();
				}
				break;
			case R.id.set_item_update:
				// Indeterminate dialog with no cancel handling here; it stays up until one of the
				// branches below dismisses it.
				progressDialog = ProgressDialog.show(SetActivity.this, "检查更新",
						"等待中...", true);
				try {
					versionCode = EnvironmentUtils.getVersionCode(SetActivity.this);
					versionName = EnvironmentUtils.getVersionName(SetActivity.this);
					int checknetwork_update = EnvironmentUtils
							.getNetworkStatus(SetActivity.this);
					if (checknetwork_update == EnvironmentUtils.NO_INTNET_CONNECTION) {
						progressDialog.dismiss();
						Toast.makeText(SetActivity.this, "网络不给力,请检查网络",
								Toast.LENGTH_SHORT).show();
					} else {
						// Sends the installed version code so the server can decide whether a
						// newer release exists.
						request(versionCode);
					}
				} catch (PackageManager.NameNotFoundException e) {
				}

				break;

			case R.id.set_item_sleep:
				// The layout is inflated afresh on each open, so the button fields are reassigned
				// and their listeners bound to this dialog only.
				View timeview = LayoutInflater.from(SetActivity.this).inflate(
						R.layout.mine_time_dialog, null);
				final Dialog dialog = new Dialog(SetActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(timeview);
				dialog.show();
				mine_fifteen_min = (Button) timeview
						.findViewById(R.id.mine_fifteen_min);
				mine_thirty_min = (Button) timeview
						.findViewById(R.id.mine_thirty_min);
				mine_forty_five_min = (Button) timeview
						.findViewById(R.id.mine_forty_five_min);
				mine_sixty_min = (Button) timeview
						.findViewById(R.id.mine_sixty_min);
				mine_ninety_min = (Button) timeview
						.findViewById(R.id.mine_ninety_min);
				mine_hundred_twenty_min = (Button) timeview
						.findViewById(R.id.mine_hundred_twenty_min);
				mine_time_cancel = (ImageButton) timeview
						.findViewById(R.id.mine_time_cancel);
				mine_fifteen_min.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 15 * 60 * 1000 = 900000 ms, stored as a string and parsed back to a
						// long. The old timer is cancelled first because setsLEEPMODE_TIME
						// replaces the shared instance, after which the old one could no longer be
						// reached to cancel; start then runs the new instance.
						StaticString.SLEEPMODE_TIME = String.valueOf(15 * 60 * 1000);
						MyCount.getInstance(set_item_sleep).cancel();
						MyCount.setsLEEPMODE_TIME(Long.parseLong(StaticString.SLEEPMODE_TIME));
						MyCount.getInstance(set_item_sleep).start();
						dialog.dismiss();

					}
				});
				mine_thirty_min.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StaticString.SLEEPMODE_TIME = String.valueOf(30 * 60 * 1000);
						MyCount.getInstance(set_item_sleep).cancel();
						MyCount.setsLEEPMODE_TIME(Long.parseLong(StaticString.SLEEPMODE_TIME));
						MyCount.getInstance(set_item_sleep).start();
						dialog.dismiss();

					}
				});
				mine_forty_five_min.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StaticString.SLEEPMODE_TIME = String.valueOf(45 * 60 * 1000);
						MyCount.getInstance(set_item_sleep).cancel();
						MyCount.setsLEEPMODE_TIME(Long.parseLong(StaticString.SLEEPMODE_TIME));
						MyCount.getInstance(set_item_sleep).start();
						dialog.dismiss();
					}
				});
				mine_sixty_min.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StaticString.SLEEPMODE_TIME = String.valueOf(60 * 60 * 1000);
						MyCount.getInstance(set_item_sleep).cancel();
						MyCount.setsLEEPMODE_TIME(Long.parseLong(StaticString.SLEEPMODE_TIME));
						MyCount.getInstance(set_item_sleep).start();
						dialog.dismiss();
					}
				});
				mine_ninety_min.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StaticString.SLEEPMODE_TIME = String.valueOf(90 * 60 * 1000);
						MyCount.getInstance(set_item_sleep).cancel();
						MyCount.setsLEEPMODE_TIME(Long.parseLong(StaticString.SLEEPMODE_TIME));
						MyCount.getInstance(set_item_sleep).start();
						dialog.dismiss();
					}
				});
				mine_hundred_twenty_min.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 120 * 60 * 1000 = 7200000, well inside int range, so the int product
						// does not overflow before String.valueOf.
						StaticString.SLEEPMODE_TIME = String.valueOf(120 * 60 * 1000);
						MyCount.getInstance(set_item_sleep).cancel();
						MyCount.setsLEEPMODE_TIME(Long.parseLong(StaticString.SLEEPMODE_TIME));
						MyCount.getInstance(set_item_sleep).start();
						dialog.dismiss();
					}
				});
				mine_time_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Acts only once a duration has been chosen at least once; otherwise the
						// tap does nothing and the dialog stays open.
						if (StaticString.SLEEPMODE_TIME != null) {
							((TextView) MyCount.getInstance(set_item_sleep).view
									.findViewById(R.id.sleep_time))
									.setText("未开启");
							MyCount.getInstance(set_item_sleep).cancel();
							dialog.dismiss();
						}

					}
				});
				break;

			case R.id.set_btn_back:
				// Same exit as the hardware back key in onKeyDown: reopen the player, finish,
				// slide right.
				PlayerManagerUtil.openPlayer(SetActivity.this);
				SetActivity.this.finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			}
		}
	};

	/**
	 * Process-wide single countdown shared by every SetActivity instance. The static view is the
	 * sleep row whose sleep_time label each tick and the finish write into.
	 */
	static class MyCount extends CountDownTimer {
		private static View view;
		private static MyCount myCount = null;
		private static long sLEEPMODE_TIME = 0;
		public static long countDownInterval = 1000;

		/**
		 * Always replaces the stored view with v, but builds a timer only when none exists, using
		 * the current sLEEPMODE_TIME (0 if never set) and countDownInterval.
		 */
		public static MyCount getInstance(View v) {
			view = v;
			if (myCount == null) {
				myCount = new MyCount(sLEEPMODE_TIME, countDownInterval);
			}
			return myCount;
		}
		
		private MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows remaining whole seconds; for example 899000 ms remaining becomes 899 and is
			// formatted by TimeUtil.
			if (StaticString.SLEEPMODE_TIME != null) {
				((TextView) view.findViewById(R.id.sleep_time))
						.setText(TimeUtil.getStrFromNumric(millisUntilFinished / 1000));
			}
		}

		@Override
		public void onFinish() {
			// Pauses only if playback is running, so a stopped or paused player is left alone; the
			// label is set to finished either way.
			if (Player.player_status == Player.PLAYER_STATUS_PLAYING) {
				Player.mpBinder.pause();
			}
			((TextView) view.findViewById(R.id.sleep_time)).setText("已完成");
		}

		public long getsLEEPMODE_TIME() {
			return sLEEPMODE_TIME;
		}

		/**
		 * Clearing myCount forces getInstance to build a new timer with the new duration while
		 * keeping the current view.
		 */
		public static void setsLEEPMODE_TIME(long sLEEPMODE_TIME) {
			MyCount.myCount = null;
			MyCount.sLEEPMODE_TIME = sLEEPMODE_TIME;
			MyCount.myCount = MyCount.getInstance(MyCount.view);
		}

		public long getCountDownInterval() {
			return countDownInterval;
		}

		/**
		 * Changes the static interval, which only affects timers built after this call.
		 */
		public void setCountDownInterval(long countDownInterval) {
			MyCount.countDownInterval = countDownInterval;
		}
	}

	/**
	 * Back mirrors the on-screen back button, then the event still goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			PlayerManagerUtil.openPlayer(SetActivity.this);
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks the server for update info; onResponse parses the "versionInfo" entry into appVersion,
	 * and a null result (no update) only closes the progress dialog.
	 */
	private void request(int versionCode) {
		RequestService.checkUpdate(versionCode, this, tag,
				new IRequestCallBack() {

					@Override
					public void onResponse(ResponseEntity response) {

						try {
							// Kept in the field because the update dialog and its button and key
							// handlers read it later.
							appVersion = JsonUtil.jsonMapToObject(
									response.getModelData(),
									"versionInfo", AppVersionEntity.class);
							progressDialog.dismiss();
							if (appVersion != null) {
								doNewVersionUpdate();// 更新版本
							}

						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.dismiss();
						}
					}

					@Override
					public void onPrepare(Context context) {
					}

					@Override
					public void onMessage() {
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Inner thread so it can reach the activity's file, startActivity and runOnUiThread from the
	 * background.
	 */
	public class DownloadAppThread extends Thread {
		private AppVersionEntity appVersion = null;

		public DownloadAppThread(AppVersionEntity appVersion) {
			this.appVersion = appVersion;
		}

		public void run() {
			InputStream is = null;
			FileOutputStream fileOutputStream = null;
			try {
				URL url = new URL(appVersion.getDownloadUrl());
				URLConnection conn = url.openConnection();
				is = conn.getInputStream();
				if (is != null) {
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					fileOutputStream = new FileOutputStream(file);
					// Copies in 1024-byte chunks; ch holds the count actually read, so only that
					// many bytes are written and a short final chunk adds no padding.
					byte[] buf = new byte[1024];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
					}
				}
				// Opens the system package installer on the downloaded file via the APK MIME type.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
			} catch (IOException e) {
				// a failed fetch or write installs nothing, so the promise on the button is taken back
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(SetActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
					}
				});
			} finally {
				// Each stream is closed in its own try so a failure closing one still lets the
				// other close.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private void doNewVersionUpdate() {
		// Html.fromHtml turns the change-log markup into text, and appending it via the
		// StringBuffer keeps only its plain characters.
		StringBuffer sb = new StringBuffer();
		sb.append("有新版本可用啦:V");
		sb.append(appVersion.getVersionName());
		sb.append(", 是否更新?" + "\r\n");
		sb.append("更新明细：" + "\r\n" + Html.fromHtml(appVersion.getChangeLog()));

		Dialog dialog = new AlertDialog.Builder(SetActivity.this)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				.setPositiveButton("【立即升级】",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The toast appears at once while the download continues on its
								// own thread.
								new DownloadAppThread(appVersion).start();
								Toast.makeText(SetActivity.this,
										"后台下载中，下载完成后将自动安装！", Toast.LENGTH_LONG)
										.show();
							}
						})
				.setNegativeButton("【稍后再说】",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// When the update is not forced, declining stores the
								// getDateFromNow(0) value under record_currTime in the
								// "ixvario_update" preferences; a forced update stores nothing.
								if (appVersion.getForceUpdate() == 0) {
									SharedPreferences sp = getSharedPreferences(
											"ixvario_update",
											Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("record_currTime", DateToolUtil
											.getDateFromNow(0));
									editor.commit();
								}
							}
						}).create();

		// An outside tap cannot close the dialog, so it ends only through a button or the back key
		// handler below.
		dialog.setCanceledOnTouchOutside(false);

		DialogInterface.OnKeyListener killDialogListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;

				// Reacts once per press, on key release, then returns true to consume it; other
				// keys return false and fall through to the dialog's default handling. Back
				// records the same date as the negative button.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					dialog.dismiss();
					if (appVersion.getForceUpdate() == 0) {
						SharedPreferences sp = getSharedPreferences(
								"ixvario_update", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("record_currTime",
								DateToolUtil.getDateFromNow(0));
						editor.commit();
					}
					flag = true;
				}
				return flag;
			}
		};

		dialog.setOnKeyListener(killDialogListener);

		dialog.show();
	}
}
