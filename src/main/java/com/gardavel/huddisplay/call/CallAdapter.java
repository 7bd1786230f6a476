/*
 * List adapter that shows one contact per row, name and number, read directly from the list it was
 * given, with row positions as item ids. Only the reference to the list is kept, so changes to it
 * appear once the list view refreshes.
 */
package com.gardavel.huddisplay.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavel.huddisplay.R;

import java.util.ArrayList;

/**
 * 联系人列表：每行显示姓名和号码
 */
public class CallAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SortModel> list;

	public CallAdapter(Context context, ArrayList<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list view offers none to recycle; a recycled row is
		// simply refilled with this position's text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_call, parent, false);
		}
		SortModel model = list.get(position);
		((TextView) convertView.findViewById(R.id.name_tv)).setText(model.name);
		((TextView) convertView.findViewById(R.id.number)).setText(model.number);
		return convertView;
	}
}
