/*
 * Drives DownLoadService's queue through its binder against the server at HOST. Every callback is
 * recorded as a string in heard, so each test can assert the exact order of events. The cases are
 * a full free-chapter download, resuming from a partial temp file, a reply with no length, and
 * three failures that differ in how the database row ends up. Helpers build a queued chapter,
 * fetch the expected audio bytes straight from the server, and read and write files.
 */
package com.ixvario.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.core.callback.IDownLoadCallBack;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.util.FileEncryptAndDecrypt;
import com.ixvario.android.util.ShareData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download queue against the stand-in server, with its resume and failure rules. */
public class DownLoadServiceTest extends AppTestSupport {
	/**
	 * JUnit creates a new test instance per test, so this log starts empty each time.
	 */
	private final List<String> heard = new ArrayList<String>();
	private DownLoadService.MyBinder binder;
	private DataBaseService db;

	/**
	 * The recording callback is registered before any test queues a chapter, so no event is
	 * missed.
	 */
	@Before
	public void setUpQueue() throws Exception {
		db = new DataBaseService(app);
		binder = bindableDownLoadService();
		binder.update(new IDownLoadCallBack() {
			// The length recorded here is what remains to fetch: the whole file, the part after a
			// temp file, or -1 when the server gives none.
			public void onStart(DownLoadAudio a, int length) {
				heard.add("start " + a.getAudioId() + " " + length);
			}

			// The percent is dropped, so a test can expect one "loading" entry per progress call.
			public void onLoading(DownLoadAudio a, int percent) {
				heard.add("loading " + a.getAudioId());
			}

			public void onSuccess(DownLoadAudio a) {
				heard.add("success " + a.getAudioId());
			}

			public void onFailure(DownLoadAudio a) {
				heard.add("failure " + a.getAudioId());
			}

			public void onStop() {
				heard.add("stop");
			}
		});
	}

	@Test
	public void queuedFreeChapterIsFetchedEncryptedStoredAndReported() throws Exception {
		// the device has been up a while: the first chunk's progress is due at once
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		binder.addItem(audio("BK1001", "BK1001-001"));
		waitFor(() -> heard.contains("success BK1001-001"));
		byte[] wav = wav("BK1001-001");
		// Exactly one progress call comes between start and success, and with no temp file the
		// start length equals the whole audio size.
		assertEquals(Arrays.asList("start BK1001-001 " + wav.length, "loading BK1001-001", "success BK1001-001"), heard);
		String file = ShareData.AUDIO_DOWNLOAD_PATH + "BK1001/BK1001-001";
		// The stored file sits under the book's folder, is encrypted, and decrypts to the server's
		// bytes; the temp file is gone afterwards.
		assertTrue(FileEncryptAndDecrypt.checkFileEncrypt(file));
		assertArrayEquals(wav, read(FileEncryptAndDecrypt.decrypt(file)));
		assertFalse(new File(ShareData.AUDIO_DOWNLOAD_TEMP_PATH + "BK1001-001").exists());
		// A finished chapter is stored with status "1", and the queue is left empty.
		assertEquals("1", db.getDownLoadAudioList("BK1001").get(0).getDownloadStatus());
		assertTrue(DownLoadService.downloadList.isEmpty());
	}

	@Test
	public void partialTempFileIsResumedFromItsLength() throws Exception {
		byte[] wav = wav("BK2005-001");
		// A temp file holding the first 1000 bytes makes the service fetch only the rest.
		write(ShareData.AUDIO_DOWNLOAD_TEMP_PATH + "BK2005-001", Arrays.copyOf(wav, 1000));
		binder.addItem(audio("BK2005", "BK2005-001"));
		waitFor(() -> heard.contains("success BK2005-001"));
		// For example, a 5000-byte audio would start with length 4000 here.
		assertEquals("start BK2005-001 " + (wav.length - 1000), heard.get(0));
		assertEquals(100, DownLoadService.percent);
		assertArrayEquals(wav, read(FileEncryptAndDecrypt.decrypt(ShareData.AUDIO_DOWNLOAD_PATH + "BK2005/BK2005-001")));
	}

	@Test
	public void aChapterOfUnknownLengthIsFetchedWithoutANegativePercent() throws Exception {
		// a server that sends the chapter chunked, with no Content-Length
		final byte[] wav = wav("BK1001-001");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// .json paths get a reply whose url points back at this server. Other paths get the audio
		// with response length 0, which the JDK server sends chunked with no Content-Length.
		server.createContext("/", x -> {
			boolean json = x.getRequestURI().getPath().endsWith(".json");
			byte[] body = json ? ("{\"code\":0,\"modelData\":{\"url\":\"" + base + "/a.wav\"}}").getBytes("UTF-8") : wav;
			x.sendResponseHeaders(200, json ? body.length : 0);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		// RequestService.HOST is swapped by reflection to reach this server and restored in
		// finally, so later tests talk to HOST again.
		Field host = RequestService.class.getDeclaredField("HOST");
		host.setAccessible(true);
		host.set(null, base);
		try {
			binder.addItem(audio("BK1001", "BK1001-001"));
			waitFor(() -> heard.contains("success BK1001-001"));
		} finally {
			host.set(null, HOST);
			server.stop(0);
		}
		// Without a length the start reports -1, and the percent stays at 0 rather than turning
		// negative.
		assertEquals("start BK1001-001 -1", heard.get(0));
		assertEquals(0, DownLoadService.percent);
	}

	@Test
	public void failuresAreReportedAndOnlyAFailedTransferIsStoredAsFailed() throws Exception {
		// WiFi only, on mobile data: dropped from the queue unfetched
		onMobileData();
		binder.addItem(audio("BK1001", "BK1001-002"));
		waitFor(() -> heard.contains("failure BK1001-002"));
		// The network is restored so the next two chapters get past the WiFi check and fail for
		// their own reasons.
		setNetwork(true);
		// a locked chapter has no URL for an anonymous user
		binder.addItem(audio("BK1001", "BK1001-004"));
		waitFor(() -> heard.contains("failure BK1001-004"));
		// a stale temp file longer than the audio: the server refuses the range
		write(ShareData.AUDIO_DOWNLOAD_TEMP_PATH + "BK1001-003", new byte[wav("BK1001-003").length + 10]);
		binder.addItem(audio("BK1001", "BK1001-003"));
		waitFor(() -> heard.contains("failure BK1001-003"));
		// Only the range-refused chapter gets as far as onStart; the other two fail before any
		// transfer begins.
		assertEquals(Arrays.asList("failure BK1001-002", "failure BK1001-004", "start BK1001-003 0", "failure BK1001-003"), heard);
		List<DownLoadAudio> rows = db.getDownLoadAudioList("BK1001");
		// Of the three rows only one ends as "-1", the others keep "0", and no chapter file is
		// left in the book's folder.
		assertEquals(Arrays.asList("0", "-1", "0"), Arrays.asList(rows.get(0).getDownloadStatus(),
				rows.get(1).getDownloadStatus(), rows.get(2).getDownloadStatus()));
		assertEquals(0, new File(ShareData.AUDIO_DOWNLOAD_PATH + "BK1001").list().length);
		assertTrue(DownLoadService.downloadList.isEmpty());
	}

	/** WiFi down, mobile data up. */
	private void onMobileData() {
		// The active network is mobile data and WiFi is reported disconnected, which is the state
		// the WiFi-only rule rejects.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** A chapter as the app queues it (DownLoadService.toDownLoadAudio). */
	public static DownLoadAudio audio(String bookId, String audioId) {
		DownLoadAudio a = new DownLoadAudio();
		a.setBookId(bookId);
		a.setAudioId(audioId);
		a.setAudioName(audioId);
		a.setDownloadStatus(DownLoadService.DOWNLOAD_STATUS_DOWNLOADING);
		a.setAudioFree("1");
		return a;
	}

	/** The chapter's audio as the stand-in server serves it. */
	public static byte[] wav(String audioId) throws Exception {
		InputStream in = new URL(HOST + "/media/audio/" + audioId + ".wav").openStream();
		try {
			byte[] all = new byte[0], buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				// The array grows by n at each read and the new bytes are copied to its end; for
				// example 4096 then 100 bytes give 4196.
				all = Arrays.copyOf(all, all.length + n);
				System.arraycopy(buf, 0, all, all.length - n, n);
			}
			return all;
		} finally {
			in.close();
		}
	}

	public static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	private static void write(String path, byte[] data) throws Exception {
		// Parent folders are created first, so a temp file can be written before the service has
		// made its folder.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), data);
	}
}
