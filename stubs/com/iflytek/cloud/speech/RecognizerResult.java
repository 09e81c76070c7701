package com.iflytek.cloud.speech;

/**
 * Stand-in for the iFlytek dictation result (the real SDK is a device service that cannot be had here):
 * holds the result string SpeechRecognizer built from the heard text.
 */
public class RecognizerResult {
	private final String resultString;

	RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
