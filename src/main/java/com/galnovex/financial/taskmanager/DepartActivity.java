/*
 * Fetches the department list from the getApplyMsg service and shows it in a list. onCreate reads
 * the intent extras, then binds the views, starts the request and wires the back button, in that
 * order. The POST is queued on the shared TaskApp request queue. On returncode "0" the parsed
 * message replaces myTaskApp.applyMsg, keeping its earlier project list, and the list adapter is
 * built from its department list. A server error code, a parse failure or a network error shows a
 * toast and closes the screen.
 */
package com.galnovex.financial.taskmanager;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.adapter.DepAdapter;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.ApplyMsgDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DepartActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "DepartActivity";
	private ImageView imgBack;
	private TextView tvTitle;
	private DepAdapter depAdapter;
	public TaskApp myTaskApp;
	private ListView lvDep;
	/**
	 * Copied from the "ismainstart" extra, default false.
	 */
	public boolean isMainStart;
	/**
	 * Copied from the "approval" and "position" extras, defaulting to false and 0.
	 */
	private boolean isApproval;
	private int apprPositon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initUI, because findViewById returns views only from
		// the content view.
		setContentView(R.layout.activity_depart);
		myTaskApp = TaskApp.the();
		isMainStart = getIntent().getBooleanExtra("ismainstart", false);
		isApproval = getIntent().getBooleanExtra("approval", false);
		apprPositon = getIntent().getIntExtra("position", 0);
		// initUI must run first, since initData writes to tvTitle and the listener setup uses
		// imgBack.
		initUI();
		initData();
		setListener();
	}

	private void initUI() {
		imgBack = (ImageView) findViewById(R.id.top_img_back);
		tvTitle = (TextView) findViewById(R.id.top_tv_title);
		lvDep = (ListView) findViewById(R.id.dep_lv_expert);
	}

	private void initData() {
		tvTitle.setText(R.string.dep_list);
		// The request is asynchronous, so the list stays empty until the response callback sets an
		// adapter.
		getNetData();
	}

	private void setListener() {
		imgBack.setOnClickListener(this);
	}

	private void getNetData() {
		try {
			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "response -> " + response);
					ApplyMsgDTO data;
					try {
						data = CParse.parseApplyMsg(response);
						// Only "0" counts as success; any other code shows the server's msg and
						// closes the screen.
						if (data.returncode.equals("0")) {
							data.proList = myTaskApp.applyMsg.proList;// 保留申请界面已取得的项目
							// The whole shared applyMsg object is swapped for the new one, and
							// other screens read it later; ExpertListActivity writes deptId onto
							// it.
							myTaskApp.applyMsg = data;
							depAdapter = new DepAdapter(DepartActivity.this,
									myTaskApp.applyMsg.depList);
							lvDep.setAdapter(depAdapter);
						} else {
							CommonUtil.showToast(DepartActivity.this,
									data.msg);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtil.showToast(DepartActivity.this,
								R.string.json_error);
						finish();
					}
					// Runs on both the success and the parse-failure paths, so the dialog closes
					// even after finish() has been called.
					CommonUtil.closeProgressDialog(DepartActivity.this);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
					CommonUtil.closeProgressDialog(DepartActivity.this);
					CommonUtil.showToast(DepartActivity.this,
							R.string.net_error);
					finish();
				}
			};
			// Volley sends the map from getParams as form fields of the POST body. getParams is
			// called when the request is built for sending, so it reads myTaskApp.user at that
			// time.
			StringRequest sr = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:9001/service/getApplyMsg", responseListener,
					errorListener) {

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("versionno", "-1");
					return map;
				}
			};
			// The dialog opens after the request is queued. Volley delivers callbacks on the main
			// thread, so closeProgressDialog cannot run before this open finishes.
			myTaskApp.mRequestQueue.add(sr);
			CommonUtil.openProgressDialog(this, getResources().getString(
					R.string.dialog_title), getResources().getString(
					R.string.dialog_msg));
		} catch (Exception e) {
			// Catches failures while building or queuing the request. Unlike the callback errors,
			// this path shows login_error and leaves the screen open.
			CommonUtil.closeProgressDialog(this);
			CommonUtil.showToast(DepartActivity.this, R.string.login_error);
		}
	}

	/**
	 * Only the back image has this listener, so only its case acts.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;

		default:
			break;
		}
	}

}
