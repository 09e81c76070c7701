/*
 * Plays a list of audio chapters through one MediaPlayer inside an Android service and shows a
 * small floating control window over other apps. Clients drive it through MPBinder: play or
 * playDownLoadAudio installs a playlist and calls playForPos. playForPos checks bounds, the
 * bookmark resume time and access rights, then playAudio loads a local file (decrypted when
 * needed, on a single-thread executor) or fetches a URL through RequestService; onPrepared starts
 * playback and seeks to the resume time. The static player_status, the loadingPlay flag and the
 * installed IPlayerCallBack are shared by all these paths. A one-second UpdateRunnable reports
 * progress, while a 500 ms timer task and a broadcast receiver show or hide the floating window.
 */
package com.ixvario.android.player;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvario.android.R;
import com.ixvario.android.activity.PlayerActivity;
import com.ixvario.android.core.ApplicationController;
import com.ixvario.android.core.DataBaseService;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.IPlayerCallBack;
import com.ixvario.android.core.callback.PlayerCallBack;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.AudioBaseEntity;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.BookMarkEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.fragment.BookDetailLieBiaoFragment;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.FileEncryptAndDecrypt;
import com.ixvario.android.util.PlayerManagerUtil;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.TimeUtil;
import com.ixvario.android.util.UpdateUserOrderDes;
import com.ixvario.android.util.UserBuyBook;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Of the three listener interfaces, only completion and prepared do work; the audio focus callback
 * has an empty body.
 */
public final class Player extends Service implements
		AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	// player status
	public static final int PLAYER_STATUS_STOP = 0;
	/**
	 * Values of player_status. STOP is also set whenever the MediaPlayer has been reset or has no
	 * source yet.
	 */
	public static final int PLAYER_STATUS_PLAYING = 1;
	public static final int PLAYER_STATUS_PAUSE = 2;
	// player service, singleton
	private static Player player;
	// media player
	private MediaPlayer mp;

	/**
	 * Filled by playForPos from the database for currentBook when network chapters play. It is
	 * left in place afterwards and is readable from other classes.
	 */
	public static BookMarkEntity bookMarkEntity = null;
	// playlist
	private List<AudioEntity> playList;
	// current playing book
	private BookEntity currentBook;
	// player binder
	public static MPBinder mpBinder;
	// handler
	public Handler handler;

	/**
	 * Receives every UI update. onCreate gives it a default, and resetCallBack or
	 * MPBinder.callback replace it. playForPos, setCurrentPlayPosition and others call it without
	 * a null check, so it must be set before any play request.
	 */
	private IPlayerCallBack callback;

	/**
	 * Static, so TeleListener, the binder and every callback read the same state.
	 */
	public static int player_status = PLAYER_STATUS_STOP;

	/**
	 * Uses this service as its context and is released in onDestroy.
	 */
	protected DataBaseService dataBaseService = new DataBaseService(this);
	// audio play delta time(for resume location)
	private int datatime = 0;
	// current playing audio position
	private int currPos = 0;
	// use for loading
	private ArrayList<Integer> loadingPool = new ArrayList<Integer>();
	// use for loading
	private boolean loadingPlay = false;
	// 为 true 时不从书签恢复播放进度
	private boolean Same = false;
	// 是不是播放下载下来的音频
	private boolean downLoadaudio = false;
	// current play position
	private int currentPlayPosition = 0;
	// executor service, use for playing local audio
	private ExecutorService exec = Executors.newSingleThreadExecutor();
	// tag, use for get audio download url
	private String tag = "Player";
	// current playing audio
	private AudioEntity audio = null;

	/**
	 * Milliseconds into the current chapter. playForPos sets it to 0, UpdateRunnable refreshes it
	 * each second, and seekto and onPrepared set it directly. pre, next and updateNoteCurrPlayTime
	 * write it to the database.
	 */
	private int currentPlayedTime = 0;
	// Audio Entity
	private AudioBaseEntity audioBaseEntity = new AudioBaseEntity();
	/**
	 * wmParams is taken from ApplicationController in createView, so the floating window shares
	 * that params object.
	 */
	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;
	/**
	 * Registered for call-state changes in onCreate and unregistered with LISTEN_NONE in
	 * onDestroy.
	 */
	private TelephonyManager mTelephonyMgr;
	private TeleListener teleListener;

	/**
	 * Inflated once in onCreate, then added to and removed from wm many times. A non-null
	 * getParent() means the window is currently shown.
	 */
	public View view;
	/**
	 * Created by the first onStartCommand to run RefreshTask every 500 ms; onDestroy cancels it.
	 */
	private Timer timer_show_player;
	public ImageButton player_play, player_pause, player_next;
	public RelativeLayout player_small_linearlayout,player_title;
	public TextView playing_show_tv, name;
	public ImageView player_book_iv;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private Handler handler_show_player = new Handler();
	/** 定时的时间 */
	private CountDownTimer timer = null;

	/**
	 * Builds the MediaPlayer, binder, main-thread handler and default callback. mpBinder is
	 * static, so each new service instance replaces the binder that other classes reach through
	 * Player.mpBinder. The view inflated here is not shown until createView adds it in onStart.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mp = new MediaPlayer();
		playList = new ArrayList<AudioEntity>();
		mpBinder = new MPBinder();
		handler = new Handler();

		callback = new PlayerCallBack();
		// set media player callback
		mp.setOnCompletionListener(this);
		mp.setOnPreparedListener(this);
		// runnable for update media player callback
		updateRunnable = new UpdateRunnable();
		// call telephony callback, for pause or resume player
		mTelephonyMgr = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		teleListener = new TeleListener();
		mTelephonyMgr.listen(teleListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		view = LayoutInflater.from(Player.this).inflate(
				R.layout.player_small, null);
	}

	/**
	 * Pauses on ringing or off-hook only if not already paused, and marks isCalling. The idle
	 * branch resumes only while isCalling is set and the player is still paused. Example: the user
	 * pauses, then a call rings; status is PAUSE, isCalling stays false, so hanging up does not
	 * restart playback.
	 */
	class TeleListener extends PhoneStateListener {
		private boolean isCalling = false;
		private boolean oldPlayStatus = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			/**
			 * 解决电话过来的时间当前是播放状态.
			 * 当前没有播放状态.
			 */
			super.onCallStateChanged(state, incomingNumber);
			// When stopped, no source is loaded, so neither pause nor start applies.
			if (player_status == PLAYER_STATUS_STOP) {
				return;
			}
			switch (state) {
			// 挂断电话
			case TelephonyManager.CALL_STATE_IDLE:
				// If the user resumed during the call, status is PLAYING and nothing happens here;
				// isCalling then stays true until a later idle that finds the player paused.
				if (player_status == PLAYER_STATUS_PAUSE) {
					if (oldPlayStatus == false && isCalling) {
						mpBinder.start();
						isCalling = false;
					}
				}
				break;
			// 响铃
			case TelephonyManager.CALL_STATE_RINGING:
				if (player_status != PLAYER_STATUS_PAUSE) {
					mpBinder.pause();
					isCalling = true;
				}
				break;
			// 摘机(接通电话)
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (player_status != PLAYER_STATUS_PAUSE) {
					mpBinder.pause();
					isCalling = true;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the object held in the static player field and constructs it on the first call; no
	 * other shown code assigns that field.
	 */
	public static Player getInstance() {
		if (player == null) {
			player = new Player();
		}
		return player;
	}

	/**
	 * Each start adds the floating view, binds its widgets and click handlers, and then points the
	 * binder's callback at them. Order matters: initView and setLisener need the view, and
	 * resetCallBack needs the widgets found by initView. super.onStartCommand is what invokes this
	 * method.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("FloatService", "onStart");

		stopForeground(true);
		createView();
		initView();
		setLisener();
		resetCallBack();
		super.onStart(intent, startId);
	}

	/**
	 * Reset Player Callback.
	 */
	private void resetCallBack() {
		// The replacement updates only the floating view: chapter name, rounded cover and
		// play/pause buttons. Its other methods keep PlayerCallBack's behaviour. Installing it
		// through mpBinder.callback also pushes the current status and chapter to it at once.
		callback = new PlayerCallBack() {

			@Override
			public void updateAudio(AudioEntity audio) {
				playing_show_tv.setText(audio.getChapterNameCode());
				// The cover comes from currentBook, so setCurrentBook must have run before any
				// updateAudio reaches this callback.
				player_book_iv.setTag(currentBook.getBImageCode());
				mImageLoader.displayImage(currentBook.getBImageCode(),
						player_book_iv, options);
			}

			@Override
			public void updatePlayStatus(int status) {
				// PLAYING shows the pause button; PAUSE and STOP both show the play button.
				if (status == PLAYER_STATUS_PLAYING) {
					player_play.setVisibility(View.GONE);
					player_pause.setVisibility(View.VISIBLE);
				}

				if (status == PLAYER_STATUS_PAUSE) {
					player_play.setVisibility(View.VISIBLE);
					player_pause.setVisibility(View.GONE);
				}

				if (status == PLAYER_STATUS_STOP) {
					player_play.setVisibility(View.VISIBLE);
					player_pause.setVisibility(View.GONE);
				}

			}
		};
		mpBinder.callback(callback);
	}

	/**
	 * Init options for universal image loader.
	 */
	private void initDisplayOptions() {
		// 创建DisplayImageOption
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.player_book_iv) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.player_book_iv) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.player_book_iv) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(360)) // 设置成圆形图片
				.build();
		// displayImage needs this singleton to have been initialised with a configuration first.
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Runs on every onStart, reassigning the fields to the same child views of the single inflated
	 * layout.
	 */
	private void initView() {
		// Universal imageLoader init display options.
		initDisplayOptions();

		player_play = (ImageButton) view.findViewById(R.id.player_play);
		player_pause = (ImageButton) view.findViewById(R.id.player_pause);
		player_next = (ImageButton) view.findViewById(R.id.player_next);
		player_small_linearlayout = (RelativeLayout) view
				.findViewById(R.id.player_small_linearlayout);
		player_title=(RelativeLayout)view.findViewById(R.id.player_small_title);
		playing_show_tv = (TextView) view.findViewById(R.id.playing_show_tv);
		player_book_iv = (ImageView) view.findViewById(R.id.player_book_iv);
	}

	/**
	 * Configures the shared params as a non-focusable, full-width overlay at the bottom edge. The
	 * view is added only when it has no parent, so a repeated onStart does not add it twice.
	 */
	private void createView() {
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		wmParams = ((ApplicationController) getApplication())
				.getMywmParams();
		// TYPE_PHONE places the window above other apps, which needs the system overlay
		// permission.
		wmParams.type = LayoutParams.TYPE_PHONE;
		// 悬浮窗不获取焦点，窗口外的触摸事件交给后面的窗口
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// With BOTTOM gravity, y = 0 keeps the window flush with the bottom edge.
		wmParams.gravity = Gravity.BOTTOM;
		// 设置悬浮窗的开始位置
		wmParams.x = 0;
		wmParams.y = 0;
		// 设置悬浮窗口长宽数据
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888;
		if (view.getParent() == null) {
			wm.addView(view, wmParams);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same static binder.
		return mpBinder;
	}

	/**
	 * Client interface whose methods act directly on the enclosing Player's fields. play,
	 * playDownLoadAudio, changePlayOrPause, pauseOrStart, start and pause are synchronized on the
	 * binder. The rest are not, and playForPos locks the Player instead.
	 */
	public class MPBinder extends Binder {
		/** 定时剩余时间，默认为 “未定时”字符串 */
		private String timeStr = "未定时";

		/**
		 * Unlike createView, neither this method nor addView checks getParent(), so the caller
		 * must know whether the view is currently shown.
		 */
		public void removeView() {
			wm.removeView(view);
		}

		public void addView() {
			wm.addView(view, wmParams);
		}

		/**
		 * set current book, and note whether it is the same book as before
		 * 
		 * @param bookEntity
		 */
		public void setCurrentBook(BookEntity bookEntity) {
			// Same becomes true only when the new book has the current book's id; playForPos then
			// ignores the bookmark resume time. Example: reselecting book A while A is current
			// gives Same = true, and the chosen chapter starts at 0. In either case currentBook is
			// replaced.
			if (currentBook != null
					&& currentBook.getBIdNo().equals(bookEntity.getBIdNo())) {
				Same = true;
				currentBook = bookEntity;
			} else {
				Same = false;
				currentBook = bookEntity;
			}

		}

		public BookEntity getCurrentBook() {
			return currentBook;
		}

		/**
		 * get playlist
		 * 
		 * @return
		 */
		public List<AudioEntity> getPlayList() {
			// Returns the list object the player itself uses.
			return playList;
		}

		/**
		 * get current play audio
		 * 
		 * @return
		 */
		public AudioEntity getAudio() {
			return audio;
		}

		/**
		 * play audio(s)
		 * 
		 * @param audioList
		 * @param pos
		 * @param force
		 */
		// 播放网络音频
		public synchronized void play(final List<AudioEntity> audioList,
				int pos, boolean force) {
			// Clearing downLoadaudio makes playForPos look up the bookmark. When a load is pending
			// and force is set, the call only cancels that load: it stops the player, clears
			// loadingPlay and does not play audioList.
			downLoadaudio = false;
			if (loadingPlay && force) {
				loadingPlay = false;
				mpBinder.stop();
				callback.prepareEnd();
			} else {
				// Stops the current update loop; playForPos posts a new one.
				handler.removeCallbacks(updateRunnable);
				// setCurrentBook must have been called first, or the request is refused with a
				// toast.
				if (currentBook == null || audioList == null) {
					Toast.makeText(Player.this, "当前无播放内容。", Toast.LENGTH_LONG)
							.show();
					return;
				}
				playList = audioList;
				playForPos(pos);
			}
		}

		// 播放下载音频
		public synchronized void playDownLoadAudio(
				final List<DownLoadAudio> audioList, int pos, boolean force) {
			// With downLoadaudio set, playForPos skips the bookmark, so downloaded chapters always
			// start from 0.
			downLoadaudio = true;
			datatime = 0;
			if (loadingPlay && force) {
				loadingPlay = false;
				mpBinder.stop();
				callback.prepareEnd();
			} else {
				handler.removeCallbacks(updateRunnable);
				if (currentBook == null || audioList == null) {
					Toast.makeText(Player.this, "当前无播放内容。", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// Built in the same order as audioList, so pos indexes the same chapter in both
				// lists.
				ArrayList<AudioEntity> playListt = new ArrayList<AudioEntity>();
				AudioEntity audioEntity;
				for (DownLoadAudio audio : audioList) {
					audioEntity = toAudioEntity(audio);
					playListt.add(audioEntity);
				}
				playList = playListt;
				Log.d("playDownLoadAudio======================>", playList.size()+"");
				playForPos(pos);
			}
		}

		/**
		 * Set DownLoadAudio transform into AudioEntity.
		 * 
		 * @param audio
		 * @return
		 */
		public AudioEntity toAudioEntity(DownLoadAudio audio) {
			// Copies the ids, name, size, duration and free flag. getAudioPath later uses the
			// copied book and chapter ids to find the local file.
			AudioEntity audioEntity = new AudioEntity();
			audioEntity.setChapterIdNo(audio.getAudioId());
			audioEntity.setChapterNameCode(audio.getAudioName());
			audioEntity.setAudioFileSizeNo(audio.getAudioSize());
			audioEntity.setBIdCode(audio.getBookId());
			audioEntity.setAudioFileTimeLenNo(audio.getTimeSize());
			audioEntity.setAudioFree(String.valueOf(audio.getAudioFree()));
			return audioEntity;
		}

		/**
		 * change player to play or pause
		 * 
		 * @param audioList
		 */
		public synchronized void changePlayOrPause(List<AudioEntity> audioList) {
			// From STOP, playback restarts at the position onPrepared last saved, with force set;
			// if a load is still pending, this cancels it instead.
			if (player_status == PLAYER_STATUS_PLAYING) {
				pause();
			} else if (player_status == PLAYER_STATUS_PAUSE) {
				start();
			} else if (player_status == PLAYER_STATUS_STOP) {
				play(audioList, SharedPreferenceUtil.getPosition(), true);
			}
		}

		/**
		 * change player to play or pause
		 */
		public synchronized void pauseOrStart() {
			// Does nothing while stopped.
			if (player_status == PLAYER_STATUS_PLAYING) {
				pause();
			} else if (player_status == PLAYER_STATUS_PAUSE) {
				start();
			}
		}

		/**
		 * start to play
		 */
		public synchronized void start() {
			// Assumes a prepared MediaPlayer. Callers here reach it from PAUSE, or through seekto
			// when the player is not stopped.
			player_status = PLAYER_STATUS_PLAYING;
			mp.start();
			callback.updatePlayStatus(player_status);
		}

		/**
		 * pause current playing
		 */
		public synchronized void pause() {
			Log.d("Player==========>", "pause()");
			player_status = PLAYER_STATUS_PAUSE;
			mp.pause();
			callback.updatePlayStatus(player_status);
		}

		/**
		 * save the played time of the current audio
		 */
		public void updateNoteCurrPlayTime() {
			// The stored chapter index is 1-based, for example currentPlayPosition 4 is saved as
			// 5. currentBook must be non-null.
			if (playList != null && !playList.isEmpty()) {
				audioBaseEntity
						.setAudioId(playList.get(currentPlayPosition).getChapterIdNo());
				dataBaseService.noteCurrPlayTime(audioBaseEntity,
						currentPlayedTime, currentPlayPosition + 1, getCurrentBook().getBIdNo(),currentBook);
			}
		}

		/**
		 * Player previous
		 */
		public void pre() {
			// Saves progress, then plays the previous chapter with Same set so the bookmark time
			// is skipped. Example: at currPos 0, playForPos(-1) fails its bounds check,
			// currentPlayPosition stays 0, and chapter 1 is recorded again.
			if (playList != null && !playList.isEmpty()) {
				audioBaseEntity
						.setAudioId(playList.get(currentPlayPosition).getChapterIdNo());
				// Progress is saved only when some time has been played.
				if (mp != null && currentPlayedTime > 0
						&& getCurrentBook().getBIdNo() != null) {
					dataBaseService.noteCurrPlayTime(audioBaseEntity,
							currentPlayedTime, currentPlayPosition + 1,
							getCurrentBook().getBIdNo(),currentBook);
				}
				Same = true;
				playForPos(currPos - 1);
				if (getCurrentBook() != null) {
					dataBaseService.noteCurrPlayAudio(getCurrentBook()
							.getBIdNo(), currentPlayPosition + 1,
							getPlayAudio(currentPlayPosition)
									.getChapterIdNo());
				}
				// When the list screen shows the same book, its handler receives what = 1 with the
				// new position in arg1.
				ShareData.book_pos = currentPlayPosition;
				if (ShareData.isbookDetailLieBiaoAdapter && currentBook.getBIdNo().equals(ShareData.bookEntity.getBIdNo())&&BookDetailLieBiaoFragment.bookDetailLieBiaoAdapter!=null) {
				ShareData.book_pos = currentPlayPosition;
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = currentPlayPosition;
				BookDetailLieBiaoFragment.getHandler().sendMessage(msg);
				}
			} else {
				Toast.makeText(Player.this, "当前无播放内容。", Toast.LENGTH_LONG)
						.show();
			}
		}


		/**
		 * Player next
		 */
		public void next() {
			// Progress is saved only while the entry at currentPlayPosition is still the loaded
			// audio. onCompletion also calls this, so a finished chapter advances here.
			if (playList != null && !playList.isEmpty()) {
				if (audio != null && playList.get(currentPlayPosition).getChapterIdNo().equals(audio.getChapterIdNo())) {
					audioBaseEntity.setAudioId(playList.get(currentPlayPosition).getChapterIdNo());
					dataBaseService.noteCurrPlayTime(audioBaseEntity,
							currentPlayedTime, currentPlayPosition + 1,
							getCurrentBook().getBIdNo(),currentBook);
				}
				Same = true;
				// Example: on the last of 10 chapters (currPos 9), playForPos(10) is rejected and
				// playback stays stopped. currPos changes only in playAudio, so it still names
				// chapter 9 in the check below.
				playForPos(currPos+1);
				if (getCurrentBook() != null&&getCurrentBook().getBIdNo()!=null&&getPlayAudio(currPos).getChapterIdNo()!=null) {
					dataBaseService.noteCurrPlayAudio(getCurrentBook()
							.getBIdNo(), currentPlayPosition + 1,
							getPlayAudio(currentPlayPosition)
									.getChapterIdNo());
				}
				ShareData.book_pos = currentPlayPosition;
				if (ShareData.isbookDetailLieBiaoAdapter && currentBook.getBIdNo().equals(ShareData.bookEntity.getBIdNo())&&BookDetailLieBiaoFragment.bookDetailLieBiaoAdapter!=null) {
					ShareData.book_pos = currentPlayPosition;
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = currentPlayPosition;
					BookDetailLieBiaoFragment.getHandler().sendMessage(msg);
				}
			} else {
				Toast.makeText(Player.this, "当前无播放内容。", Toast.LENGTH_LONG)
						.show();
			}
		}

		/**
		 * player stop
		 */
		public void stop() {
			// The reset happens only when not already stopped, so a repeated stop is harmless; the
			// callback is told every time.
			if (player_status != PLAYER_STATUS_STOP) {
				mp.stop();
				mp.reset();
			}
			player_status = PLAYER_STATUS_STOP;
			callback.updatePlayStatus(player_status);
		}

		/**
		 * seek progress play
		 * 
		 * @param progress
		 */
		public void seekto(int progress) {
			// progress is in milliseconds. The call is ignored while stopped, and it resumes
			// playback even when paused.
			if (player_status != PLAYER_STATUS_STOP) {
				currentPlayedTime = progress;
				mp.seekTo(progress);
				start();
				player_status = PLAYER_STATUS_PLAYING;
			}
		}

		/**
		 * get player status
		 * 
		 * @return
		 */
		public int getPlayerStatus() {
			return player_status;
		}

		/**
		 * 定时 time 毫秒后停止播放
		 * 
		 * @param time
		 */
		public void sleepTime(long time) {
			// Replaces any running countdown. Each tick stores the remaining whole seconds,
			// formatted by TimeUtil, in timeStr, and the finish stops the player. Example: 90000
			// ms gives a first tick of about 90 s.
			if (timer != null) {
				timer.cancel();
			}
			// 定时
			timer = new CountDownTimer(time, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

					// Integer division drops the fraction: 89999 ms becomes 89.
					long time = millisUntilFinished / 1000;
					timeStr = TimeUtil.getStrFromNumric(time);

				}

				@Override
				public void onFinish() {
					timeStr = "已完成";
					mpBinder.stop();

				}
			};
			timer.start();
		}

		/** 取消定时 */
		public void cancelSleep() {
			// The label is reset only when a countdown exists.
			if (timer != null) {
				timer.cancel();
				timeStr = "未定时";
			}
		}

		/**
		 * 获取定时剩余时间
		 * 
		 * @return String
		 */
		public String getSleepTimeString() {
			return timeStr;
		}

		/**
		 * Installs a callback and brings it up to date at once with status and current chapter,
		 * then posts updateRunnable, which keeps reposting itself every second.
		 */
		public void callback(IPlayerCallBack callback) {
			Player.this.callback = callback;
			callback.updatePlayStatus(player_status);
			if (playList != null && playList.size() > 0) {
				// currentPlayPosition must index into playList.
				callback.updateAudio(playList.get(currentPlayPosition));
			}
			handler.post(updateRunnable);
		}
	}

	/**
	 * return audio entity with position
	 * 
	 * @param position
	 * @return
	 */
	public AudioEntity getPlayAudio(int position) {
		// Valid positions are 0 to size − 1. Example: with 3 entries, position 3 fails 3 + 1 <= 3
		// and returns null.
		if (position >= 0 && position + 1 <= playList.size()) {
			return playList.get(position);
		} else {
			return null;
		}
	}

	/**
	 * begin to play, audio could be local or network
	 * 
	 * @param position
	 */
	public void playAudio(int position) {
		// Highlights the position and resolves the chapter. A missing local file sends it to the
		// network path. A local file is prepared on the single-thread executor, decrypted first
		// when reported as encrypted. Either way the result arrives in onPrepared.
		setCurrentPlayPosition(position);
		// get current playing audio
		audio = getPlayAudio(position);
		if (audio == null) {
			// An out-of-range position leaves the player stopped.
			player_status = PLAYER_STATUS_STOP;
			return;
		}
		// Set only for a valid chapter; pre and next step from this value.
		currPos = position;
		if (callback != null && playList.size() > 0) {
			callback.updateAudio(audio);
			callback.prepareBegin();
		}
		final String path = getAudioPath(audio);
		if (path == null) {
			getAudioUrlAndPlay(audio);
		} else {
			Runnable run = new Runnable() {
				public void run() {
					String tmp = path;
					// decrypt returns the path that is then played in place of the stored file.
					boolean isEncrypt = FileEncryptAndDecrypt
							.checkFileEncrypt(path);
					if (isEncrypt) {
						tmp = FileEncryptAndDecrypt.decrypt(path);
					}
					try {
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mp.setDataSource(tmp);
						mp.prepareAsync();
						// Success returns here; any listed exception falls through and clears
						// loadingPlay so a later playForPos can load again.
						return;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					loadingPlay = false;
				}
			};
			exec.submit(run);
		}
	}

	/**
	 * get audio play url (network) and play it.
	 * 
	 * @param audio
	 */
	public void getAudioUrlAndPlay(AudioEntity audio) {
		// Checks connectivity before the request. With no connection, or with WIFI_SET on and no
		// WiFi, the load ends and the callback is told why. Otherwise the URL is requested
		// asynchronously by book and chapter id and handed to startNetPlay.
		int netStatus = EnvironmentUtils
				.getNetworkStatus(getApplicationContext());
		if (netStatus == EnvironmentUtils.NO_INTNET_CONNECTION) {
			if (callback != null) {
				callback.prepareEnd();
				// tips user
				callback.noIntnetConnection();
			}
			loadingPlay = false;
			callback.prepareEnd();
			return;
		}
		// WIFI_SET is on and current network is not WIFI
		if (EnvironmentUtils.WIFI_SET
				&& netStatus != EnvironmentUtils.WIFI_CONNECTED) {
			loadingPlay = false;
			callback.prepareEnd();
			// tips user
			callback.noWifi();
			return;
		}
		RequestService.getAsyncDownLoadURL(audio.getBIdCode(),
				audio.getChapterIdNo(), this, tag, new RequestCallBack() {
					@Override
					public void onResponse(ResponseEntity responseEntity) {
						if (responseEntity == null
								|| responseEntity.getModelData() == null) {
							loadingPlay = false;
							callback.prepareEnd();
							return;
						}
						// The URL is read from the "url" key of the response model map.
						String urlString = (String) responseEntity
								.getModelData().get("url");
						// A response without a URL stops the player and ends the loading
						// indicator, so a later playForPos can start a new load.
						if (urlString == null) {
							loadingPlay = false;
							mpBinder.stop();
							if (callback != null) {
								callback.prepareEnd();
							}
							return;
						}
						startNetPlay(urlString);
					}

					@Override
					public void onMessage() {
						// A failed request ends the load as an empty answer does.
						loadingPlay = false;
						callback.prepareEnd();
					}
				});
	}

	/**
	 * start audio (network) play
	 * 
	 * @param urlString
	 */
	public void startNetPlay(String urlString) {
		// prepareAsync completes in onPrepared. Any listed exception clears loadingPlay and ends
		// the loading indicator.
		try {
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(this, Uri.parse(urlString));
			mp.prepareAsync();
			return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		loadingPlay = false;
		callback.prepareEnd();
	}

	/**
	 * check audio local path and if exist return the path (for local play)
	 * 
	 * @param audio
	 * @return
	 */
	public String getAudioPath(AudioEntity audio) {
		// Example: AUDIO_DOWNLOAD_PATH/<book id>/<chapter id>. The result is null when that file
		// is absent, which means network play.
		String path = ShareData.AUDIO_DOWNLOAD_PATH + File.separator
				+ audio.getBIdCode() + File.separator + audio.getChapterIdNo();

		File file = new File(path);
		if (!file.exists()) {
			path = null;
		}
		return path;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// going to next
		mp.reset();
		// The player is already reset, so STOP lets playForPos skip its own stop and reset before
		// the next chapter loads.
		player_status = PLAYER_STATUS_STOP;
		mpBinder.next();

	}

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	/**
	 * Notifies only on a change: setting 3 twice highlights it once.
	 */
	public void setCurrentPlayPosition(int currentPlayPosition) {
		if (this.currentPlayPosition != currentPlayPosition) {
			this.currentPlayPosition = currentPlayPosition;
			callback.hightlightPlayingItem(this.currentPlayPosition);
		}
	}

	/**
	 * begin to play, audio could be local or network
	 * 
	 * @param position
	 */
	public synchronized void playForPos(int position) {
		// prepareBegin is signalled even for a rejected position, which then gets prepareEnd.
		currentPlayedTime = 0;
		callback.prepareBegin();
		if (playList == null || playList.size() < 1 || position < 0
				|| position + 1 > playList.size()) {
			callback.prepareEnd();
			return;
		}
		if (!downLoadaudio) {
			datatime = 0;
			// The bookmark is keyed by book id.
			bookMarkEntity = dataBaseService.getBookMarkBybookId((currentBook
					.getBIdNo()));
			if (bookMarkEntity != null) {
				// An empty or "0" bookmark time, Same being true, or another chapter than the
				// bookmark's means the chapter starts from the beginning. Otherwise onPrepared seeks
				// to the stored milliseconds. If no bookmark exists, the chapter starts from the
				// beginning too.
				if (bookMarkEntity.getCurMilliTime().equals("")
						|| bookMarkEntity.getCurMilliTime().equals("0")
						|| Same
						|| !playList.get(position).getChapterIdNo().equals(bookMarkEntity.getAudioId())) {
					datatime = 0;
				} else {
					// Example: a stored "125000" for this chapter makes onPrepared seek to 2:05.
					datatime = Integer.parseInt(bookMarkEntity
							.getCurMilliTime());
				}
			}
		}
		// A chapter whose getAudioFree() is not 1 plays only if the book is bought or isBaoYue is
		// true; otherwise a toast is shown and nothing loads.
		boolean isBaoYue = UpdateUserOrderDes.getUserOrderIsExpired();
		boolean isBuy = UserBuyBook.checkUserBuyBook(currentBook.getBIdNo());
		if (playList.get(position).getAudioFree() != 1 && !isBuy && !isBaoYue) {
			Toast.makeText(this, "本章节需要包月,请并到包月中心进行包月。", Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (loadingPool.contains(position)) {
			loadingPool.add(position);
		}
		// loadingPlay is true from here until onPrepared or a failed load clears it. Any
		// playForPos call made in that window is dropped, so only one prepareAsync is pending at a
		// time.
		if (!loadingPlay) {
			loadingPlay = true;
			// Resets the UI to stopped before the new load begins.
			callback.updatePlayStatus(PLAYER_STATUS_STOP);
			callback.prepareEnd();
			// Stop and reset only run when not already stopped, because MediaPlayer.stop is
			// invalid on an idle player.
			if (player_status != PLAYER_STATUS_STOP) {
				mp.stop();
				mp.reset();
			}
			player_status = PLAYER_STATUS_STOP;
			playAudio(position);
			// The progress loop starts one second later.
			handler.postDelayed(updateRunnable, 1000);
		}
	}

	public int getCurrentPlayedTime() {
		return currentPlayedTime;
	}

	/**
	 * execute when play is ready
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts playback first, then seeks when a resume time was set by playForPos.
		mp.start();
		if (datatime > 0) {
			currentPlayedTime = datatime;
			mp.seekTo(datatime);
			player_status = PLAYER_STATUS_PLAYING;
		}
		// The saved position is what changePlayOrPause uses to restart from STOP.
		SharedPreferenceUtil.savePosition(currPos);
		player_status = PLAYER_STATUS_PLAYING;
		callback.updatePlayStatus(player_status);
		if (callback != null) {
			callback.prepareEnd();
		}
		loadingPlay = false;
		callback.prepareEnd();
		if (loadingPool.contains(currPos)) {
			// Boxing selects List.remove(Object), so the value currPos is removed, not the element
			// at index currPos.
			loadingPool.remove(new Integer(currPos));
		}
		if (loadingPool.size() > 0) {
			// Any remaining pooled position starts loading next.
			playForPos(loadingPool.get(0));
		}
	}

	/**
	 * Every second it pushes position and duration, or 0 and 0 plus the status while stopped. It
	 * reposts itself even with no callback; only removeCallbacks in play, onUnbind or onDestroy
	 * stops it.
	 */
	private class UpdateRunnable implements Runnable {
		@Override
		public void run() {
			if (callback != null) {
				if (player_status != PLAYER_STATUS_STOP) {
					currentPlayedTime = mp.getCurrentPosition();
					callback.updateTimes(mp.getCurrentPosition(),
							mp.getDuration());
				} else {
					callback.updateTimes(0, 0);
				}
				if (player_status == PLAYER_STATUS_STOP) {
					callback.updatePlayStatus(player_status);
				}
			}
			handler.postDelayed(updateRunnable, 1000);
		}
	}

	public UpdateRunnable updateRunnable;

	/**
	 * on unbind
	 */
	@Override
	public boolean onUnbind(Intent intent) {

		// Progress updates stop once every client has unbound.
		handler.removeCallbacks(updateRunnable);

		return super.onUnbind(intent);
	}

	/**
	 * on destroy
	 */
	@Override
	public void onDestroy() {
		// The sleep timer is cancelled before mpBinder is cleared, because its onFinish calls
		// mpBinder. timer_show_player and the receiver exist only after onStartCommand has run.
		if (mp.isPlaying()) {
			mp.stop();
		}
		mp.release();
		mp = null;
		mpBinder.cancelSleep();
		mpBinder = null;
		playList = null;
		loadingPool = null;
		exec.shutdown();
		if (view.getParent() != null) {
			wm.removeView(view);
		}
		timer_show_player.cancel();
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(playerShowBroadCastReceiver);
		mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
		dataBaseService.releaseHelper();
		super.onDestroy();
	}

	/**
	 * Wires the floating view's buttons; it is called on each onStart against the current widget
	 * fields.
	 */
	protected void setLisener() {
		player_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(Player.this, PlayerActivity.class);
				// The floating player is closed before the full player screen opens.
				PlayerManagerUtil.colsePlayer(Player.this);
				startActivity(intent);
			}
		});
		player_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (playList != null) {
					mpBinder.changePlayOrPause(playList);
				}

				// Refreshes the label and cover, and tells the list screen to highlight the
				// position when it shows the same book.
				if (currentBook != null && mpBinder.getAudio() != null) {
					playing_show_tv
							.setText(mpBinder.getAudio().getChapterNameCode());
					player_book_iv.setTag(currentBook.getBImageCode());
					mImageLoader.displayImage(currentBook.getBImageCode(),
							player_book_iv, options);
					if (BookDetailLieBiaoFragment.bookDetailLieBiaoAdapter!=null&&currentBook.getBIdNo().equals(
							ShareData.bookEntity.getBIdNo())) {
						ShareData.book_pos = currentPlayPosition;
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = currentPlayPosition;
						BookDetailLieBiaoFragment.getHandler().sendMessage(msg);
					}
				}
			}
		});
		player_pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playList != null) {
					mpBinder.changePlayOrPause(playList);
				}
			}
		});
		player_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mpBinder.next();
				// getAudio changes only once playAudio runs, so a rejected next leaves the old
				// chapter shown.
				if (currentBook != null && mpBinder.getAudio() != null) {
					playing_show_tv
							.setText(mpBinder.getAudio().getChapterNameCode());
					player_book_iv.setTag(currentBook.getBImageCode());
					mImageLoader.displayImage(currentBook.getBImageCode(),
							player_book_iv, options);
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The timer and receiver are created only once; later starts reuse them.
		if (timer_show_player == null) {
			timer_show_player = new Timer();
			timer_show_player.scheduleAtFixedRate(new RefreshTask(), 0, 500);
		}
		if (playerShowBroadCastReceiver == null) {
			playerShowBroadCastReceiver = new PlayerShowBroadCastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ShareData.PLAYER_ACTION);
			registerReceiver(playerShowBroadCastReceiver, filter);
		}
		// The superclass call invokes onStart, which builds and shows the floating view.
		return super.onStartCommand(intent, flags, startId);
	}

	// 定时监控界面是否为自己的客户端
	class RefreshTask extends TimerTask {
		/**
		 * Runs on the Timer thread every 500 ms, so window changes are posted to the main handler.
		 * When isHome() is true and the window flag is set, the window closes and showWindow is
		 * set. When isHome() is false, showWindow is set and the window flag is clear, it reopens
		 * and rebinds the callback.
		 */
		@Override
		public void run() {
			if (!isHome() || ShareData.isOpenPlayerWindow) {
				if (isHome() && ShareData.isOpenPlayerWindow) {
					// 去掉所有的window
					handler.post(new Runnable() {
						public void run() {
							ShareData.showWindow = true;

							PlayerManagerUtil.colsePlayer(Player.this);
						}
					});

				} else if (!isHome() && ShareData.showWindow
						&& !ShareData.isOpenPlayerWindow) {
					handler.post(new Runnable() {
						public void run() {
							ShareData.showWindow = false;
							PlayerManagerUtil.openPlayer(Player.this);
							resetCallBack();
						}
					});

				}
			}
		}
	}

	/**
	 * Returns true when the top task's activity belongs to a package other than
	 * com.ixvario.android.
	 */
	private boolean isHome() {
		// Reads only the top running task; rti.get(0) assumes the list is non-empty.
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager
				.getRunningTasks(1);
		if (rti.get(0).topActivity.getPackageName()
				.equals("com.ixvario.android")) {
			return false;
		}
		return true;
	}

	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Lists the packages of activities that answer the home intent with the default category.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	private PlayerShowBroadCastReceiver playerShowBroadCastReceiver;

	/**
	 * Listens for PLAYER_ACTION and reads the "playerShow" extra, defaulting to
	 * ShareData.isOpenPlayerWindow.
	 */
	class PlayerShowBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ShareData.PLAYER_ACTION)) {
				boolean playerShow = intent.getBooleanExtra(
						"playerShow", ShareData.isOpenPlayerWindow);
				// 判断播放图标状态
				if (!playerShow) {
					// 去掉播放器窗口
					handler.post(new Runnable() {

						@Override
						public void run() {
							// false removes the window only if it is shown, so a repeated
							// broadcast is harmless.
							if (view.getParent() != null) {
								wm.removeView(view);
							}
						}
					});
				}

				else if (intent.getBooleanExtra("playerShow",
						ShareData.isOpenPlayerWindow)) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// true adds the window only if it is absent, then points the callback
							// at it again.
							if (view.getParent() == null) {
								wm.addView(view, wmParams);
							}
							resetCallBack();
						}
					});
				}
			}

		}
	}
}
