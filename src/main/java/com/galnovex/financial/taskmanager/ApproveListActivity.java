/*
 * Shows the current user's approval items, fetched from the server and filtered by one of three
 * tabs, with a top-right toggle between current and history mode. Each time the activity resumes
 * it reloads the selected tab if a user id is present; otherwise it opens the login screen,
 * records itself on the shared TaskApp and finishes. selectTeam maps a tab to a status code,
 * starts the request and restyles the three buttons. A successful response replaces the approval
 * list held in TaskApp and refreshes the adapter. Both shared lists are emptied when the activity
 * is destroyed.
 */
package com.galnovex.financial.taskmanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.adapter.ApplyAdapter;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.MyApprovalDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 审批列表类
 */
public class ApproveListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Index of the selected tab (0, 1 or 2), kept so that onResume and the history toggle reload
	 * the same tab.
	 */
	private int tabId = 0;
	private TaskApp myTaskApp;
	private ImageView imgBack;
	private TextView tvTitle, tvButton;
	private Button btnLeft, btnMiddle, btnRight;
	private ListView lvApproves;
	private ApplyAdapter adpApproves;
	protected static final String TAG = "ApproveListActivity";
	/**
	 * True while history mode is on; it picks the endpoint in getNetData and is copied onto the
	 * adapter after each successful response.
	 */
	public boolean bIsHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve);
		myTaskApp = TaskApp.the();
		initUI();
		initData();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes the list every time the activity comes
		// back to the foreground.
		if (!CStringUtils.isEmpty(myTaskApp.user.userid)) {
			selectTeam(tabId);
		} else {
			// 用户未登录
			startActivity(new Intent(this, LoginActivity.class));
			// Before finishing, the shared app object is marked with a push flag and a reference
			// to this activity, so other code can tell where the login request came from.
			myTaskApp.isPush = true;
			myTaskApp.pushActivity = this;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These lists live in TaskApp and outlive the activity, so they are emptied here.
		myTaskApp.myApproval.apprList.clear();
		myTaskApp.myHistoryAppro.apprList.clear();
	}

	private void initUI() {
		imgBack = (ImageView) findViewById(R.id.top_img_back);
		tvTitle = (TextView) findViewById(R.id.top_tv_title);
		tvButton = (TextView) findViewById(R.id.top_tv_button);
		btnLeft = (Button) findViewById(R.id.approvelist_btn_left);
		btnMiddle = (Button) findViewById(R.id.approvelist_btn_middle);
		btnRight = (Button) findViewById(R.id.approvelist_btn_right);
		lvApproves = (ListView) findViewById(R.id.approvelist_lv_aplist);
	}

	private void initData() {
		tvTitle.setText(R.string.approve_list);
		tvButton.setText(R.string.approve_history);
		tvButton.setVisibility(View.VISIBLE);
		bIsHistory = false;
		// The adapter reads its rows from myTaskApp, so it is refreshed with that object rather
		// than given a list.
		adpApproves = new ApplyAdapter(this, myTaskApp, false);
		lvApproves.setAdapter(adpApproves);
	}

	/**
	 * The status code comes from selectTeam ("0", "2" or "-1"). The request runs asynchronously on
	 * the shared Volley queue, and the progress dialog opened after queuing is closed in either
	 * callback.
	 */
	private void getNetData(final String status) {
		try {
			String url;
			if (bIsHistory) {
				url = "http://203.0.113.10:9001/service/getApproveHistory";
			} else {
				url = "http://203.0.113.10:9001/service/getApprovalList";
			}
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							try {
								MyApprovalDTO data = CParse
										.parseMyApproval(response);
								// Return code "0" means success; any other code shows the server's
								// msg as a toast.
								if (data.returncode.equals("0")) {
									if (bIsHistory) {
										adpApproves.bIsHistory = true;
									} else {
										adpApproves.bIsHistory = false;
									}
									// Clearing first makes the response replace the list rather
									// than append to it. History and current results both land in
									// myApproval, and the adapter's bIsHistory flag tells them
									// apart.
									myTaskApp.myApproval.apprList.clear();
									myTaskApp.myApproval.apprList
											.addAll(data.apprList);
									adpApproves.refresh(myTaskApp);
								} else {
									CommonUtil.showToast(ApproveListActivity.this,
											data.msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(ApproveListActivity.this,
										R.string.json_error);
							}
							// Runs after both the success path and the JSON failure path, so the
							// dialog closes whenever a response arrives.
							CommonUtil.closeProgressDialog(ApproveListActivity.this);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(ApproveListActivity.this);
							CommonUtil.showToast(ApproveListActivity.this,
									R.string.net_error);
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					// Volley calls this to build the form body, sending the session credentials
					// and the tab's status code.
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("status", status);
					return map;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil.openProgressDialog(this, getResources().getString(
					R.string.dialog_title), getResources().getString(
					R.string.dialog_msg));
		} catch (Exception e) {
			// Reached if building or queuing the request throws; it closes the dialog and reports
			// a network error.
			CommonUtil.closeProgressDialog(this);
			CommonUtil.showToast(this, R.string.net_error);
		}
	}

	private void setListener() {
		imgBack.setOnClickListener(this);
		tvButton.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnMiddle.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	/**
	 * For example, selectTeam(1) stores tab 1, requests status "2" and shows the middle button as
	 * pressed with white text, while the other two buttons are unpressed with ext_blue text. An
	 * unknown id does nothing and leaves tabId unchanged.
	 */
	private void selectTeam(int id) {
		switch (id) {
		case 0:
			tabId = id;
			getNetData("0");
			btnLeft.setBackground(getResources().getDrawable(
					R.drawable.label_left_press));
			btnMiddle.setBackground(getResources().getDrawable(
					R.drawable.label_middle_unpress));
			btnRight.setBackground(getResources().getDrawable(
					R.drawable.label_right_unpress));
			btnLeft.setTextColor(getResources().getColor(R.color.white));
			btnMiddle.setTextColor(getResources().getColor(R.color.ext_blue));
			btnRight.setTextColor(getResources().getColor(R.color.ext_blue));
			break;
		case 1:
			tabId = id;
			getNetData("2");
			btnLeft.setBackground(getResources().getDrawable(
					R.drawable.label_left_unpress));
			btnMiddle.setBackground(getResources().getDrawable(
					R.drawable.label_middle_press));
			btnRight.setBackground(getResources().getDrawable(
					R.drawable.label_right_unpress));
			btnLeft.setTextColor(getResources().getColor(R.color.ext_blue));
			btnMiddle.setTextColor(getResources().getColor(R.color.white));
			btnRight.setTextColor(getResources().getColor(R.color.ext_blue));
			break;
		case 2:
			tabId = id;
			getNetData("-1");
			btnLeft.setBackground(getResources().getDrawable(
					R.drawable.label_left_unpress));
			btnMiddle.setBackground(getResources().getDrawable(
					R.drawable.label_middle_unpress));
			btnRight.setBackground(getResources().getDrawable(
					R.drawable.label_right_press));
			btnLeft.setTextColor(getResources().getColor(R.color.ext_blue));
			btnMiddle.setTextColor(getResources().getColor(R.color.ext_blue));
			btnRight.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.approvelist_btn_left:
			selectTeam(0);
			break;
		case R.id.approvelist_btn_middle:
			selectTeam(1);
			break;
		case R.id.approvelist_btn_right:
			selectTeam(2);
			break;
		case R.id.top_tv_button:
			// The label text doubles as the mode state. While it reads approve_history, a click
			// switches to history mode and relabels the button approve_in. A second click switches
			// back. In both cases the current tab is reloaded.
			if (tvButton.getText().equals(
					getResources().getString(R.string.approve_history))) {
				tvButton.setText(R.string.approve_in);
				bIsHistory = true;
				selectTeam(tabId);
			} else {
				tvButton.setText(R.string.approve_history);
				bIsHistory = false;
				selectTeam(tabId);
			}
			break;
		default:
			break;
		}
	}
}
