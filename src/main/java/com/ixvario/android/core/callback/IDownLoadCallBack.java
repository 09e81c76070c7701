package com.ixvario.android.core.callback;

import com.ixvario.android.entity.DownLoadAudio;

/**
 * Download events for one DownLoadAudio. onStop carries no audio, so a listener must track for
 * itself which download stopped.
 */
public interface IDownLoadCallBack{
	/**
	 * 开始下载，回调当前下载的音频以及当前音频的大小
	 * @param currentAudio
	 * @param contentlength
	 */
	void onStart(DownLoadAudio currentAudio,int contentlength);
	
	/**
	 * 回调百分比
	 * @param currentAudio
	 * @param percent
	 */
	void onLoading(DownLoadAudio currentAudio,int percent);
	
	/**
	 * 成功下载后回调
	 * @param currentAudio
	 */
	void onSuccess(DownLoadAudio currentAudio);
	
	/**
	 * 下载失败后回调
	 * @param currentAudio
	 */
	void onFailure(DownLoadAudio currentAudio);
	
	/**
	 * 停止下载后回调
	 */
	void onStop();
	
}
