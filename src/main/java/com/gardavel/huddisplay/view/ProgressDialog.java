/*
 * Keeps at most one non-cancelable progress dialog in a static field: showProgress closes any
 * earlier one first, and closeProgress does nothing when none is open, so repeated calls are
 * harmless.
 */
package com.gardavel.huddisplay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.gardavel.huddisplay.R;

/**
 * 全局唯一的模态进度框
 */
public class ProgressDialog {

	private static Dialog dialog;

	public static void showProgress(Context context, String message) {
		closeProgress();
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_bg);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).setText(message);
		dialog.show();
	}

	public static void closeProgress() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
