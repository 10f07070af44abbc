/*
 * Collects a feedback message and posts it to the feedback service. A tap on the top-bar submit
 * text first checks that the message is not blank, then opens a confirmation dialog. Its confirm
 * button closes the dialog and calls submit, which queues a POST on the shared TaskApp request
 * queue and shows a progress dialog. The Volley callbacks close that dialog, toast the outcome,
 * and finish the screen on success, on a JSON error or on a network error. A non-zero return code
 * keeps the screen open so the user can retry.
 */
package com.galnovex.financial.taskmanager;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.dialog.Effectstype;
import com.galnovex.financial.taskmanager.view.dialog.MyDialogBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 日志标识
	 */
	protected static final String TAG = "FeedbackActivity";

	private ImageView imgBack;
	private TextView tvTitle;
	private TextView tvButton;
	private EditText edtMsg;
	/**
	 * Application-wide state that supplies the logged-in user's id and session key and the Volley
	 * queue used by submit.
	 */
	private TaskApp myTaskApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);

		myTaskApp = TaskApp.the();

		// The view fields are assigned in initUI, and initData and setListener dereference them,
		// so this call order must stay.
		initUI();
		initData();
		setListener();
	}

	/**
	 * 初始化界面控件
	 */
	private void initUI() {
		imgBack = (ImageView) findViewById(R.id.top_img_back);
		tvTitle = (TextView) findViewById(R.id.top_tv_title);
		tvButton = (TextView) findViewById(R.id.top_tv_button);
		edtMsg = (EditText) findViewById(R.id.fb_edt_note);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		tvTitle.setText(R.string.feedback);
		tvButton.setText(R.string.submit);
		tvButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置控件的Listener
	 */
	private void setListener() {
		imgBack.setOnClickListener(this);
		tvButton.setOnClickListener(this);
	}

	/**
	 * 对话框
	 */
	private void initDialog() {

		MyDialogBuilder dialog = CommonUtil.getDialog(this);

		// Select a Random Animation
		int ran = new Random().nextInt(Effectstype.values().length);
		// nextInt(n) returns 0 to n-1, so the index is always a valid enum position; with five
		// effects, for example, it yields 0 through 4.
		Effectstype effect = Effectstype.values()[ran];

		dialog.withTitle("意见反馈").withTitleColor("#FFFFFF").withDividerColor("#000000")
				.withMessage("确定提交您的意见?").withMessageColor("#FFFFFF")
				.withIcon(getResources().getDrawable(R.drawable.icon))
				.isCancelableOnTouchOutside(false).withDuration(600)
				.withEffect(effect).withButton1Text("确定").withButton2Text("取消")
				.setCustomView(R.layout.spinner, this);
		// The confirmation dialog is closed before submit opens the progress dialog, so the two
		// are not shown together.
		dialog.setButton1Click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil.closeMyDialog(FeedbackActivity.this);
				submit();
			}
		}).setButton2Click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil.closeMyDialog(FeedbackActivity.this);
			}
		});
		dialog.show();
	}

	private void submit() {
		try {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:9001/service/upLoadFeedBack", new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Both fields default to empty, so a reply without returncode
								// counts as a failure and one without msg toasts an empty text.
								String returncode = "";
								String msg = "";
								if (jsonObject.has("returncode")) {
									returncode = jsonObject.getString("returncode");
								}
								if (jsonObject.has("msg")) {
									msg = jsonObject.getString("msg");
								}
								if (returncode.equals("0")) {
									CommonUtil.showToast(FeedbackActivity.this, "提交成功");
									finish();
								} else {
									CommonUtil.showToast(FeedbackActivity.this, msg);							}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(FeedbackActivity.this,
										R.string.json_error);

								// A malformed reply also ends the screen, and the typed text is
								// discarded with it.
								finish();
							}
							// Runs after both the success branch and the parse-error branch, so
							// the progress dialog is closed whichever way the reply was handled.
							CommonUtil.closeProgressDialog(FeedbackActivity.this);
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
					CommonUtil.closeProgressDialog(FeedbackActivity.this);
					CommonUtil.showToast(FeedbackActivity.this,
							R.string.net_error);

					finish();
				}
			}
			) {

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("feedback", edtMsg.getText().toString());
					return map;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			// Opened after enqueueing because Volley delivers responses later on the main thread,
			// so the callbacks that close the dialog run after this line.
			CommonUtil.openProgressDialog(this, getResources().getString(
					R.string.dialog_title), getResources().getString(
					R.string.dialog_msg));
		} catch (Exception e) {
			// Catches failures while building the request, queueing it or opening the dialog, and
			// closes the progress dialog in case it was already shown.
			CommonUtil.closeProgressDialog(this);
			CommonUtil.showToast(FeedbackActivity.this, R.string.net_error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.top_tv_button:
			// Blank input is rejected before any dialog appears; what counts as empty is decided
			// by CStringUtils.isEmpty.
			if (CStringUtils.isEmpty(edtMsg.getText().toString())) {
				CommonUtil.showToast(this, R.string.fb_no_msg);
			} else {
				initDialog();
			}
			break;
		default:
			break;
		}
	}
}
