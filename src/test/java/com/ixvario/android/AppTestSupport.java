package com.ixvario.android;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.ixvario.android.core.DownLoadService;
import com.ixvario.android.core.db.DBHelper;
import com.ixvario.android.fragment.BookDetailLieBiaoFragment;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the host do for the app in every test: the stand-in API server (one per
 * run, reset before each test), WiFi connected, storage mounted, MediaPlayer able to prepare any
 * source, the app in front, and the services the app starts or binds created as the system would.
 * Each test is a fresh process for the app on a fresh storage, so the app's static state is set
 * back and its files are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected static final String HOST = startServer();

	private static String startServer() {
		try {
			final Process server = new ProcessBuilder("python3", "stubs/api_server.py", "--port", "0").start();
			String ready = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			String host = "http://127.0.0.1:" + ready.split(" ")[1];
			System.setProperty("ixvario.host", host);
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					server.destroy();
				}
			});
			return host;
		} catch (Exception e) {
			throw new IllegalStateException("the stand-in API server did not start", e);
		}
	}

	protected Context app;

	@Before
	public void setUpDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		call("/__test__/reset");
		setNetwork(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		freshProcess();
	}

	/** WiFi connected, or no network: the device still lists its WiFi and mobile networks, disconnected. */
	protected void setNetwork(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo info = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
		// Setting no active network empties the shadow's table, so the table is filled after it.
		shadowOf(cm).setActiveNetworkInfo(wifi ? info : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** A GET to the stand-in server; its reply. */
	protected static String call(String pathAndQuery) throws Exception {
		InputStream in = new URL(HOST + pathAndQuery).openStream();
		try {
			return new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine();
		} finally {
			in.close();
		}
	}

	/** Runs the main looper until the condition holds (replies arrive on it from Volley's threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The host's part of startService: creates and starts the Player as the system would. */
	protected Player startPlayer() {
		ServiceController<Player> player = Robolectric.buildService(Player.class, new Intent(app, Player.class)).create();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, "com.ixvario.android.activity.MainActivity");
		shadowOf((ActivityManager) player.get().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		started = player.startCommand(0, 1).get();
		return started;
	}

	private Player started;

	/** The app's process ends with the test: the player's window timer and the download task go with it. */
	@After
	public void endProcess() throws Exception {
		if (started != null) {
			((java.util.Timer) field(Player.class, "timer_show_player").get(started)).cancel();
		}
		DownLoadService.downloadList.clear();
		setStatic(DownLoadService.class, "stop", true);
		java.util.concurrent.Future<?> download = (java.util.concurrent.Future<?>) getStatic(DownLoadService.class, "future");
		if (download != null) {
			download.get(15, java.util.concurrent.TimeUnit.SECONDS);
		}
	}

	/** The host's part of bindService for DownLoadService: binding delivers the service's binder. */
	protected DownLoadService.MyBinder bindableDownLoadService() {
		DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
		DownLoadService.MyBinder binder = (DownLoadService.MyBinder) service.onBind(null);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownLoadService.class), binder);
		return binder;
	}

	private void freshProcess() throws Exception {
		setStatic(SharedPreferenceUtil.class, "context", app);
		OpenHelperManager.setHelper(null);
		((HashMap<?, ?>) getStatic(DBHelper.class, "cache")).clear();
		ShareData.uid = "";
		ShareData.pwd = "";
		ShareData.bookEntity = null;
		ShareData.bitmapsyk = null;
		ShareData.book_pos = -1;
		ShareData.isOpenPlayerWindow = true;
		ShareData.showWindow = false;
		ShareData.isbookDetailLieBiaoAdapter = false;
		EnvironmentUtils.WIFI_SET = true;
		Player.mpBinder = null;
		Player.player_status = Player.PLAYER_STATUS_STOP;
		Player.bookMarkEntity = null;
		BookDetailLieBiaoFragment.bookDetailLieBiaoAdapter = null;
		DownLoadService.downloadList.clear();
		DownLoadService.currentAudio = null;
		DownLoadService.percent = 0;
		setStatic(DownLoadService.class, "future", null);
		setStatic(DownLoadService.class, "handler", new Handler(Looper.getMainLooper()));
		Path root = new File(ShareData.APP_ROOT_PATH).toPath();
		if (root.toFile().exists()) {
			Files.walk(root).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	private static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object getStatic(Class<?> cls, String name) throws Exception {
		return field(cls, name).get(null);
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}
}
