/*
 * Adds per-row selection to the work-record rows for batch approval. A Boolean list runs parallel
 * to data.works, and every path here that adds or clears rows updates it as well. getIds turns the
 * checked positions into record ids.
 */
package com.galnovex.financial.taskmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.WorkDetailActivity;
import com.galnovex.financial.taskmanager.bean.WorkListDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 待审批日志列表：WorksAdapter 的行，加上可勾选的复选框；点击一行打开日志详情，
 * 非历史时详情带审批操作（WorkDetailActivity.ACTION）。
 */
public class ApproWorksAdapter extends WorksAdapter {

	private WorkListDTO data;
	private Context context;
	// 与 data.works 一一对应的勾选状态
	private List<Boolean> checks = new ArrayList<Boolean>();
	private boolean isHistory;

	public ApproWorksAdapter(Context context, WorkListDTO data) {
		// 与父类共用同一个 WorkListDTO，append/clear 作用于同一列表
		super(context, data = data != null ? data : new WorkListDTO());
		this.data = data;
		this.context = context;
		for (int i = 0; i < data.works.size(); i++) {
			checks.add(false);
		}
	}

	public void setHistroy(boolean isHistory) {
		this.isHistory = isHistory;
	}

	/**
	 * 追加一页，新行的勾选状态为 selectAll
	 */
	public void append(WorkListDTO data, boolean selectAll) {
		// Flags are added before the inherited append, so checks already has an entry for every
		// new row.
		for (int i = 0; i < data.works.size(); i++) {
			checks.add(selectAll);
		}
		append(data);
	}

	@Override
	public void clear() {
		// Both lists are emptied together, keeping positions aligned.
		checks.clear();
		super.clear();
	}

	public void selectAll(boolean select) {
		for (int i = 0; i < checks.size(); i++) {
			checks.set(i, select);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 勾选行的 pk_workrecord
	 */
	public List<String> getIds() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < checks.size(); i++) {
			if (checks.get(i)) {
				// Ids come back in list order; if nothing is checked, the result is an empty list.
				ids.add(data.works.get(i).pk_workrecord);
			}
		}
		return ids;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		CheckBox box = (CheckBox) convertView.findViewById(R.id.check_box);
		// The box state is set from checks on every bind because the row view may be recycled from
		// another position.
		box.setChecked(checks.get(position));
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checks.set(position, ((CheckBox) v).isChecked());
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WorkDetailActivity.class);
				intent.putExtra("workDTO", data.works.get(position));
				intent.putExtra(WorkDetailActivity.ACTION, !isHistory);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
