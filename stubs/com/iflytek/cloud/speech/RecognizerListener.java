package com.iflytek.cloud.speech;

/**
 * Stand-in for the iFlytek recognizer callback (the real SDK is a device service that cannot be had here):
 * the methods SpeechRecognizer.startListening reports to.
 */
public interface RecognizerListener {
	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume);

	void onEvent(int eventType, int arg1, int arg2, String msg);
}
