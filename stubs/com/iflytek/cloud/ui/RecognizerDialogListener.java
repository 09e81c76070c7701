package com.iflytek.cloud.ui;

import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;

/**
 * Stand-in for the iFlytek dictation dialog callback (the real SDK is a device service that cannot be had
 * here): the methods RecognizerDialog reports to.
 */
public interface RecognizerDialogListener {
	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
