/*
 * Shows the experts in the shared TaskApp's expertsList as rows with name and profession, and lets
 * the user tick experts while choose mode is on. A static map from expert ID to checked state is
 * seeded from myTaskApp.ids when the adapter is built and on refresh. Each checkbox click updates
 * that map, the expert's ischoose flag and myTaskApp.ids together, then reports the new count to
 * the activity. Tapping a row opens ExptDetailsActivity with the row position and the activity's
 * department and choose flags.
 */
package com.galnovex.financial.taskmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.ExpertListActivity;
import com.galnovex.financial.taskmanager.ExptDetailsActivity;
import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.ExpertListDTO;

import java.util.HashMap;

public class ExpertsAdapter extends BaseAdapter {
	private ExpertListDTO data;
	class ViewHolder {
		TextView name;
		TextView summary;
		CheckBox cb;
	}

	private LayoutInflater mInflater;
	/**
	 * Static, so every instance reads and writes the same map, and each constructor replaces it
	 * with an empty one; keys are expert IDs.
	 */
	private static HashMap<String, Boolean> isSelected;
	private TaskApp myTaskApp;
	private ExpertListActivity context;
	/**
	 * While false the checkboxes are GONE, so nothing can be ticked from the list.
	 */
	public boolean isChooseMode = false;

	public ExpertsAdapter(ExpertListActivity context, TaskApp myTaskApp) {
		this.data = myTaskApp.expertsList;
		this.myTaskApp = myTaskApp;
		this.context = context;
		isSelected = new HashMap<String, Boolean>();
		// initData reads both data and myTaskApp, so it has to run after they are assigned.
		initData();
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setMode(boolean mode) {
		this.isChooseMode = mode;
		this.notifyDataSetChanged();
	}

	/**
	 * An expert is marked true when its ID is already a key of myTaskApp.ids, otherwise false; for
	 * example ids holding key "7" with experts 7 and 9 gives {7: true, 9: false}. Entries for
	 * listed IDs are overwritten and entries for other IDs stay in the map.
	 */
	private void initData() {
		for (int i = 0; i < data.experts.size(); i++) {
			if (myTaskApp.ids.containsKey(data.experts.get(i).expertID)) {
				getIsSelected().put(data.experts.get(i).expertID, true);
			} else {
				getIsSelected().put(data.experts.get(i).expertID, false);
			}
		}
	}

	@Override
	public int getCount() {
		return data.experts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the expert, and getItemId is 0 for every row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rereads myTaskApp.expertsList, which may have been replaced by a new object since
	 * construction, and seeds the checked state of its experts.
	 */
	public void refresh() {
		this.data = myTaskApp.expertsList;
		initData();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a fresh view is inflated and searched for its widgets; a recycled view reuses the
		// holder kept in its tag.
		if (convertView == null) {
			// 生成ListView Item的布局界面
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.expert_list, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.exitem_tv_name);
			holder.summary = (TextView) convertView
					.findViewById(R.id.exitem_tv_summary);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.exitem_cb_choose);
			// 设置控件集到convertView
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data.experts != null && data.experts.size() > 0) {
			if (isChooseMode)
				holder.cb.setVisibility(View.VISIBLE);
			else
				holder.cb.setVisibility(View.GONE);

			holder.name.setText(data.experts.get(position).expertName);
			holder.summary.setText(data.experts.get(position).profession);
			// The Boolean from the map is unboxed, so every listed expert ID has to be in the map,
			// which initData ensures for the current data.
			holder.cb.setChecked(getIsSelected().get(
					data.experts.get(position).expertID));

			if (!context.isCannotChoose) {
				holder.cb.setEnabled(true);
				holder.cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Toggles from the map's state rather than the checkbox's own state, and
						// changes the map, ischoose and myTaskApp.ids together so they stay in
						// step.
						if (isSelected.get(data.experts.get(position).expertID)) {
							isSelected.put(data.experts.get(position).expertID,
									false);
							setIsSelected(isSelected);
							data.experts.get(position).ischoose = false;
							myTaskApp.ids
									.remove(data.experts.get(position).expertID);
						} else {
							isSelected.put(data.experts.get(position).expertID,
									true);
							setIsSelected(isSelected);
							myTaskApp.ids.put(
									data.experts.get(position).expertID,
									data.experts.get(position).expertName);
							data.experts.get(position).ischoose = true;
						}
						// Passes the total number of chosen IDs in myTaskApp.ids, which can
						// include experts outside the current list.
						context.selectItem(myTaskApp.ids.size());
					}
				});
			} else {
				holder.cb.setEnabled(false);
			}
		}
		// Bound on every getView call, so a recycled row always opens the position it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mintent = new Intent(context, ExptDetailsActivity.class);
				mintent.putExtra("position", position);
				mintent.putExtra("depId", context.depId);
				mintent.putExtra("isCannotChoose", context.isCannotChoose);
				// Reads the name from myTaskApp.expertsList rather than data; the two are the same
				// object until expertsList is replaced and refresh has not yet run.
				mintent.putExtra("name", myTaskApp.expertsList.experts.get(position).expertName);
				context.startActivity(mintent);
			}
		});
		return convertView;
	}

	public static HashMap<String, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<String, Boolean> isSelected) {
		ExpertsAdapter.isSelected = isSelected;
	}
}
