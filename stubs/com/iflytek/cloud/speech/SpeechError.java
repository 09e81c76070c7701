package com.iflytek.cloud.speech;

/**
 * Stand-in for the iFlytek speech error (the real SDK is a device service that cannot be had here):
 * carries the description SpeechRecognizer gives when it has heard nothing.
 */
public class SpeechError {
	private final String description;

	SpeechError(String description) {
		this.description = description;
	}

	public String getPlainDescription(boolean showCode) {
		return description;
	}
}
