package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechRecognizer;

/**
 * Stand-in for the iFlytek dictation dialog (the real SDK is a device service that cannot be had here):
 * show() opens the dialog and listens through a SpeechRecognizer, which hears the text queued with
 * SpeechRecognizer.queueHeard; the dialog closes and passes the result or the error to its listener.
 */
public class RecognizerDialog extends Dialog {
	private final SpeechRecognizer recognizer;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context) {
		super(context);
		recognizer = SpeechRecognizer.createRecognizer(context);
	}

	public void setParameter(String key, String value) {
		recognizer.setParameter(key, value);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		recognizer.startListening(new RecognizerListener() {
			public void onBeginOfSpeech() {
			}

			public void onError(SpeechError error) {
				dismiss();
				listener.onError(error);
			}

			public void onEndOfSpeech() {
			}

			public void onResult(RecognizerResult results, boolean isLast) {
				dismiss();
				listener.onResult(results, isLast);
			}

			public void onVolumeChanged(int volume) {
			}

			public void onEvent(int eventType, int arg1, int arg2, String msg) {
			}
		});
	}

	@Override
	public void cancel() {
		recognizer.cancel();
		super.cancel();
	}
}
