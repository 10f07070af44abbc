/*
 * Shows a paged list of attendance records awaiting approval and opens a tapped record in the
 * detail screen. onResume and onRefresh reset pageindex to 1 and call getData, while onLoadMore
 * calls getData with the current page. A successful reply goes to parseData, which rebuilds or
 * extends the shared list field, advances pageindex and sets a new MyAdapter that reads that same
 * field. Pull-to-load-more is enabled only after a page of at least 50 rows. The title-bar buttons
 * open the batch approval and history screens.
 */
package com.galnovex.financial.taskmanager.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.LoginActivity;
import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.attendance.vo.AbsenceInfoVO;
import com.galnovex.financial.taskmanager.bean.TaskListDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsenceListApply extends Activity  implements View.OnClickListener,XListView.IXListViewListener{
	XListView lv;
	ArrayList<HashMap<String, Object>> listItem;
	private TaskApp myTaskApp;
	AbsenceListApply thisAbsenceListApply;
	TextView top_tv_title,top_tv_apply;
	ImageView top_img_back;
	Button btn_history;
	protected static final String TAG = "mmmm";
	/**
	 * Rows behind the adapter, the item click listener and the apply button. It is null until the
	 * first successful parse, recreated on page 1 and appended to on later pages.
	 */
	List<AbsenceInfoVO> list;
	/**
	 * 1-based page number sent to the server. parseData increments it after each non-empty page,
	 * so the next onLoadMore asks for the following page.
	 */
	private int pageindex = 1;   //第几页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisAbsenceListApply = this;
		myTaskApp = TaskApp.the();
		initView();
		initListener();

	}

	private void initView() {
		setContentView(R.layout.activity_absenceapply);
		findViewById(R.id.layout_bottom).setVisibility(View.GONE);
		top_tv_title = (TextView)findViewById(R.id.top_tv_title);
		top_tv_title.setText("考勤审批");
		top_tv_apply = (TextView)findViewById(R.id.top_tv_apply);
		btn_history = (Button)findViewById(R.id.btn_history);
		top_img_back = (ImageView)findViewById(R.id.top_img_back);
		lv = (XListView)findViewById(R.id.lv);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> arg0, //The AdapterView where the click happened
                    View arg1, //The view within the AdapterView that was clicked
                    int arg2, //The position of the view in the adapter
                    long arg3 //The row id of the item that was clicked
            ) {
				// 列表头部占一行
				int postion = arg2-1;
				// The header takes adapter position 0, so a tap at position 3 opens list item 2. A
				// tap on the header itself is clamped to the first row.
				if (postion<0) {
					postion=0;
				}
				// Positions past the loaded rows, such as the footer, open nothing.
				if (postion<list.size()) {
					AbsenceInfoVO vo = list.get(postion);
					// Only the fields below travel as string extras. Neither approvedstatus nor
					// iscatdetail is put, so the detail screen uses its defaults for both.
					Bundle bundle = new Bundle();
					bundle.putString("attenddate", vo.getAttenddate());
					//工作日期
					bundle.putString("workdate", vo.getWorkdate());
					bundle.putString("attend_des", vo.getAttend_des());
					//项目名称
					bundle.putString("projectname", vo.getProjectname());
					//考勤类型
					bundle.putString("attendtype", vo.getAttendtype());
					//项目阶段
					bundle.putString("projectstatus", vo.getProjectstatus());
					//考勤ID
					bundle.putString("pk_attendrecord", vo.getPk_attendrecord());

					Intent intent = new Intent(AbsenceListApply.this, AbsenceListApplyDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
	}

	private void initListener() {
		top_img_back.setOnClickListener(this);
		top_tv_apply.setOnClickListener(this);
		btn_history.setOnClickListener(this);
		// Load-more stays off until parseData sees a full page.
		lv.setPullLoadEnable(false);
		lv.setXListViewListener(this);
	}


	/**
	 * Finishes the screen when returncode is "0" and otherwise toasts the server msg. A body that
	 * is not JSON toasts the exception text instead.
	 */
	void parseCommitData(String response) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			String returncode = jsonObject.optString("returncode");
			String msg = jsonObject.optString("msg");
			if("0".equals(returncode+"")){
				finish();
			}else{
				CommonUtil.showToast(this, msg);
			}
		} catch (JSONException e) {
			CommonUtil.showToast(this,""+e);
			e.printStackTrace();
		}
	}

	private void initData() {
		getData();
		
	}
	private void parseData(String response){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			jsonObject.opt("returncode");
			jsonObject.opt("msg");
			jsonObject.opt("approvedata");


			AbsenceInfoVO vo = null;
			if (pageindex == 1) {//第一页重新开始，后面的页接在后面
				list = new ArrayList<AbsenceInfoVO>();
			}
			String workdate;
			String userid;
			String user_name;
			String approvedstatus;
			String pk_attendrecord;
			String projectname;
			String pk_workgroup;
			String workgroup_name;
			String opflag;
			String approveduser;    
			String approvedstatus_name;
			String attendtype;
			String projectid;
			String projectstatus;
			String approveddate;
			String attenddate;
			String attend_des;
			JSONArray json = jsonObject.optJSONArray("approvedata");

			// A missing or empty approvedata array turns load-more off, so the footer cannot
			// request further pages.
			if (null == json || json.length()==0) {
				lv.setPullLoadEnable(false);
			}
			if (null!=json && json.length()>0) {
				if (json.length()==0) {
					CommonUtil.showToast(thisAbsenceListApply, "还没有相关数据");
					return;
				}
				for (int i = 0; i < json.length(); i++) {
					JSONObject object = json.getJSONObject(i);
					vo = new AbsenceInfoVO();
					workdate = object.optString("workdate");
					userid = object.optString("userid");
					user_name = object.optString("user_name");
					approvedstatus = object.optString("approvedstatus");
					approvedstatus_name = object.optString("approvedstatus");
					// Maps the status code to a label: "1" is unapproved, "2" is passed, and any
					// other value, including an empty string, becomes not passed. The adapter
					// later shows the unapproved label as pending.
					approvedstatus_name = approvedstatus_name.equals("1") ? "未审批" :(approvedstatus_name.equals("2") ? "通过" : "未通过");
					pk_attendrecord = object.optString("pk_attendrecord");
					projectname = object.optString("projectname");
					pk_workgroup = object.optString("pk_workgroup");
					workgroup_name = object.optString("workgroup_name");
					opflag  = object.optString("opflag");
					approveduser = object.optString("approveduser");
					attendtype = object.optString("attendtype");
					projectid = object.optString("projectid");
					projectstatus = object.optString("projectstatus");
					attenddate = object.optString("attenddate");
					approveddate = object.optString("approveddate");
					attend_des = object.optString("attend_des");
					vo.setWorkdate(workdate);
					vo.setUserid(userid);
					vo.setUser_name(user_name);
					vo.setApprovedstatus(approvedstatus);
					vo.setApprovedstatus_name(approvedstatus_name);
					vo.setPk_attendrecord(pk_attendrecord);
					vo.setProjectname(projectname);
					vo.setPk_workgroup(pk_workgroup);
					vo.setWorkgroup_name(workgroup_name);
					vo.setOpflag(opflag);
					vo.setApproveduser(approveduser);
					vo.setAttendtype(attendtype);
					vo.setProjectid(projectid);
					vo.setProjectstatus(projectstatus);
					vo.setAttenddate(attenddate);
					vo.setApproveddate(approveddate);
					vo.setAttend_des(attend_des);
					list.add(vo);
				}
				// A page shorter than 50 rows is treated as the last one. For example, 50 rows
				// enable load-more and 49 rows disable it.
				if (json.length()<50) {
					lv.setPullLoadEnable(false);
				}
				else{
					lv.setPullLoadEnable(true);
				}
				// Only non-empty pages advance the counter, so a retry after an empty page asks
				// for the same page again.
				pageindex++;
			}else {
				CommonUtil.showToast(thisAbsenceListApply, "还没有相关数据");
			}
			// A fresh adapter is set on every parse, including empty replies. It shows whatever
			// the list field now holds.
			MyAdapter adapter = new MyAdapter(list);
			lv.setAdapter(adapter);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Posts the user id, session key and current pageindex. The progress dialog is opened after
	 * the request is queued and is closed by either callback. Volley calls getParams when it
	 * builds the body, so pageindex is read when the request is sent.
	 */
	private void getData() {
		try {
			StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:9001/service/approveAttendRecoedListServlet", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					lv.stopAll();
					Log.d(TAG, "3 response -> " + response);
					try {
						// CParse reads returncode and msg first. Only code "0" reaches parseData,
						// which parses the same body a second time.
						TaskListDTO taskListDTO = CParse.parseABUMsg(response);
						if (taskListDTO.returncode.equals("0")) {
							parseData(response);
						}else{
							CommonUtil.showToast(thisAbsenceListApply, taskListDTO.msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtil.showToast(thisAbsenceListApply, R.string.json_error);
					}
					CommonUtil.closeProgressDialog(thisAbsenceListApply);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "4 " + error.getMessage(), error);
					CommonUtil.closeProgressDialog(thisAbsenceListApply);
					CommonUtil.showToast(thisAbsenceListApply, getResources().getString(R.string.net_timeout_exception) + " - " + error.getMessage());
					// A network failure closes the whole screen as well as showing the error
					// toast.
					finish();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", myTaskApp.user.userid);
					params.put("sessionkey", myTaskApp.user.sessionkey);
					params.put("versionno", "-1");
					params.put("pageindex", String.valueOf(pageindex));
					params.put("flag", "1");
					return params;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil.openProgressDialog(thisAbsenceListApply, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(thisAbsenceListApply);
			CommonUtil.showToast(thisAbsenceListApply, R.string.net_error);
		}

	}
	
	/**
	 * Reloads from page 1 on every resume, so returning from the detail screen after a decision
	 * shows fresh data. With no user id it opens login, sets isPush, stores this activity in
	 * pushActivity and finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pageindex = 1;
		if (!CStringUtils.isEmpty(myTaskApp.user.userid)) {
			pageindex = 1;
			initData();
		} else {
			startActivity(new Intent(this,LoginActivity.class));
			myTaskApp.isPush = true;
			myTaskApp.pushActivity = this;
			finish();
		}
	}
	
	/**
	 * Binds each AbsenceInfoVO to a row. Every method reads the outer list field rather than the
	 * constructor argument, so the count is 0 while that field is null.
	 */
	class MyAdapter extends BaseAdapter{

		public MyAdapter(List<AbsenceInfoVO> list) {
			
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the layout and cache their TextViews in a ViewHolder tag. Recycled
			// rows reuse the tag and skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AbsenceListApply.this, R.layout.absencelist_item, null);
				holder.user_name = (TextView)convertView.findViewById(R.id.user_name);
				holder.attendtype = (TextView)convertView.findViewById(R.id.attendtype);
				holder.attenddate = (TextView)convertView.findViewById(R.id.attenddate);
				holder.approvedstatus_name = (TextView)convertView.findViewById(R.id.approvedstatus_name);
				holder.pk_attendrecord = (TextView)convertView.findViewById(R.id.pk_attendrecord);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AbsenceInfoVO vo = list.get(position);
			holder.user_name.setText(vo.getUser_name());
			holder.attendtype.setText(vo.getAttendtype());
			holder.attenddate.setText(vo.getWorkdate());
			// The unapproved label is displayed as pending. The passed and not-passed labels
			// appear as parseData mapped them.
			holder.approvedstatus_name.setText(vo.getApprovedstatus_name().equals("未审批") ? "待审批" :vo.getApprovedstatus_name());
			holder.pk_attendrecord.setText(vo.getPk_attendrecord());
			return convertView;
		}
		
		
	}
	
	/**
	 * Caches one row's TextViews so getView avoids repeated findViewById calls.
	 */
	static class ViewHolder{
		TextView user_name,attendtype,attenddate,approvedstatus_name,pk_attendrecord;
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = null;
		switch (arg0.getId()) {
		case R.id.top_img_back:
			finish();
			break;

		case R.id.top_tv_apply:
			// Batch approval opens only when at least one row is loaded.
			if (list == null || list.size()==0) {
				CommonUtil.showToast(thisAbsenceListApply, "还没有要审批的单据~");
				return;
			}
			intent = new Intent(this,AbsenceCheckListApply.class);
			startActivity(intent);
			break;
		case R.id.btn_history:
			intent = new Intent(this,AbsenceApplyHistoryActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Pull-down restarts at page 1, so parseData replaces the list instead of appending to it.
		pageindex = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Requests the page left by the last non-empty parse, which by then is one past the rows
		// already shown.
		getData();
		
	}

}
