/*
 * Shows one application bill's detail in three modes chosen by intent flags: approval (live or
 * history), apply, and task. onCreate reads the flags, then initUI binds views, initData sets
 * visibility by mode and calls getNetData, whose Volley POST response is parsed into the data
 * field and rendered by setNetData. setNetData also copies the bill's experts into the shared
 * TaskApp.ids map, which getChooseMsg reads on resume and onDestroy clears. Agree/reject,
 * cancel-apply and release-task each pass through a confirmation dialog, then a POST that closes
 * the screen when the server returns code "0".
 */
package com.galnovex.financial.taskmanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.MyApprovalDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.dialog.DateTimePickDialogUtil;
import com.galnovex.financial.taskmanager.view.dialog.Effectstype;
import com.galnovex.financial.taskmanager.view.dialog.MyDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick switch on the view id handles every view
 * registered in setListener.
 */
public class ApprDetailActivity extends BaseActivity implements OnClickListener {

	protected static final String TAG = "ApprDetailActivity";
	private ImageView imgBack;
	private TextView tvTitle;
	private TextView tvButton;
	private TextView tvABU;
	private TextView tvProject;
	private TextView tvApplicant;
	private TextView tvExperts;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private TextView tvSupport;
	private TextView tvProStatus;
	private TextView tvAppro;
	private EditText edtAppro;
	private Button btnAgree;
	private Button btnReject;
	private TextView tvStatus;
	private TextView tvCExperts;
	private TextView tvCStartTime;
	private TextView tvCEndTime;
	private RelativeLayout lyStartTime;
	private RelativeLayout lyEndTime;
	private RelativeLayout lyCStartTime;
	private RelativeLayout lyCEndTime;
	private LinearLayout lyBottom;

	/**
	 * Application singleton holding the session user, the request queue, the cached bill lists and
	 * the ids map of selected experts.
	 */
	private TaskApp myTaskApp;
	// 申请单列表位置
	private int position;
	/**
	 * Null until the detail response parses; onClick on the expert row checks for null, and
	 * uploadMsg and the cancel calls read its applybillid.
	 */
	private MyApprovalDTO.Approval data;
	// 是否为审批的界面
	private boolean bApproOrApply;
	// 是否为需求的界面
	private boolean bApplyOrTask;
	// 是否为审批历史界面
	private boolean bIsHistory;
	/**
	 * Today in "yyyy-MM-dd", fixed when initData runs; the agree check compares the chosen start
	 * date against it.
	 */
	private String todayStr;

	private TextView tvCommunicatee;
	private TextView tvBg;
	private TextView tvPurpose;
	private TextView tvparticipant;
	private TextView tvCompetitor;
	private TextView tvPreparematerial;
	private TextView tvOther;
	private TextView tvAppro1;
	private TextView tvAppro2;
	private RelativeLayout selectLy;
	private RelativeLayout cselectLy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appr_detail);

		myTaskApp = TaskApp.the();
		// Every flag defaults to false, so an intent with no extras opens the apply-detail screen.
		position = getIntent().getIntExtra("position", 0);
		bApproOrApply = getIntent().getBooleanExtra("bApproOrApply", false);
		bApplyOrTask = getIntent().getBooleanExtra("bApplyOrTask", false);
		bIsHistory = getIntent().getBooleanExtra("bIsHistory", false);
		// Order matters: initData changes visibility on views that initUI must bind first, and it
		// also starts the request whose callback writes to them.
		initUI();
		initData();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so any change to myTaskApp.ids made while this screen was covered
		// shows up in the experts label.
		getChooseMsg();
		// Task mode hides the expert selector row; the other modes show it.
		if (bApplyOrTask) {
			selectLy.setVisibility(View.GONE);
		} else {
			selectLy.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ids is shared through the application object, so clearing it here keeps this bill's
		// experts from carrying into the next detail screen.
		myTaskApp.ids.clear();
	}

	private void initUI() {
		imgBack = (ImageView) findViewById(R.id.top_img_back);
		tvTitle = (TextView) findViewById(R.id.top_tv_title);
		tvButton = (TextView) findViewById(R.id.top_tv_button);
		tvABU = (TextView) findViewById(R.id.approd_tv_area);
		tvProject = (TextView) findViewById(R.id.approd_tv_project);
		tvApplicant = (TextView) findViewById(R.id.approd_tv_applicant);
		tvExperts = (TextView) findViewById(R.id.approd_tv_names);
		tvStartTime = (TextView) findViewById(R.id.approd_tv_stime);
		tvEndTime = (TextView) findViewById(R.id.approd_tv_endtime);
		tvCExperts = (TextView) findViewById(R.id.approd_tv_cnames);
		tvCStartTime = (TextView) findViewById(R.id.approd_tv_cstime);
		tvCEndTime = (TextView) findViewById(R.id.approd_tv_cendtime);
		tvSupport = (TextView) findViewById(R.id.approd_tv_way);
		tvProStatus = (TextView) findViewById(R.id.approd_tv_proStatus);
		tvAppro = (TextView) findViewById(R.id.approd_tv_appr_note);
		edtAppro = (EditText) findViewById(R.id.approd_edt_appr_note);
		tvStatus = (TextView) findViewById(R.id.approd_tv_status);
		btnAgree = (Button) findViewById(R.id.approd_btn_agree);
		btnReject = (Button) findViewById(R.id.approd_btn_reject);
		selectLy = (RelativeLayout) findViewById(R.id.approd_ly_select);
		cselectLy = (RelativeLayout) findViewById(R.id.approd_ly_cselect);
		lyBottom = (LinearLayout) findViewById(R.id.approd_ly_bottom);
		lyStartTime = (RelativeLayout) findViewById(R.id.approd_ly_stime);
		lyEndTime = (RelativeLayout) findViewById(R.id.approd_ly_endtime);
		lyCStartTime = (RelativeLayout) findViewById(R.id.approd_ly_cstime);
		lyCEndTime = (RelativeLayout) findViewById(R.id.approd_ly_cendtime);
		tvCommunicatee = (TextView) findViewById(R.id.approd_tv_comm_target);
		tvBg = (TextView) findViewById(R.id.approd_tv_pro_bg);
		tvPurpose = (TextView) findViewById(R.id.approd_tv_comm_goal);
		tvparticipant = (TextView) findViewById(R.id.approd_tv_attender);
		tvCompetitor = (TextView) findViewById(R.id.approd_tv_comp_info);
		tvPreparematerial = (TextView) findViewById(R.id.approd_tv_needed_obj);
		tvOther = (TextView) findViewById(R.id.approd_tv_other_msg);
		tvAppro1 = (TextView) findViewById(R.id.approd_tv_appro_msg1);
		tvAppro2 = (TextView) findViewById(R.id.approd_tv_appro_msg2);
	}

	private void initData() {
		Calendar ca = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		todayStr = sdf.format(ca.getTime());
		if (bApproOrApply) { // 审批界面
			tvTitle.setText(R.string.approval_detail);
			lyBottom.setVisibility(View.VISIBLE);
			// 是否为审批历史界面
			if (bIsHistory) {
				edtAppro.setVisibility(View.GONE);
				btnAgree.setVisibility(View.GONE);
				btnReject.setVisibility(View.GONE);
				tvStatus.setVisibility(View.VISIBLE);
			} else {
				edtAppro.setVisibility(View.VISIBLE);
				btnAgree.setVisibility(View.VISIBLE);
				btnReject.setVisibility(View.VISIBLE);
				tvStatus.setVisibility(View.GONE);
			}
		} else { // 申请界面
			// In task mode the top button shows at once; in apply mode it stays hidden until
			// setNetData finds status "0".
			if (bApplyOrTask) {
				tvTitle.setText(R.string.task_detail);
				tvButton.setText(R.string.cancel_task);
				tvButton.setVisibility(View.VISIBLE);
				tvStatus.setVisibility(View.VISIBLE);
			} else {
				tvTitle.setText(R.string.apply_detail);
				tvButton.setText(R.string.cancel_apply);
				tvStatus.setVisibility(View.VISIBLE);
			}
			lyBottom.setVisibility(View.GONE);
			edtAppro.setVisibility(View.GONE);
			tvAppro.setVisibility(View.GONE);
		}
		// Called last so every view is set up before the progress dialog opens and the response
		// arrives.
		getNetData();
	}

	private void setListener() {
		imgBack.setOnClickListener(this);
		selectLy.setOnClickListener(this);
		// Date rows and the agree/reject buttons get listeners only in live approval mode, so they
		// do nothing in the other modes.
		if (bApproOrApply && !bIsHistory) {
			lyStartTime.setOnClickListener(this);
			lyEndTime.setOnClickListener(this);
			btnAgree.setOnClickListener(this);
			btnReject.setOnClickListener(this);
		}
		// Registered in every mode; onClick tells its two jobs apart by the label text initData
		// gave it.
		tvButton.setOnClickListener(this);
	};

	/**
	 * Builds the agree/reject confirmation; confirming closes the dialog and calls uploadMsg with
	 * the same isAgree, cancelling only closes it.
	 */
	private void initSubmitDialog(final boolean isAgree) {
		MyDialogBuilder dialogBuilder = CommonUtil.getDialog(this);
		String msg;
		int len = Effectstype.values().length;
		// nextInt(len) returns 0 to len-1, so each dialog opens with a randomly chosen Effectstype
		// animation.
		int i = new Random().nextInt(len);
		if (isAgree) {
			msg = "确定通过本次审批？";
		} else {
			msg = "确定拒绝本次审批？";
		}
		Effectstype effect = Effectstype.values()[i];
		dialogBuilder.withTitle("审批").withTitleColor("#FFFFFF")
				.withDividerColor("#000000").withMessage(msg)
				.withMessageColor("#FFFFFF")
				.withIcon(getResources().getDrawable(R.drawable.icon))
				.isCancelableOnTouchOutside(false).withDuration(600)
				.withEffect(effect).withButton1Text("确定").withButton2Text("取消")
				.setCustomView(R.layout.spinner, this);

		dialogBuilder.setButton1Click(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.closeMyDialog(ApprDetailActivity.this);
				uploadMsg(isAgree);
			}
		}).setButton2Click(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.closeMyDialog(ApprDetailActivity.this);
			}
		});
		dialogBuilder.show();
	}

	/**
	 * An empty ids map shows the "select" placeholder string, which the agree check later compares
	 * against to detect that no expert was chosen.
	 */
	private void getChooseMsg() {
		if (myTaskApp.ids.size() == 0) {
			tvExperts.setText(R.string.select);
		} else {
			tvExperts.setText(myTaskApp.getExpertsName());
		}
	}

	/**
	 * Renders the parsed bill: normalizes the dates, maps the status code to text, sets button
	 * visibility by mode, fills every field, then loads the bill's experts into ids.
	 */
	private void setNetData() {
		String astime = data.applystarttime;
		String aetime = data.applyendtime;
		String sdstr1 = "";
		String sdstr2 = "";

		String casstime = data.astarttime;
		String caetime = data.aenttime;
		String cwstime = data.wstarttime;
		String cwetime = data.wendtime;
		String sdcastr1 = "";
		String sdcastr2 = "";
		String sdcwstr1 = "";
		String sdcwstr2 = "";

		// Both formats use the same pattern, so parse-then-format keeps only the date part:
		// parse(String) reads from the start and ignores any time that follows it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		// One try wraps all six conversions, so a parse failure leaves that string and those after
		// it as "" and shows a single toast; the four second-stage times are skipped when empty,
		// so a bill not yet approved does not trigger it.
		try {
			sdstr1 = sdf.format(sdf1.parse(astime).getTime());
			sdstr2 = sdf.format(sdf1.parse(aetime).getTime());
			if (!CStringUtils.isEmpty(data.astarttime)) {
				sdcastr1 = sdf.format(sdf1.parse(casstime).getTime());
			}
			if (!CStringUtils.isEmpty(data.aenttime)) {
				sdcastr2 = sdf.format(sdf1.parse(caetime).getTime());
			}
			if (!CStringUtils.isEmpty(data.wstarttime)) {
				sdcwstr1 = sdf.format(sdf1.parse(cwstime).getTime());
			}
			if (!CStringUtils.isEmpty(data.wendtime)) {
				sdcwstr2 = sdf.format(sdf1.parse(cwetime).getTime());
			}
		} catch (Exception e) {
			CommonUtil.showToast(this, "时间数据解析出错");
		}

		// In task mode an expertstatus of "1" hides the release button; a null expertstatus leaves
		// the visibility initData set.
		if (bApplyOrTask) { // 需求界面
			if (data.expertstatus != null) {
				if (data.expertstatus.equals("1")) {
					tvButton.setVisibility(View.GONE);
				} else {
					tvButton.setVisibility(View.VISIBLE);
				}
			}
		}
		String statusStr = "";
		// Status codes handled: "0" waiting, "1" internal stage passed and waiting on the next
		// approver, "2" fully approved, "-1" rejected, "-2" cancelled; any other code leaves the
		// text empty.
		if (data.status.equals("0")) { // 待审核
			statusStr = String.format("待%s审批", data.ApprovalUser);
		} else if (data.status.equals("1")) { // 内部审核通过
			// Outside task mode, status "1" shows the internal stage's experts and dates from the
			// a-prefixed fields.
			if (!bApplyOrTask) {
				lyCEndTime.setVisibility(View.VISIBLE);
				lyCStartTime.setVisibility(View.VISIBLE);
				cselectLy.setVisibility(View.VISIBLE);

				tvCExperts.setText(data.aexpertname);
				tvCStartTime.setText(sdcastr1);
				tvCEndTime.setText(sdcastr2);
			}

			statusStr = String.format("待%s审批", data.ApprovalUser);
		} else if (data.status.equals("2")) { // 外部通过
			// Status "2" fills the same rows from the w-prefixed fields instead.
			if (!bApplyOrTask) {

				lyCEndTime.setVisibility(View.VISIBLE);
				lyCStartTime.setVisibility(View.VISIBLE);
				cselectLy.setVisibility(View.VISIBLE);

				tvCExperts.setText(data.wexpertname);
				tvCStartTime.setText(sdcwstr1);
				tvCEndTime.setText(sdcwstr2);
			}
			statusStr = "审批通过";
		} else if (data.status.equals("-1")) {
			statusStr = "已拒绝";
		} else if (data.status.equals("-2")) {
			statusStr = "已取消";
		}

		// Task mode replaces the status text with completion state from expertstatus, so the
		// status-code text only shows in the other modes.
		if (bApplyOrTask) {
			if ("1".equals(data.expertstatus)) {
				statusStr = "已完成";
			} else {
				statusStr = "未完成";
			}
		}
		tvStatus.setText(statusStr);
		// 申请界面且尚未审批时，可以取消申请
		if (!bApplyOrTask && !bApproOrApply && data.status.equals("0")) {
			// initData already labelled this button cancel_apply, so a tap routes to cancelApply
			// through the confirmation dialog.
			tvButton.setVisibility(View.VISIBLE);
		}
		tvABU.setText(data.deptname);
		tvProject.setText(data.projectname);
		tvApplicant.setText(data.applyusername);
		tvStartTime.setText(sdstr1);
		tvEndTime.setText(sdstr2);
		tvSupport.setText(data.supportname);
		tvProStatus.setText(data.projectstatus);
		// Overwrites the label getChooseMsg set on resume with the bill's own expert names.
		tvExperts.setText(data.expertname);

		tvCommunicatee.setText(data.communicatee);
		tvBg.setText(data.background);
		tvPurpose.setText(data.communicatepurpose);
		tvparticipant.setText(data.participant);
		tvCompetitor.setText(data.competitor);
		tvPreparematerial.setText(data.preparematerial);
		tvOther.setText(data.instructions);
		tvAppro1.setText(data.aremark);
		tvAppro2.setText(data.wremark);
		// 保存专家id和名称
		if (CStringUtils.isEmpty(data.expertid) || CStringUtils.isEmpty(data.expertname)) {
			// Skips the ids sync when either list is empty, so the map keeps whatever it held.
			return;
		}
		// Ids and names are split on ';' and paired by index: "a;;b" with "x;;y" puts a→x and b→y,
		// and the empty middle id is skipped.
		String[] expertIds = data.expertid.split(";");
		String[] expertNames = data.expertname.split(";");
		for (int i = 0; i < expertIds.length; i++) {
			if (!CStringUtils.isEmpty(expertIds[i])) {
				myTaskApp.ids.put(expertIds[i], expertNames[i]);
			}

		}
	}

	/**
	 * Posts to the task or apply detail endpoint by bApplyOrTask; getParams takes applybillid from
	 * the approval, task or apply cached list at position, following the same flag order as
	 * initData.
	 */
	private void getNetData() {
		String url = null;
		try {
			if (!bApplyOrTask) {
				url = "http://203.0.113.10:9001/service/getMyApplyBillInfo";
			} else {
				url = "http://203.0.113.10:9001/service/getMyTaskInfo";
			}

			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							try {
								data = CParse.parseMyApprovalDetail(response);
								// Only return code "0" renders; any other code shows the server's
								// msg and leaves the fields as they were.
								if (data.returncode.equals("0")) {
									setNetData();
								} else {
									CommonUtil.showToast(ApprDetailActivity.this,
											data.msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(ApprDetailActivity.this,
										R.string.json_error);
							}
							// Closes the progress dialog after success, a server error and a JSON
							// failure alike.
							CommonUtil.closeProgressDialog(ApprDetailActivity.this);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(ApprDetailActivity.this);
							CommonUtil.showToast(ApprDetailActivity.this,
									R.string.net_error);
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					if (bApproOrApply) {
						map.put("applybillid",
								myTaskApp.myApproval.apprList.get(position).applybillid);

					} else {
						if (bApplyOrTask) {
							map.put("applybillid",
									myTaskApp.myTaskList.applyList.get(position).applybillid);
						} else {
							map.put("applybillid",
									myTaskApp.myApplyList.applyList.get(position).applybillid);
						}
					}
					return map;
				}
			};
			// The dialog opens after the request is queued; the catch closes it and shows a
			// network error if anything before that threw.
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil.openProgressDialog(ApprDetailActivity.this, getResources()
					.getString(R.string.dialog_title), getResources()
					.getString(R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(ApprDetailActivity.this);
			CommonUtil.showToast(ApprDetailActivity.this, R.string.net_error);
		}
	}

	/**
	 * Sends the approval decision for the loaded bill and closes the screen on return code "0"; in
	 * every case the server's msg is shown.
	 */
	private void uploadMsg(final boolean isAgree) {
		try {

			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:9001/service/uploadApproval",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							try {
								// Parsed into a local that hides the field, so the field data that
								// getParams reads is not replaced by this reply.
								MyApprovalDTO.Approval data = CParse
										.parseMyApprovalDetail(response);
								if (data.returncode.equals("0")) {
									finish();
									CommonUtil.showToast(ApprDetailActivity.this,
											data.msg);
								} else {

									CommonUtil.showToast(ApprDetailActivity.this,
											data.msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(ApprDetailActivity.this,
										R.string.json_error);
							}
							CommonUtil.closeProgressDialog(ApprDetailActivity.this);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(ApprDetailActivity.this);
							CommonUtil.showToast(ApprDetailActivity.this,
									R.string.net_error);
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws
				AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("applybillid", data.applybillid);
					// "1" means agree and "-1" means reject, the same codes setNetData shows as
					// approved and rejected.
					map.put("status", isAgree ? "1" : "-1");
					// Expert ids come from the shared ids map, which setNetData filled and the
					// expert screens may have changed.
					map.put("expertid", myTaskApp.getExpertsId());
					// The remark is the trimmed note plus a suffix with the approver's username
					// and the agree or reject word.
					map.put("remark", edtAppro.getText().toString().trim()
							+ "---审批人:" + myTaskApp.user.username
							+ (isAgree ? "同意" : "拒绝"));
					// Start and end are read back from the labels, which the date pickers edit in
					// place, so the chosen dates are what is sent.
					map.put("starttime", tvStartTime.getText().toString());
					map.put("endtime", tvEndTime.getText().toString());
					return map;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil.openProgressDialog(ApprDetailActivity.this, getResources()
					.getString(R.string.dialog_title), getResources()
					.getString(R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(ApprDetailActivity.this);
			CommonUtil.showToast(ApprDetailActivity.this, R.string.net_error);
		}
	}

	/**
	 * Cancels the user's own pending application; the reply is read as raw JSON rather than
	 * through CParse.
	 */
	private void cancelApply() {
		try {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:9001/service/cancelApplyBill",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								String returncode = "";
								String msg = "";
								// A missing returncode stays "", which fails the "0" check and
								// shows msg, itself "" when absent.
								if (jsonObject.has("returncode")) {
									returncode = jsonObject
											.getString("returncode");
								}
								if (jsonObject.has("msg")) {
									msg = jsonObject.getString("msg");
								}

								if (returncode.equals("0")) {
									CommonUtil.showToast(ApprDetailActivity.this, "取消成功");
									finish();
								} else {
									CommonUtil.showToast(ApprDetailActivity.this, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(ApprDetailActivity.this,
										R.string.json_error);
							}
							CommonUtil.closeProgressDialog(ApprDetailActivity.this);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(ApprDetailActivity.this);
							CommonUtil.showToast(ApprDetailActivity.this,
									R.string.net_error);
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws
				AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("applybillid", data.applybillid);
					// expertid is sent as the current user's id, the same value as userid.
					map.put("expertid", myTaskApp.user.userid);
					return map;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil.openProgressDialog(ApprDetailActivity.this, getResources()
					.getString(R.string.dialog_title), getResources()
					.getString(R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(ApprDetailActivity.this);
			CommonUtil.showToast(ApprDetailActivity.this, R.string.net_error);
		}
	}

	/**
	 * Releases the task the current user holds; response handling and parameters match
	 * cancelApply, and only the endpoint differs.
	 */
	private void cancelTask() {
		try {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:9001/service/releaseTask",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								String returncode = "";
								String msg = "";
								if (jsonObject.has("returncode")) {
									returncode = jsonObject
											.getString("returncode");
								}
								if (jsonObject.has("msg")) {
									msg = jsonObject.getString("msg");
								}

								if (returncode.equals("0")) {
									CommonUtil.showToast(ApprDetailActivity.this, "取消成功");
									finish();
								} else {
									CommonUtil.showToast(ApprDetailActivity.this, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(ApprDetailActivity.this,
										R.string.json_error);
							}
							CommonUtil.closeProgressDialog(ApprDetailActivity.this);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(ApprDetailActivity.this);
							CommonUtil.showToast(ApprDetailActivity.this,
									R.string.net_error);
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("applybillid", data.applybillid);
					map.put("expertid", myTaskApp.user.userid);
					return map;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil.openProgressDialog(ApprDetailActivity.this, getResources()
					.getString(R.string.dialog_title), getResources()
					.getString(R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(ApprDetailActivity.this);
			CommonUtil.showToast(ApprDetailActivity.this, R.string.net_error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.approd_btn_reject:
			initSubmitDialog(false);
			break;
		case R.id.approd_btn_agree:
			// Checks run in order and the first failure shows a toast and stops: the start date
			// compared with today, the end date compared with the start date, then whether an
			// expert is chosen; only when all pass does the agree dialog open.
			if (CommonUtil.LargeTime(todayStr, tvStartTime.getText().toString())) {
				CommonUtil.showToast(this, "开始时间不能小于今天");
				break;
			}
			if (CommonUtil.LargeTime(tvStartTime.getText().toString(), tvEndTime
					.getText().toString())) {
				CommonUtil.showToast(this, "结束时间不能小于开始时间");
				break;
			}
			// No expert counts as chosen while the label still shows the placeholder that
			// getChooseMsg sets for an empty ids map.
			if (tvExperts.getText().toString()
					.equals(getResources().getString(R.string.select))) {
				CommonUtil.showToast(this, "请选择专家");
				break;
			}
			initSubmitDialog(true);
			break;
		case R.id.approd_ly_stime:
			// The date listeners are only registered in live approval mode, so this check is
			// always true when this branch runs.
			if (bApproOrApply) {
				DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(
						this, tvStartTime.getText().toString());
				dateTimePickDialogUtil.dateTimePicKDialog(tvStartTime);
			}
			break;
		case R.id.approd_ly_endtime:
			if (bApproOrApply) {
				DateTimePickDialogUtil dateTimePickDialogUtil1 = new DateTimePickDialogUtil(
						this, tvEndTime.getText().toString());
				dateTimePickDialogUtil1.dateTimePicKDialog(tvEndTime);
			}
			break;
		case R.id.approd_ly_select:
			if (bIsHistory) { // 审批历史：只查看该申请的专家
				// Opens the expert screen with no extras.
				startActivity(new Intent(this, ExpertSelectActivity.class));
				break;
			}
			if (data == null) { // 详情尚未取得
				break;
			}
			// The list opens in approval context; outside approval mode isCannotChoose is true,
			// and depId limits it to the bill's expert department.
			Intent intent = new Intent(this, ExpertListActivity.class);
			intent.putExtra("approval", true);
			intent.putExtra("isCannotChoose", !bApproOrApply);
			intent.putExtra("depId", data.expertdeptid);
			startActivity(intent);
			break;
		case R.id.top_tv_button:
			// Chooses between the two actions by comparing the button text with the strings
			// initData set.
			if (tvButton.getText().toString()
					.equals(getResources().getString(R.string.cancel_task))) { // 释放任务
				MyDialogBuilder dialogBuilder = CommonUtil.getDialog(this);
				String msg;
				int len = Effectstype.values().length;
				// Picks a random dialog animation, the same way initSubmitDialog does.
				int i = new Random().nextInt(len);
				msg = "确定释放任务？";
				Effectstype effect = Effectstype.values()[i];
				dialogBuilder.withTitle("释放任务").withTitleColor("#FFFFFF")
						.withDividerColor("#000000").withMessage(msg)
						.withMessageColor("#FFFFFF")
						.withIcon(getResources().getDrawable(R.drawable.icon))
						.isCancelableOnTouchOutside(false).withDuration(600)
						.withEffect(effect).withButton1Text("确定")
						.withButton2Text("取消").setCustomView(R.layout.spinner, this);

				// Confirming closes the dialog before starting the release request.
				dialogBuilder.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.closeMyDialog(ApprDetailActivity.this);
						cancelTask();
					}
				}).setButton2Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.closeMyDialog(ApprDetailActivity.this);
					}
				});
				dialogBuilder.show();
			} else if (tvButton.getText().toString()
					.equals(getResources().getString(R.string.cancel_apply))) { // 取消申请
				MyDialogBuilder dialogBuilder = CommonUtil.getDialog(this);
				String msg;
				int len = Effectstype.values().length;
				int i = new Random().nextInt(len);
				msg = "确定取消？";
				Effectstype effect = Effectstype.values()[i];
				dialogBuilder.withTitle("取消申请").withTitleColor("#FFFFFF")
						.withDividerColor("#000000").withMessage(msg)
						.withMessageColor("#FFFFFF")
						.withIcon(getResources().getDrawable(R.drawable.icon))
						.isCancelableOnTouchOutside(false).withDuration(600)
						.withEffect(effect).withButton1Text("确定")
						.withButton2Text("取消").setCustomView(R.layout.spinner, this);

				// Confirming closes the dialog and starts cancelApply.
				dialogBuilder.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.closeMyDialog(ApprDetailActivity.this);
						cancelApply();
					}
				}).setButton2Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.closeMyDialog(ApprDetailActivity.this);
					}
				});
				dialogBuilder.show();
			}
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}
}
