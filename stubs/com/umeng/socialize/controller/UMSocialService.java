package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.ShareConfig;

/**
 * Stand-in for the Umeng share service (the real SDK shares through outside services that cannot be had
 * here): openShare hands the set content as text to Android's own share sheet.
 */
public class UMSocialService {
	private final ShareConfig config = new ShareConfig();
	private String content;

	public ShareConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, content), "分享"));
	}
}
