/*
 * Lists the current user's own work records a page at a time, with pull-down to reload and pull-up
 * for the next page. Each fetch posts the user's credentials and a page number, with queryuserid
 * set to the user's own id. The response is merged into worksData, a WorkListDTO holding the last
 * loaded page, whether it is the last page, and every record so far. The adapter is then refreshed
 * with it. onResume and the header pull both start again from page "1" with a new WorkListDTO.
 */
package com.galnovex.financial.taskmanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的日志历史：当前用户的日志，上拉翻页
 */
public class WorkListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    protected static final String TAG = "WorkListActivity";
    private TaskApp myTaskApp;
    /**
     * Accumulated pages. It is replaced by a new object on each reload and handed to the adapter
     * through refresh once a response arrives.
     */
    private WorkListDTO worksData;
    private WorksAdapter worksAdp;
    private PullToRefreshView mPullToRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        myTaskApp = TaskApp.the();

        ImageView imgBack = (ImageView) findViewById(R.id.top_img_back);
        ((TextView) findViewById(R.id.top_tv_title)).setText(R.string.my_work);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.worklist_pv);
        worksData = new WorkListDTO();
        worksAdp = new WorksAdapter(this, worksData);
        ((ListView) findViewById(R.id.worklist_lv_works)).setAdapter(worksAdp);

        imgBack.setOnClickListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!CStringUtils.isEmpty(myTaskApp.user.userid)) {
            // A new WorkListDTO drops earlier pages. The adapter keeps showing the old rows until
            // the page-1 response calls refresh with this object.
            worksData = new WorkListDTO();
            getWorkData("1");
        } else {// 未登录
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * 获取第pageIndex页日志
     */
    private void getWorkData(final String pageIndex) {
        String url = "http://203.0.113.10:9001/service/workRecordinfoServlet";
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    WorkListDTO data = CParse.parseWorkList(response);
                    if (data.returncode.equals("0")) {
                        // A response whose page index equals the one already merged is skipped, so
                        // a repeated reply for the same page does not add its records twice. For
                        // example, after page 2 is merged, another page-2 reply is ignored and a
                        // page-3 reply is appended.
                        if (worksData.pageindex != data.pageindex) {
                            worksData.pageindex = data.pageindex;
                            worksData.islastpage = data.islastpage;
                            worksData.works.addAll(data.works);
                            worksAdp.refresh(worksData);
                        }
                    } else {
                        CommonUtil.showToast(WorkListActivity.this, data.msg);
                    }
                } catch (JSONException e) {
                    CommonUtil.showToast(WorkListActivity.this, getString(R.string.json_error) + " " + e);
                }
                // Reached after both a successful parse and a JSON error, because the catch falls
                // through to this line.
                CommonUtil.closeProgressDialog(WorkListActivity.this);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                CommonUtil.closeProgressDialog(WorkListActivity.this);
                CommonUtil.showToast(WorkListActivity.this, getString(R.string.net_error) + error);
            }
        }) {

            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userid", myTaskApp.user.userid);
                map.put("sessionkey", myTaskApp.user.sessionkey);
                map.put("pageindex", pageIndex);
                // areaid and both date bounds are sent empty, and queryuserid is the caller's own
                // id; only pageindex changes between requests.
                map.put("areaid", "");
                map.put("queryuserid", myTaskApp.user.userid);
                map.put("workstartdate", "");
                map.put("workenddate", "");
                return map;
            }
        };
        myTaskApp.mRequestQueue.add(request);
        CommonUtil.openProgressDialog(this, getString(R.string.dialog_title), getString(R.string.dialog_msg));
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // islastpage comes from the most recently merged response. The next request asks for
        // pageindex + 1, for example 2 after page 1.
        if (worksData.islastpage) {
            CommonUtil.showToast(this, "已是最后一页");
        } else {
            getWorkData(String.valueOf(worksData.pageindex + 1));
        }
        // The footer spinner stops at once instead of when the reply arrives; the progress dialog
        // covers the wait.
        mPullToRefreshView.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Same reset as onResume: a new container, then page 1.
        worksData = new WorkListDTO();
        getWorkData("1");
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_img_back) {
            finish();
        }
    }
}
