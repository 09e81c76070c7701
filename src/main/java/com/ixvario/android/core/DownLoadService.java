/*
 * Downloads queued audio files one at a time on a single background thread and reports progress to
 * a UI callback. Binder methods add items to the shared static queue, recording each new item in
 * the local database, or remove and clear items, and then call start(), which submits the download
 * loop only when no earlier run is pending or running. The loop takes the queue head and skips it
 * if the file is already saved. It fails the item when downloads are limited to WiFi and WiFi is
 * not connected, or when no URL is returned. Otherwise it resumes from a temp file with a Range
 * header, then encrypts the finished file into the book folder and marks it complete in the
 * database. Results travel as Messages to the static handler, which update() replaces with one
 * that forwards them to a callback, and a static stop flag is checked between chunks.
 */
package com.ixvario.android.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ixvario.android.core.callback.IDownLoadCallBack;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.FileEncryptAndDecrypt;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.UpdateUserOrderDes;
import com.ixvario.android.util.UserBuyBook;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 音频下载,异步
 */
public class DownLoadService extends Service {

    /**
     * Created in the constructor with this service as context, and released in onDestroy; it holds
     * each queued audio's row and download status.
     */
    private DataBaseService dataBaseService;
    /**
     * Until update() replaces it, messages go to a plain Handler whose default handleMessage does
     * nothing, so those events reach no callback.
     */
    private static Handler handler = new Handler();
    /**
     * The item the loop is working on, or null between items; volatile so binder threads calling
     * removeItem or isCurrentAudio see the download thread's writes.
     */
    public static volatile DownLoadAudio currentAudio;
    /**
     * Queue whose head is processed next; an item stays in it until it finishes, fails or is
     * skipped. The copy-on-write list lets binder threads add and remove while the loop reads it.
     */
    public static List<DownLoadAudio> downloadList = new CopyOnWriteArrayList<DownLoadAudio>();

    public static String DOWNLOAD_STATUS_COMPLETE = "1";//下载完
    public static String DOWNLOAD_STATUS_DOWNLOADING = "0";//下载中
    public static String DOWNLOAD_STATUS_ERROR = "-1";//下载失败

    /**
     * A single thread means at most one download loop runs at once and items finish in queue
     * order.
     */
    private static ExecutorService exec = Executors.newSingleThreadExecutor();
    /**
     * The last run submitted; start() checks it to decide whether a new run is needed.
     */
    private static FutureTask<Object> future;
    private static Object lock = new Object();
    /**
     * Checked after each chunk is read; the loop resets it for every new file.
     */
    private static volatile boolean stop;

    /**
     * Uptime of the last progress message; an instance field, so the one-second throttle carries
     * across files.
     */
    private long time;
    /**
     * Message codes sent to the handler and dispatched in update(); onStart and onStop are public.
     */
    public static final int onStart = 0x00;
    private static final int onLoading = 0x01;
    private static final int onSuccess = 0x02;
    private static final int onFailure = 0x03;
    public static final int onStop = 0x04;
    /**
     * Latest percentage, read by the handler when an onLoading message arrives, so the callback
     * gets the newest value rather than the one current at send time.
     */
    public static int percent;

    public DownLoadService() {
        dataBaseService = new DataBaseService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new binder, but all binders act on the same static queue, flag and
        // handler.
        return new MyBinder();
    }

    /**
     * 检测下载队列是否有相同的对象
     */
    public static boolean hasAudio(DownLoadAudio audio) {
        // contains uses DownLoadAudio.equals, so duplicates are judged by that type's equality,
        // not by audio id.
        return downloadList.contains(audio);
    }

    /**
     * Compares by audio id rather than equals; false while nothing is downloading.
     */
    public static boolean isCurrentAudio(DownLoadAudio audio) {
        boolean flag = false;
        if (null != currentAudio && audio.getAudioId().equals(currentAudio.getAudioId())) {
            flag = true;
        }
        return flag;
    }

    public class MyBinder extends Binder {
        /**
         * 添加下载队列
         */
        public void addItem(DownLoadAudio downLoadAudio) {
            // A duplicate is not queued again, and a database row is written only if none exists
            // for this audio and book pair. start() is called regardless and does nothing while a
            // run is active.
            if (!hasAudio(downLoadAudio)) {
                downloadList.add(downLoadAudio);
                boolean flag=dataBaseService.checkDownloadAudio(downLoadAudio.getAudioId(),downLoadAudio.getBookId());
                if(!flag){
                    dataBaseService.saveDownloadAudio(downLoadAudio);
                }
            }
            start();
        }

        public void addDownLoadAudioList(List<DownLoadAudio> downLoadAudioList) {
            // A null list changes nothing and does not even call start().
            if (null != downLoadAudioList) {
                for (DownLoadAudio downLoadAudio:downLoadAudioList) {
                    if (!hasAudio(downLoadAudio)) {
                        downloadList.add(downLoadAudio);
                        boolean flag=dataBaseService.checkDownloadAudio(downLoadAudio.getAudioId(),downLoadAudio.getBookId());
                        if(!flag){
                            dataBaseService.saveDownloadAudio(downLoadAudio);
                        }
                    }
                }
                start();
            }
        }

        public void addItemList(List<AudioEntity> audioEntityList) {
            if (null != audioEntityList) {
                // Read once for the whole list. An entity is queued if it is free (getAudioFree()
                // == 1), its book is bought, or this flag is true.
                boolean isBaoYue = UpdateUserOrderDes.getUserOrderIsExpired();
                for (AudioEntity audioEntity : audioEntityList) {
                    //该书是否已购买
                    boolean isBuy = UserBuyBook.checkUserBuyBook(audioEntity.getBIdCode());
                    if ((audioEntity.getAudioFree() == 1) || isBuy || isBaoYue) {
                        // Converted first so hasAudio compares DownLoadAudio objects.
                        DownLoadAudio downLoadAudio = toDownLoadAudio(audioEntity);
                        if (!hasAudio(downLoadAudio)) {
                            downloadList.add(downLoadAudio);
                            boolean flag=dataBaseService.checkDownloadAudio(downLoadAudio.getAudioId(),downLoadAudio.getBookId());
                            if(!flag){
                                dataBaseService.saveDownloadAudio(downLoadAudio);
                            }
                        }
                    }
                }
                start();
            }
        }

        /**
         * 删除下载队列
         */
        public void removeItem(DownLoadAudio audio) {
            synchronized (downloadList) {
                downloadList.remove(audio);
            }
            // If the removed item is the one downloading, the flag makes the loop break after its
            // next read; the partial temp file stays for a later resume.
            if (null != currentAudio && audio.getAudioId().equals(currentAudio.getAudioId())) {
                stop = true;
            }
        }

        /**
         * 清空下载队列
         */
        public void cleanAll() {
            // Unlike the static stop(), this sends no onStop message.
            downloadList.clear();
            stop = true;
        }

        /**
         * 回调监听下载状态
         */
        public void update(final IDownLoadCallBack callback) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, and the callback runs there. Only the latest callback receives events.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == onStart) {
                        // arg1 is the content length reported for the remaining part, -1 if
                        // unknown.
                        callback.onStart((DownLoadAudio) msg.obj, msg.arg1);
                    }
                    if (msg.what == onLoading) {
                        // Uses the static percent instead of the message's arg1 and arg2.
                        callback.onLoading((DownLoadAudio) msg.obj, percent);
                    }
                    if (msg.what == onSuccess) {
                        callback.onSuccess((DownLoadAudio) msg.obj);
                    }
                    if (msg.what == onFailure) {
                        callback.onFailure((DownLoadAudio) msg.obj);
                    }
                    if (msg.what == onStop) {
                        callback.onStop();
                    }
                }
            };
        }
    }

    /**
     * 开始下载
     */
    public void start() {
        // Items added during an active run are still picked up, because the loop re-reads the
        // queue size on each pass.
        if (null == future || (null != future && future.isDone())) {
            // Wrapping the runnable in a FutureTask gives isDone() for the check above.
            future = new FutureTask(downloadRunnable, null);
            exec.execute(future);
            Log.d("DownLoadService======>", "start");
        }
    }

    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            File downFile, tempFile;
            // The head is read, not removed; each branch below removes it or, after a stop, leaves
            // its removal to whoever set the flag.
            while (downloadList.size() > 0) {
                currentAudio = downloadList.get(0);
                //文件夹路径
                //无下载的目录则自动创建
                (new File(ShareData.AUDIO_DOWNLOAD_TEMP_PATH)).mkdirs();
                (new File(ShareData.AUDIO_DOWNLOAD_PATH+currentAudio.getBookId())).mkdirs();

                // Final file is AUDIO_DOWNLOAD_PATH + bookId + separator + audioId, while the temp
                // file is keyed by audioId alone.
                downFile = new File(ShareData.AUDIO_DOWNLOAD_PATH+ currentAudio.getBookId() + File.separator+currentAudio.getAudioId());
                tempFile = new File(ShareData.AUDIO_DOWNLOAD_TEMP_PATH + currentAudio.getAudioId());

                // A file already saved is dropped without any callback or database change.
                if (downFile.exists()) {
                    downloadList.remove(currentAudio);
                    currentAudio = null;
                    continue;
                }
                //获取网络状态
                int networkStatus = EnvironmentUtils.getNetworkStatus(DownLoadService.this);
                //仅限WiFi下载且当前不是WiFi网络
                if (EnvironmentUtils.WIFI_SET && networkStatus != EnvironmentUtils.WIFI_CONNECTED) {
                    //删除队列
                    downloadList.remove(currentAudio);
                    //提示下载失败
                    Message msg = handler.obtainMessage();
                    msg.what = onFailure;
                    msg.obj = currentAudio;
                    handler.sendMessage(msg);
                    currentAudio = null;
                    continue;
                }

                // Cleared for each file, so a stop meant for an earlier item does not abort this
                // one; a file removed from the queue since it was taken stops at once.
                stop = !downloadList.contains(currentAudio);
                //下载
                String downloadUrl = RequestService.getDownLoadURL(currentAudio.getBookId(), currentAudio.getAudioId());
                if (null == downloadUrl) {
                    Message msg = handler.obtainMessage();
                    msg.what = onFailure;
                    msg.obj = currentAudio;
                    handler.sendMessage(msg);
                    downloadList.remove(currentAudio);
                    currentAudio = null;
                    continue;
                }
                InputStream is = null;
                RandomAccessFile rand = null;
                try {
                    URL url = new URL(downloadUrl);
                    URLConnection conn = url.openConnection();
                    //从临时文件已有长度处继续下载
                    conn.setRequestProperty("Range", "bytes=" + tempFile.length() + "-");
                    // This call opens the connection, so the Range header must be set before it.
                    // With a honoured Range the length is only the remaining bytes.
                    int contentlength = conn.getContentLength();
                    //发送监听代码
                    Message msg = handler.obtainMessage();
                    msg.what = onStart;
                    msg.arg1 = contentlength;
                    msg.obj = currentAudio;
                    handler.sendMessage(msg);
                    is = conn.getInputStream();
                    // Mode "rw" creates the temp file if it is missing.
                    rand = new RandomAccessFile(tempFile, "rw");
                    rand.seek(tempFile.length());//要想继续下载，需要有这么一句
                    // 边读边写

                    int len = 0,downloaded = 0;
                    byte[] buff = new byte[1024];
                    // downloaded starts at the resume offset, so progress counts bytes from earlier
                    // attempts as well; contentlength is only what is left, so the whole is both.
                    downloaded = (int) tempFile.length();//已下载到哪里
                    int total = downloaded + contentlength;
                    // read returns -1 at end of stream. A stop break leaves len positive and
                    // discards the chunk just read without writing it.
                    while ((len = is.read(buff)) > 0) {
                        if(stop){
                            break;
                        }
                        downloaded = downloaded + len;
                        rand.write(buff, 0, len);
                        // The 100L keeps the product in long. For example, downloaded = 30,000,000 gives
                        // 3,000,000,000, which would overflow int; with downloaded = 512,000 and
                        // total = 1,024,000 the result is 50. An unknown length (-1) gives 0.
                        percent = contentlength < 0 ? 0 : (int) (downloaded * 100L / total);

                        //定时监听进度
                        long thisTime = SystemClock.uptimeMillis();
                        // Sends at most one progress message per second; for example, chunks at
                        // 400 ms and 900 ms after the last message send nothing, and one at 1000
                        // ms sends.
                        if (thisTime - time >= 1000) {
                            time = thisTime;
                            //发送监听代码
                            msg = handler.obtainMessage();
                            msg.what = onLoading;
                            msg.arg1 = downloaded;
                            msg.arg2 = contentlength;
                            msg.obj = currentAudio;
                            handler.sendMessage(msg);
                        }
                    }
                    // Both are closed before encryption so every byte is on disk.
                    is.close();
                    rand.close();

                    //非中断: the whole file was read, even when a stop came after its last chunk
                    if(len <= 0){
                        //加密
                        FileEncryptAndDecrypt.encrypt(tempFile.getAbsolutePath(), downFile.getAbsolutePath());
                        //更新本地库下载状态
                        dataBaseService.updateDownAudioStatus(currentAudio.getAudioId(),DOWNLOAD_STATUS_COMPLETE);

                        //发送监听代码
                        msg = handler.obtainMessage();
                        msg.what = onSuccess;
                        msg.obj = currentAudio;
                        handler.sendMessage(msg);

                        //下载成功,删除队列
                        downloadList.remove(currentAudio);
                        currentAudio = null;
                        // Deleted only after encryption and the status update have finished
                        // without exception.
                        tempFile.delete();//临时目录文件删除
                    }
                } catch (IOException e) {
                    //更新本地库下载状态
                    dataBaseService.updateDownAudioStatus(currentAudio.getAudioId(),DOWNLOAD_STATUS_ERROR);
                    //发送监听代码
                    Message msg = handler.obtainMessage();
                    msg.what = onFailure;
                    msg.obj = currentAudio;
                    handler.sendMessage(msg);
                    //下载队列移除
                    downloadList.remove(currentAudio);
                    currentAudio = null;
                    e.printStackTrace();
                    // a read or write that failed partway leaves both open
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (rand != null) {
                            rand.close();
                        }
                    } catch (IOException closing) {
                        closing.printStackTrace();
                    }
                }
            }
        }
    };

    public static void stop() {
        // Sets the flag and clears the queue so the loop ends after its current chunk, then posts
        // onStop to whichever handler is current.
        stop = true;
        downloadList.clear();
        Message msg = handler.obtainMessage();
        msg.what = onStop;
        handler.sendMessage(msg);
    }

    /**
     * 转化为本地下载实体类
     */
    public DownLoadAudio toDownLoadAudio(AudioEntity audio) {
        // Maps the entity's ids, name, size and time fields; audioFree becomes a String and the
        // status starts as downloading.
        DownLoadAudio downloadAudio = new DownLoadAudio();
        downloadAudio.setAudioId(audio.getChapterIdNo());
        downloadAudio.setAudioName(audio.getChapterNameCode());
        downloadAudio.setAudioSize(audio.getAudioFileSizeNo());
        downloadAudio.setBookId(audio.getBIdCode());
        downloadAudio.setDownloadStatus(DOWNLOAD_STATUS_DOWNLOADING);
        downloadAudio.setTimeSize(audio.getAudioFileTimeLenNo());
        downloadAudio.setAudioFree(String.valueOf(audio.getAudioFree()));
        return downloadAudio;
    }

    @Override
    public void onDestroy() {
        // Releases the database helper before the framework's own teardown.
        dataBaseService.releaseHelper();
        super.onDestroy();
    }
}
