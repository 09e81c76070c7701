package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the Umeng feedback agent (the real SDK sends feedback to an outside service that cannot be
 * had here): sync does nothing, and the feedback screen is a plain dialog saying feedback goes nowhere here.
 */
public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		new AlertDialog.Builder(context).setTitle("意见反馈").setMessage("此版本不收集意见反馈，反馈不会发送到任何地方。")
				.setPositiveButton("确定", null).show();
	}
}
