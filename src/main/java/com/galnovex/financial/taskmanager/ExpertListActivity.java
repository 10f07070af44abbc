/*
 * Lists the experts of one department, filtered by a three-tab status bar, and lets the user
 * confirm a selection. initData reads the department and launch flags and calls selectTeam(0).
 * That sends getExpertList with an empty status and highlights the left tab. A successful response
 * is stored in myTaskApp.expertsList, with depId stamped on it and on every expert, and a fresh
 * ExpertsAdapter reads that shared state. The top button either shows the count of myTaskApp.ids
 * or, when the adapter is in choose mode, records the department and closes this screen and
 * DepartActivity. When launched from the main screen, it opens ApplyActivity first.
 */
package com.galnovex.financial.taskmanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.adapter.ExpertsAdapter;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.ExpertListDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.AppManager;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ExpertListActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "ExpertListActivity";
	private ImageView imgBack;
	private TextView tvTitle, tvButton, tvNumber;
	private ListView lvExpts;
	private TaskApp myTaskApp;
	private ExpertsAdapter exptsAdapter;
	private Button btnLeft, btnMiddle, btnRight;
	/**
	 * Taken from the "depId" extra. It is sent as deptid and stamped on every returned expert.
	 */
	public String depId;
	/**
	 * When true, the select button and the tab bar are hidden.
	 */
	public boolean isCannotChoose = false;
	/**
	 * Decides whether confirming opens ApplyActivity before this screen closes.
	 */
	public boolean isMainStart;
	private Intent mIntent;
	private RelativeLayout lyBottom;
	private LinearLayout lyTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_list);
		myTaskApp = TaskApp.the();
		// Read before initData, which uses it to set visibility.
		isCannotChoose = getIntent().getBooleanExtra("isCannotChoose", false);
		initUI();
		initData();
		setListener();
	}

	private void initUI() {
		lyTop = (LinearLayout) findViewById(R.id.ext_ly_select);
		imgBack = (ImageView) findViewById(R.id.top_img_back);
		tvTitle = (TextView) findViewById(R.id.top_tv_title);
		tvButton = (TextView) findViewById(R.id.top_tv_button);
		lvExpts = (ListView) findViewById(R.id.ext_lv_expert);
		btnLeft = (Button) findViewById(R.id.ext_btn_left);
		btnMiddle = (Button) findViewById(R.id.ext_btn_middle);
		btnRight = (Button) findViewById(R.id.ext_btn_right);
	}

	private void initData() {
		tvTitle.setText(R.string.expert_list);
		tvButton.setText(R.string.select);

		// The select button and the tab bar are shown or hidden together.
		if (!isCannotChoose) {
			tvButton.setVisibility(View.VISIBLE);
			lyTop.setVisibility(View.VISIBLE);
		} else {
			tvButton.setVisibility(View.GONE);
			lyTop.setVisibility(View.GONE);
		}

		mIntent = getIntent();
		depId = mIntent.getStringExtra("depId");
		isMainStart = mIntent.getBooleanExtra("ismainstart", false);
		// The first load happens here, as the left tab with an empty status filter.
		selectTeam(0);
	}

	private void setListener() {
		imgBack.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnMiddle.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		tvButton.setOnClickListener(this);
	}

	/**
	 * status goes to the server unchanged as expertstatus; selectTeam passes "", "0" or "1".
	 */
	private void getNetData(final String status) {
		try {
			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "response -> " + response);
					ExpertListDTO data;
					try {
						data = CParse.parseExpertList(response);
						if (data.returncode.equals("0")) {
							// The list is kept on the shared TaskApp so the adapter and
							// ExptDetailsActivity can index experts by position.
							myTaskApp.expertsList = data;
							myTaskApp.expertsList.depId = depId;
							// Each expert carries its own depId. For example, with depId "7" and
							// three experts, all three get "7".
							for (int i=0;i<data.experts.size();i++){
								data.experts.get(i).depId = depId;
							}
							// Each successful load builds a new adapter, replacing the previous
							// one.
							simulateData();
						} else {
							// On a server error code the previous list stays on screen; the
							// activity is not closed.
							CommonUtil.showToast(ExpertListActivity.this,
									data.msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtil.showToast(ExpertListActivity.this,
								R.string.json_error);
					}
					CommonUtil.closeProgressDialog(ExpertListActivity.this);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
					CommonUtil.closeProgressDialog(ExpertListActivity.this);
					CommonUtil.showToast(ExpertListActivity.this,
							R.string.net_error);
				}
			};
			StringRequest sr = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:9001/service/getExpertList", responseListener, errorListener) {

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("deptid", depId);
					map.put("versionno", "-1");
					// The time filters are added only when CStringUtils.isEmpty reports them
					// non-empty; otherwise the keys are left out.
					if (!CStringUtils.isEmpty(myTaskApp.startTimeStr)) {
						map.put("applystarttime", myTaskApp.startTimeStr);
					}
					if (!CStringUtils.isEmpty(myTaskApp.endTimeStr)) {
						map.put("applyendtime", myTaskApp.endTimeStr);
					}
					map.put("expertstatus", status);
					
					return map;
				}
			};
			myTaskApp.mRequestQueue.add(sr);
			// Opened after queuing; the response callback closes it on the main thread.
			CommonUtil.openProgressDialog(this, getResources().getString(
					R.string.dialog_title), getResources().getString(
					R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(this);
			// Any failure while building or queuing shows net_error and leaves the list unchanged.
			CommonUtil.showToast(ExpertListActivity.this, R.string.net_error);
		}
	}

	private void simulateData() {
		// The adapter receives the whole TaskApp and reads its data from there, not from a list
		// passed in.
		exptsAdapter = new ExpertsAdapter(this, myTaskApp);
		lvExpts.setAdapter(exptsAdapter);
		exptsAdapter.setMode(true);
	}

	/**
	 * Loads the experts for the chosen status tab and highlights that tab.
	 */
	private void selectTeam(int id) {
		// Ids 0, 1 and 2 map to status "", "0" and "1" and to the left, middle and right buttons.
		// Any other id does nothing. The pressed drawable and white text mark the active tab.
		switch (id) {
		case 0:
			// The request is asynchronous, so the tab highlight changes at once and the list
			// updates later.
			getNetData("");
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
			getNetData("0");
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
			getNetData("1");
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
		}
	}

	/**
	 * Turns choose mode on and shows the count in the top button. For example, number 2 is
	 * formatted into the selected_number string with %-style formatting.
	 */
	public void selectItem(int number) {
		exptsAdapter.setMode(true);
		String format = getResources().getString(R.string.selected_number);
		String text = String.format(format, number);
		tvButton.setText(text);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.ext_btn_left:
			selectTeam(0);
			break;
		case R.id.ext_btn_middle:
			selectTeam(1);
			break;
		case R.id.ext_btn_right:
			selectTeam(2);
			break;
		case R.id.top_tv_button:
			// A second press, with the adapter in choose mode, confirms the selection.
			if (exptsAdapter.isChooseMode) {
				// Records the chosen department on the shared applyMsg.
				myTaskApp.applyMsg.deptId = depId;
				tvButton.setText(R.string.select);
				
				// When not launched from the main screen, both this screen and DepartActivity
				// close, returning to the screen beneath them.
				if (!isMainStart) {
					finish();
					AppManager.getAppManager().finishActivity(DepartActivity.class);
				} else {
					startActivity(new Intent(ExpertListActivity.this,
							ApplyActivity.class));
					AppManager.getAppManager().finishActivity(DepartActivity.class);
					finish();
				}
			} else {
				// A first press shows how many experts are in myTaskApp.ids. For example, two
				// stored entries give a count of 2.
				selectItem(myTaskApp.ids.size());
			}
			break;
		}
	}

}
