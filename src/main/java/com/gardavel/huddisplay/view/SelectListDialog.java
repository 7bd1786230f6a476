/*
 * Single-choice list dialog: setData must come before showDialog. showDialog builds a new dialog
 * on each call and checks each item equal to the given TextView's current text. A click dismisses
 * the dialog, then reports the item and its position to the optional listener.
 */
package com.gardavel.huddisplay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavel.huddisplay.R;

/**
 * 单选列表对话框：勾选与当前显示文字相同的一项，点击一项后回调并关闭
 */
public class SelectListDialog {

	private Context context;
	private int widthDp;
	private TextView current;
	private String[] items;
	private OnSelectItemClickListener listener;

	public interface OnSelectItemClickListener {
		void onSelectItem(CharSequence itemValue, int position);
	}

	public SelectListDialog(Context context, int widthDp) {
		this.context = context;
		this.widthDp = widthDp;
	}

	public void setData(TextView current, String[] items) {
		this.current = current;
		this.items = items;
	}

	public void setOnSelectItemClickListener(OnSelectItemClickListener listener) {
		this.listener = listener;
	}

	public void showDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_menu_single_item, R.id.dialog_menu_item_tv, items));
		// If no item matches, none is checked; with duplicates, single-choice mode leaves only the
		// last match checked.
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(current.getText().toString())) {
				listView.setItemChecked(i, true);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (listener != null) {
					listener.onSelectItem(items[position], position);
				}
			}
		});
		dialog.setContentView(listView);
		dialog.show();
		// Converts dp to px, e.g. 280 dp at density 2.0 gives 560 px, while the height wraps the
		// list.
		int width = (int) (widthDp * context.getResources().getDisplayMetrics().density);
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
