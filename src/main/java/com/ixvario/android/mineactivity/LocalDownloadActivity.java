/*
 * Lists the downloaded audio chapters of one book, passed as a serialized BookEntity in the
 * starting intent, and lets the user play them, restart or pause their downloads, and delete them.
 * Rows are read from dataBaseService into downloadaudiolist and shown by an adapter rebuilt on
 * every onResume. The DownLoadService binding made in initView reports progress to the adapter and
 * takes queue and stop requests through binder. The adapter posts LD_DEL messages to handler to
 * delete one chapter or the whole book. bookEntity is set only in onResume, so code that reads it
 * depends on onResume having run.
 */
package com.ixvario.android.mineactivity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.activity.BaseActivity;
import com.ixvario.android.adapter.MineLocalDownloadAudioAdapter;
import com.ixvario.android.core.DownLoadService;
import com.ixvario.android.core.callback.IDownLoadCallBack;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.FileUtils;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.StaticString;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalDownloadActivity extends BaseActivity {
    private ImageView ld_btn_start, ld_btn_pause, ld_btn_del;
    private ImageButton mine_ld_btn_back;
    private ImageButton mine_ld_queren, mine_ld_quxiao;
    private MineLocalDownloadAudioAdapter audio_ld_adapter;
    private ListView mine_audio_ld_list;
    private List<BookEntity> bookEntityList = new ArrayList<BookEntity>();
    /**
     * Chapter rows for the current book; handler and item clicks index it by list position, so it
     * must match the adapter's data.
     */
    private List<DownLoadAudio> downloadaudiolist = new ArrayList<DownLoadAudio>();
    private BookEntity bookEntity = null;
    private boolean loadBitmap = false;
    private Bitmap bitmap = null;
    public static final int LD_DEL = 0;
    /**
     * Null until onServiceConnected; every method that uses it checks for null and does nothing
     * while the service is not yet connected.
     */
    public DownLoadService.MyBinder binder;
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers a callback so the service can update rows: progress gives its percent,
            // success gives 100 and failure gives -1.
            binder = (DownLoadService.MyBinder) service;
            if (binder != null) {
                binder.update(new IDownLoadCallBack() {

                    @Override
                    public void onSuccess(DownLoadAudio audio) {
                        audio_ld_adapter.updateView(audio, 100);// 更新界面
                    }

                    @Override
                    public void onStop() {
                    }

                    @Override
                    public void onStart(DownLoadAudio downloadAudio,
                                        int contentlength) {

                    }

                    @Override
                    public void onLoading(DownLoadAudio audio, int percent) {
                        audio_ld_adapter.updateView(audio, percent);// 更新界面
                    }

                    @Override
                    public void onFailure(DownLoadAudio audio) {

                        audio_ld_adapter.updateView(audio, -1);//-1代表错误
                    }
                });
            }
        }
    };

    /**
     * handler
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // arg1 carries the row position and arg2 equal to 1 asks for every download of the
            // book to be removed.
            int position = msg.arg1;
            int alldelete = msg.arg2;
            switch (msg.what) {
                case LD_DEL:
                    if (alldelete == 1) {

                        // deleteBookDownloads already finishes on success; calling finish here
                        // also closes the screen when the folder could not be removed.
                        deleteBookDownloads();
                        LocalDownloadActivity.this.finish();
                    } else {

                        // Deletes one chapter's database row by audio id, then reloads the list
                        // and rebuilds the adapter so positions line up with the remaining rows.
                        dataBaseService.delDownAudioByAudioId(downloadaudiolist.get(position).getAudioId(), LocalDownloadActivity.this);
                        initAdapterAudio();
                        audio_ld_adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 控件监听
     */
    View.OnClickListener all_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mine_ld_btn_back:
                    LocalDownloadActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_local_download_list);
        initData();
        initView();
        lisener();
    }

    private void initView() {
        ld_btn_start = (ImageView) findViewById(R.id.ld_btn_start);
        ld_btn_pause = (ImageView) findViewById(R.id.ld_btn_pause);
        ld_btn_del = (ImageView) findViewById(R.id.ld_btn_del);
        mine_ld_btn_back = (ImageButton) findViewById(R.id.mine_ld_btn_back);
        mine_ld_btn_back.setOnClickListener(all_listener);
        mine_audio_ld_list = (ListView) findViewById(R.id.mine_audio_ld_list);
        Intent intent = new Intent(this, DownLoadService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
        // onDestroy.
        bindService(intent, conn, BIND_AUTO_CREATE);
        mine_audio_ld_list.setCacheColorHint(0);
        mine_audio_ld_list.setDividerHeight(0);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // A null result is only logged.
        bookEntityList = dataBaseService.getDownloadBookEntityByBookId();
        if (bookEntityList == null) {
            Log.d("bookEntityList", "bookEntityList==null");
        }
    }

    /**
     * 加载本地下载的列表
     */
    public void initAdapterAudio() {
        // Requires bookEntity, which onResume reads from the intent before calling this.
        downloadaudiolist = dataBaseService.getDownLoadAudioList(bookEntity.getBIdNo());
        audio_ld_adapter = new MineLocalDownloadAudioAdapter(this, downloadaudiolist, bookEntity, handler);
        mine_audio_ld_list.setAdapter(audio_ld_adapter);
        audio_ld_adapter.setListView(mine_audio_ld_list);
    }

    /**
     * 下载列表
     *
     * @param listAudio
     */
    public void addDownloadAudiolist(List<DownLoadAudio> listAudio) {
        if (binder != null) {
            binder.addDownLoadAudioList(listAudio);
        }
    }

    /**
     * 控件监听
     */
    private void lisener() {
        mine_audio_ld_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("mine_audio_ld_list", position + "1");
                // Saves the play position of the book already playing before switching the player
                // to this book.
                if (Player.mpBinder.getCurrentBook() != null) {
                    Player.mpBinder.updateNoteCurrPlayTime();
                }
                Player.mpBinder.setCurrentBook(bookEntity);
                Player.mpBinder.playDownLoadAudio(downloadaudiolist, position, false);
                //判断封面图片是否读取并加载到单例里
                if (!loadBitmap) {
                    String bookPic = ShareData.APP_IMAGE_PATH + bookEntity.getBIdNo() + ".jpg";
                    File picFile = new File(bookPic);
                    if (picFile.exists()) {
                        bitmap = BitmapFactory.decodeFile(bookPic);
                        ShareData.bitmapsyk = bitmap;
                    }
                }
            }
        });
        ld_btn_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Start hands the whole chapter list to the service queue.
                audio_ld_adapter.notifyDataSetChanged();
                if (downloadaudiolist != null) {
                    addDownloadAudiolist(downloadaudiolist);
                } else {
                    Toast.makeText(LocalDownloadActivity.this, "downloadaudiolist为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ld_btn_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirmation dialog: confirm deletes every download of the book and closes the
                // screen, cancel only dismisses it.
                View view = LayoutInflater.from(LocalDownloadActivity.this)
                        .inflate(R.layout.mine_local_download_dialog, null); // 得到加载view
                final Dialog dialog = new Dialog(LocalDownloadActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(view);
                dialog.show();
                mine_ld_queren = (ImageButton) view
                        .findViewById(R.id.mine_local_download_queren_btn);
                mine_ld_quxiao = (ImageButton) view
                        .findViewById(R.id.mine_local_download_quxiao_btn);
                mine_ld_queren.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteBookDownloads();
                        dialog.dismiss();
                        LocalDownloadActivity.this.finish();
                    }
                });
                mine_ld_quxiao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        ld_btn_pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                audio_ld_adapter.notifyDataSetChanged();
                if (downloadaudiolist != null) {
                    pauseallaudio(downloadaudiolist);
                }
            }
        });
    }

    /**
     * 停止下载所有音频
     *
     * @param audioList
     */
    private void pauseallaudio(List<DownLoadAudio> audioList) {
        if (audioList != null && audioList.size() > 0) {
            // Each chapter is removed from the service queue one at a time; an empty or null list
            // only shows a toast.
            for (int i = 0; i < audioList.size(); i++) {
                if (binder != null) {
                    binder.removeItem(audioList.get(i));
                }
            }
        } else {
            Toast.makeText(LocalDownloadActivity.this, "当前无下载内容", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 添加下载
     *
     * @param audioVo
     */
    public void addAudio(DownLoadAudio audioVo) {
        if (binder != null) {
            // The status is marked as downloading before the item is queued.
            audioVo.setDownloadStatus(DownLoadService.DOWNLOAD_STATUS_DOWNLOADING);
            binder.addItem(audioVo);
        }
    }

    /**
     * 删除图书的音频列表
     */
    public void deleteBookDownloads() {
        if (downloadaudiolist != null && downloadaudiolist.size() != 0) {
            // Rows were loaded for a single book id, so the first row's book id names the folder
            // to delete.
            String bookId = downloadaudiolist.get(0).getBookId();
            Log.d("LocalDownloadActivity====>", "delet");
            FileUtils.delFileByBookId(bookId);
            File bookidFile = new File(
                    ShareData.AUDIO_DOWNLOAD_PATH + bookId + File.separator);
            // Database rows are removed only after the whole folder is gone, so a partial file
            // delete keeps the rows and shows a toast.
            if (!bookidFile.exists())// 表示整个图书文件夹已经被删除
            {
                Log.d("LocalDownloadActivity====>", "delet");
                for (int i = 0; i < downloadaudiolist.size(); i++) {
                    //sql删除下载表数据
                    dataBaseService.delDownAudioByAudioId(downloadaudiolist.get(i).getAudioId(), LocalDownloadActivity.this);
                }
                finish();
            } else {
                Toast.makeText(LocalDownloadActivity.this, "该书所以章节未删除成功", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public AudioEntity changeDownLoadAudioToAudioEntity(DownLoadAudio downloadAudio) {
        // Copies id, name, size, book id and duration across, turning the free flag into a string.
        AudioEntity audioEntity = new AudioEntity();
        audioEntity.setChapterIdNo(downloadAudio.getAudioId());
        audioEntity.setChapterNameCode(downloadAudio.getAudioName());
        audioEntity.setAudioFileSizeNo(downloadAudio.getAudioSize());
        audioEntity.setBIdCode(downloadAudio.getBookId());
        audioEntity.setAudioFileTimeLenNo(downloadAudio.getTimeSize());
        audioEntity.setAudioFree(String.valueOf(downloadAudio.getAudioFree()));
        return audioEntity;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The book is read from the intent on each resume; the database list is reloaded only when
        // the current one is null or empty.
        bookEntity = (BookEntity) getIntent().getSerializableExtra(StaticString.KEY_BOOK_INFO);
        if (downloadaudiolist == null || downloadaudiolist.size() <= 0) {
            downloadaudiolist = dataBaseService.getDownLoadAudioList(bookEntity.getBIdNo());
        }
        // Rebuilds the adapter from the database every time the screen resumes, including after
        // onCreate.
        initAdapterAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in initView.
        unbindService(conn);
    }
}
