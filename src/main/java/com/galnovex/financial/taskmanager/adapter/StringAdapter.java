/*
 * Displays a list of strings, one per adapter_string row. setData swaps in a whole new list and
 * redraws.
 */
package com.galnovex.financial.taskmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字列表，每行一个字符串
 */
public class StringAdapter extends BaseAdapter {

	class ViewHolder {
		TextView text;
	}

	/**
	 * Starts as an empty list, so no rows show before setData.
	 */
	private List<String> data = new ArrayList<String>();
	private LayoutInflater mInflater;

	public StringAdapter(Context context) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<String> data) {
		// Keeps the caller's list itself. Later edits to it appear after the next
		// notifyDataSetChanged, and a null list would fail in getCount.
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_string, null);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(data.get(position));
		return convertView;
	}
}
