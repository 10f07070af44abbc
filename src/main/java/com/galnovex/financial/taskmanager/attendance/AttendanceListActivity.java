/*
 * Loads the user's attendance records that need filling in and lists them with their approval
 * status. Each onResume posts the user id and session key. A reply with returncode 0 goes to
 * parseData, which rebuilds arList from the attendrecord array and sets a new MyAdapter on the
 * list. Tapping a record that is unsubmitted or rejected opens AttendanceDetailActivity with that
 * record; other records only show a toast. Because the load runs in onResume, the list is fetched
 * again whenever the user comes back from the detail screen.
 */
package com.galnovex.financial.taskmanager.attendance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.BaseActivity;
import com.galnovex.financial.taskmanager.MainActivity;
import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.TaskListDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补考勤列表
 * 
 */
public class AttendanceListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String TAG = "mmmm";
	private ImageView topImgBack;// 后退返回
	private TextView topTitle;// 显示的标题
	/**
	 * Progress dialog from the latest commitData call, kept so parseData can dismiss it and clear
	 * the reference.
	 */
	private ProgressDialog openProgressDialog;
	private ListView attendanceListView;// 列表
	/**
	 * Rebuilt on every reply that parseData handles; onItemClick reads it by the tapped position.
	 */
	private List<AbsenceRecord> arList;// 填报考勤记录列表
	private TaskApp myTaskApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_list);
		myTaskApp = TaskApp.the();
		initView();
		topTitle.setText("补考勤");
	}

	private void initView() {

		topImgBack = (ImageView) findViewById(R.id.top_img_back);
		topTitle = (TextView) findViewById(R.id.top_tv_title);
		attendanceListView = (ListView) findViewById(R.id.attendance_listView);
		attendanceListView.setOnItemClickListener(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here instead of in onCreate refreshes statuses after the detail screen submits
		// and finishes.
		commitData();
	}

	private void initData() {
		commitData();
	}

	/**
	 * @Method: onItemClick
	 * @Param: @param parent
	 * @Param: @param view
	 * @Param: @param position
	 * @Param: @param id
	 * @Return: void
	 * @Description: 列表点击跳转
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Status 0 (未提交) and status 3 (不通过) can be filled in; 1 and 2 are treated as already
		// submitted. MyAdapter colours the same two statuses blue.
		if (arList.get(position).getApprovedstatus().equals("0") || arList.get(position).getApprovedstatus().equals("3")) {
			
			Intent intent = new Intent(this, AttendanceDetailActivity.class);
			Bundle bundle = new Bundle();
			// The whole record travels in the bundle under the key that AttendanceDetailActivity
			// reads back.
			bundle.putSerializable("AbsenceRecord", arList.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
			
		}else{
			Toast.makeText(this, "您已提交过！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * @Method: parseData
	 * @Param: 
	 * @Return: void
	 * @Description: 解析数据并显示到页面
	 */
	private void parseData(String response){

		if(openProgressDialog != null && openProgressDialog.isShowing()){			
			openProgressDialog.dismiss();
			openProgressDialog = null;
		}
		// A fresh list replaces the old one, so an earlier adapter keeps its own list and is not
		// changed.
		arList = new ArrayList<AbsenceRecord>();
		try {
			JSONObject object = new JSONObject(response);
			JSONArray jsonArray = object.optJSONArray("attendrecord");
			
			// A non-zero returncode leaves arList empty, so the screen then shows an empty list
			// rather than stale rows.
			if(object.optString("returncode").equals("0")){
				arList.clear();
				if(null != jsonArray && jsonArray.length()>0){
					
					for (int i = 0; i < jsonArray.length(); i++) {
						AbsenceRecord aRecord = new AbsenceRecord();
						// optString returns an empty string for a missing key, so the record
						// fields are non-null and the adapter's null checks pass. For example, a
						// missing user_name leaves the approver line blank.
						aRecord.setAttenddate(((JSONObject)jsonArray.get(i)).optString("attenddate"));							
						aRecord.setAttendtype(((JSONObject)jsonArray.get(i)).optString("attendtype"));
						aRecord.setApprovedstatus(((JSONObject)jsonArray.get(i)).optString("approvedstatus"));
						aRecord.setPk_attendrecord(((JSONObject)jsonArray.get(i)).optString("pk_attendrecord"));
						aRecord.setOpflag(((JSONObject)jsonArray.get(i)).optString("opflag"));
						// The approver's name arrives under user_name.
						aRecord.setApprovalpeople(((JSONObject)jsonArray.get(i)).optString("user_name"));
						aRecord.setProjectname(((JSONObject)jsonArray.get(i)).optString("projectname"));
						arList.add(aRecord);
					}
				}
				
					
			}
			// A new adapter is set on each load rather than notifying the old one.
			MyAdapter mAdapter = new MyAdapter(arList);
			attendanceListView.setAdapter(mAdapter);
			
			CommonUtil.closeProgressDialog(AttendanceListActivity.this);
			if(null != openProgressDialog){				
				openProgressDialog.dismiss();
				openProgressDialog = null;
			}
		} catch (JSONException e) {
			// A malformed reply is only logged; the list keeps whatever adapter it had.
			e.printStackTrace();
		}
	}
	private void commitData() {			
		try {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:9001/service/attendRecoedServlet",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.d(TAG, "3 response -> " + response);
							
							try {
								// The reply is parsed twice: once here only to check returncode
								// and msg, then fully in parseData.
								TaskListDTO data = CParse.parseABUMsg(response);
								if (data.returncode.equals("0")) {
									parseData(response);
								}else{
									CommonUtil.showToast(AttendanceListActivity.this, data.msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(AttendanceListActivity.this, R.string.json_error);
							}
							CommonUtil.closeProgressDialog(AttendanceListActivity.this);

						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "4 " + error.getMessage(), error);
							CommonUtil.closeProgressDialog(AttendanceListActivity.this);
							CommonUtil.showToast(AttendanceListActivity.this, getString(R.string.net_error) +" - "+ error.getMessage());
							// A network failure closes the list screen.
							finish();
						}
					}) {
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", myTaskApp.user.userid);
					params.put("sessionkey", myTaskApp.user.sessionkey);
					return params;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			// The request is queued before the dialog opens. The reply comes back later on the
			// main thread, by which time openProgressDialog is set.
			openProgressDialog = CommonUtil
					.openProgressDialog(
							AttendanceListActivity.this,
							getResources().getString(R.string.dialog_title),
							getResources().getString(R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(AttendanceListActivity.this);
			CommonUtil.showToast(AttendanceListActivity.this, R.string.net_error);
		}
	}

	/**
	 * 自定义适配器
	 * 
	 */
	class MyAdapter extends BaseAdapter {
		private List<AbsenceRecord> arList;

		public MyAdapter(List<AbsenceRecord> arList) {
			this.arList = arList;
		}

		@Override
		public int getCount() {
			
			// Sized from the list given at construction; parseData passes a new list on each load.
			return arList.size();
		}

		@Override
		public Object getItem(int position) {
			return arList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only newly inflated rows get a ViewHolder. Recycled rows reuse the one stored in
			// their tag, which saves repeated findViewById calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_attendance_list_item , null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (null != arList && arList.size()>0) {
				if (arList.get(position).getAttenddate() != null) {
					holder.itemDate.setText(arList.get(position).getAttenddate());	
				}
				if (arList.get(position).getAttendtype() != null) {
					holder.itemReason.setText(arList.get(position).getAttendtype());
				}
				if(arList.get(position).getApprovalpeople() != null){
					// An empty name clears the text; otherwise the row shows the prefix, so a
					// user_name of X gives 审批人: X.
					String s = arList.get(position).getApprovalpeople().length() == 0 ? "" : "审批人: " + arList.get(position).getApprovalpeople();
					holder.itemPeople.setText(s);
				}
				if (arList.get(position).getProjectname() != null) {
					holder.itemProjectname.setText(arList.get(position).getProjectname());
				}
				if (arList.get(position).getApprovedstatus() != null) {
					// Each status sets its label and colours. itemFill turns blue only for 0 and
					// 3, the statuses onItemClick lets the user open.
					if (arList.get(position).getApprovedstatus().equals("0")) {
						holder.itemStatus.setText("未提交");
						holder.itemStatus.setTextColor(getResources().getColor(R.color.black));
						holder.itemFill.setTextColor(getResources().getColor(R.color.blue));
					}else if (arList.get(position).getApprovedstatus().equals("1")){
						holder.itemStatus.setText("已提交");
						holder.itemStatus.setTextColor(getResources().getColor(R.color.hint_edit));
						holder.itemFill.setTextColor(getResources().getColor(R.color.hint_edit));
					}else if (arList.get(position).getApprovedstatus().equals("2")){
						holder.itemStatus.setText("通过");
						holder.itemStatus.setTextColor(getResources().getColor(R.color.green));
						holder.itemFill.setTextColor(getResources().getColor(R.color.hint_edit));

					}else if (arList.get(position).getApprovedstatus().equals("3")){
						holder.itemStatus.setText("不通过");
						holder.itemStatus.setTextColor(getResources().getColor(R.color.red));
						holder.itemFill.setTextColor(getResources().getColor(R.color.blue));

					}
				}
				
				// getOpflag must be non-null here; any value other than AM shows the afternoon
				// label.
				if(arList.get(position).getOpflag().equals("AM")){
					holder.tv_ampm.setText("上午");
				}else{
					holder.tv_ampm.setText("下午");
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView itemDate;//日期
			TextView itemReason;
			TextView itemStatus;
			TextView tv_ampm;
			TextView itemFill;
			TextView itemProjectname;
			TextView itemPeople;
			
			public ViewHolder(View view) {
				itemDate = (TextView) view.findViewById(R.id.item_date);
				itemReason = (TextView) view.findViewById(R.id.item_reason);
				itemStatus = (TextView) view.findViewById(R.id.item_status);
				tv_ampm = (TextView) view.findViewById(R.id.tv_ampm);
				// itemFill is bound to the aaa view; getView only changes its colour.
				itemFill = (TextView) view.findViewById(R.id.aaa);
				itemProjectname = (TextView) view.findViewById(R.id.tv_projectname);
				itemPeople = (TextView) view.findViewById(R.id.tv_people);
			}

		}
	}
}
