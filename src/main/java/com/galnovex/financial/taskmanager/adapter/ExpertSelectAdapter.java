/*
 * Displays, read-only, the names of the experts currently in TaskApp.ids. Row order and count come
 * from a copy of the map's keys made in the constructor, while names are looked up in the live map
 * when each row is bound.
 */
package com.galnovex.financial.taskmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.application.TaskApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选专家列表：myTaskApp.ids（专家id -> 姓名）中的专家
 */
public class ExpertSelectAdapter extends BaseAdapter {

	class ViewHolder {
		TextView name;
		CheckBox cb;
	}

	private TaskApp myTaskApp;
	private List<String> keys;
	private LayoutInflater mInflater;

	public ExpertSelectAdapter(Context context, TaskApp myTaskApp) {
		this.myTaskApp = myTaskApp;
		// Keys are copied once, so entries added to ids later do not appear until a new adapter is
		// made. Row order follows the map's iteration order.
		this.keys = new ArrayList<String>(myTaskApp.ids.keySet());
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// 生成ListView Item的布局界面
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.expert_list, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.exitem_tv_name);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.exitem_cb_choose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shared expert_list row has a checkbox, which is hidden here because this list only
		// displays choices.
		holder.cb.setVisibility(View.GONE);
		holder.name.setText(myTaskApp.ids.get(keys.get(position)));
		return convertView;
	}
}
