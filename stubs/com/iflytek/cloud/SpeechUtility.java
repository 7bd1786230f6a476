/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the cloud dictation is not rebuilt.
 * SpeechUtility only records that the app has registered.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility;

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility();
		return utility;
	}

	static SpeechUtility getUtility() {
		return utility;
	}
}
