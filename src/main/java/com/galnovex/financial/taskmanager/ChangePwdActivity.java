/*
 * Lets a logged-in user change their password. A click on the top-right button runs a chain of
 * input checks and, if all pass, shows a confirmation dialog. Confirming calls submit, which posts
 * the user id, session key and Base64 forms of the old and new passwords. On success the user is
 * sent to the login screen and the activity finishes. Network and JSON errors also finish the
 * activity after a toast.
 */
package com.galnovex.financial.taskmanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码类
 */
public class ChangePwdActivity extends BaseActivity implements OnClickListener {

	private TaskApp myTaskApp;
	private ImageView imgBack;
	private TextView tvTitle, tvButton;
	private EditText edtOld, edtNew1, edtNew2;
	protected static final String TAG = "ChangePwdActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		myTaskApp = TaskApp.the();
		initUI();
		initData();
		setListener();
	}

	private void initUI() {
		imgBack = (ImageView) findViewById(R.id.top_img_back);
		tvTitle = (TextView) findViewById(R.id.top_tv_title);
		tvButton = (TextView) findViewById(R.id.top_tv_button);
		edtOld = (EditText) findViewById(R.id.pwd_edt_old);
		edtNew1 = (EditText) findViewById(R.id.pwd_edt_new1);
		edtNew2 = (EditText) findViewById(R.id.pwd_edt_new2);
	}

	private void initData() {
		tvTitle.setText(R.string.change_pwd);
		tvButton.setText(R.string.submit);
		tvButton.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		imgBack.setOnClickListener(this);
		tvButton.setOnClickListener(this);
	}

	/**
	 * Builds the confirmation dialog with a randomly chosen animation effect. Button 1 closes the
	 * dialog and submits; button 2 only closes it.
	 */
	private void initDialog() {
		MyDialogBuilder dialog = CommonUtil.getDialog(this);
		int len = Effectstype.values().length;
		// nextInt(len) returns a value from 0 to len-1, so the index is always inside the values
		// array.
		int num = new Random().nextInt(len);
		Effectstype effect = Effectstype.values()[num];

		dialog.withTitle("修改密码").withTitleColor("#FFFFFF")
				.withDividerColor("#000000").withMessage("确定提交您的修改?")
				.withMessageColor("#FFFFFF")
				.withIcon(getResources().getDrawable(R.drawable.icon))
				.isCancelableOnTouchOutside(false).withDuration(600)
				.withEffect(effect).withButton1Text("确定").withButton2Text("取消")
				.setCustomView(R.layout.spinner, this);
		dialog.setButton1Click(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.closeMyDialog(ChangePwdActivity.this);
				submit();
			}
		}).setButton2Click(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.closeMyDialog(ChangePwdActivity.this);
			}
		});
		dialog.show();
	}

	private void submit() {
		try {
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, "http://203.0.113.10:9001/service/updatePassWord",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Both strings default to empty, so a missing returncode falls
								// into the failure branch; a missing msg produces an empty toast.
								String returncode = "", msg = "";
								if (jsonObject.has("returncode"))
									returncode = jsonObject
											.getString("returncode");
								if (jsonObject.has("msg"))
									msg = jsonObject.getString("msg");
								if (returncode.equals("0")) {
									CommonUtil.showToast(ChangePwdActivity.this, "修改成功，请重新登录");
									startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class));
									finish();
								} else {
									CommonUtil.showToast(ChangePwdActivity.this, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(ChangePwdActivity.this, R.string.json_error);
								// Unlike a server-reported failure, which keeps the screen open
								// for another try, a malformed response ends the activity.
								finish();
							}
							CommonUtil.closeProgressDialog(ChangePwdActivity.this);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(ChangePwdActivity.this);
							CommonUtil.showToast(ChangePwdActivity.this,
									R.string.net_error);
							finish();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					// Both passwords are trimmed before encoding, while the checks in onClick
					// compare untrimmed text. Base64.DEFAULT also appends a line break to each
					// encoded value.
					map.put("password", Base64.encodeToString(edtOld.getText()
							.toString().trim()
							.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
					map.put("newpassword", Base64.encodeToString(edtNew1
							.getText().toString().trim()
							.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
					return map;
				}
			};
			// The request is queued first and the progress dialog opened afterwards; each callback
			// closes it.
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil.openProgressDialog(this, getResources().getString(
					R.string.dialog_title), getResources().getString(
					R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(this);
			CommonUtil.showToast(this, R.string.net_error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.top_tv_button:
			// The checks run in order, and the first one that fails shows its toast and stops the
			// chain. The old password is compared with the copy stored on the shared user object
			// before anything is sent.
			if (CStringUtils.isEmpty(edtOld.getText().toString())) {
				CommonUtil.showToast(this, R.string.old_no_msg);
			} else if (CStringUtils.isEmpty(edtNew1.getText().toString())
					|| CStringUtils.isEmpty(edtNew2.getText().toString())) {
				CommonUtil.showToast(this, R.string.new_no_msg);
			} else if (!myTaskApp.user.password.equals(edtOld.getText()
					.toString())) {
				CommonUtil.showToast(this, R.string.pwd_error);
			} else if (!edtNew1.getText().toString()
					.equals(edtNew2.getText().toString())) {
				CommonUtil.showToast(this, R.string.new_pwd_no_same);
			} else if (!edtNew1.getText()
					.toString()										//Java正则表达式
					.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$")) {
				// Reached when the new password fails the pattern: 6 to 20 ASCII letters or
				// digits, not all digits and not all letters. For example, abc123 passes, 123456
				// and abcdef fail, and ab12 is too short.
				CommonUtil.showToast(this, R.string.pwd_no_match);
			} else if (edtOld.getText().toString()
					.equals(edtNew2.getText().toString())) {
				// Reached when the new password equals the old one; edtNew2 is compared because it
				// already matches edtNew1 by this point.
				CommonUtil.showToast(this, R.string.new_pwd_same);
			} else {
				// Only the dialog's confirm button calls submit, so passing the checks alone sends
				// nothing.
				initDialog();
			}
			break;
		default:
			break;
		}
	}
}
