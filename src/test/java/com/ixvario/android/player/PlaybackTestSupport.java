package com.ixvario.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.EditText;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.R;
import com.ixvario.android.core.DataBaseService;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.AudioBaseEntity;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.mineactivity.LoginActivity;
import com.ixvario.android.util.FileEncryptAndDecrypt;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.ShareData;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * What the playback tests share: a running Player with a book and its chapters from the server,
 * a chapter started the way the app starts one, a login, and a chapter on storage as a download.
 */
public abstract class PlaybackTestSupport extends AppTestSupport {
	protected Player player;
	protected BookEntity book;
	protected List<AudioEntity> list;
	protected DataBaseService db;

	/** A fresh install has no downloads. */
	@Before
	public void freshStorage() throws Exception {
		db = new DataBaseService(app);
		delete(new File(ShareData.APP_ROOT_PATH));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** The app's Player running, and the book with its chapters as the server gives them. */
	protected void open(String bookId) throws Exception {
		player = startPlayer();
		book = book(bookId);
		list = chapters(bookId);
	}

	protected MediaPlayer mp() throws Exception {
		Field f = Player.class.getDeclaredField("mp");
		f.setAccessible(true);
		return (MediaPlayer) f.get(player);
	}

	/** A chapter tap as BookDetailActivity's handler plays it. */
	protected void play(BookEntity book, List<AudioEntity> list, int pos) {
		Player.mpBinder.updateNoteCurrPlayTime();
		Player.mpBinder.setCurrentBook(book);
		Player.mpBinder.play(list, pos, false);
		AudioBaseEntity a = new AudioBaseEntity();
		a.setAudioId(list.get(pos).getChapterIdNo());
		db.noteMarkService(a, pos + 1, book);
	}

	/** Waits until the chapter has started. */
	protected static void playing(final String chapterId) throws Exception {
		waitFor(() -> Player.player_status == Player.PLAYER_STATUS_PLAYING
				&& Player.mpBinder.getAudio().getChapterIdNo().equals(chapterId));
	}

	/** The chapter stored as DownLoadService stores it, and its entry as the local downloads list it. */
	protected static DownLoadAudio download(AudioEntity a, byte[] audio) throws Exception {
		File plain = File.createTempFile("audio", ".wav");
		Files.write(plain.toPath(), audio);
		File stored = new File(ShareData.AUDIO_DOWNLOAD_PATH + a.getBIdCode() + File.separator + a.getChapterIdNo());
		stored.getParentFile().mkdirs();
		FileEncryptAndDecrypt.encrypt(plain.getPath(), stored.getPath());
		DownLoadAudio d = new DownLoadAudio();
		d.setAudioId(a.getChapterIdNo());
		d.setAudioName(a.getChapterNameCode());
		d.setBookId(a.getBIdCode());
		d.setTimeSize(a.getAudioFileTimeLenNo());
		d.setAudioFree("1");
		return d;
	}

	/** demo logs in on the login screen; the bought books are loaded when this returns. */
	protected void login() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mine_login_username_edittext)).setText("demo");
		((EditText) login.findViewById(R.id.mine_login_password_edittext)).setText("123456");
		login.findViewById(R.id.mine_login_button).performClick();
		waitFor(() -> app.getSharedPreferences("ixvario_login", Context.MODE_PRIVATE).contains("buyBooks"));
	}

	protected BookEntity book(String id) throws Exception {
		return JsonUtil.jsonMapToObject(reply(cb -> RequestService.getBookByBIdNo(id, app, "test", cb)), "bookInfo", BookEntity.class);
	}

	protected List<AudioEntity> chapters(String id) throws Exception {
		return JsonUtil.jsonMapToList(reply(cb -> RequestService.getAudioListByBIdNo(id, "1", app, "test", cb)), "audioList", AudioEntity.class);
	}

	private static Map<String, Object> reply(Consumer<RequestCallBack> request) throws Exception {
		final ResponseEntity[] r = new ResponseEntity[1];
		request.accept(new RequestCallBack() {
			public void onResponse(ResponseEntity e) {
				r[0] = e;
			}
		});
		waitFor(() -> r[0] != null);
		return r[0].getModelData();
	}
}
