/*
 * Binds one of three lists held in the shared TaskApp to apply_list rows and opens the detail
 * screen when a row is tapped. The list is chosen on every call from bIsApply and bApplyOrTask.
 * Both flags and TaskApp's lists must therefore be set before the ListView asks for rows. Each row
 * shows the project name, a person, the date and a colored status label.
 */
package com.galnovex.financial.taskmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.ApprDetailActivity;
import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.MyApplyDTO;
import com.galnovex.financial.taskmanager.bean.MyApprovalDTO;

/**
 * 申请单列表：我的申请（myApplyList）、我的任务（myTaskList）或审批列表（myApproval）。
 * 点击一行打开申请单详情 ApprDetailActivity，详情按 position 从同一列表取申请单。
 */
public class ApplyAdapter extends BaseAdapter {

	class ViewHolder {
		TextView title;
		TextView summary;
		TextView time;
		TextView status;
	}

	private Context context;
	private TaskApp myTaskApp;
	private LayoutInflater mInflater;
	// 是否为申请/任务列表（false 为审批列表）
	private boolean bIsApply;
	// 是否为任务列表
	public boolean bApplyOrTask = false;
	// 是否为审批历史
	public boolean bIsHistory = false;

	public ApplyAdapter(Context context, TaskApp myTaskApp, boolean bIsApply) {
		this.context = context;
		this.myTaskApp = myTaskApp;
		this.bIsApply = bIsApply;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps in the TaskApp whose lists every later getCount and getView read, then redraws; the
	 * lists themselves are not copied.
	 */
	public void refresh(TaskApp myTaskApp) {
		this.myTaskApp = myTaskApp;
		this.notifyDataSetChanged();
	}

	private MyApplyDTO applys() {
		// bApplyOrTask picks the task list over the apply list; the flag is only read while
		// bIsApply is true.
		return bApplyOrTask ? myTaskApp.myTaskList : myTaskApp.myApplyList;
	}

	@Override
	public int getCount() {
		if (bIsApply) {
			return applys().applyList.size();
		}
		return myTaskApp.myApproval.apprList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are addressed by position only: getItem returns the position and every id is 0.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once and reused through the ViewHolder tag. Every field is set again
		// below, so a recycled row shows no stale text.
		if (convertView == null) {
			// 生成ListView Item的布局界面
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.apply_list, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.aplist_tv_title);
			holder.summary = (TextView) convertView
					.findViewById(R.id.aplist_tv_summary);
			holder.time = (TextView) convertView
					.findViewById(R.id.aplist_tv_time);
			holder.status = (TextView) convertView
					.findViewById(R.id.aplist_tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String status;
		if (bIsApply) {
			MyApplyDTO.MyApply apply = applys().applyList.get(position);
			holder.title.setText(apply.projectname);
			// 申请显示所选专家，任务和审批显示申请人
			holder.summary.setText(bApplyOrTask ? apply.applyusername
					: apply.expertname);
			holder.time.setText(apply.applydate);
			status = apply.status;
		} else {
			MyApprovalDTO.Approval appr = myTaskApp.myApproval.apprList
					.get(position);
			holder.title.setText(appr.projectname);
			holder.summary.setText(appr.applyuser);
			holder.time.setText(appr.applydate);
			status = appr.status;
		}

		// 任务："1" 已完成，其余未完成；申请单："0"/"1" 待审批，"2" 通过，"-1" 拒绝，"-2" 取消
		String text = "";
		// Green unless the status is refused or cancelled. An unrecognised status, such as "3" on
		// the apply list, leaves empty text on green. On the task list, any status other than "1",
		// including null, reads 未完成.
		int color = R.color.green;
		if (bIsApply && bApplyOrTask) {
			text = "1".equals(status) ? "已完成" : "未完成";
		} else if ("0".equals(status) || "1".equals(status)) {
			text = "待审批";
		} else if ("2".equals(status)) {
			text = "审批通过";
		} else if ("-1".equals(status)) {
			text = "已拒绝";
			color = R.color.btn_red;
		} else if ("-2".equals(status)) {
			text = "已取消";
			color = R.color.btn_red;
		}
		holder.status.setText(text);
		holder.status.setBackgroundColor(context.getResources().getColor(color));

		// A new listener on each bind captures the current position, so a recycled row opens the
		// item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ApprDetailActivity.class);
				intent.putExtra("position", position);
				// The detail screen gets the inverse of bIsApply plus both flags, which together
				// tell it which TaskApp list the position indexes.
				intent.putExtra("bApproOrApply", !bIsApply);
				intent.putExtra("bApplyOrTask", bApplyOrTask);
				intent.putExtra("bIsHistory", bIsHistory);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
