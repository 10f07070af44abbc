/*
 * Shows a paged list of log records fetched by POST with status "0", and lets the user select
 * records and send an approve or reject decision for them. Each onResume checks for a stored user
 * id and either reloads the list from page 1 or switches to the login screen. getApproveListData
 * appends one page per response and advances pageindex; onRefresh restarts at page 1 and
 * onLoadMore asks for the next page. The top button moves the screen into a selection mode tracked
 * by isShow and isSelectAll, and a slide animation swaps the history link for the action bar. Pass
 * and reject need a non-empty selection and a confirming dialog; approveWork then posts the
 * selected ids and reloads the list on success.
 */
package com.galnovex.financial.taskmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.XListView;
import com.galnovex.financial.taskmanager.view.dialog.Effectstype;
import com.galnovex.financial.taskmanager.view.dialog.MyDialogBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyApproveActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	protected static final String TAG = "DailyApproveActivity";
	private TaskApp myTaskApp;
	private ImageView imgBack;
	private TextView tvTitle;
	private XListView xlistView;
	private ApproWorksAdapter worksAdp;
	private TextView tvButton;
	private LinearLayout lyAction;
	private RelativeLayout lyBottom;
	/**
	 * True while selection mode is on. It decides whether back closes the mode or the screen, and
	 * what the top button does.
	 */
	private boolean isShow;
	/**
	 * Passed to the adapter on every append, so rows from later pages take the current select-all
	 * state.
	 */
	private boolean isSelectAll;
	private TextView tvHistory;
	/**
	 * One-based number of the next page to request. It is set to 1 before a full reload and
	 * incremented only after a page that contains rows.
	 */
	private int pageindex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_approve);
		myTaskApp = TaskApp.the();
		initUI();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a user id the screen cannot build its request parameters. It stores itself and
		// the push flag on the shared app object, starts login and finishes.
		if (!CStringUtils.isEmpty(myTaskApp.user.userid)) {
			pageindex = 1;
			// The adapter is cleared before each reload on resume, so a return from another screen
			// rebuilds the list instead of adding to it.
			worksAdp.clear();
			getApproveListData();
		} else {
			startActivity(new Intent(DailyApproveActivity.this,
					LoginActivity.class));
			myTaskApp.isPush = true;
			myTaskApp.pushActivity = this;
			finish();
		}
	}

	/**
	 * 画面初期化
	 */
	private void initUI() {
		xlistView = (XListView) findViewById(R.id.approve_lv_aplist);
		imgBack = (ImageView) findViewById(R.id.top_img_back);
		tvTitle = (TextView) findViewById(R.id.top_tv_title);
		tvButton = (TextView) findViewById(R.id.top_tv_button);
		lyAction = (LinearLayout) findViewById(R.id.ly_action);
		lyBottom = (RelativeLayout) findViewById(R.id.ly_bottom);
		tvHistory = (TextView) findViewById(R.id.tv_historylist);
	}

	private void initData() {
		tvTitle.setText("日志审批");
		tvButton.setText("审批");
		tvButton.setVisibility(View.VISIBLE);
		tvButton.setOnClickListener(this);
		// The adapter starts with no data; rows are added only through append.
		worksAdp = new ApproWorksAdapter(this, null);
		xlistView.setAdapter(worksAdp);
		// Load-more stays off until a response shows a full page of rows.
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
							// Refresh and load-more indicators are stopped before the response is
							// inspected, so they stop whatever the outcome.
							xlistView.stopAll();
							/* 处理返回结果 */
							try {
								WorkListDTO workDTO = CParse.parseApplyWorkList(response);

								// Only returncode "0" counts as success; any other code shows the
								// server's msg text.
								if (workDTO.returncode.equals("0")) {
									// On the first page the old rows are dropped. An empty result
									// then shows a "no data" toast.
									if (pageindex == 1) {
										worksAdp.clear();
										if (workDTO.works == null
											|| workDTO.works.size() == 0) {
											CommonUtil.showToast(DailyApproveActivity.this, "还没有相关数据");
											xlistView.setPullLoadEnable(false);
										}
									}
									if (workDTO.works == null
											|| workDTO.works.size() == 0) {
										xlistView.setPullLoadEnable(false);
									} else {
										worksAdp.append(workDTO, isSelectAll);
										// A page of fewer than 10 rows is treated as the last one.
										// For example, 10 rows turn load-more on and move
										// pageindex from 1 to 2, while 7 rows turn it off.
										if (workDTO.works.size() < 10) {
											xlistView.setPullLoadEnable(false);
										} else {
											xlistView.setPullLoadEnable(true);
										}
										pageindex++;
									}
								} else {
									CommonUtil.showToast(DailyApproveActivity.this,workDTO.msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(DailyApproveActivity.this,	getString(R.string.json_error) + " " + e.toString());
							}

							// Closes the progress dialog after both success and a parse failure;
							// the error listener closes it on its own path.
							CommonUtil.closeProgressDialog(DailyApproveActivity.this);

						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(DailyApproveActivity.this);
							CommonUtil
									.showToast(
											DailyApproveActivity.this,
											getString(R.string.net_error)
													+ error);
						}
					}) {

				// 设置POST参数
				@SuppressLint("DefaultLocale")
				@Override
				protected Map<String, String> getParams() {
					// Volley reads these parameters through this override when it sends the
					// request. Status "0" is the value this screen uses, while the history screen
					// sends "1".
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", myTaskApp.user.userid);
					params.put("sessionkey", myTaskApp.user.sessionkey);
					params.put("pageindex", String.valueOf(pageindex));
					params.put("status", "0");
					return params;
				}
			};

			// The request runs asynchronously. The progress dialog opened next is closed in one of
			// the two listeners.
			myTaskApp.mRequestQueue.add(mStringRequest);

			CommonUtil.openProgressDialog(this, getResources().getString(
					R.string.dialog_title), getResources().getString(
					R.string.dialog_msg));
		} catch (Exception e) {
			// Any exception while building or queueing the request closes the dialog and shows a
			// network error toast.
			CommonUtil.closeProgressDialog(DailyApproveActivity.this);
			CommonUtil.showToast(DailyApproveActivity.this,
					getString(R.string.net_error) + e.getMessage());
		}

	}

	/**
	 * When isHistoryView is true, selection mode is entering: the history link slides from its
	 * place up by its own height, while the action bar slides down from one height above into
	 * place. False reverses the two views.
	 */
	private void showHistoryView(final boolean isHistoryView) {
		Animation mAppShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		Animation mAppHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);

		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Visibility changes only when the hiding animation ends, because the listener is
				// attached to that animation alone. The outgoing view therefore stays visible
				// while it slides.
				if (isHistoryView) {
					tvHistory.setVisibility(View.GONE);
					lyAction.setVisibility(View.VISIBLE);
				} else {
					tvHistory.setVisibility(View.VISIBLE);
					lyAction.setVisibility(View.GONE);
				}

			}
		};
		mAppHiddenAction.setDuration(500);
		mAppShowAction.setDuration(500);
		mAppHiddenAction.setAnimationListener(al);
		if (isHistoryView) {
			tvHistory.startAnimation(mAppHiddenAction);
			lyAction.startAnimation(mAppShowAction);
		} else {
			lyAction.startAnimation(mAppHiddenAction);
			tvHistory.startAnimation(mAppShowAction);
		}
	}

	/**
	 * 初始化审批确认对话框
	 */
	private void initSubmitDialog(final boolean agree) {
		MyDialogBuilder mDialogBuilder = CommonUtil.getDialog(this);

		int length = Effectstype.values().length;
		// Each dialog picks one of the Effectstype values at random for its entry animation.
		int index = new Random().nextInt(length);
		String str;

		if (agree) {
			str = "确定日志审批通过？";
		} else {
			str = "确定日志审批拒绝？";
		}

		Effectstype effect = Effectstype.values()[index];

		mDialogBuilder
				.withTitle("审批日志")
				.withTitleColor("#FFFFFF")
				.withDividerColor("#000000")
				.withMessage(str)
				.withMessageColor("#FFFFFF")
				.withIcon(getResources().getDrawable(R.drawable.icon))
				.isCancelableOnTouchOutside(false).withDuration(600)
				// 自定义动画效果
				.withEffect(effect).withButton1Text("确定").withButton2Text("取消")
				.setCustomView(R.layout.spinner, this);
		mDialogBuilder.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request is sent, so a second tap cannot send it
				// twice from the same dialog.
				CommonUtil.closeMyDialog(DailyApproveActivity.this);
				approveWork(agree);
			}
		}).setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.closeMyDialog(DailyApproveActivity.this);
			}
		});

		mDialogBuilder.show();

	}
	
	private void approveWork(boolean agree){
		// Status "1" is sent for pass and "2" for reject.
		String status = "";
		if(agree){
			status = "1";
		} else{
			status = "2";
		}
		// Copied to a final local so the anonymous getParams override can read it.
		final String sta = status;
		try {

			String url = "http://203.0.113.1:9001/service/approveWorkRecord";
			StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "response -> " + response);
							CommonUtil.closeProgressDialog(DailyApproveActivity.this);
							/* 处理返回结果 */
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Missing keys fall back to empty strings, so a response without
								// returncode is treated as a failure.
								String returncode = "";
								String msg = "";
								if (jsonObject.has("returncode")) {
									returncode = jsonObject.getString("returncode");
								}
								if (jsonObject.has("msg")) {
									msg = jsonObject.getString("msg");
								}
								if(returncode.equals("0")){
									CommonUtil.showToast(DailyApproveActivity.this, "审批完成");
									// After a successful decision, the list is reloaded from page
									// 1 through the same path as pull-down refresh.
									onRefresh();
								} else {
									CommonUtil.showToast(DailyApproveActivity.this, msg);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								// This toast gets the resource id, not the resolved string used by
								// the list screen.
								CommonUtil.showToast(DailyApproveActivity.this,	R.string.json_error);
							}


						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							CommonUtil.closeProgressDialog(DailyApproveActivity.this);
							CommonUtil
									.showToast(
											DailyApproveActivity.this,
											getString(R.string.net_error)
													+ error);
						}
					}) {

				// 设置POST参数
				@SuppressLint("DefaultLocale")
				@Override
				protected Map<String, String> getParams() {
					// Joins the adapter's selected ids with ";" and leaves no trailing separator.
					// For example, ids 12 and 15 become "12;15".
					StringBuffer pk_record = new StringBuffer();
					for(int i = 0; i < worksAdp.getIds().size(); i++){
						pk_record.append(worksAdp.getIds().get(i));
						if(i < worksAdp.getIds().size() - 1){
							pk_record.append(";");
						}
					}
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", myTaskApp.user.userid);
					params.put("sessionkey", myTaskApp.user.sessionkey);
					params.put("pk_workrecord", pk_record.toString());
					params.put("status", sta);
					return params;
				}
			};

			myTaskApp.mRequestQueue.add(mStringRequest);

			CommonUtil.openProgressDialog(this, getResources().getString(
					R.string.dialog_title), getResources().getString(
					R.string.dialog_msg));
		} catch (Exception e) {
			CommonUtil.closeProgressDialog(DailyApproveActivity.this);
			CommonUtil.showToast(DailyApproveActivity.this,
					getString(R.string.net_error) + e.getMessage());
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			// In selection mode the back image leaves the mode, clears every selection and
			// restores the "审批" label. Otherwise it closes the screen.
			if (isShow) {
				isShow = false;
				isSelectAll = false;
				showHistoryView(isShow);
				worksAdp.setShowView(isShow);
				worksAdp.selectAll(isSelectAll);
				tvButton.setText("审批");
			} else {
				finish();
			}
			break;
		case R.id.top_tv_button:
			// The first tap turns selection mode on and relabels the button "全选". Later taps
			// toggle select-all.
			if (!isShow) {
				isShow = true;
				showHistoryView(isShow);
				worksAdp.setShowView(isShow);
				tvButton.setText("全选");
			} else {
				// The label shows the next action: "全不选" after selecting all, "全选" after clearing.
				isSelectAll = isSelectAll ? false : true;
				String btTitle = isSelectAll ? "全不选" : "全选";
				tvButton.setText(btTitle);
				worksAdp.selectAll(isSelectAll);
			}
			break;
		case R.id.tv_historylist:
			Intent mIntent = new Intent(this, DailyHistoryActivity.class);
			startActivity(mIntent);
			break;

		case R.id.tv_reject:
			// Both decision buttons refuse to open the confirmation dialog while nothing is
			// selected.
			if(worksAdp.getIds().size() == 0){
				CommonUtil.showToast(DailyApproveActivity.this, "当前未有选中日志");
			} else {
				initSubmitDialog(false);
			}
			break;

		case R.id.tv_pass:
			if(worksAdp.getIds().size() == 0){
				CommonUtil.showToast(DailyApproveActivity.this, "当前未有选中日志");
			} else {
				initSubmitDialog(true);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		// The hardware back key does the same as the back image.
		case KeyEvent.KEYCODE_BACK:
			if (isShow) {
				isShow = false;
				isSelectAll = false;
				showHistoryView(isShow);
				worksAdp.setShowView(isShow);
				worksAdp.selectAll(isSelectAll);
				tvButton.setText("审批");
			} else {
				finish();
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the back key, so the system does not also close the activity.
		return true;
	}

	@Override
	public void onRefresh() {
		pageindex = 1;
		worksAdp.clear();
		getApproveListData();

	}

	@Override
	public void onLoadMore() {
		getApproveListData();

	}
}
