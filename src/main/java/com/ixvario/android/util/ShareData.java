/*
 * Holds process-wide mutable static state and constants shared across the app: login ids, UI
 * flags, storage paths under the SD card root, share parameters and dp/px conversion. Other
 * classes read and write these fields directly. SharedPreferenceUtil keeps uid and pwd in step
 * with the stored user, and PlayerManagerUtil toggles isOpenPlayerWindow. Static values start over
 * with each new process.
 */
package com.ixvario.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.DownLoadAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareData {
	
	/**
	 * Broadcast action sent by PlayerManagerUtil; receivers must register for this exact string.
	 */
	public static final String PLAYER_ACTION = "com.ixvario.android.UPDATE_ACTION";

	/**
	 * Starts empty, is filled by saveUser and getUser, and is set to null by deleteUser, so
	 * readers may see "", a value or null.
	 */
	public static String uid = "";
	public static String pwd = "";
	public static boolean isStart = false; //启动页面只第一次启动 
	public static int label_count = 4; //发现页面标签总数
	public static int bookdetail_label_count = 3; //书籍详情页面标签总数
	
	public static int book_pos = -1; 
	
	public static boolean isNetworkAvailable = true; //当前网络是否可用标识
	public static boolean isOpenPlayerWindow = true; //默认启动程序播放器状态是打开的
	
	public static boolean showWindow = false;
	
	public static boolean isbookDetailLieBiaoAdapter = false; //判断书籍详情界面Adapter是否已经初始化
	
	public static final int AUDIO_NO_FREE= 0;
	public static final int AUDIO_FREE = 1; 
	public static final String AUIDO_DNCRYPT_NAME = "cache";

	/** APP根路径 */
	public static final String APP_ROOT_PATH = EnvironmentUtils
			.getSDCardDirectoryPath()
			+ File.separator
			+ "soyinkeplayer"
			+ File.separator;
	/** 音频文件下载目录 路径 */
	public static final String AUDIO_DOWNLOAD_PATH = APP_ROOT_PATH
			+ "out_line" + File.separator;

	/** 音频文件下载临时目录 路径 */
	public static final String AUDIO_DOWNLOAD_TEMP_PATH = APP_ROOT_PATH
			+ "tmp" + File.separator;

	/** 图片下载目录 路径 */
	public static final String APP_IMAGE_PATH = APP_ROOT_PATH + "book_image"
			+ File.separator;

	/** 引导页广告下载目录 路径 */
	public static final String ADVERTISEMENT_IMAGE_PATH = APP_ROOT_PATH
			+ "advertisement_image" + File.separator;

	/** 音频文件临时文件后缀名 */
	public static final String AUDIO_FILE_TMP_SUFFIX = ".tmp";

	/** 音频文件后缀名 */
	public static final String AUDIO_FILE_SUFFIX = ".audio";

	/** 加密过的音频文件 */
	public static final String AUDIO_DNCRYPT_FILE = APP_ROOT_PATH
			+ "cache" + File.separator
			+ AUIDO_DNCRYPT_NAME + AUDIO_FILE_TMP_SUFFIX;
	
	/**
	 * Mutable list shared by reference, so a change made by one screen is seen by every other
	 * reader.
	 */
	public static List<DownLoadAudio> downloadDownloadAudioList = new ArrayList<DownLoadAudio>(); //离线下载列表数据

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest integer: 45 px at
		// density 2.0 gives 22.5 + 0.5 = 23.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 11 dp at density 1.5 gives 16.5 + 0.5 = 17 px.
		return (int) (dpValue * scale + 0.5f);
	}
	

	/** 微信 */
	public static final String wx_appId = "WX_APP_ID";

	/** 易信 */
	public static final String yx_appId = "YX_APP_ID";
	
	/* 两微一拍  分享所需参数 */
	public static final String targetUrl = "http://www.audiobooks.example"; 
	public static Bitmap bitmapsyk = null; //分享图片
	public static final String shareContent = "我在搜音客客户端听到一本好书，大家一起来听吧！";//分享内容
	public static final String laiwang_appToken = "LAIWANG_APP_TOKEN"; //laiwang的appKey
	public static final String laiwang_secretId = "LAIWANG_SECRET_ID";//laiwang的appSecret
	public static final String from = "搜音客";
	
	public static BookEntity bookEntity = null; //定义书籍详情bookEntity
}
