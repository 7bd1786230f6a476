/*
 * Shared speech player around the system TextToSpeech, built from the application context. Text
 * given before onInit reports success waits in pending, and only the latest such text is spoken.
 * If init fails, isReady stays false and each later text just replaces pending.
 */
package com.gardavel.huddisplay.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报，使用系统的 TextToSpeech。引擎未就绪时的播报在就绪后补播最后一句。
 */
public class TtsUtils implements TextToSpeech.OnInitListener {

	private static TtsUtils instance;
	private TextToSpeech tts;
	private boolean isReady;
	private String pending;

	private TtsUtils(Context context) {
		tts = new TextToSpeech(context.getApplicationContext(), this);
	}

	public static synchronized TtsUtils getInstance(Context context) {
		if (instance == null) {
			instance = new TtsUtils(context);
		}
		return instance;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINESE);
			isReady = true;
			if (pending != null) {
				playTTS(pending);
				pending = null;
			}
		}
	}

	public void playTTS(String text) {
		if (isReady) {
			// QUEUE_FLUSH cuts off any sentence still playing; the text also serves as the
			// utterance id.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
		} else {
			pending = text;
		}
	}

	public synchronized void release() {
		tts.shutdown();
		// Clearing instance lets the next getInstance build a new engine.
		instance = null;
	}
}
