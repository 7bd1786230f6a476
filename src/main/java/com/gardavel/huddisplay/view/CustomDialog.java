/*
 * Dialog whose title, message and up to two buttons are set through the nested Builder, which
 * fills R.layout.dialog in create(). A button is shown only when it has a listener. Its click
 * calls that listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE and does not dismiss
 * by itself. With a positive timeout, each start schedules dismiss on the main looper and each
 * stop cancels it.
 */
package com.gardavel.huddisplay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gardavel.huddisplay.R;

/**
 * 通用对话框：标题、内容、确定和取消按钮，可设置显示后自动关闭的时间
 */
public class CustomDialog extends Dialog {

	/**
	 * Copied from the Builder in create(); 0 or less means no automatic dismiss.
	 */
	private long dismissTimeout;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public CustomDialog(Context context) {
		super(context);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (dismissTimeout > 0) {
			// Removing first keeps one pending task, so showing again restarts the full timeout
			// instead of stacking timers.
			mHandler.removeCallbacks(dismissTask);
			mHandler.postDelayed(dismissTask, dismissTimeout);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here keeps a timer from an earlier showing from firing later.
		mHandler.removeCallbacks(dismissTask);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * String resource ids, used only when the matching listener is non-null.
		 */
		private int positiveText;
		private int negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private long dismissTimeout;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/** 显示后 ms 毫秒自动关闭 */
		public Builder setDismissTimeout(long ms) {
			this.dismissTimeout = ms;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must precede setContentView, since window features have to be requested before
			// content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog);
			dialog.dismissTimeout = dismissTimeout;
			TextView titleView = (TextView) dialog.findViewById(R.id.title);
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			setButton(dialog, R.id.positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, int id, int text, final DialogInterface.OnClickListener listener,
				final int which) {
			Button button = (Button) dialog.findViewById(id);
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
