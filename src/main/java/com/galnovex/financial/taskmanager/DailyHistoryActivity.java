/*
 * Shows a read-only paged list of log records, fetched by POST with status "1". It reuses the
 * approval screen's layout, hides the bottom bar and puts the adapter in history mode. The first
 * page loads once, from initData at creation; onResume does not reload. Responses go through the
 * same parse-and-append logic as the approval screen, with selection always off. Pull-down refresh
 * restarts at page 1, and load-more requests the current pageindex.
 */
package com.galnovex.financial.taskmanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.adapter.ApproWorksAdapter;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.WorkListDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DailyHistoryActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	protected static final String TAG = "DailyHistoryActivity";
	private TaskApp myTaskApp;
	private ImageView imgBack;
	private TextView tvTitle;
	private XListView xlistView;
	private ApproWorksAdapter worksAdp;
	private RelativeLayout lyBottom;
	/**
	 * An empty DTO is passed to the adapter as its starting data.
	 */
	private WorkListDTO worksData;
	private int pageindex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same layout as the approval screen, so the same view ids are looked up here.
		setContentView(R.layout.activity_daily_approve);
		myTaskApp = TaskApp.the();
		initUI();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 画面初期化
	 */
	private void initUI() {
		imgBack = (ImageView) findViewById(R.id.top_img_back);
		tvTitle = (TextView) findViewById(R.id.top_tv_title);
		xlistView = (XListView) findViewById(R.id.approve_lv_aplist);
		lyBottom = (RelativeLayout) findViewById(R.id.ly_bottom);
	}

	private void initData() {
		tvTitle.setText("日志审批历史");
		// Hides the bottom bar that the approval screen uses for its action controls.
		lyBottom.setVisibility(View.GONE);
		worksData = new WorkListDTO();
		worksAdp = new ApproWorksAdapter(this, worksData);
		worksAdp.setHistroy(true);
		xlistView.setAdapter(worksAdp);
		// The first load runs here instead of in onResume, so returning to this screen does not
		// refetch.
		pageindex = 1;
		getApproveListData();

		// The request is asynchronous, so the response callback runs later and decides the final
		// load-more state.
		xlistView.setPullLoadEnable(false);
		xlistView.setXListViewListener(this);
	}

	/**
	 * データを取得します。
	 */
	@SuppressWarnings("unchecked")
	private void getApproveListData() {

		try {

			String url = "http://203.0.113.1:9001/service/getApplyWorkRecord";
			StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							xlistView.stopAll();

							/* 处理返回结果 */
							try {
								WorkListDTO workDTO = CParse.parseApplyWorkList(response);

								if (workDTO.returncode.equals("0")) {
									if (pageindex == 1) {
										worksAdp.clear();
										if (workDTO.works == null
												|| workDTO.works.size() == 0) {
											CommonUtil.showToast(DailyHistoryActivity.this, "还没有相关数据");
											xlistView.setPullLoadEnable(false);
										}
									}
									if (workDTO.works == null
											|| workDTO.works.size() == 0) {
										xlistView.setPullLoadEnable(false);
									} else {
										// Appends with select-all off, because this screen has no
										// selection mode.
										worksAdp.append(workDTO, false);
										// A page with fewer than 10 rows is treated as the last,
										// the same rule the approval screen uses.
										if (workDTO.works.size() < 10) {
											xlistView.setPullLoadEnable(false);
										} else {
											xlistView.setPullLoadEnable(true);
										}
										pageindex++;
									}
								} else {
									CommonUtil.showToast(DailyHistoryActivity.this,workDTO.msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(DailyHistoryActivity.this,	getString(R.string.json_error) + " " + e.toString());
							}

							CommonUtil.closeProgressDialog(DailyHistoryActivity.this);

						}


					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(DailyHistoryActivity.this);
							CommonUtil
									.showToast(
											DailyHistoryActivity.this,
											getString(R.string.net_error)
													+ error);
						}
					}) {

				// 设置POST参数
				@SuppressLint("DefaultLocale")
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", myTaskApp.user.userid);
					params.put("sessionkey", myTaskApp.user.sessionkey);
					params.put("pageindex", String.valueOf(pageindex));
					// Status "1" selects this screen's records, as opposed to "0" on the approval
					// screen.
					params.put("status", "1");
					return params;
				}
			};

			myTaskApp.mRequestQueue.add(mStringRequest);

			CommonUtil.openProgressDialog(this, getResources().getString(
					R.string.dialog_title), getResources().getString(
					R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(DailyHistoryActivity.this);
			CommonUtil.showToast(DailyHistoryActivity.this,
					getString(R.string.net_error) + e.getMessage());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image is the only view this screen handles; it closes the screen.
		case R.id.top_img_back:
			finish();
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Pull-down refresh clears the rows and starts again at page 1.
		pageindex = 1;
		worksAdp.clear();
		getApproveListData();

	}

	@Override
	public void onLoadMore() {
		// Load-more requests the page that the last non-empty response set in pageindex.
		getApproveListData();

	}
}
