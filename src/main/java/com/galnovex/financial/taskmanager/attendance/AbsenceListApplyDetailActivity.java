/*
 * Shows one attendance record received through Intent extras and lets the approver pass it, reject
 * it, or send back a record that was already passed. initData fills the views and chooses which
 * button row is visible from the iscatdetail and approvedstatus extras. Each button sets
 * approvedstatus and posts the record id, that status and the reason text. commitData and
 * commitQiShenData build the same parameters and differ only in the servlet they call. A reply
 * with returncode "0" finishes the screen, and the list activity then reloads in onResume.
 */
package com.galnovex.financial.taskmanager.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.TaskListDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsenceListApplyDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Status sent with the next request: "2" from the pass button and "3" from either reject
	 * button. Every button sets it before posting.
	 */
	private String approvedstatus = null;
	/**
	 * Status the record had when it was opened. Only "2" keeps the send-back row visible.
	 */
	private String approvedstatus2 = null;
	private ImageView top_img_back;
	private Button btn_Unpass, btn_Unpass2,btn_pass;
	private AbsenceListApplyDetailActivity thisAbsenceListApplyDetail;
	private TaskApp myTaskApp;
	protected static final String TAG = "mmmm";
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private TextView id;
	private TextView date;
	private EditText absenReason;
	private TextView absenType;
	private TextView projectName;
	private TextView projectStage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisAbsenceListApplyDetail = this;
		myTaskApp = TaskApp.the();
		initView();
		initListener();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// Assumes the launching Intent carries extras, as the list screen's Intent does.
		Bundle bundle = intent.getExtras();
		bundle.getString("attenddate");
		String projectname = bundle.getString("projectname");
		String attendtype = bundle.getString("attendtype");
		String projectstatus = bundle.getString("projectstatus");
		String pk_attendrecord = bundle.getString("pk_attendrecord");
		String attend_des = bundle.getString("attend_des");
		approvedstatus2 = bundle.getString("approvedstatus");
		String workdate = bundle.getString("workdate");
		date.setText(workdate);
		absenReason.setText(attend_des);
		absenType.setText(attendtype);
		projectName.setText(projectname);
		projectStage.setText(projectstatus);
		id.setText(pk_attendrecord);
		// When the extra is absent the flag is true, which shows the pass/reject row. False
		// switches to the send-back row.
		boolean iscatdetail = bundle.getBoolean("iscatdetail", true);
		if (!iscatdetail) {
			linearLayout1.setVisibility(View.GONE);
			linearLayout2.setVisibility(View.VISIBLE);
			//只处理已通过的单据
			if (!"2".equals(approvedstatus2)) {
				// INVISIBLE rather than GONE keeps the row's space in the layout while hiding its
				// button.
				linearLayout2.setVisibility(View.INVISIBLE);
			}
			absenReason.setEnabled(false);
		}else {
			linearLayout2.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.VISIBLE);
		}
		// The reason field is read-only in both branches. Its text is still sent with every
		// request.
		absenReason.setEnabled(false);
	}

	private void initView() {
		setContentView(R.layout.absencelistapplydetail);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		date = (TextView) findViewById(R.id.date2);

		btn_Unpass = (Button) findViewById(R.id.btn_Unpass);
		btn_Unpass2 = (Button) findViewById(R.id.btn_Unpass2);
		btn_pass = (Button) findViewById(R.id.btn_pass);
		absenType = (TextView) findViewById(R.id.absentStyle2);
		id = (TextView) findViewById(R.id.id);
		top_img_back = (ImageView) findViewById(R.id.top_img_back);
		top_img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		projectName = (TextView) findViewById(R.id.project);
		projectStage = (TextView) findViewById(R.id.projectstate2);
		absenReason = (EditText) this.findViewById(R.id.absenReason);
	}

	void initListener() {
		btn_Unpass.setOnClickListener(this);
		btn_Unpass2.setOnClickListener(this);
		btn_pass.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The pass and reject buttons go through commitData, while the second reject button uses
		// the send-back request.
		switch (v.getId()) {
		case R.id.btn_Unpass:
			approvedstatus = "3";
			commitData();
			break;
		case R.id.btn_pass:
			approvedstatus = "2";
			commitData();
			break;
		case R.id.btn_Unpass2:
			approvedstatus = "3";
			commitQiShenData();
			break;
		}	
	}	

	/**
	 * Posts a pass or reject decision for the displayed record. The progress dialog opens after
	 * queueing and is closed by either callback. A network error also finishes the screen.
	 */
	private void commitData() {
		try {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:9001/service/approveAttendRecoedServlet",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "3 response -> " + response);
							try {
								TaskListDTO taskListDTO = CParse.parseABUMsg(response);
								// Only returncode "0" reaches parseData, which re-reads the body
								// and finishes the screen.
								if (taskListDTO.returncode.equals("0")) {
									parseData(response);
								} else {
									CommonUtil.showToast(thisAbsenceListApplyDetail, taskListDTO.msg);
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								CommonUtil.showToast(thisAbsenceListApplyDetail, R.string.json_error);
							}
							CommonUtil.closeProgressDialog(thisAbsenceListApplyDetail);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "4 " + error.getMessage(), error);
							CommonUtil.closeProgressDialog(thisAbsenceListApplyDetail);
							CommonUtil.showToast(thisAbsenceListApplyDetail,getResources().getString(R.string.net_timeout_exception) + " - " + error.getMessage());
							finish();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", myTaskApp.user.userid);
					params.put("sessionkey", myTaskApp.user.sessionkey);
					// The record id is read back from the id TextView that initData filled from
					// pk_attendrecord. Changing how that view is filled changes what gets
					// approved.
					params.put("pk_attendrecord", id.getText().toString());
					params.put("approvedstatus", approvedstatus);
					params.put("absenReason", absenReason.getText().toString());
					return params;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil.openProgressDialog(thisAbsenceListApplyDetail,
					getResources().getString(R.string.dialog_title),
					getResources().getString(R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(thisAbsenceListApplyDetail);
			CommonUtil
					.showToast(thisAbsenceListApplyDetail, R.string.net_error);
		}

	}
	/**
	 * 退回已通过的单据
	 */
	private void commitQiShenData() {
		// Builds the same parameters as commitData, with approvedstatus "3" set by the button. It
		// posts to the send-back servlet, and success likewise finishes the screen.
		try {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:9001/service/approveBackServlet",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "3 response -> " + response);
							try {
								TaskListDTO taskListDTO = CParse.parseABUMsg(response);
								if (taskListDTO.returncode.equals("0")) {
									parseData(response);
								} else {
									CommonUtil.showToast(thisAbsenceListApplyDetail, taskListDTO.msg);
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								CommonUtil.showToast(thisAbsenceListApplyDetail, R.string.json_error);
							}
							CommonUtil.closeProgressDialog(thisAbsenceListApplyDetail);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "4 " + error.getMessage(), error);
							CommonUtil.closeProgressDialog(thisAbsenceListApplyDetail);
							CommonUtil.showToast(thisAbsenceListApplyDetail,getResources().getString(R.string.net_timeout_exception) + " - " + error.getMessage());
							finish();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", myTaskApp.user.userid);
					params.put("sessionkey", myTaskApp.user.sessionkey);
					params.put("pk_attendrecord", id.getText().toString());
					params.put("approvedstatus", approvedstatus);
					params.put("absenReason", absenReason.getText().toString());
					return params;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil.openProgressDialog(thisAbsenceListApplyDetail,
					getResources().getString(R.string.dialog_title),
					getResources().getString(R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(thisAbsenceListApplyDetail);
			CommonUtil
					.showToast(thisAbsenceListApplyDetail, R.string.net_error);
		}
	}

	/**
	 * Checks returncode again after CParse has already done so. Code "0" finishes the screen, any
	 * other code toasts msg, and a body that is not JSON toasts the exception text.
	 */
	private void parseData(String response) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			String returncode = jsonObject.optString("returncode");
			String msg = jsonObject.optString("msg");
			if ("0".equals(returncode + "")) {
				finish();
			} else {
				CommonUtil.showToast(thisAbsenceListApplyDetail, msg);
			}
		} catch (JSONException e) {
			CommonUtil.showToast(thisAbsenceListApplyDetail, "" + e);
			e.printStackTrace();
		}
	}

}
