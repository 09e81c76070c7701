package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Stand-in for the iFlytek dictation recognizer (the real SDK is a device service that cannot be had here).
 * There is no microphone: a recognizer "hears" the next text queued with queueHeard and hands it to its
 * listener on the main looper as a dictation result {"ws":[{"cw":[{"w":text}]}]}, or an error when nothing
 * is queued.
 */
public class SpeechRecognizer {
	private static final LinkedList<String> heard = new LinkedList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean listening;

	public static void queueHeard(String text) {
		heard.add(text);
	}

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer();
	}

	public void setParameter(String key, String value) {
	}

	public void startListening(final RecognizerListener listener) {
		listening = true;
		handler.post(new Runnable() {
			public void run() {
				listening = false;
				String text = heard.poll();
				if (text == null) {
					listener.onError(new SpeechError("没有听到说话"));
					return;
				}
				listener.onBeginOfSpeech();
				listener.onEndOfSpeech();
				listener.onResult(new RecognizerResult(toResult(text)), true);
			}
		});
	}

	public boolean isListening() {
		return listening;
	}

	public void stopListening() {
		listening = false;
	}

	public void cancel() {
		handler.removeCallbacksAndMessages(null);
		listening = false;
	}

	private static String toResult(String text) {
		try {
			JSONObject word = new JSONObject().put("w", text);
			JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
			return new JSONObject().put("ws", new JSONArray().put(ws)).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
