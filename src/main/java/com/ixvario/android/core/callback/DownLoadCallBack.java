/*
 * Gives each download callback an empty body, so a listener can extend this class and override
 * only the events it handles.
 */
package com.ixvario.android.core.callback;

import com.ixvario.android.entity.DownLoadAudio;

public class DownLoadCallBack implements IDownLoadCallBack{

	@Override
	public void onStart(DownLoadAudio audio, int contentlength) {
		
	}

	@Override
	public void onLoading(DownLoadAudio audio, int percent) {
		
	}

	@Override
	public void onSuccess(DownLoadAudio audio) {
		
	}

	@Override
	public void onFailure(DownLoadAudio audio) {
		
	}

	@Override
	public void onStop() {
		
	}

}
