/*
 * Player screen that mirrors the shared Player.mpBinder playback state and lets the user control
 * playback, share, collect and download the current chapter. onCreate builds the views and
 * registers a PlayerCallBack on Player.mpBinder; that callback drives the seek bar, the time
 * labels and the play/pause buttons. onCreate then binds DownLoadService so chapters can be queued
 * for download. Collect state is checked and toggled through RequestService callbacks that post
 * Messages to collect_handler, which updates the collect icon on the main thread, so the handler
 * must exist before ifCollect runs. bookEntity and audioEntity come from the binder and are shared
 * by the listeners, and onDestroy releases the service binding.
 */
package com.ixvario.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvario.android.R;
import com.ixvario.android.core.DownLoadService;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.IRequestCallBack;
import com.ixvario.android.core.callback.PlayerCallBack;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.PlayerManagerUtil;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.StaticString;
import com.ixvario.android.util.StackBlurManager;
import com.ixvario.android.util.TimeUtil;
import com.ixvario.android.util.UpdateUserOrderDes;
import com.ixvario.android.util.UserBuyBook;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

@SuppressLint("HandlerLeak")
public class PlayerActivity extends Activity {

	private TextView player_bookname;
	private ImageView player_share, player_collect, player_download,
			player_list_iv, player_book_iv;
	private SeekBar player_seekbar;
	private TextView start_time, stop_time;
	private ImageButton play, pause, next, back;
	private ImageView closePlayer;
	private TextView bookName;
	private BookEntity bookEntity;
	/**
	 * Binder of DownLoadService. It is null until onServiceConnected runs, so addAudio may find it
	 * unset right after launch.
	 */
	private DownLoadService.MyBinder dbinder;
	/**
	 * Latest chapter pushed by the player callback's updateAudio. addAudio reads it to decide
	 * whether anything can be downloaded.
	 */
	private AudioEntity audioEntity;
	/**
	 * Whether the current book is in the user's collection. ifCollect and the collect/delete
	 * callbacks set it, and the collect button reads it to choose between deleting and adding.
	 */
	private boolean isCollected;
	private StackBlurManager _stackBlurManager;
	private FrameLayout background;
	/**
	 * Share controller. onCreate drops four platforms from its config, and the share button fills
	 * in its content.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		// initView must run before initData and setListener, because both dereference the view
		// fields it assigns.
		initView();
		initData();
		setListener();
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE);
		Intent intent = new Intent(this, DownLoadService.class);
		// Binding is asynchronous: dbinder is filled in later by conn.onServiceConnected, and
		// onDestroy unbinds.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
		
		// Created before ifCollect at the end of onCreate, because ifCollect's response callback
		// posts to this handler. Each message carries the operation in arg1 and its result in
		// arg2.
		collect_handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message re-enables the button that the click listener disabled, including
				// failures.
				player_collect.setEnabled(true);
				// LOAD_DATA_FINISH shares the value 1 with OPERATION_FAILD, but they are read from
				// different fields (arg1 versus arg2), so they never clash.
				if (msg.arg1 == LOAD_DATA_FINISH) {
					if (isCollected)
						player_collect
								.setBackgroundResource(R.drawable.player_collect_collected);
					else
						player_collect
								.setBackgroundResource(R.drawable.player_collect);
				} else if (msg.arg1 == SENT_DATA_FINISH) {
					// A failed add only re-enables the button: no toast appears and the icon stays
					// unchanged.
					if (msg.arg2 == OPERATION_SUCCESS) {
						Toast.makeText(PlayerActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
						player_collect
						.setBackgroundResource(R.drawable.player_collect_collected);
					}
				} else if (msg.arg1 == DELETE_BOOK_COLLE) {
					if (msg.arg2 == COLLE_FAILD) {
						Toast.makeText(PlayerActivity.this, "取消收藏失败", Toast.LENGTH_LONG).show();
					} else if (msg.arg2 == COLLE_SUCCESS) {
						Toast.makeText(PlayerActivity.this, "取消收藏成功", Toast.LENGTH_LONG).show();
						player_collect
						.setBackgroundResource(R.drawable.player_collect);
					}
				}
				
			}
		};
		
		ifCollect();
	}

	/**
	 * OPERATION_SUCCESS and OPERATION_FAILD are arg2 results for an add. LOAD_DATA_FINISH,
	 * SENT_DATA_FINISH and DELETE_BOOK_COLLE are arg1 operation codes, and COLLE_SUCCESS and
	 * COLLE_FAILD are arg2 results for a delete.
	 */
	public final static int OPERATION_SUCCESS = 0;
	public final static int OPERATION_FAILD = 1;
	public final static int LOAD_DATA_FINISH = 1;
	public final static int SENT_DATA_FINISH = 2;
	public Handler collect_handler;
	public  final static int DELETE_BOOK_COLLE = 3;
	public final static int COLLE_SUCCESS = 4;
	public static final int COLLE_FAILD = 5;
	
	/**
	 * Asks the server whether the current book is collected, but only when a user is logged in and
	 * the player has a current book. It relies on initData having already set bookEntity from that
	 * same book. Without a user it only clears isCollected and sends no message, so the icon keeps
	 * its layout default.
	 */
	private void ifCollect() {
		if(SharedPreferenceUtil.getUser()!=null){
			if(Player.mpBinder.getCurrentBook()!=null){
				RequestService.checkBookCollect(bookEntity.getBIdNo(), this, this.getClass().getName(), new IRequestCallBack() {
					
					@Override
					public void onResponse(ResponseEntity response) {
						try {
							// Code 5 sets the flag and code 7 clears it. Any other code, or a null
							// response, leaves isCollected as it was but still posts
							// LOAD_DATA_FINISH, so the icon is redrawn.
							if(response!=null&&response.getCode()==5)
								isCollected = true;
							else if(response!=null&&response.getCode()==7)
								isCollected = false;
							Message msg = collect_handler.obtainMessage();
							msg.arg1 = LOAD_DATA_FINISH;
							msg.sendToTarget();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onPrepare(Context context) {
						
					}
					
					@Override
					public void onMessage() {
						
					}
				});
			}
		}else{
			isCollected = false;
		}
	}

	private void initView() {
		player_bookname = (TextView) findViewById(R.id.player_bookname);
		background = (FrameLayout) findViewById(R.id.background_framelayout);

		closePlayer = (ImageView) findViewById(R.id.player_close_slidingdrawer);
		bookName = (TextView) findViewById(R.id.playing_show_tv);
		player_list_iv = (ImageView) findViewById(R.id.player_list_iv);
		player_book_iv = (ImageView) findViewById(R.id.player_book_iv);
		player_share = (ImageView) findViewById(R.id.player_share);
		player_collect = (ImageView) findViewById(R.id.player_collect);
		player_download = (ImageView) findViewById(R.id.player_down);
		player_seekbar = (SeekBar) findViewById(R.id.playerseek);
		start_time = (TextView) findViewById(R.id.start_time);
		stop_time = (TextView) findViewById(R.id.stop_time);
		play = (ImageButton) findViewById(R.id.player_play);
		pause = (ImageButton) findViewById(R.id.player_pause);
		next = (ImageButton) findViewById(R.id.player_next);
		back = (ImageButton) findViewById(R.id.player_back);
	}

	private void initData() {
		// Registered before the current book is read, so the seek bar and buttons follow every
		// later playback update.
		Player.mpBinder.callback(new PlayerCallBack() {

			@Override
			public void updateTimes(int now, int all) {

				// A zero in either value resets the title, bar and labels, which also keeps the
				// division below from dividing by zero.
				if (now == 0 || all == 0) {
					player_bookname.setText("");
					player_seekbar.setProgress(0);
					start_time.setText("00:00");
					stop_time.setText("00:00");
				} else {
					player_bookname
							.setText(Player.mpBinder.getAudio()
									.getChapterNameCode());
					// Elapsed share as a percent of milliseconds: now=30000 and all=120000 give
					// 25, and the labels receive 30 and 120 seconds.
					player_seekbar.setProgress(now * 100 / all);
					start_time.setText(TimeUtil
							.getStrFromNumric(now / 1000));
					stop_time.setText(TimeUtil
							.getStrFromNumric(all / 1000));
				}
			}

			@Override
			public void updatePlayStatus(int status) {
				// The play and pause buttons replace each other. Pause and stop both show play,
				// and any other status leaves the buttons as they are.
				if (status == Player.PLAYER_STATUS_PLAYING) {
					play.setVisibility(View.GONE);
					pause.setVisibility(View.VISIBLE);
				}
				if (status == Player.PLAYER_STATUS_PAUSE) {
					play.setVisibility(View.VISIBLE);
					pause.setVisibility(View.GONE);
				}
				if (status == Player.PLAYER_STATUS_STOP) {
					play.setVisibility(View.VISIBLE);
					pause.setVisibility(View.GONE);
				}

			}

			@Override
			public void updateAudio(AudioEntity audio) {
				audioEntity = audio;
			}
		});
		// Null when the player has no current book; every listener below checks it before use.
		bookEntity = Player.mpBinder.getCurrentBook();
		if (bookEntity != null) {
			Bitmap bitmap = null;
			if (ShareData.bitmapsyk != null) {
				bitmap = ShareData.bitmapsyk;
			}
			_stackBlurManager = new StackBlurManager(bitmap);
			// Blurs the shared cover bitmap with radius 20 for the background; the chapter list
			// screen uses 40.
			_stackBlurManager.process(20);
			Drawable drawable = new BitmapDrawable(
					_stackBlurManager.returnBlurredImage());
			background.setBackgroundDrawable(drawable);
			bookName.setText(bookEntity.getBNameCode());
			if (Player.mpBinder.getAudio() != null) {
				player_bookname.setText(Player.mpBinder.getAudio()
						.getChapterNameCode());
			}

		}
		if (bookEntity != null && bookEntity.getBImageCode() != null) {
			player_book_iv.setTag(bookEntity.getBImageCode());
			ImageLoader.getInstance().displayImage(bookEntity.getBImageCode(),
					player_book_iv);
		}
	}
	

	@Override
	protected void onResume() {
		// Re-reads the titles because playback may have moved to another chapter while this screen
		// was in the background.
		super.onResume();
		if (bookEntity != null) {
			bookName.setText(bookEntity.getBNameCode());
			if (Player.mpBinder.getAudio() != null) {
				player_bookname.setText(Player.mpBinder.getAudio()
						.getChapterNameCode());
			}
		}

	}

	private void setListener() {

		closePlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reopens the small player via PlayerManagerUtil before finishing, then slides
				// this screen down.
				PlayerManagerUtil.openPlayer(PlayerActivity.this);
				PlayerActivity.this.finish();
				PlayerActivity.this.overridePendingTransition(
						R.anim.slide_up_in, R.anim.slide_down_out);
			}
		});

		player_list_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the book as a Serializable extra. This screen finishes, and the list
				// screen relaunches PlayerActivity when the user goes back.
				if (bookEntity != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable(StaticString.KEY_BOOK_INFO, bookEntity);
					intent.putExtras(bundle);
					intent.setClass(PlayerActivity.this,
							PlayerAudioListActivity.class);
					startActivity(intent);
					PlayerActivity.this.finish();
					PlayerActivity.this.overridePendingTransition(
							R.anim.slide_left_in, R.anim.slide_left_out);
				} else {
					Toast.makeText(PlayerActivity.this, "当前播放列表为空！", Toast.LENGTH_LONG).show();
				}
			}
		});

		player_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bookEntity != null) {
					// The message embeds the current book's name. Nothing is shared when no book
					// is loaded.
					mController
							.setShareContent("我在悦听客户端听到一本好书，大家一起来听吧！《"
									+ bookEntity.getBNameCode()
									+ "》，http://www.audiobooks.example");
					mController.openShare(PlayerActivity.this, false);

				}
			}
		});
		
		player_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires a logged-in user. With isCollected set it removes the book; otherwise
				// it adds the book, but only if one is loaded.
				if (SharedPreferenceUtil.getUser() != null) {
					if(isCollected){
						// Blocks repeated taps while a request is out. Only collect_handler enables
						// the button again.
						player_collect.setEnabled(false);
						RequestService.deleteBookCollect(bookEntity.getBIdNo(),
								PlayerActivity.this, getClass().getName(),
								new RequestCallBack() {

									@Override
									public void onResponse(ResponseEntity response) {
										Message msg = collect_handler.obtainMessage();
										msg.arg1 = DELETE_BOOK_COLLE;
										if (response != null
												&& response.getCode() == 0) {
											msg.arg2 = COLLE_SUCCESS;
										} else {
											msg.arg2 = COLLE_FAILD;
										}
										msg.sendToTarget();
										// Stays true unless the delete succeeded, so a failed
										// removal keeps the book marked as collected.
										isCollected = msg.arg2 != COLLE_SUCCESS;
									}

									@Override
									public void onMessage() {
										// Failure path of the request: posts what=0,
										// arg1=DELETE_BOOK_COLLE and arg2=COLLE_FAILD, so the
										// handler re-enables the button and shows the failure
										// toast.
										collect_handler.obtainMessage(0, DELETE_BOOK_COLLE, COLLE_FAILD).sendToTarget();
									}

								});
					}else if(bookEntity!=null){
						Log.d("player_collect=====>", "player_collect");
						player_collect.setEnabled(false);
						RequestService.collectBook(bookEntity.getBIdNo(),
								PlayerActivity.this, getClass().getName(),
								new RequestCallBack() {

									@Override
									public void onResponse(
											ResponseEntity response) {
										Message msg = collect_handler
												.obtainMessage();
										msg.arg1 = SENT_DATA_FINISH;
										if (response != null
												&& response.getCode() == 0) {
											msg.arg2 = OPERATION_SUCCESS;
										} else {
											msg.arg2 = OPERATION_FAILD;
										}
										msg.sendToTarget();
										// True only on success; a failed add leaves the flag
										// false.
										isCollected = msg.arg2 == OPERATION_SUCCESS;
									}

									@Override
									public void onMessage() {
										// Posts a failed add so the handler re-enables the button.
										collect_handler.obtainMessage(0, SENT_DATA_FINISH, OPERATION_FAILD).sendToTarget();
									}
								});
					}
				} else {
					Toast.makeText(PlayerActivity.this, "您还没有登录！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		player_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addAudio();
			}
		});

		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons toggle through the same call, and updatePlayStatus then decides
				// which one is visible.
				Player.mpBinder.pauseOrStart();
			}
		});

		pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Player.mpBinder.pauseOrStart();
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Updates the chapter title at once instead of waiting for the next updateTimes
				// call.
				Player.mpBinder.next();
				if (bookEntity != null && Player.mpBinder.getAudio() != null) {
					player_bookname.setText(Player.mpBinder.getAudio()
							.getChapterNameCode());
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Player.mpBinder.pre();
				if (bookEntity != null && Player.mpBinder.getAudio() != null) {
					player_bookname.setText(Player.mpBinder.getAudio()
							.getChapterNameCode());
				}
			}
		});

		player_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Converts the bar percentage back to a seek target: progress 25 with a length
				// value of 120 gives 25*120*10 = 30000. Integer.parseInt throws
				// NumberFormatException if the length string is not an integer.
				int pos = seekBar.getProgress();
				if (Player.mpBinder.getAudio() != null) {
					int totalTime = Integer.parseInt(Player.mpBinder
							.getAudio().getAudioFileTimeLenNo());
					Player.mpBinder.seekto(pos * totalTime * 10);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the close button and also clears ShareData.isOpenPlayerWindow. The
		// event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PlayerActivity.this.finish();
			ShareData.isOpenPlayerWindow = false;
			PlayerManagerUtil.openPlayer(this);
			PlayerActivity.this.overridePendingTransition(R.anim.slide_up_in,
					R.anim.slide_down_out);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Queues the current chapter for download. It needs a chapter from the player callback and a
	 * player that is not stopped. The chapter then qualifies if it is free (getAudioFree() == 1),
	 * if the book is bought, or if getUserOrderIsExpired returns true.
	 */
	public void addAudio() {
		if (audioEntity != null && Player.player_status != Player.PLAYER_STATUS_STOP) {
			boolean isBaoYue = UpdateUserOrderDes.getUserOrderIsExpired();
			boolean isBuy = UserBuyBook
					.checkUserBuyBook(bookEntity.getBIdNo());
			if (audioEntity.getAudioFree() == 1 || isBuy || isBaoYue) {
				// The toast appears before the dbinder check. If the service is not yet connected,
				// the user still sees it, but only a log line records that nothing was queued.
				Toast.makeText(PlayerActivity.this, "加入下载队列。", Toast.LENGTH_LONG).show();
				Log.d("BookDetailActivity", "addAudio");
				if (dbinder != null) {
					dbinder.addItem(toDownLoadAudio(audioEntity));
				} else {
					Log.d("BookDetailActivity", "addAudio==null");
				}
			} else {
				Toast.makeText(PlayerActivity.this, "您未包月,请并到包月中心进行包月。",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(PlayerActivity.this, "当前没有可下载章节。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies chapter fields into a queue item marked as downloading. The integer free flag is
	 * stored as text, so 1 becomes the string 1.
	 */
	public DownLoadAudio toDownLoadAudio(AudioEntity entity) {
		DownLoadAudio dl = new DownLoadAudio();
		dl.setAudioId(entity.getChapterIdNo());
		dl.setAudioName(entity.getChapterNameCode());
		dl.setAudioSize(entity.getAudioFileSizeNo());
		dl.setBookId(entity.getBIdCode());
		dl.setDownloadStatus(DownLoadService.DOWNLOAD_STATUS_DOWNLOADING);
		dl.setTimeSize(entity.getAudioFileTimeLenNo());
		dl.setAudioFree(String.valueOf(entity.getAudioFree()));
		return dl;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate.
		unbindService(conn);
	}
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stores the binder so that addAudio can queue items.
			dbinder = (DownLoadService.MyBinder) service;
		}
	};

}
