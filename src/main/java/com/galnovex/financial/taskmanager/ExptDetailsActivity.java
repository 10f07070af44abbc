/*
 * Shows details of one expert and lets the user add that expert to the selection. The position,
 * depId and name come from the intent, and the name is shown at once. The request's expertid is
 * looked up by position in myTaskApp.expertsList, and the other fields are filled once
 * getExpertInfo answers with returncode "0". The apply button opens ApplyActivity, records the
 * department on applyMsg and adds expertID to expertName in myTaskApp.ids if it is not already
 * there.
 */
package com.galnovex.financial.taskmanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.ExpertListDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ExptDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	protected static final String TAG = "ExptDetailsActivity";
	/**
	 * Replaced by each parse; setNetData reads every displayed field from it.
	 */
	private ExpertListDTO.Expert data;
	private ImageView imgBack;
	private TextView tvTitle, tvButton, tvName, tvTel, tvProfession,
			tvExperience, tvPrice, tvStartTime, tvEndTime, tvStatus, tvDesc;
	private TaskApp myTaskApp;
	private String strName, depId;
	/**
	 * Only false changes the button's visibility; when true, the button keeps its layout
	 * visibility.
	 */
	public boolean isCannotChoose = false;
	/**
	 * An index into myTaskApp.expertsList.experts. It must match the list the caller used when it
	 * chose the expert.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expt_details);

		myTaskApp = TaskApp.the();
		isCannotChoose = getIntent().getBooleanExtra("isCannotChoose", false);
		initUI();
		initData();
		setListener();
	}

	private void initUI() {
		imgBack = (ImageView) findViewById(R.id.top_img_back);
		tvTitle = (TextView) findViewById(R.id.top_tv_title);
		tvButton = (TextView) findViewById(R.id.top_tv_button);
		tvName = (TextView) findViewById(R.id.expt_tv_name);
		tvTel = (TextView) findViewById(R.id.expt_tv_tel);
		tvProfession = (TextView) findViewById(R.id.expt_tv_profession);
		tvExperience = (TextView) findViewById(R.id.expt_tv_experience);
		tvStatus = (TextView) findViewById(R.id.expt_tv_status);
		tvPrice = (TextView) findViewById(R.id.expt_tv_pay);
		tvStartTime = (TextView) findViewById(R.id.expt_tv_stime);
		tvEndTime = (TextView) findViewById(R.id.expt_tv_endtime);
		tvDesc = (TextView) findViewById(R.id.expt_tv_summary);
	}

	private void initData() {
		tvTitle.setText(R.string.expert_detail);
		tvButton.setText(R.string.apply);
		if (!isCannotChoose) {
			tvButton.setVisibility(View.VISIBLE);
		}
		position = getIntent().getIntExtra("position", 0);
		depId = getIntent().getStringExtra("depId");
		strName = getIntent().getStringExtra("name");
		// The name comes from the intent, so it shows before the request returns.
		tvName.setText(strName);
		getNetData();
	}

	private void setListener() {
		imgBack.setOnClickListener(this);
		tvButton.setOnClickListener(this);
	}

	private void setNetData() {
		tvTel.setText(data.tel);
		tvProfession.setText(data.profession);
		tvExperience.setText(data.experience);
		tvPrice.setText(data.price);
		tvStartTime.setText(data.startTime);
		tvEndTime.setText(data.endTime);
		tvDesc.setText(data.expertDesc);
		// Only "0" picks the first label; any other value, such as "1", shows the second.
		if (data.status.equals("0")) {
			tvStatus.setText("在项");
		} else {
			tvStatus.setText("空闲");
		}
	}

	private void getNetData() {
		try {
			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "response -> " + response);
					try {
						data = CParse.parseExpertDetail(response);
						if (data.returncode.equals("0")) {
							setNetData();
						} else {
							CommonUtil.showToast(ExptDetailsActivity.this,
									data.msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtil.showToast(ExptDetailsActivity.this,
								R.string.json_error);
					}
					CommonUtil.closeProgressDialog(ExptDetailsActivity.this);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
					CommonUtil.closeProgressDialog(ExptDetailsActivity.this);
					CommonUtil.showToast(ExptDetailsActivity.this,
							R.string.net_error);
				}
			};
			StringRequest sr = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:9001/service/getExpertInfo", responseListener, errorListener) {

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("deptid", depId);
					// The ID is looked up when Volley builds the body. For example, position 2
					// sends the third expert's expertID from the shared list.
					map.put("expertid",
							myTaskApp.expertsList.experts.get(position).expertID);
					return map;
				}
			};
			myTaskApp.mRequestQueue.add(sr);
			CommonUtil.openProgressDialog(this, getResources().getString(
					R.string.dialog_title), getResources().getString(
					R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(this);
			// Any failure while building or queuing shows login_error and leaves the screen open.
			CommonUtil.showToast(ExptDetailsActivity.this, R.string.login_error);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.top_tv_button:
			// The new activity is created only after this handler returns, so the deptId and ids
			// writes below are already in place when it starts.
			startActivity(new Intent(ExptDetailsActivity.this,
					ApplyActivity.class));
			myTaskApp.applyMsg.deptId = depId;

			// The check keeps the first name stored for an ID. A repeated press for the same
			// expert leaves ids unchanged, so its size counts distinct experts.
			if (!myTaskApp.ids
					.containsKey(myTaskApp.expertsList.experts.get(position).expertID)) {
				myTaskApp.ids.put(
						myTaskApp.expertsList.experts.get(position).expertID,
						myTaskApp.expertsList.experts.get(position).expertName);
			}
			break;
		}
	}
}
