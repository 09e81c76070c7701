/*
 * Shows one book's detail screen and drives its playback, download and collection actions.
 * onCreate runs initView, setListener and request in that order. request takes the book from the
 * intent and loads it from the local database, or fetches, saves and shows it through initData.
 * initData fills the header with a blurred cover and the book's fields, then builds three pages in
 * a ViewPager under a tab strip with a sliding cursor. Collect and remove requests report back
 * through collect_handler using arg1 and arg2 codes. The chapter page gets handler, whose messages
 * play a chapter, queue downloads on the bound DownLoadService, or remove them; any non-free
 * chapter first needs a purchase or a monthly plan.
 */
package com.ixvario.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvario.android.R;
import com.ixvario.android.core.DownLoadService;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.IRequestCallBack;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.AudioBaseEntity;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.fragment.BookDetailJieShaoFragment;
import com.ixvario.android.fragment.BookDetailLieBiaoFragment;
import com.ixvario.android.fragment.BookDetailXiangGuanTuiJianFragment;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.Constants;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.StackBlurManager;
import com.ixvario.android.util.StaticMethod;
import com.ixvario.android.util.StaticString;
import com.ixvario.android.util.UpdateUserOrderDes;
import com.ixvario.android.util.UserBuyBook;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书城 – 书籍详情
 * 书的属性
 * 章节列表
 * 相关书籍
 */
public class BookDetailActivity extends BaseActivity {

    /**
     * Request tag for the book-detail fetch in request; it is the runtime class name.
     */
    private String tag = getClass().getName();
    /**
     * Built in initData from the cover bitmap and run with radius 10 to make the blurred header
     * background.
     */
    private StackBlurManager _stackBlurManager;
    private LinearLayout background_layout;
    private ImageButton bookdetail_collect, bookdetail_play;
    private RelativeLayout bookdetail_layout;
    private TextView ting_bi_text;
    private ViewPager mViewPager;
    private ImageView back, cursor, share, book_iv;
    /**
     * Value of msg.what that makes handler play the chapter at msg.arg1.
     */
    public static final int LOAD_DATA_FINISH = 1;
    public static final int SENT_DATA_FINISH = 2;
    public static final int DELETE_BOOK_COLLE = 3;
    /**
     * COLLE_SUCCESS and COLLE_FAILD are the arg2 results of removing a collection (arg1 3), read
     * by collect_handler.
     */
    public static final int COLLE_SUCCESS = 4;
    public static final int COLLE_FAILD = 5;
    /**
     * OPERATION_SUCCESS and OPERATION_FAILD are the arg2 results of collecting (arg1 2).
     * OPERATION_FAILD shares its value with LOAD_DATA_FINISH, but they travel in different message
     * fields to different handlers.
     */
    public static final int OPERATION_SUCCESS = 0;
    public static final int OPERATION_FAILD = 1;
    private LinearLayout rg_nav_content;
    /**
     * Left margin that centres the cursor under the first tab, set in initView and read when the
     * page-change listener is built.
     */
    private int offset = 0;// 图片偏移量
    /**
     * Page the cursor sits under now, used by onPageSelected to choose where the slide animation
     * starts.
     */
    private int currIndex = 0;// 当前页编号
    /**
     * Width in pixels of the bookdetail_cursor drawable, decoded once in initView.
     */
    private int bmpW;// 图片宽度
    private TabFragmentPagerAdapter mAdapter;
    /** Fragements */
    private ArrayList<Fragment> mainFragement = new ArrayList<Fragment>();

    /**
     * Refreshed in initData; when there is no connection the price text is left empty.
     */
    private int networkStatus = 0;
    /** 界面 **/
    private TextView bookName, broadcast_name, author_name, audio_size;
    private RelativeLayout background;
    /**
     * Refreshed from UpdateUserOrderDes before every play or single download; with isBuy it
     * decides whether a non-free chapter may be used.
     */
    private boolean isBaoYue = false;
    private boolean isBuy = false;
    /**
     * Starts as the intent's book, is replaced by the parsed network result in request, and is
     * finally set through setBookEntity in initData.
     */
    private BookEntity bookEntity;
    /**
     * Filled only through setAudioList; handler indexes it with msg.arg1, so it must be set before
     * any play or single-download message arrives.
     */
    private List<AudioEntity> audioList;
    /** 收藏书 */
    private boolean isCollected;
    /**
     * Created in onCreate; every collect-state check, collect and remove request reports to it so
     * the button's state and drawable are updated.
     */
    public Handler collect_handler;
    /**
     * U M 分享
     **/
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    /**
     * Cover bitmap decoded in initData; it is also published to ShareData.bitmapsyk when a chapter
     * starts playing.
     */
    private Bitmap bitmap = null;

    /**
     * Null until the download service connects; each use checks for null, so a download asked for
     * before binding finishes is dropped.
     */
    private DownLoadService.MyBinder dbinder;


    /**
     * 下载
     **/
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Keeps the binder that addDownloadAudiolist, addAudio and pauseallaudio use.
            dbinder = (DownLoadService.MyBinder) service;
        }

        // Nothing is cleared on disconnect, so dbinder keeps the last binder.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }


    };

    /**
     * Works out whether the current user has collected the book and asks collect_handler to redraw
     * the button. With no logged-in user it only sets isCollected to false and sends no message,
     * so the button keeps its layout drawable.
     */
    private void ifCollect() {
        if (SharedPreferenceUtil.getUser() != null) {
            RequestService.checkBookCollect(bookEntity.getBIdNo(), this, getClass().getName(), new IRequestCallBack() {

                @Override
                public void onResponse(ResponseEntity response) {
                    try {
                        if (response != null) {
                            // Code 5 marks the book as collected and code 7 as not collected; any
                            // other code or a null response leaves isCollected as it was.
                            if (response.getCode() == 5) {
                                isCollected = true;
                            } else if (response.getCode() == 7) {
                                isCollected = false;
                            }
                        }
                        // Sent even for a null response, so the button is redrawn from the current
                        // isCollected and enabled again.
                        Message msg = collect_handler.obtainMessage();
                        msg.arg1 = 1;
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
        } else
            isCollected = false;
    }

    /**
     * 切换Tab显示的内容
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * The fragments come from the shared mainFragement list, so this adapter has no state of
         * its own.
         */
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the instance already stored at that position, so page order is the order
         * initNavigationHSV adds them in.
         */
        @Override
        public Fragment getItem(int type) {
            return mainFragement.get(type);
        }

        /**
         * Zero until initData fills the list and calls notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return mainFragement.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built anew in initData, so the fragment manager does not re-create the
        // saved ones, which take the activity through their constructors.
        super.onCreate(null);
        // The order of the calls below matters: setListener reads offset and bmpW, which initView
        // computes, and request ends in initData, which needs the views and the adapter from
        // initView.
        setContentView(R.layout.bookdetail);
        initView();
        setListener();
        request();

        // The check's callback reads collect_handler when it runs, so the handler created just
        // below must exist before a response is handled.
        ifCollect();
        collect_handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Re-enables the collect button, which the click handler disables until a response
                // message arrives. arg1 1 is the result of the collect-state check, arg1 2 the
                // result of collecting, and arg1 3 the result of removing a collection; a failed
                // request sends arg1 0.
                bookdetail_collect.setEnabled(true);
                // Result of ifCollect: a full icon if collected, an empty one if not.
                if (msg.arg1 == 1) {
                    if (isCollected)
                        bookdetail_collect.setBackgroundResource(R.drawable.bookdetail_collect_full);
                    else
                        bookdetail_collect.setBackgroundResource(R.drawable.bookdetail_collect);
                } else if (msg.arg1 == 2) {

                    // Only success changes the drawable and shows a toast; a failure code only
                    // enables the button again.
                    switch (msg.arg2) {
                        case OPERATION_SUCCESS:
                            Toast.makeText(BookDetailActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
                            bookdetail_collect.setBackgroundResource(R.drawable.bookdetail_collect_full);
                            break;

                    }

                } else if (msg.arg1 == 3) {
                    // Success switches back to the empty icon; failure keeps the full icon and
                    // shows a toast.
                    switch (msg.arg2) {
                        case COLLE_SUCCESS:
                            Toast.makeText(BookDetailActivity.this, "取消收藏成功", Toast.LENGTH_LONG).show();
                            bookdetail_collect.setBackgroundResource(R.drawable.bookdetail_collect);
                            break;
                        case COLLE_FAILD:
                            Toast.makeText(BookDetailActivity.this, "取消收藏失败", Toast.LENGTH_LONG).show();
                            break;

                    }
                }
            }

            ;
        };

        // Takes these two platforms out of the share panel that the share button opens.
        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Bound for the activity's lifetime and unbound in onDestroy; BIND_AUTO_CREATE starts the
        // service if it is not already running.
        Intent intent = new Intent(this, DownLoadService.class);
        this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        bookdetail_collect = (ImageButton) findViewById(R.id.bookdetail_collect);
        bookdetail_play = (ImageButton) findViewById(R.id.bookdetail_play);
        bookdetail_layout = (RelativeLayout) findViewById(R.id.book_city_bookdetail_layout);
        background_layout = (LinearLayout) findViewById(R.id.background);
        back = (ImageView) findViewById(R.id.bookdetail_back_btn);
        ting_bi_text = (TextView) findViewById(R.id.ting_bi_text);
        bookName = (TextView) findViewById(R.id.book_name);
        share = (ImageView) findViewById(R.id.bookdetail_share_btn);
        broadcast_name = (TextView) findViewById(R.id.broadcast_name);
        author_name = (TextView) findViewById(R.id.author_name);
        audio_size = (TextView) findViewById(R.id.audiosize_tv);
        book_iv = (ImageView) findViewById(R.id.book_image);
        background = (RelativeLayout) findViewById(R.id.bookdetail);
        /** 书籍功能 **/
        rg_nav_content = (LinearLayout) findViewById(R.id.bookdetail_linearlayout);
        mViewPager = (ViewPager) findViewById(R.id.bookdetail_vPager);
        cursor = (ImageView) findViewById(R.id.bookdetail_cursor);


        // The drawable is decoded only to learn its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.bookdetail_cursor).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Half of what is left of one tab's width after the cursor. For example, a 720-pixel
        // screen with 3 tabs and a 100-pixel cursor gives (240 - 100) / 2 = 70.
        offset = (screenW / ShareData.bookdetail_label_count - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // Moves the cursor image right by offset, so it starts centred under the first tab.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
        // The adapter is set while the page list is still empty; initData adds the pages and tells
        // the adapter.
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

    }

    /**
     * Gets the book to show. A row in the local database with the same id is shown at once without
     * a network call. Otherwise the book is fetched, saved and shown, and the click analytics
     * event is sent only on this network path.
     */
    private void request() {
        /*** 书堆按钮－进入**/
        bookEntity = (BookEntity) getIntent().getSerializableExtra(StaticString.KEY_BOOK_INFO);
        // Publishes the intent's book object through ShareData for code that reads it there.
        if (ShareData.bookEntity == null || ShareData.bookEntity != bookEntity)
            ShareData.bookEntity = bookEntity;
        // 取得DB
        BookEntity bookEntityDB = dataBaseService.getBookById(bookEntity.getBIdNo());
        // 取得NET
        if (bookEntityDB != null) {
            // The database copy is shown, while the field bookEntity still holds the intent's
            // object until initData replaces it.
            initData(bookEntityDB);
        } else {
            // The fetch response is parsed, saved to the database and then shown.
            RequestService.getBookByBIdNo(bookEntity.getBIdNo(), BookDetailActivity.this, tag,
                    new RequestCallBack() {// 取得书籍详情

                        @Override
                        public void onResponse(ResponseEntity response) {
                            if (response != null) {
                                try {
                                    // The book is read from the "bookInfo" key of the model data;
                                    // if parsing throws, the catch below leaves the screen
                                    // unfilled.
                                    bookEntity = JsonUtil.jsonMapToObject(response.getModelData(), "bookInfo", BookEntity.class);
                                    dataBaseService.saveBookEntity(bookEntity);
                                    initData(bookEntity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A failed request still builds the screen from the intent's book, so the
                        // pages appear without fetched details.
                        @Override
                        public void onMessage() {
                            initData(bookEntity);
                        }
                    });

            //统计--书籍点击

            if (Constants.getInstance().getUmengOpt()) {
                // The event carries the book id and name; it is sent only when analytics is
                // switched on in Constants.
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("bIdNo", bookEntity.getBIdNo());
                eventMap.put("bookName", bookEntity.getBNameCode());
                MobclickAgent.onEvent(BookDetailActivity.this, Constants.getInstance().getBookClickID(), eventMap);
            }
        }
    }

    /**
     * Fills the header from the given book and then builds the pages. A null book skips the header
     * but still builds the pages and stores null as the current book.
     */
    private void initData(BookEntity bookEntity) {
        if (bookEntity != null) {
            // Cached cover file named by book id, for example id 42 gives APP_IMAGE_PATH +
            // "42.jpg".
            String path = ShareData.APP_IMAGE_PATH + bookEntity.getBIdNo() + ".jpg";
            File mfile = new File(path);
            // With no cached file the bitmap comes from StaticMethod.getBitmap using the image
            // code and book id; otherwise the file is decoded.
            if (!mfile.exists()) {
                bitmap = StaticMethod.getBitmap(bookEntity.getBImageCode(), bookEntity.getBIdNo());
            } else
                bitmap = BitmapFactory.decodeFile(path);
            // The blur is computed from the cover bitmap, with a radius of 10.
            _stackBlurManager = new StackBlurManager(bitmap);
            _stackBlurManager.process(10);
            Drawable drawable = new BitmapDrawable(_stackBlurManager.returnBlurredImage());
            background_layout.setBackgroundDrawable(drawable);
            bookName.setText(bookEntity.getBNameCode());
            broadcast_name.setText(bookEntity.getBAnnouncerNameCode());
            author_name.setText(bookEntity.getBAuthorNameCode());
            audio_size.setText(bookEntity.getBAudioTimeScaleNo());
            // 网络状态
            networkStatus = EnvironmentUtils.getNetworkStatus(BookDetailActivity.this);
            // Offline, the price is hidden; online, it shows as the price followed by "听币".
            if (networkStatus == EnvironmentUtils.NO_INTNET_CONNECTION) {
                ting_bi_text.setText("");
            } else {
                ting_bi_text.setText(bookEntity.getBPriceNo() + "听币");
            }
            // 书籍封面
            book_iv.setTag(bookEntity.getBImageCode());
            // The sharp cover is loaded separately by the image loader from the same image code.
            ImageLoader.getInstance().displayImage(bookEntity.getBImageCode(), book_iv);
            // Shows the blurred header area and hides bookdetail_layout once the data is in place.
            background_layout.setVisibility(View.VISIBLE);
            bookdetail_layout.setVisibility(View.GONE);


        }
        // Stores the book shown so handler, addAudio and the share and collect buttons use it.
        setBookEntity(bookEntity);
        // 初始化
        initNavigationHSV();
        // Without this call the pager would keep the empty page count it had when the adapter was
        // set in initView.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化View节点
     */
    private void initNavigationHSV() {
        // Page indexes follow the order of adding: 0, 1, 2, matching tab children 0, 1, 2 in
        // rg_nav_content.
        mainFragement.add(new BookDetailJieShaoFragment(this));
        // This page gets handler and the current book, so messages sent to handler act on this
        // book's chapters.
        mainFragement.add(new BookDetailLieBiaoFragment(BookDetailActivity.this, handler, bookEntity));// 启动章节
        mainFragement.add(new BookDetailXiangGuanTuiJianFragment(BookDetailActivity.this));
        // The screen opens on page 1, the chapter page.
        mViewPager.setCurrentItem(1);
        // Tab child i stands for page i; the tab of the current page is marked selected.
        for (int i = 0; i < rg_nav_content.getChildCount(); i++) {
            View v = rg_nav_content.getChildAt(i);
            if (i == mViewPager.getCurrentItem())
                v.setSelected(true);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tapped tab is found by identity among the children; its index becomes
                    // the page and every other tab is deselected.
                    for (int j = 0; j < rg_nav_content.getChildCount(); j++) {
                        View v2 = rg_nav_content.getChildAt(j);
                        if (v2 != v)
                            v2.setSelected(false);
                        else {
                            mViewPager.setCurrentItem(j);
                            v2.setSelected(true);
                        }
                    }

                }
            });
        }
    }

    /** 点击切换到指定页 **/
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index this listener switches the pager to.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Switches the pager to the stored page; the cursor then moves through the page-change
            // listener set in setListener.
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Handles messages with the chapter index in arg1. what LOAD_DATA_FINISH plays that chapter.
     * what 0 queues a download: the whole list when arg2 is 100, otherwise the one chapter. what 4
     * removes every chapter of the list from the download queue.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Index into audioList, read only by the play and single-download branches.
            int position = msg.arg1;
            if (msg.what == LOAD_DATA_FINISH) {
                // 权限验证
                isBaoYue = UpdateUserOrderDes.getUserOrderIsExpired();
                isBuy = UserBuyBook.checkUserBuyBook(getBookEntity().getBIdNo());
                // A chapter is free only when getAudioFree() is 1. For example, a chapter with 0,
                // not bought and no plan shows the toast and is not played.
                if (audioList.get(position).getAudioFree() != 1 && !isBuy && !isBaoYue) {
                    Toast.makeText(BookDetailActivity.this, "您未包月,请您到包月中心进行包月。", Toast.LENGTH_LONG).show();
                    return;
                }
                // The position of what is playing now is recorded before the current book and
                // playlist are switched.
                Player.mpBinder.updateNoteCurrPlayTime();
                Player.mpBinder.setCurrentBook(getBookEntity());
                // Hands the whole chapter list and the tapped index to the player; the false flag
                // is passed as shown.
                Player.mpBinder.play(getAudioList(), position, false);
                AudioBaseEntity noteCurBase = new AudioBaseEntity();
                noteCurBase.setAudioId(audioList.get(position).getChapterIdNo());

                // The mark is stored one-based: position 0 is saved as chapter 1.
                dataBaseService.noteMarkService(noteCurBase, position + 1, bookEntity);
                // The cover and the index are left in ShareData for other screens to read.
                ShareData.bitmapsyk = bitmap;
                ShareData.book_pos = position;

            }
            // Checked as separate ifs; since the what values differ, at most one branch runs per
            // message.
            if (msg.what == 0) {
                // The whole-list path hands the list straight to the binder; only the
                // single-chapter path goes through addAudio's rights check.
                if (msg.arg2 == 100)
                    addDownloadAudiolist(audioList);
                else
                    addAudio(audioList.get(position));
            }
            if (msg.what == 4) {
                pauseallaudio(audioList);
            }

        }

    };

    /**
     * Queues all chapters in one call; it does nothing if the service is not yet bound.
     */
    public void addDownloadAudiolist(List<AudioEntity> listAudio) {
        if (dbinder != null) {
            dbinder.addItemList(listAudio);
        }
    }

    /**
     * 下载章节内容
     */
    public void addAudio(AudioEntity audioEntity) {
        // 权限验证
        isBaoYue = UpdateUserOrderDes.getUserOrderIsExpired();
        // Same rule as the play branch: a non-free chapter needs a purchase or a plan, and
        // otherwise only a toast is shown.
        isBuy = UserBuyBook.checkUserBuyBook(getBookEntity().getBIdNo());
        if (audioEntity.getAudioFree() != 1 && !isBuy && !isBaoYue) {
            Toast.makeText(BookDetailActivity.this, "您未包月,请您到包月中心进行包月。", Toast.LENGTH_LONG).show();
            return;
        }
        Log.d("BookDetailActivity", "addAudio");
        // If the service is not yet bound, the request is only logged and dropped.
        if (dbinder != null)
            dbinder.addItem(toDownLoadAudio(audioEntity));
        else
            Log.d("BookDetailActivity", "addAudio==null");
    }

    /**
     * 删除所有下载
     *
     * @param listAudio
     */
    private void pauseallaudio(List<AudioEntity> listAudio) {
        // A null or empty list only shows the "nothing downloading" toast.
        if (listAudio != null && listAudio.size() > 0) {
            for (int i = 0; i < listAudio.size(); i++) {
                if (dbinder != null)
                    dbinder.removeItem(toDownLoadAudio(listAudio.get(i)));
            }
        } else {
            Toast.makeText(BookDetailActivity.this, "当前无下载内容", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies chapter id, name, size, book id, duration and free flag into a new download record
     * marked as downloading. The free flag is stored as text, for example 1 becomes "1".
     */
    public DownLoadAudio toDownLoadAudio(AudioEntity audio) {

        DownLoadAudio downloadAudio = new DownLoadAudio();
        downloadAudio.setAudioId(audio.getChapterIdNo());
        downloadAudio.setAudioName(audio.getChapterNameCode());
        downloadAudio.setAudioSize(audio.getAudioFileSizeNo());
        downloadAudio.setBookId(audio.getBIdCode());
        downloadAudio.setDownloadStatus(DownLoadService.DOWNLOAD_STATUS_DOWNLOADING);
        downloadAudio.setTimeSize(audio.getAudioFileTimeLenNo());
        downloadAudio.setAudioFree(String.valueOf(audio.getAudioFree()));


        return downloadAudio;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in initView.
        this.unbindService(conn);

    }

    /**
     * Wires back, share, collect and page-change listeners. Run after initView, since the
     * page-change listener computes its distances from offset and bmpW when it is created.
     */
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves with the slide-right transition, the same as the back key in onKeyDown.
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share text has the book name between title marks; mController shows the
                // share panel.
                mController.setShareContent("我在有声书客户端听到一本好书，大家一起来听吧！《" + bookEntity.getBNameCode()
                        + "》，http://www.audiobooks.example");
                mController.openShare(BookDetailActivity.this, false);
            }
        });
        bookdetail_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a logged-in user neither request is made and only a toast is shown.
                if (SharedPreferenceUtil.getUser() != null) {
                    // 收藏
                    if (!isCollected && bookName != null) {


                        // The collect analytics event is sent before the request, so it is counted
                        // even if the request fails.
                        if (Constants.getInstance().getUmengOpt()) {
                            HashMap<String, String> eventMap = new HashMap<String, String>();
                            eventMap.put("bIdNo", bookEntity.getBIdNo());
                            eventMap.put("bookName", bookEntity.getBNameCode());
                            MobclickAgent.onEvent(BookDetailActivity.this, Constants.getInstance().getBookCollectID(), eventMap);
                        }

                        // Blocks repeated taps while a request is out. collect_handler enables
                        // the button again when a response message arrives.
                        bookdetail_collect.setEnabled(false);
                        // Asks the server to collect this book; the result goes to collect_handler
                        // as arg1 2.
                        RequestService.collectBook(bookEntity.getBIdNo(), BookDetailActivity.this,
                                getClass().getName(), new RequestCallBack() {

                                    @Override
                                    public void onResponse(ResponseEntity response) {
                                        Message msg = collect_handler.obtainMessage();
                                        msg.arg1 = 2;
                                        if (response != null && response.getCode() == 0)
                                            msg.arg2 = OPERATION_SUCCESS;
                                        else
                                            msg.arg2 = OPERATION_FAILD;
                                        msg.sendToTarget();
                                        // The book counts as collected only when the response code
                                        // is 0; a null response or any other code leaves it not
                                        // collected.
                                        isCollected = response != null && response.getCode() == 0;
                                    }

                                    @Override
                                    public void onMessage() {
                                        // A failed request only enables the button again.
                                        collect_handler.sendEmptyMessage(0);
                                    }
                                });
                    } else {
                        // 已经收藏删除收藏
                        if (isCollected) {
                            {
                                // Blocks repeated taps until collect_handler gets the removal
                                // result or the empty failure message.
                                bookdetail_collect.setEnabled(false);
                                // Asks the server to remove the collection; the result goes to
                                // collect_handler as arg1 3.
                                RequestService.deleteBookCollect(bookEntity.getBIdNo(), BookDetailActivity.this,
                                        getClass().getName(), new RequestCallBack() {

                                            @Override
                                            public void onResponse(ResponseEntity response) {
                                                Message msg = collect_handler.obtainMessage();
                                                msg.arg1 = 3;
                                                if (response != null && response.getCode() == 0)
                                                    msg.arg2 = COLLE_SUCCESS;
                                                else
                                                    msg.arg2 = COLLE_FAILD;
                                                msg.sendToTarget();
                                                // The book stays collected unless the response code
                                                // is 0.
                                                isCollected = response == null || response.getCode() != 0;
                                            }

                                            @Override
                                            public void onMessage() {
                                                // A failed request only enables the button again;
                                                // the collected state does not change.
                                                collect_handler.sendEmptyMessage(0);
                                            }
                                        });
                            }
                        }
                    }
                } else {
                    // Shown instead of any request when nobody is logged in.
                    Toast.makeText(BookDetailActivity.this, "您还没有登录！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Slides the cursor between tabs when the page changes. The distances are fixed once here,
        // from the offset and bmpW values known when setListener runs.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // One tab's width: offset on both sides plus the cursor. For example, offset 70 and
            // bmpW 100 give 240.
            int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
            // Two tabs' width, for example 480 with the numbers above.
            int two = one * 2;// 页卡1 -> 页卡3 偏移量

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int selectType) {
                // Ignores indexes outside the current page list.
                if (selectType < 0 || selectType > mainFragement.size() - 1)
                    return;
                // Selecting the page the cursor is already under starts no animation.
                if (currIndex != selectType) {
                    Animation animation = null;
                    switch (selectType) {
                        case 0:
                            if (currIndex == 1) {
                                animation = new TranslateAnimation(one, 0, 0, 0);
                            } else if (currIndex == 2) {
                                animation = new TranslateAnimation(two, 0, 0, 0);
                            }
                            break;
                        case 1:
                            if (currIndex == 0) {
                                // The start x depends on the page being left: offset for page 0,
                                // one for page 1, two for page 2.
                                animation = new TranslateAnimation(offset, one, 0, 0);
                            } else if (currIndex == 2) {
                                animation = new TranslateAnimation(two, one, 0, 0);
                            }
                            break;
                        case 2:
                            if (currIndex == 0) {
                                animation = new TranslateAnimation(offset, two, 0, 0);
                            } else if (currIndex == 1) {
                                animation = new TranslateAnimation(one, two, 0, 0);
                            }
                            break;
                        default:
                            break;
                    }
                    // Updated before the animation starts, so the next selection measures from
                    // this page.
                    currIndex = selectType;
                    // Without fill-after the cursor would jump back to its start once the 300 ms
                    // slide ends.
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(300);
                    cursor.startAnimation(animation);
                }
            }

        });
    }

    /**
     * Current book, read by handler, addAudio and the share and collect buttons.
     */
    public BookEntity getBookEntity() {
        return bookEntity;
    }

    /**
     * Called from initData with the book actually shown.
     */
    public void setBookEntity(BookEntity bookEntity) {
        this.bookEntity = bookEntity;
    }

    /**
     * 获取章节
     */
    public List<AudioEntity> getAudioList() {
        // Chapter list that handler and the download methods work on; null until setAudioList is
        // called.
        return audioList;
    }

    /**
     * 设置章节
     */
    public void setAudioList(List<AudioEntity> audioList) {
        // Replaces the list that later handler positions index into.
        this.audioList = audioList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the slide-right transition; the event is then still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }


}
