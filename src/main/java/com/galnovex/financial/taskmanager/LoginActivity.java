/*
 * Logs a user in against the login service and opens the main screen. In initData, saved
 * preferences prefill the user name, the password and the auto-login switch. If auto-login was
 * saved as true, onCreate calls login at once; otherwise the login button does, after it stores
 * the switch state. login validates the input and connectivity, posts the credentials through the
 * shared Volley queue, and disables the button until a reply or an error arrives. When a reply
 * carries a session key, it is stored in TaskApp and the typed credentials are saved to
 * preferences before MainActivity starts.
 */
package com.galnovex.financial.taskmanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.UserDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.SlideSwitch;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 日志标识
     */
    protected static final String TAG = "LoginActivity";

    private ImageView imgBack;
    private TextView tvTitle;
    private ImageButton btnLogin;
    private EditText edtUseId;
    private EditText edtPassword;
    private SlideSwitch cbAutoLogin;

    private TaskApp myTaskApp;

    /**
     * Loaded from the is_auto_login preference in initData; onCreate reads it only after initData
     * has run, so the order of those calls matters.
     */
    public boolean isAuto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        myTaskApp = TaskApp.the();

        initUI();
        initData();
        setListener();

        if (isAuto) {
            login();
        }
    }

    /**
     * 初始化界面控件
     */
    private void initUI() {
        imgBack = (ImageView) findViewById(R.id.top_img_back);
        tvTitle = (TextView) findViewById(R.id.top_tv_title);
        btnLogin = (ImageButton) findViewById(R.id.login_btn_login);
        edtUseId = (EditText) findViewById(R.id.login_edt_username);
        edtPassword = (EditText) findViewById(R.id.login_edt_password);
        cbAutoLogin = (SlideSwitch) findViewById(R.id.login_cb_autologin);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        tvTitle.setText(R.string.login);
        imgBack.setVisibility(View.GONE);

        edtUseId.setText(CStringUtils.getPrefereceFileKeyValue(LoginActivity.this,
                "user_name"));
        edtPassword.setText(CStringUtils.getPrefereceFileKeyValue(LoginActivity.this,
                "password"));
        // parseBoolean yields true only for the text "true" in any letter case, so any other
        // stored value leaves auto-login off.
        isAuto = Boolean.parseBoolean(CStringUtils.getPrefereceFileKeyValue(LoginActivity.this,
                "is_auto_login"));
        cbAutoLogin.setState(isAuto);
    }

    /**
     * 设置控件的Listener
     */
    private void setListener() {
        btnLogin.setOnClickListener(this);
    }

    /**
     * 存取User相关信息
     */
    private void saveUserMsg() {
        // Called only after a successful login, so preferences keep the last credentials that
        // worked; the is_auto_login key is written separately in onClick.
        CStringUtils.createPrefereceFile(LoginActivity.this, "user_name", edtUseId
                .getText().toString());
        CStringUtils.createPrefereceFile(LoginActivity.this, "password", edtPassword
                .getText().toString());
    }

    /**
     * 登陆功能函数
     */
    private void login() {
        // 检查用户名是否为空
        if (CStringUtils.isEmpty(edtUseId.getText().toString())) {
            // The checks run in order and stop at the first failure: empty user name, then empty
            // password, then no network. A request is sent only when all three pass.
            CommonUtil.showToast(this, R.string.toast_notnull_username);
        } else if (CStringUtils.isEmpty(edtPassword.getText().toString())) {
            // 检查密码是否为空
            CommonUtil.showToast(this, R.string.toast_notnull_password);
        } else if (!CommonUtil.isNetworkConnected(this)) {
            CommonUtil.showToast(this, R.string.no_network);
        } else {
            try {
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        "http://203.0.113.10:9001/service/login", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // the response carries the session key, so it is not logged
                        Log.d(TAG, "response received");
                        try {
                            UserDTO user = CParse.parseUser(response);
                            // A non-null session key is taken as success; the msg from parseUser
                            // is toasted in both branches.
                            if (user.sessionkey != null) {
                                myTaskApp.user = user;
                                // The stored password is the raw field text, whereas getParams
                                // sends the trimmed text.
                                myTaskApp.user.password = edtPassword.getText().toString();
                                saveUserMsg();
                                CommonUtil.showToast(LoginActivity.this, user.msg);
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // MainActivity is started without finishing this screen, so the
                                // login screen stays on the back stack.
                                startActivity(intent);
                            } else {
                                CommonUtil.showToast(LoginActivity.this, user.msg);
                            }
                            CommonUtil.closeProgressDialog(LoginActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtil.closeProgressDialog(LoginActivity.this);
                            CommonUtil.showToast(LoginActivity.this, getString(R.string.json_error) + e.getMessage());

                        }
                        // Re-enabled whether parsing succeeded or failed, which undoes the disable
                        // done in login.
                        btnLogin.setEnabled(true);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.getMessage(), error);
                        CommonUtil.closeProgressDialog(LoginActivity.this);
                        CommonUtil.showToast(LoginActivity.this, getString(R.string.net_error) + error.getMessage());
                        btnLogin.setEnabled(true);
                    }
                }
                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("usercode", edtUseId.getText().toString().trim());
                        // The password is trimmed, encoded as UTF-8 bytes and then Base64 encoded;
                        // with Base64.DEFAULT the output ends in a line break, so "abc" is sent as
                        // "YWJj" followed by a newline.
                        map.put("password", Base64.encodeToString(edtPassword.getText().toString()
                                .trim().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
                        return map;
                    }
                };
                myTaskApp.mRequestQueue.add(stringRequest);
                CommonUtil.openProgressDialog(this, getResources().getString(
                        R.string.dialog_title), getResources().getString(R.string.dialog_msg));
                // Disabled only after the request is queued and the dialog is shown, so a second
                // tap cannot send a duplicate request while one is pending; if an earlier step
                // throws, the button stays enabled.
                btnLogin.setEnabled(false);
            } catch (Exception e) {
                CommonUtil.closeProgressDialog(this);
                CommonUtil.showToast(this, getString(R.string.login_error) + e.getMessage());
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                // The switch state is saved before login runs, whatever the outcome, so the next
                // launch auto-logs in according to the switch.
                CStringUtils.createPrefereceFile(LoginActivity.this, "is_auto_login",
                        String.valueOf(cbAutoLogin.isOpen));

                login();
                break;
        }
    }
}
