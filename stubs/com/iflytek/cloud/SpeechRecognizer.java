/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the recogniser session. The cloud
 * dictation is not rebuilt; it initialises once SpeechUtility.createUtility has run, as the SDK's does.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

	/** the SDK's error code for a recogniser made before SpeechUtility.createUtility */
	static final int ERROR_NOT_INIT = 21001;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			listener.onInit(SpeechUtility.getUtility() != null ? 0 : ERROR_NOT_INIT);
		}
		return recognizer;
	}

	public void cancel() {
	}

	public boolean destroy() {
		return true;
	}
}
