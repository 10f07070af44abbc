/*
 * Shows the departments the logged-in user can pick from. onCreate binds the views, sends one
 * request carrying the user's id and session key, and fills the list from the parsed reply. A
 * progress dialog is opened once the request is queued, and whichever callback ends the request
 * closes it. A server-side failure code, an unparsable reply or a network error shows a toast and
 * closes the screen, so the list is shown only with server data. The back arrow also closes the
 * screen.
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
import com.galnovex.financial.taskmanager.adapter.RcdDepAdapter;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.RecordDeptDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RecordDeptActivity extends BaseActivity implements View.OnClickListener {
    /**
     * DEBUG TAG
     */
    protected static final String TAG = "RecordDeptActivity";
    /**
     * 应用实例，持有登录用户信息
     */
    public TaskApp myTaskApp;

    /**
     * comment | 后退按钮
     */
    private ImageView imgBack;
    /**
     * comment | 标题文字
     */
    private TextView tvTitle;
    /**
     * comment | 部门listview
     */
    private ListView lvDep;
    /**
     * comment | 部门适配器
     */
    private RcdDepAdapter depAdapter;

    /**
     * comment | 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_dept);
        // Must be set before initData, because both the request's parameters and the queue it is
        // added to come from this application object.
        myTaskApp = TaskApp.the();
        // 初始化控件
        initUI();
        // 初始化数据
        initData();
        // 设置监听器
        setListener();
    }

    /**
     * @description 初始化控件
     * @return void
     */
    private void initUI() {
        imgBack = (ImageView) findViewById(R.id.top_img_back);
        tvTitle = (TextView) findViewById(R.id.top_tv_title);
        lvDep = (ListView) findViewById(R.id.rdep_lv_expert);
    }

    /**
     * @description 初始化数据
     * @return void
     */
    private void initData() {
        tvTitle.setText(R.string.dep_list);
        getNetData();
    }

    /**
     * @description 设置监听器
     * @return void
     */
    private void setListener() {
        imgBack.setOnClickListener(this);
    }

    /**
     * @description 网络获取数据
     * @return void
     */
    private void getNetData() {
        try {
            String url = "http://203.0.113.10:9001/service/getDeptServlet";
            // Both listeners update views and the dialog directly; Volley's default delivery runs
            // them on the main thread, which allows that.
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "response -> " + response);
                    try {
                        RecordDeptDTO data = CParse.parseRecordList(response);
                        // Only a return code of "0" counts as success; any other code shows the
                        // server's message and closes the screen rather than leaving an empty
                        // list.
                        if (data.returncode.equals("0")) {
                            // A new adapter is built for each successful reply, so the list shows
                            // exactly the departments in that reply.
                            depAdapter = new RcdDepAdapter(RecordDeptActivity.this, data.depts);
                            lvDep.setAdapter(depAdapter);
                        } else {
                            CommonUtil.showToast(RecordDeptActivity.this, data.msg);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.showToast(RecordDeptActivity.this, R.string.json_error);
                        finish();
                    }
                    // Reached after the success branch and after both failure branches, so the
                    // dialog is closed however the reply was handled.
                    CommonUtil.closeProgressDialog(RecordDeptActivity.this);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                    CommonUtil.closeProgressDialog(RecordDeptActivity.this);
                    CommonUtil.showToast(RecordDeptActivity.this, R.string.net_error);
                    finish();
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
            // The dialog is opened right after queueing; the callbacks that close it are delivered
            // later through the queue, after onCreate has returned.
            myTaskApp.mRequestQueue.add(request);
            CommonUtil.openProgressDialog(this, getResources().getString(R.string.dialog_title), getResources()
                    .getString(R.string.dialog_msg));
        } catch (Exception e) {
            // Covers failures while building or queueing the request; unlike the callbacks, this
            // path leaves the screen open.
            CommonUtil.closeProgressDialog(this);
            CommonUtil.showToast(this, R.string.net_error);
        }
    }

    /**
     * @description 根据点击事件做相应的处理
     * @param v
     * @return void
     */
    @Override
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
