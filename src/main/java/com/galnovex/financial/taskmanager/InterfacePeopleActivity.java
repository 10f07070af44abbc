/*
 * Shows the contact list (interface people) for the logged-in user. onResume checks the shared
 * TaskApp user. It then either posts a Volley request with the user's id and session key or sends
 * the user to LoginActivity. A successful response replaces the adapter's rows with the parsed
 * people. A progress dialog spans each request and is closed by whichever listener fires. Because
 * the fetch runs in onResume, the list reloads every time the screen comes back to the foreground.
 */
package com.galnovex.financial.taskmanager;

import android.content.Intent;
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
import com.galnovex.financial.taskmanager.adapter.InterfacePropleAdapter;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录（接口人）
 */
public class InterfacePeopleActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "InterfacePeopleActivity";

    private TaskApp myTaskApp;
    private InterfacePropleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interface_people);
        myTaskApp = TaskApp.the();

        ImageView imgBack = (ImageView) findViewById(R.id.top_img_back);
        ((TextView) findViewById(R.id.top_tv_title)).setText("通讯录");
        imgBack.setOnClickListener(this);
        // The adapter starts with no rows; rows arrive only through clear and append in
        // getNetData.
        adapter = new InterfacePropleAdapter(this, null);
        ((ListView) findViewById(R.id.lv_interface_people)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty userid counts as logged out, so the screen hands over to login and closes
        // itself instead of posting a request with no credentials.
        if (!CStringUtils.isEmpty(myTaskApp.user.userid)) {
            getNetData();
        } else {// 未登录
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void getNetData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:9001/service/getInterfacePeople", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                CommonUtil.closeProgressDialog(InterfacePeopleActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns an empty string when returncode is absent, so a reply
                    // without it goes to the else branch and shows msg.
                    if ("0".equals(jsonObject.optString("returncode"))) {
                        // Clearing before appending makes each reload replace the earlier rows
                        // instead of adding to them.
                        adapter.clear();
                        adapter.append(CParse.parseInterfacePeople(jsonObject));
                    } else {
                        CommonUtil.showToast(InterfacePeopleActivity.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON only shows a toast; the rows already shown stay as they were.
                    CommonUtil.showToast(InterfacePeopleActivity.this, R.string.json_error);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                CommonUtil.closeProgressDialog(InterfacePeopleActivity.this);
                CommonUtil.showToast(InterfacePeopleActivity.this, R.string.net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userid", myTaskApp.user.userid);
                map.put("sessionkey", myTaskApp.user.sessionkey);
                return map;
            }
        };
        // Volley calls the listeners later on the main thread, so the dialog opened after queueing
        // still opens before either listener closes it.
        myTaskApp.mRequestQueue.add(stringRequest);
        CommonUtil.openProgressDialog(this, getString(R.string.dialog_title), getString(R.string.dialog_msg));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_img_back) {
            finish();
        }
    }
}
