/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.ui): the dictation dialog. The cloud
 * dictation is not rebuilt: the dialog has a text field where the phrase is typed instead of spoken.
 * OK hands back a result in the SDK's JSON form ({"ws":[{"cw":[{"w":word}]},...]}, one ws entry per
 * typed word) with isLast true; an empty field gives onError.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog {

	/** the SDK's error code for "no speech heard" */
	static final int ERROR_NO_SPEECH = 10118;

	private final Context context;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		this.context = context;
		if (initListener != null) {
			initListener.onInit(0);
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("请输入要说的话");
		final EditText input = new EditText(context);
		input.setId(android.R.id.input);
		Button ok = new Button(context);
		ok.setId(android.R.id.button1);
		ok.setText("确定");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(input);
		layout.addView(ok);
		dialog.setContentView(layout);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String text = input.getText().toString().trim();
				if (listener == null) {
					return;
				}
				if (text.isEmpty()) {
					listener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦"));
				} else {
					listener.onResult(new RecognizerResult(toResultJson(text)), true);
				}
			}
		});
		dialog.show();
	}

	private static String toResultJson(String text) {
		JSONArray ws = new JSONArray();
		try {
			for (String word : text.split("\\s+")) {
				JSONArray cw = new JSONArray().put(new JSONObject().put("w", word));
				ws.put(new JSONObject().put("cw", cw));
			}
			return new JSONObject().put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
