/*
 * Shows department names from a list of DeptDTO and, on tap, opens ExpertListActivity for that
 * department. It holds a DepartActivity rather than a plain Context because the click reads that
 * activity's isMainStart flag and forwards it as ismainstart. The list is used as given and must
 * not be null.
 */
package com.galnovex.financial.taskmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.DepartActivity;
import com.galnovex.financial.taskmanager.ExpertListActivity;
import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.bean.ApplyMsgDTO;

import java.util.List;

/**
 * 部门列表：点击一行打开该部门的专家列表
 */
public class DepAdapter extends BaseAdapter {

	class ViewHolder {
		TextView name;
	}

	private List<ApplyMsgDTO.DeptDTO> data;
	private DepartActivity context;
	private LayoutInflater mInflater;

	public DepAdapter(DepartActivity context, List<ApplyMsgDTO.DeptDTO> data) {
		this.data = data;
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns only the position and every id is 0; clicks are handled by each row's
		// own listener.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// 生成ListView Item的布局界面
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.dep_list, null);
			holder.name = (TextView) convertView.findViewById(R.id.dep_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(data.get(position).name);

		// 专家列表按部门id取数，ismainstart 原样传下去
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ExpertListActivity.class);
				// The department's pk_workgroup is passed as depId, read from the list at click
				// time using the position captured at bind.
				intent.putExtra("depId", data.get(position).pk_workgroup);
				intent.putExtra("ismainstart", context.isMainStart);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
