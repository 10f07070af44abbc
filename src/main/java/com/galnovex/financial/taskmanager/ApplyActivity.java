/*
 * Screen where a user fills in and submits a request for expert support on a project. On creation
 * it reads its views, seeds the start and end dates, and POSTs for the option lists; a successful
 * response fills the area, support and status spinners and the project auto-complete, and each
 * area selection POSTs again to reload the project names. The chosen experts and the date baseline
 * live in the shared TaskApp instance, which this screen reads on every resume and clears when a
 * "flag_dialog" broadcast reports a date change. Submitting validates the form, asks for
 * confirmation in a dialog, then POSTs every field.
 */
package com.galnovex.financial.taskmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.ApplyMsgDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.dialog.DateTimePickDialogUtil;
import com.galnovex.financial.taskmanager.view.dialog.Effectstype;
import com.galnovex.financial.taskmanager.view.dialog.MyDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

/**
 * Acts as its own click listener; onClick dispatches on view id for the back image, the top-bar
 * submit text, the expert selector and both date rows.
 */
public class ApplyActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "ApplyActivity";
	private ImageView imgBack;
	/**
	 * 标题|按钮
	 */
	private TextView tvTitle, tvButton, tvName;
	/**
	 * Free-text fields sent untrimmed, each as its own upload parameter; submit validates none of
	 * them.
	 */
	private EditText edtCommunicatee, edtBg,
			edtPurpose, edtparticipant, edtCompetitor, edtPreparematerial,
			edtOther;
	private RelativeLayout selectLy, lyStartTime, lyEndTime;
	/**
	 * Captured once in initData; submit compares the chosen start date against it and falls back
	 * to it when the start is earlier.
	 */
	private String todayStr;

	private TextView tvStartTime, tvEndTime;
	private AutoCompleteTextView actvProj;
	private Spinner spArea, spSupport, spProjectStatus;
	/**
	 * Stay null until the first successful getApplyMsg response; each is built in the same order
	 * as its source list in applyMsg, so a spinner position is also an index into areaList or
	 * suppList.
	 */
	private List<String> areaData, projectsData, deptsData, supportsData;
	private ArrayAdapter projAdapter, ABUAdapter, supportAdapter,
			proStatusAdapter;
	private SpinnerLinstener spLinstener;
	/**
	 * 应用实例
	 */
	private TaskApp myTaskApp;
	/**
	 * 业务模型
	 */
	private ApplyMsgDTO applyMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		myTaskApp = TaskApp.the();
		isMainStart = getIntent().getBooleanExtra("ismainstart", false);
		// Order matters: initData writes into the views found by initUI, and its network response
		// later fills the spinners that setListener has already wired.
		registerBoradcastReceiver();
		initUI();
		initData();
		setListener();
	}

	public boolean isMainStart;// 启动Intent传入的ismainstart标记

	/**
	 * Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
	 * registered throws, so the two must stay matched.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("flag_dialog");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 标记是否选择了时间，用来判断是否需要清空已选择的专家
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits delivery to this action; the check is a second guard
			// before comparing dates.
			if (intent.getAction().equals("flag_dialog")) {
				checkTime(); // 接受Broadcast后，自动调用的方法
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Experts are picked in other activities that write to myTaskApp.ids, so refreshing on
		// every resume shows the result on return.
		getChooseMsg();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// TaskApp outlives this activity, so its apply state is cleared here rather than left for
		// the next visit.
		myTaskApp.clearApplyMsg();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initUI() {
		edtCommunicatee = (EditText) findViewById(R.id.appy_edt_comm_target);
		edtBg = (EditText) findViewById(R.id.appy_edt_pro_bg);
		edtPurpose = (EditText) findViewById(R.id.appy_edt_comm_goal);
		edtparticipant = (EditText) findViewById(R.id.appy_edt_attender);
		edtCompetitor = (EditText) findViewById(R.id.appy_edt_comp_info);
		edtPreparematerial = (EditText) findViewById(R.id.appy_edt_needed_obj);
		edtOther = (EditText) findViewById(R.id.appy_edt_other_msg);
		imgBack = (ImageView) findViewById(R.id.top_img_back);
		tvTitle = (TextView) findViewById(R.id.top_tv_title);
		tvButton = (TextView) findViewById(R.id.top_tv_button);
		tvName = (TextView) findViewById(R.id.apply_tv_names);
		selectLy = (RelativeLayout) findViewById(R.id.apply_ly_select);
		actvProj = (AutoCompleteTextView) findViewById(R.id.apply_actv_project);
		// A threshold of 1 shows project suggestions from the first typed character.
		actvProj.setThreshold(1);
		spArea = (Spinner) findViewById(R.id.apply_sp_area);
		spSupport = (Spinner) findViewById(R.id.apply_sp_way);
		spProjectStatus = (Spinner) findViewById(R.id.apply_sp_projectstatus);
		lyStartTime = (RelativeLayout) findViewById(R.id.apply_ly_stime);
		lyEndTime = (RelativeLayout) findViewById(R.id.apply_ly_endtime);
		tvStartTime = (TextView) findViewById(R.id.apply_tv_stime);
		tvEndTime = (TextView) findViewById(R.id.apply_tv_endtime);
	}

	private void initData() {
		spLinstener = new SpinnerLinstener();
		tvTitle.setText(R.string.apply);
		tvButton.setText(R.string.submit);
		tvButton.setVisibility(View.VISIBLE);
		todayStr = CStringUtils.getToday();
		tvStartTime.setText(todayStr);
		tvEndTime.setText(CStringUtils.getTheDayData());

		// Baseline for ischeckChooseTime: later date changes are detected by comparing the shown
		// text with these stored strings.
		myTaskApp.startTimeStr = tvStartTime.getText().toString();
		myTaskApp.endTimeStr = tvEndTime.getText().toString();
		// Called last because its response fills the adapters of views already set up.
		getNetData();
	}

	private void setListener() {
		imgBack.setOnClickListener(this);
		selectLy.setOnClickListener(this);
		tvButton.setOnClickListener(this);
		lyStartTime.setOnClickListener(this);
		lyEndTime.setOnClickListener(this);
		// Only the area spinner has a listener; support and status are read just at upload time.
		spArea.setOnItemSelectedListener(spLinstener);
	}

	private void getChooseMsg() {
		// An empty selection shows the placeholder text, and both submit and onClick decide "no
		// expert chosen" by comparing tvName against that text.
		if (myTaskApp.ids.size() == 0) {
			tvName.setText(R.string.select);
		} else {
			tvName.setText(myTaskApp.getExpertsName());
		}
	}

	/**
	 * 检查选中的开始或结束时间是否发生改变
	 */
	private boolean ischeckChooseTime() {
		// Returns true when either shown date differs from the stored one and moves the baseline
		// to the shown values, so a second call with no further change returns false. Example:
		// baseline start A, view shows B, result true and baseline becomes B.
		boolean result = false;
		if (!myTaskApp.startTimeStr.equals(tvStartTime.getText().toString())
				|| !myTaskApp.endTimeStr.equals(tvEndTime.getText().toString())) {
			result = true;
			myTaskApp.startTimeStr = tvStartTime.getText().toString();
			myTaskApp.endTimeStr = tvEndTime.getText().toString();
		}
		return result;
	}

	/**
	 * 时间对话框关闭后，检查时间是否经历过改变
	 */
	public void checkTime() {
		// Clearing ids makes getChooseMsg show the placeholder, so the next tap on the selector
		// opens DepartActivity again.
		if (ischeckChooseTime()) {// 存在不一致
			myTaskApp.ids.clear();
			getChooseMsg();// 更新选中的专家列表
		}
	}

	/**
	 * 根据用户的workname自动选中区域
	 */
	private void matchABUMsg() {
		// Exact string match of the user's workname against area names; a match at index 2 selects
		// the third area and locks the spinner there, no match leaves it selectable.
		int position = areaData.indexOf(myTaskApp.user.workname);
		if (position != -1) {// 可以匹配
			spArea.setSelection(position);
			spArea.setEnabled(false);
		} else {
			spArea.setEnabled(true);
		}
	}

	/**
	 * POSTs userid, sessionkey and versionno "-1"; both callbacks close the progress dialog, and a
	 * network error finishes the screen since it cannot work without the lists.
	 */
	private void getNetData() {
		try {
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					"http://203.0.113.1:9001/service/getApplyMsg",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							try {
								ApplyMsgDTO data = CParse
										.parseApplyMsg(response);
								// A returncode of "0" means success; any other code shows the
								// server's msg and leaves the spinners empty.
								if (data.returncode.equals("0")) {
									applyMsg = data;
									// Read from the previous shared DTO before it is replaced,
									// then written onto the new one, so whatever deptId the
									// response parsed is overwritten by the user's own.
									String deptid = myTaskApp.applyMsg.deptId;// 保存本人部门id
									myTaskApp.applyMsg = data;
									myTaskApp.applyMsg.deptId = deptid;
									simulateData();
								} else {
									CommonUtil.showToast(ApplyActivity.this,
											data.msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(ApplyActivity.this,
										R.string.json_error);
							}
							// Runs after success, server error and parse error alike.
							CommonUtil.closeProgressDialog(ApplyActivity.this);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(ApplyActivity.this);
							CommonUtil.showToast(ApplyActivity.this,
									R.string.net_error);
							ApplyActivity.this.finish();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", myTaskApp.user.userid);
					params.put("sessionkey", myTaskApp.user.sessionkey);
					params.put("versionno", "-1");
					return params;
				}
			};
			// Volley delivers callbacks on the main thread after this method returns, so the
			// dialog opened below is already showing when a callback closes it.
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil
					.openProgressDialog(this,
							getResources().getString(R.string.dialog_title),
							getResources().getString(R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(this);
			CommonUtil.showToast(this, R.string.net_error);
		}
	}

	/**
	 * 上传申请信息
	 */
	private void uploadApplyMsg() {
		try {
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					"http://203.0.113.1:9001/service/uploadApplyMsg",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							try {
								ApplyMsgDTO data = CParse
										.parseApplyMsg(response);
								if (data.returncode.equals("0")) {
									CommonUtil.showToast(ApplyActivity.this,
											R.string.upload_msg);
									ApplyActivity.this.finish();
								} else {
									CommonUtil.showToast(ApplyActivity.this,
											data.msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(ApplyActivity.this,
										R.string.json_error);
							}
							CommonUtil.closeProgressDialog(ApplyActivity.this);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(ApplyActivity.this);
							CommonUtil.showToast(ApplyActivity.this,
									error.getMessage() + "");
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					String area = areaData.get(spArea
							.getSelectedItemPosition());
					String project = actvProj.getText().toString().trim();
					// Ids default to "" and are found by exact name match, first match wins; the
					// project name is trimmed here as in submit's check.
					String areaid = "";
					String projectid = "";
					for (int i = 0; i < myTaskApp.applyMsg.areaList.size(); i++) {
						if (area.equals(myTaskApp.applyMsg.areaList.get(i).name)) {
							areaid = myTaskApp.applyMsg.areaList.get(i).pk_area;
							break;
						}
					}
					for (int i = 0; i < myTaskApp.applyMsg.proList.size(); i++) {
						if (project
								.equals(myTaskApp.applyMsg.proList.get(i).name)) {
							projectid = myTaskApp.applyMsg.proList.get(i).pk_product;
							break;
						}
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", myTaskApp.user.userid);
					params.put("sessionkey", myTaskApp.user.sessionkey);
					params.put("areaid", areaid);
					params.put("projectid", projectid);
					// Sends the shown status text itself, picked by spinner position from
					// proStatusData.
					params.put("projectstatus",
							proStatusData[spProjectStatus
									.getSelectedItemPosition()]);
					params.put("projectname", actvProj.getText().toString()
							.trim());
					params.put("expertid", myTaskApp.getExpertsId());
					params.put("expertname", myTaskApp.getExpertsName());
					// Position lookup works because supportsData was built from suppList in the
					// same order.
					params.put(
							"supportid",
							myTaskApp.applyMsg.suppList.get(
									spSupport.getSelectedItemPosition()).supportid);
					params.put("supportlocation", "");
					params.put("applystarttime", tvStartTime.getText()
							.toString());
					params.put("applyendtime", tvEndTime.getText().toString());
					// The user's own department id preserved in getNetData.
					params.put("expertdeptid", myTaskApp.applyMsg.deptId);
					params.put("communicatee", edtCommunicatee.getText()
							.toString());
					params.put("background", edtBg.getText().toString());
					params.put("communicatepurpose", edtPurpose.getText()
							.toString());
					params.put("participant", edtparticipant.getText()
							.toString());
					params.put("preparematerial", edtPreparematerial.getText()
							.toString());
					params.put("competitor", edtCompetitor.getText().toString());
					params.put("instructions", edtOther.getText().toString());
					return params;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil
					.openProgressDialog(this,
							getResources().getString(R.string.dialog_title),
							getResources().getString(R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(this);
			CommonUtil.showToast(this, R.string.login_error);
		}
	}

	/**
	 * 用获取到的申请信息填充下拉菜单和项目联想列表
	 * 
	 */
	private void simulateData() {
		projectsData = new ArrayList<String>();
		deptsData = new ArrayList<String>();
		areaData = new ArrayList<String>();
		supportsData = new ArrayList<String>();
		for (int i = 0; i < applyMsg.proList.size(); i++) {
			projectsData.add(applyMsg.proList.get(i).name);
		}
		for (int i = 0; i < applyMsg.areaList.size(); i++) {
			areaData.add(applyMsg.areaList.get(i).name);
		}
		for (int i = 0; i < applyMsg.depList.size(); i++) {
			deptsData.add(applyMsg.depList.get(i).name);
		}
		for (int i = 0; i < applyMsg.suppList.size(); i++) {
			supportsData.add(applyMsg.suppList.get(i).name);
		}
		ABUAdapter = new ArrayAdapter(this, R.layout.spinner, R.id.text1,
				areaData);
		projAdapter = new ArrayAdapter(this, R.layout.spinner, R.id.text1,
				projectsData);
		supportAdapter = new ArrayAdapter(this, R.layout.spinner, R.id.text1,
				supportsData);
		// The status choices come from the fixed proStatusData array, not from the server.
		proStatusAdapter = new ArrayAdapter(this, R.layout.spinner, R.id.text1,
				proStatusData);
		spArea.setAdapter(ABUAdapter);
		spSupport.setAdapter(supportAdapter);
		actvProj.setAdapter(projAdapter);
		spProjectStatus.setAdapter(proStatusAdapter);

		actvProj.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Gray when the trimmed text exactly matches a known project name, red otherwise,
				// the same rule submit enforces; "Alpha " trims to "Alpha" and turns gray if that
				// name exists.
				if (projectsData.contains(actvProj.getText().toString()
						.trim())) {
					actvProj.setTextColor(getResources().getColor(
							R.color.gray_edit));
				} else {
					actvProj.setTextColor(getResources().getColor(
							R.color.home_red));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		matchABUMsg();
	}

	/**
	 * 提交申请
	 */
	private void submit() {
		// Checks run in order and the first failure shows a toast and stops: empty name, unknown
		// project, start before today, end before start, no expert. Only when all pass does the
		// confirmation dialog open; the upload itself starts only from its confirm button.
		if (CStringUtils.isEmpty(actvProj.getText().toString())) {
			CommonUtil.showToast(this, "请输入项目名称");
		} else if (!projectsData.contains(actvProj.getText().toString().trim())) {
			CommonUtil.showToast(this, "输入的项目名称不匹配，请重新输入");
		} else if (CommonUtil.LargeTime(todayStr, tvStartTime.getText()
				.toString())) {// 今天大于开始时间
			// The start is reset here but the end-versus-start check waits for the next tap.
			tvStartTime.setText(todayStr);// 自动设置为今天
			CommonUtil.showToast(this, "开始时间不能小于今天");
		} else if (CommonUtil.LargeTime(tvStartTime.getText().toString(),
				tvEndTime.getText().toString())) {// 开始时间大于结束时间
			CommonUtil.showToast(this, "结束时间不能小于开始时间");
		} else if (tvName.getText().toString()
				.equals(getResources().getString(R.string.select))) {
			CommonUtil.showToast(this, "请选择专家");
		} else {
			initSubmitDialog();
		}
	}

	/**
	 * 提交申请对话框
	 */
	private void initSubmitDialog() {
		MyDialogBuilder dialog = CommonUtil.getDialog(this);
		int len = Effectstype.values().length;
		// nextInt(len) returns 0 to len-1, so each dialog picks any Effectstype at random; with
		// five values it draws from 0 to 4.
		int currentFilter = new Random().nextInt(len);
		// The message shows how many experts are held in the shared ids list.
		String msg = "已选专家：" + myTaskApp.ids.size();
		Effectstype effect = Effectstype.values()[currentFilter];
		dialog.withTitle("提交申请")
				.withTitleColor("#FFFFFF")
				.withDividerColor("#000000")
				.withMessage(msg)
				.withMessageColor("#FFFFFF")
				.withIcon(getResources().getDrawable(R.drawable.icon))
				.isCancelableOnTouchOutside(false).withDuration(600)
				.withEffect(effect).withButton1Text("确定")
				.withButton2Text("取消").setCustomView(R.layout.spinner, this);
		dialog.setButton1Click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed first; the upload then opens its own progress dialog.
				CommonUtil.closeMyDialog(ApplyActivity.this);
				uploadApplyMsg();
			}
		}).setButton2Click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil.closeMyDialog(ApplyActivity.this);
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.apply_ly_stime:
			DateTimePickDialogUtil startDialog = new DateTimePickDialogUtil(
					this, tvStartTime.getText().toString());
			// The picker writes the chosen date into the given TextView; detection of a change
			// waits for the "flag_dialog" broadcast and ischeckChooseTime.
			startDialog.dateTimePicKDialog(tvStartTime);
			break;
		case R.id.apply_ly_endtime:
			DateTimePickDialogUtil endDialog = new DateTimePickDialogUtil(this,
					tvEndTime.getText().toString());
			endDialog.dateTimePicKDialog(tvEndTime);
			break;
		case R.id.apply_ly_select:
			// Placeholder text means nothing is chosen yet, so the department list opens;
			// otherwise the expert list opens for the saved department id with isCannotChoose
			// false and the isMainStart flag.
			if (tvName.getText().toString()
					.equals(getResources().getString(R.string.select))) {// 选择部门
				Intent intent = new Intent(this, DepartActivity.class);
				startActivity(intent);
			} else {// 选择专家
				Intent intent = new Intent(this, ExpertListActivity.class);
				intent.putExtra("depId", myTaskApp.applyMsg.deptId);
				intent.putExtra("isCannotChoose", false);
				intent.putExtra("ismainstart", isMainStart);
				startActivity(intent);
			}
			break;
		case R.id.top_tv_button:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取项目信息
	 */
	private void getProjectMsg() {
		// POSTs the selected area's pk_area as deptid; on success the shared proList and
		// projectsData are emptied and refilled in place, so the adapter's backing list stays the
		// same object and notifyDataSetChanged shows the new names.
		try {
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					"http://203.0.113.1:9001/service/getProjectList",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							try {
								ApplyMsgDTO data = CParse
										.parseApplyMsg(response);
								if (data.returncode.equals("0")) {
									myTaskApp.applyMsg.proList.clear();// 清空项目信息
									projectsData.clear();
									myTaskApp.applyMsg.proList
											.addAll(data.proList);// 添加新的项目
									for (int i = 0; i < data.proList.size(); i++) {// 填充界面适配器的集合
										projectsData.add(data.proList.get(i).name);
									}
									projAdapter.notifyDataSetChanged();
								} else {
									CommonUtil.showToast(ApplyActivity.this,
											data.msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(ApplyActivity.this,
										R.string.json_error);
							}
							CommonUtil.closeProgressDialog(ApplyActivity.this);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(ApplyActivity.this);
							CommonUtil.showToast(ApplyActivity.this,
									R.string.login_error);
							// Any network error here also finishes the screen.
							ApplyActivity.this.finish();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", myTaskApp.user.userid);
					params.put("sessionkey", myTaskApp.user.sessionkey);
					// Spinner position indexes areaList because areaData was built from it in the
					// same order.
					params.put("deptid", myTaskApp.applyMsg.areaList
							.get(spArea.getSelectedItemPosition()).pk_area);
					return params;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(this);
			CommonUtil.showToast(this, R.string.net_error);
		}
	}

	/**
	 * 项目状态
	 */
	private String[] proStatusData = new String[] { "售前支持阶段", "项目启动阶段",
			"需求规划阶段", "系统测试阶段", "上线切换阶段", "项目验收阶段", "标准运维阶段", "驻场运维阶段" };

	/**
	 * 下拉菜单的监听事件，选中项改变时重新获取项目信息
	 */
	class SpinnerLinstener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The listed parameters are ignored; the reload reads the spinner's current position
			// itself.
			getProjectMsg();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	// 上次按下返回键的时间，两次按下间隔不超过2秒则关闭页面
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			// mExitTime starts at 0, so the first press always shows the hint and records the
			// time; a second press within 2000 ms finishes. Example: presses at t and t+1500 close
			// the screen, at t+2500 show the hint again and reset the timer.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				CommonUtil.showToast(ApplyActivity.this,
						getString(R.string.exit_apply));
				mExitTime = System.currentTimeMillis();

			} else {
				finish();
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}

		// Returning true consumes the back key, so the default back handling never also runs.
		return true;
	}

}
