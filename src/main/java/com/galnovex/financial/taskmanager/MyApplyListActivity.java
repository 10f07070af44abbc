/*
 * Shows one list screen in two modes, chosen by the bApplyOrTask intent extra, which defaults to
 * true: the user's applications or the user's tasks. Four tab buttons call selectTeam, which
 * remembers the tab, requests that tab's status from the matching service, and restyles the
 * buttons so only the chosen one looks pressed. getNetData posts the user id, session key and
 * status through the shared Volley queue and parses the reply with CParse. On return code "0" it
 * replaces the contents of the list held in TaskApp and then asks the adapter to refresh from it.
 * onResume reloads the current tab each time the screen comes back to the front, or redirects to
 * login when no user id is present.
 */
package com.galnovex.financial.taskmanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.galnovex.financial.taskmanager.bean.MyApplyDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的申请 | 我的任务
 */
public class MyApplyListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 日志标识
     */
    protected static final String TAG = "MyApplyList";

    private ImageView imgBack;
    private TextView tvTitle;
    private TextView tvButton;
    private Button btnLeft;
    private Button btnMiddle;
    private Button btnMiddle2;
    private Button btnRight;
    /**
     * Index of the selected tab, 0 to 3; it is kept so that onResume reloads the same tab after
     * the user returns from another screen.
     */
    private int tabId = 0;
    private ListView lvApplys;
    private ApplyAdapter adpApplys;

    /**
     * true lists applications and false lists tasks; it is set from the intent in onCreate and
     * read by initData, selectTeam and getNetData.
     */
    public boolean bApplyOrTask;
    private TaskApp myTaskApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_apply_list);
        myTaskApp = TaskApp.the();

        // A missing extra selects application mode; MyTaskList passes false to open the task list.
        bApplyOrTask = getIntent().getBooleanExtra("bApplyOrTask", true);

        initUI();
        initData();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first data load also happens here, because onResume follows onCreate; with tabId
        // still 0, the left tab is fetched.
        if (!CStringUtils.isEmpty(myTaskApp.user.userid)) {
            selectTeam(tabId);//申请回来要刷新
        } else {
            // With no user id, the login screen is started and this screen finishes; before
            // finishing, the isPush flag and this activity are stored on TaskApp.
            startActivity(new Intent(MyApplyListActivity.this,LoginActivity.class));//因为没有登陆,转登陆
            myTaskApp.isPush = true;
            myTaskApp.pushActivity = this;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the finish that follows a redirect to login.
        myTaskApp.clearApplyMsg();
    }

    /**
     * 初始化界面控件
     */
    private void initUI() {
        imgBack = (ImageView) findViewById(R.id.top_img_back);
        tvTitle = (TextView) findViewById(R.id.top_tv_title);
        tvButton = (TextView) findViewById(R.id.top_tv_button);

        lvApplys = (ListView) findViewById(R.id.aplist_lv_aplist);
        btnLeft = (Button) findViewById(R.id.aplist_btn_left);
        btnMiddle = (Button) findViewById(R.id.aplist_btn_middle);
        btnMiddle2 = (Button) findViewById(R.id.aplist_btn_middle2);
        btnRight = (Button) findViewById(R.id.aplist_btn_right);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (bApplyOrTask) {
            tvTitle.setText(R.string.my_apply);

            adpApplys = new ApplyAdapter(MyApplyListActivity.this, myTaskApp, true);
            lvApplys.setAdapter(adpApplys);

            btnLeft.setText("待审批");
            btnMiddle.setText("通过");
            btnMiddle2.setText("拒绝");
            btnRight.setText("取消");
            // Application mode uses all four tabs, so middle2 is made visible here.
            btnMiddle2.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(R.string.my_task);

            btnLeft.setText("全部");
            btnMiddle.setText("未完成");
            btnRight.setText("已完成");

            // Both modes build the adapter with the same constructor arguments; task mode
            // additionally sets the adapter's bApplyOrTask field after construction.
            adpApplys = new ApplyAdapter(MyApplyListActivity.this, myTaskApp, true);
            adpApplys.bApplyOrTask = true;
            lvApplys.setAdapter(adpApplys);
            // Task mode hides middle2, so only tabs 0, 1 and 3 can be chosen by tapping.
            btnMiddle2.setVisibility(View.GONE);
        }
    }

    /**
     * 设置控件的Listener
     */
    private void setListener() {
        imgBack.setOnClickListener(this);

        btnLeft.setOnClickListener(this);
        btnMiddle.setOnClickListener(this);
        btnMiddle2.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    /**
     * 切换任务
     *
     * @param id 任务编号
     */
    private void selectTeam(int id) {
        // Each case sets tabId, sends a status, and then gives the chosen button a press drawable
        // with white text and the others unpress drawables with ext_blue text. Statuses per tab:
        // application mode sends "0", "2", "-1", "-2"; task mode sends "", "0", "1", "1". For
        // example, tapping the right button in task mode fetches status "1".
        switch (id) {
            case 0:
                tabId = 0;
                if (bApplyOrTask) {
                    getNetData("0");
                } else {
                    // The left tab in task mode sends an empty status string.
                    getNetData("");
                }

                btnLeft.setBackground(getResources()
                        .getDrawable(R.drawable.label_left_press));
                btnMiddle.setBackground(getResources().getDrawable(
                        R.drawable.label_middle_unpress));
                btnMiddle2.setBackground(getResources().getDrawable(
                        R.drawable.label_middle_unpress));
                btnRight.setBackground(getResources().getDrawable(
                        R.drawable.label_right_unpress));

                btnLeft.setTextColor(getResources().getColor(R.color.white));
                btnMiddle.setTextColor(getResources().getColor(R.color.ext_blue));
                btnMiddle2.setTextColor(getResources().getColor(R.color.ext_blue));
                btnRight.setTextColor(getResources().getColor(R.color.ext_blue));
                break;
            case 1:
                tabId = 1;
                if (bApplyOrTask) {
                    getNetData("2");
                } else {
                    getNetData("0");
                }

                btnLeft.setBackground(getResources().getDrawable(
                        R.drawable.label_left_unpress));
                btnMiddle.setBackground(getResources()
                        .getDrawable(R.drawable.label_middle_press));
                btnMiddle2.setBackground(getResources().getDrawable(
                        R.drawable.label_middle_unpress));
                btnRight.setBackground(getResources().getDrawable(
                        R.drawable.label_right_unpress));

                btnLeft.setTextColor(getResources().getColor(R.color.ext_blue));
                btnMiddle.setTextColor(getResources().getColor(R.color.white));
                btnMiddle2.setTextColor(getResources().getColor(R.color.ext_blue));
                btnRight.setTextColor(getResources().getColor(R.color.ext_blue));
                break;
            case 2:
                tabId = 2;
                if (bApplyOrTask) {
                    getNetData("-1");
                } else {
                    getNetData("1");
                }

                btnLeft.setBackground(getResources().getDrawable(
                        R.drawable.label_left_unpress));
                btnMiddle.setBackground(getResources().getDrawable(
                        R.drawable.label_middle_unpress));
                btnMiddle2.setBackground(getResources()
                        .getDrawable(R.drawable.label_middle_press));
                btnRight.setBackground(getResources().getDrawable(
                        R.drawable.label_right_unpress));

                btnLeft.setTextColor(getResources().getColor(R.color.ext_blue));
                btnMiddle.setTextColor(getResources().getColor(R.color.ext_blue));
                btnMiddle2.setTextColor(getResources().getColor(R.color.white));
                btnRight.setTextColor(getResources().getColor(R.color.ext_blue));
                break;
            case 3:
                tabId = 3;
                if (bApplyOrTask) {
                    getNetData("-2");
                } else {
                    // In task mode this tab sends the same status as tab 2.
                    getNetData("1");
                }

                btnLeft.setBackground(getResources().getDrawable(
                        R.drawable.label_left_unpress));
                btnMiddle.setBackground(getResources().getDrawable(
                        R.drawable.label_middle_unpress));
                btnMiddle2.setBackground(getResources().getDrawable(
                        R.drawable.label_middle_unpress));
                btnRight.setBackground(getResources()
                        .getDrawable(R.drawable.label_right_press));

                btnLeft.setTextColor(getResources().getColor(R.color.ext_blue));
                btnMiddle.setTextColor(getResources().getColor(R.color.ext_blue));
                btnMiddle2.setTextColor(getResources().getColor(R.color.ext_blue));
                btnRight.setTextColor(getResources().getColor(R.color.white));
                break;

            // Any other id changes nothing, not even tabId.
            default:
                break;
        }
    }

    /**
     * 获取网络数据
     */
    private void getNetData(final String state) {
        // Queues one POST for the given status and opens a progress dialog, which is closed by
        // whichever callback runs.
        try {
            String url = "";
            // The mode picks both the endpoint here and the parser in onResponse, and both are
            // keyed on bApplyOrTask, so they match.
            if (bApplyOrTask) {
                url = "http://203.0.113.10:9001/service/getMyApplyBill";
            } else {
                url = "http://203.0.113.10:9001/service/getMyTaskList";
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "response -> " + response);
                    try {
                        MyApplyDTO myApply;
                        if (bApplyOrTask) {
                            myApply = CParse.parseMyApply(response);
                        } else {
                            myApply = CParse.parseMyTask(response);
                        }

                        // Only return code "0" touches the list; any other code leaves the
                        // previous rows on screen and toasts the server's msg.
                        if (myApply.returncode.equals("0")) {
                            if (bApplyOrTask) {
                                // The list object on TaskApp is kept and only its contents are
                                // replaced, so an empty reply list leaves the screen empty rather
                                // than showing old rows.
                                myTaskApp.myApplyList.applyList.clear();
                                myTaskApp.myApplyList.applyList.addAll(myApply.applyList);

                                adpApplys.refresh(myTaskApp);
                            } else {
                                myTaskApp.myTaskList.applyList.clear();
                                myTaskApp.myTaskList.applyList.addAll(myApply.applyList);

                                adpApplys.refresh(myTaskApp);
                            }
                        } else {
                            CommonUtil.showToast(MyApplyListActivity.this, myApply.msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.showToast(MyApplyListActivity.this,
                                R.string.json_error);
                    }
                    // Closed after both the handled path and the parse-error path.
                    CommonUtil.closeProgressDialog(MyApplyListActivity.this);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                    CommonUtil.closeProgressDialog(MyApplyListActivity.this);
                    CommonUtil.showToast(MyApplyListActivity.this, R.string.net_error);
                }
            }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userid", myTaskApp.user.userid);
                    map.put("sessionkey", myTaskApp.user.sessionkey);
                    // getParams runs when Volley builds the body, using the final state parameter
                    // captured from getNetData; versionno is always sent as "-1".
                    map.put("versionno", "-1");
                    map.put("status", state);
                    return map;
                }
            };
            myTaskApp.mRequestQueue.add(stringRequest);
            // Opened after enqueueing because Volley delivers callbacks later on the main thread,
            // so the close in either callback comes after this open.
            CommonUtil.openProgressDialog(this, getResources().getString(
                    R.string.dialog_title), getResources().getString(R.string.dialog_msg));
        } catch (Exception e) {
            CommonUtil.closeProgressDialog(this);
            CommonUtil.showToast(MyApplyListActivity.this, R.string.net_error);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab button maps to selectTeam with its index: left 0, middle 1, middle2 2, right 3.
        switch (v.getId()) {
            case R.id.top_img_back:
                finish();
                break;
            case R.id.aplist_btn_left:
                selectTeam(0);
                break;
            case R.id.aplist_btn_middle:
                selectTeam(1);
                break;
            case R.id.aplist_btn_middle2:
                selectTeam(2);
                break;
            case R.id.aplist_btn_right:
                selectTeam(3);
                break;
        }
    }
}
