package com.iflytek.cloud.speech;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech login (the real SDK is a device service that cannot be had here):
 * login always succeeds, reporting onCompleted(null) at once.
 */
public class SpeechUser {
	private static final SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	public void login(Context context, String userName, String password, String params, SpeechListener listener) {
		listener.onCompleted(null);
	}
}
