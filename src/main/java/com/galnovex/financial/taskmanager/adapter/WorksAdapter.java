/*
 * Shows work records from a WorkListDTO as rows with a title, description, date, location, an
 * approval badge and an optional checkbox. append, clear and refresh change the works shown and
 * trigger a redraw, while setShowView toggles the checkbox on all rows at once. Tapping a row
 * passes that row's WorkDTO as a Serializable extra to WorkDetailActivity.
 */
package com.galnovex.financial.taskmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.WorkDetailActivity;
import com.galnovex.financial.taskmanager.bean.WorkListDTO;
import com.galnovex.financial.taskmanager.util.CStringUtils;

public class WorksAdapter extends BaseAdapter {

	class ViewHolder {
		TextView area;
		TextView detail;
		TextView date;
		TextView location;
		CheckBox box;
		TextView status;
	}

	private WorkListDTO data;
	private Context context;
	private LayoutInflater mInflater;
	private boolean isShow;

	/**
	 * A null argument is replaced by a new WorkListDTO; getCount, append and clear then read
	 * data.works without checking it for null.
	 */
	public WorksAdapter(Context context, WorkListDTO data) {
		if (data == null)
			this.data = new WorkListDTO();
		else
			this.data = data;
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void append(WorkListDTO data) {
		if (data != null) {
			// Incoming works go after the current ones; a null argument changes nothing and causes
			// no redraw.
			this.data.works.addAll(data.works);
			this.notifyDataSetChanged();
		}
	}

	public void clear() {
		data.works.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.works.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * Swaps in the given object instead of copying its works, so later append and clear act on
	 * that object.
	 */
	public void refresh(WorkListDTO data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	public void setShowView(boolean isShowView) {
		this.isShow = isShowView;
		// Only the flag changes here; each row picks it up when getView runs for it again.
		this.notifyDataSetInvalidated();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated only when nothing is recycled; the widget lookups below run on
		// every call and refill the holder.
		if (convertView == null) {
			// 生成ListView Item的布局界面
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.works_list, null);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置控件集到convertView
		holder.area = (TextView) convertView.findViewById(R.id.works_tv_title);
		holder.detail = (TextView) convertView
				.findViewById(R.id.works_tv_summary);
		holder.date = (TextView) convertView.findViewById(R.id.works_tv_time);
		holder.location = (TextView) convertView
				.findViewById(R.id.works_tv_location);
		holder.box = (CheckBox) convertView.findViewById(R.id.check_box);
		holder.status = (TextView) convertView
				.findViewById(R.id.works_tv_status);
		convertView.setTag(holder);

		// Checkbox visibility is set before the empty check, so it applies even when there is no
		// data to show.
		if (!isShow) {
			holder.box.setVisibility(View.GONE);
		} else {
			holder.box.setVisibility(View.VISIBLE);
		}
		if (data == null || data.works.size() <= 0) {
			return convertView;
		}
		final WorkListDTO.WorkDTO workDTO = data.works
				.get(position);
		holder.location.setText(workDTO.gprsinfo);
		// When there is a user name the title reads user name, two spaces, then area name;
		// otherwise it is the area name alone.
		if (CStringUtils.isEmpty(workDTO.user_name))
			holder.area.setText(workDTO.area_name);
		else
			holder.area.setText(workDTO.user_name + "  " + workDTO.area_name);

		holder.detail.setText(workDTO.workdesc);

		holder.date.setText(workDTO.workdate);

		// Status codes map to badges: "1" approved on green, "0" pending on green, "2" rejected on
		// red, and an empty value hides the badge; any other code leaves the badge as the row last
		// showed it.
		if (CStringUtils.isEmpty(workDTO.approvedstatus)) {
			holder.status.setVisibility(View.GONE);
		} else if (workDTO.approvedstatus.equals("1")) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("通过");
			holder.status.setBackgroundColor(context.getResources().getColor(
					R.color.green));
		} else if (workDTO.approvedstatus.equals("0")) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("待审批");
			holder.status.setBackgroundColor(context.getResources().getColor(
					R.color.green));
		} else if (workDTO.approvedstatus.equals("2")) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("拒绝");
			holder.status.setBackgroundColor(context.getResources().getColor(
					R.color.btn_red));
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, WorkDetailActivity.class);
				Bundle bundle = new Bundle();
				// The work is read from the current data at click time, so it comes from whatever
				// list is set when the row is tapped.
				bundle.putSerializable("workDTO", data.works.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}
}
