/*
 * Lists the work records of the department named in the starting intent, page by page, filtered by
 * the search field and a start and end date. Every fetch goes through getWorkData, which posts a
 * page number together with the current filter values; replies are merged into the shared
 * worksData, which the adapter renders. Pull-down and the query button both replace worksData with
 * an empty object and ask for page "1". Pull-up asks for the page after the last one merged,
 * unless the latest reply marked it as the final page.
 */
package com.galnovex.financial.taskmanager;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.adapter.WorksAdapter;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.WorkListDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.PullToRefreshView;
import com.galnovex.financial.taskmanager.view.dialog.DateTimePickDialogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * @description | 根据选择的部门，显示日志列表
 * @pPackage | com.galnovex.financial.taskmanager
 */
public class RecordListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * DEBUG TAG
     */
    protected static final String TAG = "WorkListActivity";
    /**
     * 应用实例，持有登录用户信息
     */
    private TaskApp myTaskApp;
    /**
     * comment | 日志对象
     */
    private WorkListDTO worksData;
    /**
     * comment | 后退按钮
     */
    private ImageView imgBack;
    /**
     * comment | 标题文字
     */
    private TextView tvTitle;
    /**
     * comment | 查询按钮
     */
    private TextView tvButton;
    /**
     * comment | 日志列表
     */
    private ListView lvWorks;
    /**
     * comment | 日志适配器
     */
    private WorksAdapter worksAdp;
    /**
     * comment | 刷新控件
     */
    private PullToRefreshView mPullToRefreshView;
    /**
     * comment | 部门id
     */
    private String deptid;
    /**
     * comment | 部门名称
     */
    private String deptName;
    /**
     * comment | 是否是末页
     */
    private boolean isLastPage;

    /**
     * Its text is sent as queryuserid with every request; an empty field sends an empty value.
     */
    private EditText search_et;
    private RelativeLayout lyStartTime;
    private RelativeLayout lyEndTime;
    /**
     * The text of these two labels is the date range sent with each request, and it is also the
     * value each date picker starts from.
     */
    private TextView tvStartTime;
    private TextView tvEndTime;
    private String todayStr;

    /**
     * @description 初始化一些资源
     * @param savedInstanceState
     * @return void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        myTaskApp = TaskApp.the();
        // 获取数据
        deptid = getIntent().getStringExtra("depId");
        deptName = getIntent().getStringExtra("deptName");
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
        tvButton = (TextView) findViewById(R.id.top_tv_button);
        lvWorks = (ListView) findViewById(R.id.worklist_lv_works);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.worklist_pv);

        search_et = (EditText) findViewById(R.id.records_et_name);
        lyStartTime = (RelativeLayout) findViewById(R.id.records_ly_stime);
        lyEndTime = (RelativeLayout) findViewById(R.id.records_ly_endtime);
        tvStartTime = (TextView) findViewById(R.id.records_tv_stime);
        tvEndTime = (TextView) findViewById(R.id.records_tv_endtime);
    }

    /**
     * @description 初始化界面数据
     * @return void
     */
    private void initData() {
        tvTitle.setText(deptName + "的日志");
        tvButton.setVisibility(View.VISIBLE);
        tvButton.setText("查询");

        // The adapter is created over this empty object before any reply arrives; later replies
        // reach it through refresh.
        worksData = new WorkListDTO();
        worksAdp = new WorksAdapter(this, worksData);
        lvWorks.setAdapter(worksAdp);
        todayStr = CStringUtils.getToday();

        // Both labels are filled from CStringUtils before the first request, because getParams
        // sends whatever text they hold.
        tvEndTime.setText(CStringUtils.getTheDayData());
        tvStartTime.setText(CStringUtils.getTheBeforeYesterday());
        getWorkData("1");
    }

    /**
     * @description 设置监听器
     * @return void
     */
    private void setListener() {
        imgBack.setOnClickListener(this);
        tvButton.setOnClickListener(this);

        lyStartTime.setOnClickListener(this);
        lyEndTime.setOnClickListener(this);

        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
    }

    /**
     * @description 获取网络数据
     * @param pageIndex
     * @return void
     */
    private void getWorkData(final String pageIndex) {
        try {
            String url = "http://203.0.113.10:9001/service/workRecordinfoServlet";
            StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "response -> " + response);
                    try {
                        WorkListDTO data = CParse.parseWorkList(response);
                        if (data.returncode.equals("0")) {
                            // A reply is merged only when its page number differs from the one
                            // last merged, so a repeated reply for the same page is not appended
                            // twice. Example: after page 2 is merged, pageindex is 2; a reply for
                            // page 3 is appended and sets pageindex to 3, and a second reply for
                            // page 3 is then dropped.
                            if (worksData.pageindex != data.pageindex) {
                                worksData.pageindex = data.pageindex;
                                worksData.islastpage = data.islastpage;
                                // Pages accumulate: each merged reply adds its rows after the rows
                                // already held, and islastpage is taken from the latest reply.
                                worksData.works.addAll(data.works);
                                worksAdp.refresh(worksData);
                            }
                        } else {
                            // A non-zero return code keeps the rows already shown and only reports
                            // the server's message.
                            CommonUtil.showToast(RecordListActivity.this, data.msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.showToast(RecordListActivity.this,
                                RecordListActivity.this.getString(R.string.json_error) + " " + e.toString());
                    }
                    // Runs after the success, failure-code and parse-error paths alike, so the
                    // dialog is always closed once a reply arrives.
                    CommonUtil.closeProgressDialog(RecordListActivity.this);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                    // Network errors close the dialog and report the error, but the screen and its
                    // rows stay, so the user can pull again.
                    CommonUtil.closeProgressDialog(RecordListActivity.this);
                    CommonUtil.showToast(RecordListActivity.this, RecordListActivity.this.getString(R.string.net_error)
                            + error);
                }
            }) {

                // Volley evaluates this when it builds the body, so the search field and date
                // labels are read at send time, not when getWorkData was called.
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userid", myTaskApp.user.userid);
                    map.put("sessionkey", myTaskApp.user.sessionkey);
                    map.put("pageindex", pageIndex);
                    map.put("areaid", deptid);
                    map.put("queryuserid", search_et.getText().toString());
                    map.put("workstartdate", tvStartTime.getText().toString());
                    map.put("workenddate", tvEndTime.getText().toString());
                    Log.d(TAG, "params -> " + map.toString());
                    return map;
                }
            };
            myTaskApp.mRequestQueue.add(request);
            CommonUtil.openProgressDialog(this, getResources().getString(R.string.dialog_title), getResources()
                    .getString(R.string.dialog_msg));
        } catch (Exception e) {
            // Covers failures while building or queueing the request; the exception message is
            // appended to the toast.
            CommonUtil.closeProgressDialog(this);
            CommonUtil.showToast(this, this.getString(R.string.net_error) + e.getMessage());
        }
    }

    /**
     * @description 底部刷新
     * @param view
     * @return void
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // islastpage comes from the latest merged reply; while it is set, pulling up makes no
        // request.
        if (worksData.islastpage) {
            CommonUtil.showToast(this, "已是最后一页");
        } else {
            // The next page is one past the last merged page; for example, pageindex 3 requests
            // "4".
            getWorkData(String.valueOf(worksData.pageindex + 1));
        }
        // The pull indicator is released at once; the progress dialog opened by getWorkData stands
        // for the pending request.
        mPullToRefreshView.onFooterRefreshComplete();
    }

    /**
     * @description 头部刷新控件
     * @param view
     * @return void
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Discarding the accumulated object means the page-1 reply starts a new list instead of
        // being appended to the old rows; the adapter sees the new object when refresh is called
        // with it.
        worksData = new WorkListDTO();
        getWorkData("1");
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    /**
     * @description 事件监听
     * @param v
     * @return void
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_img_back:
            finish();
            break;
        case R.id.records_ly_stime:
            // The picker is seeded with the label's current text and is handed the label itself as
            // its target.
            DateTimePickDialogUtil startDialog = new DateTimePickDialogUtil(this, tvStartTime.getText().toString());
            startDialog.dateTimePicKDialog(tvStartTime);
            break;
        case R.id.records_ly_endtime:
            DateTimePickDialogUtil endDialog = new DateTimePickDialogUtil(this, tvEndTime.getText().toString());
            endDialog.dateTimePicKDialog(tvEndTime);
            break;
        case R.id.top_tv_button:
            // A true result from LargeTime is treated as an invalid range, and nothing is
            // requested; otherwise the list restarts from page 1 with the current filters.
            if (CommonUtil.LargeTime(tvStartTime.getText().toString(), tvEndTime.getText().toString())) {
                CommonUtil.showToast(this, "结束时间不能小于开始时间");
            } else {
                worksData = new WorkListDTO();
                getWorkData("1");
            }
            break;
        default:
            break;
        }
    }
}
