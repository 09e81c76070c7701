package com.iflytek.cloud.speech;

import android.os.Bundle;

/**
 * Stand-in for the iFlytek login callback (the real SDK is a device service that cannot be had here):
 * SpeechUser.login reports to onCompleted.
 */
public interface SpeechListener {
	void onCompleted(SpeechError error);

	void onEvent(int eventType, Bundle params);

	void onData(byte[] buffer);
}
