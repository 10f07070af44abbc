/*
 * Shows one work record handed over in the starting intent and, when the intent asks for it, lets
 * the user approve or reject that record. onCreate reads the record and the action flag, and
 * initData then fills the views and chooses between the approve/reject bar and a status badge. The
 * bar's buttons open a confirmation dialog through initSubmitDialog. Confirming calls approveWork,
 * which posts the record key with status "1" or "2" and closes the screen once the server answers
 * with code "0".
 */
package com.galnovex.financial.taskmanager;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.WorkListDTO;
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
 * @description | 工作详情页
 * @pPackage | com.galnovex.financial.taskmanager
 */
public class WorkDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * DEBUG TAG
     */
    protected static final String TAG = "WorkDetailActivity";
    /**
     * 是否显示审批按钮的Intent参数名
     */
    public static String ACTION = "action";
    /**
     * 应用实例，持有登录用户信息
     */
    private TaskApp myTaskApp;
    /**
     * comment | 后退按钮
     */
    private ImageView imgBack;
    /**
     * comment | 标题文字
     */
    private TextView tvTitle;
    private TextView tvButton;
    /**
     * comment | 任务信息
     */
    private TextView tvMsg;
    /**
     * comment | 任务所在区域
     */
    private TextView tvABU;
    /**
     * comment | 审批状态
     */
    private TextView tvStatus;
    /**
     * comment | 位置信息
     */
    private TextView tvLocation;
    /**
     * comment | 任务地点
     */
    private TextView tvLocaNote;
    private TextView tvProjectStatus;
    private RelativeLayout lyStatus;
    /**
     * comment | 是否带有按钮
     */
    private boolean isAction;
    /**
     * Divider next to the project-status row; it is hidden together with that row.
     */
    private View line;
    /**
     * comment | 底部操作按钮
     */
    private RelativeLayout lyAction;

    /**
     * The record being shown; every view text and the key sent in the approval request come from
     * it.
     */
    private WorkListDTO.WorkDTO workDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_detail);
        myTaskApp = TaskApp.the();
        // The intent has to carry this serializable extra, because initData and approveWork read
        // its fields without a null check.
        workDTO = (WorkListDTO.WorkDTO) getIntent().getSerializableExtra("workDTO");
        // Defaults to false when the extra is absent, which shows the status badge instead of the
        // action bar.
        isAction = getIntent().getBooleanExtra(ACTION, false);
        // 初始化控件
        initUI();
        // 初始化数据
        initData();
    }

    /**
     * @description 初始化控件
     * @return void
     */
    private void initUI() {
        imgBack = (ImageView) findViewById(R.id.top_img_back);
        tvTitle = (TextView) findViewById(R.id.top_tv_title);
        tvButton = (TextView) findViewById(R.id.top_tv_button);
        tvMsg = (TextView) findViewById(R.id.work_tv_note);
        tvABU = (TextView) findViewById(R.id.work_tv_abu);
        tvLocation = (TextView) findViewById(R.id.work_tv_location);
        tvLocaNote = (TextView) findViewById(R.id.work_edt_location);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        lyStatus = (RelativeLayout) findViewById(R.id.work_ly_area1);
        tvProjectStatus = (TextView) findViewById(R.id.work_tv_status);
        line = findViewById(R.id.daily_view_line3);
        lyAction = (RelativeLayout) findViewById(R.id.ly_bottom);
    }

    /**
     * @description 初始化数据
     * @return void
     */
    private void initData() {
        // An empty user name falls back to the plain work title; otherwise the name is put in
        // front of it.
        if (CStringUtils.isEmpty(workDTO.user_name)) {
            tvTitle.setText(R.string.work);
        } else {
            tvTitle.setText(workDTO.user_name + "的" + getResources().getString(R.string.work));
        }
        // The action bar and the status badge never show together: with the flag set only the bar
        // is visible, and without it only the badge can be.
        if (isAction) {
            lyAction.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);
        } else {
            lyAction.setVisibility(View.GONE);
            if (CStringUtils.isEmpty(workDTO.approvedstatus)) {
                tvStatus.setVisibility(View.GONE);
            } else {
                tvStatus.setVisibility(View.VISIBLE);
                String msg = "";
                // Status codes: "0" means pending with the approver named, "1" approved, "2"
                // rejected. The first two are shown on green and the last on red. Any other
                // non-empty code leaves the badge visible with empty text.
                if ("0".equals(workDTO.approvedstatus)) {
                    msg = "待" + workDTO.approveduser + "审批";
                    tvStatus.setBackgroundColor(getResources().getColor(R.color.green));
                } else if ("1".equals(workDTO.approvedstatus)) {
                    msg = workDTO.approveduser + "审批通过";
                    tvStatus.setBackgroundColor(getResources().getColor(R.color.green));
                } else if ("2".equals(workDTO.approvedstatus)) {
                    msg = workDTO.approveduser + "审批拒绝";
                    tvStatus.setBackgroundColor(getResources().getColor(R.color.btn_red));
                }
                tvStatus.setText(msg);
            }
        }
        // A null, empty or single-space project status hides the row and its divider; any other
        // value is shown as it is.
        if (workDTO.projectstatus == null || workDTO.projectstatus.equals(" ") || workDTO.projectstatus.equals("")) {
            lyStatus.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            tvProjectStatus.setText(workDTO.projectstatus);
        }

        tvMsg.setText(workDTO.workdesc);
        tvLocation.setText(workDTO.gprsinfo);
        tvLocaNote.setText(workDTO.workplace);
        tvABU.setText(workDTO.area_name);
    }

    /**
     * @description 提交弹出框
     * @return void
     */
    private void initSubmitDialog(final boolean agree) {
        MyDialogBuilder builder = CommonUtil.getDialog(this);
        int length = Effectstype.values().length;
        // nextInt(length) yields 0 to length-1, so d is always a valid index into the effect
        // values, and each dialog can animate differently.
        int d = new Random().nextInt(length);
        String msg;
        if (agree) {
            msg = "确定日志审批通过？";
        } else {
            msg = "确定日志审批拒绝？";
        }
        Effectstype effect = Effectstype.values()[d];

        builder.withTitle("审批日志").withTitleColor("#FFFFFF").withDividerColor("#000000").withMessage(msg)
                .withMessageColor("#FFFFFF").withIcon(this.getResources().getDrawable(R.drawable.icon))
                .isCancelableOnTouchOutside(false).withDuration(600).withEffect(effect).withButton1Text("确定")
                .withButton2Text("取消").setCustomView(R.layout.spinner, this);
        // Confirming closes the dialog first and then sends the approval; cancelling only closes
        // the dialog.
        builder.setButton1Click(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.closeMyDialog(WorkDetailActivity.this);
                approveWork(agree);
            }
        }).setButton2Click(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.closeMyDialog(WorkDetailActivity.this);
            }
        });
        builder.show();
    }

    private void approveWork(final boolean agree) {
        final String status;
        // These are the same codes initData reads from approvedstatus: "1" for approval and "2"
        // for rejection.
        if (agree) {
            status = "1";
        } else {
            status = "2";
        }
        try {
            String url = "http://203.0.113.10:9001/service/approveWorkRecord";
            StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "response -> " + response);
                    try {
                        // The reply is parsed by hand. A missing returncode stays empty and is
                        // treated as failure, and a missing msg leaves the failure toast empty.
                        JSONObject jsonObject = new JSONObject(response);
                        String rtnCode = "", msg = "";
                        if (jsonObject.has("returncode")) {
                            rtnCode = jsonObject.getString("returncode");
                        }
                        if (jsonObject.has("msg")) {
                            msg = jsonObject.getString("msg");
                        }
                        if (rtnCode.equals("0")) {
                            CommonUtil.showToast(WorkDetailActivity.this, "审批完成");
                            // Success ends the screen, so the approve/reject bar is not offered
                            // again after a completed approval.
                            WorkDetailActivity.this.finish();
                        } else {
                            CommonUtil.showToast(WorkDetailActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.showToast(WorkDetailActivity.this, R.string.json_error);
                    }
                    // Reached after the success, failure and parse-error paths alike, so the
                    // dialog is closed whatever the reply held.
                    CommonUtil.closeProgressDialog(WorkDetailActivity.this);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                    // Network errors keep the screen and its bar, so the user can confirm again.
                    CommonUtil.closeProgressDialog(WorkDetailActivity.this);
                    CommonUtil.showToast(WorkDetailActivity.this, WorkDetailActivity.this.getString(R.string.net_error)
                            + error);
                }
            }) {

                // Built at send time from the shared user session, the record's key and the status
                // chosen in the dialog.
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userid", myTaskApp.user.userid);
                    map.put("sessionkey", myTaskApp.user.sessionkey);
                    map.put("pk_workrecord", workDTO.pk_workrecord);
                    map.put("status", status);
                    return map;
                }
            };
            myTaskApp.mRequestQueue.add(request);
            CommonUtil.openProgressDialog(this, getResources().getString(R.string.dialog_title), getResources()
                    .getString(R.string.dialog_msg));
        } catch (Exception e) {
            // Covers failures while building or queueing the request; the screen stays open with
            // its bar.
            CommonUtil.closeProgressDialog(this);
            CommonUtil.showToast(this, this.getString(R.string.net_error) + e.getMessage());
        }
    }

    /**
     * @description 监听器
     * @param v
     * @return void
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id: back closes the screen, and reject or pass opens the confirmation
        // with the matching choice.
        switch (v.getId()) {
        case R.id.top_img_back:
            finish();
            break;
        case R.id.tv_reject:
            initSubmitDialog(false);
            break;
        case R.id.tv_pass:
            initSubmitDialog(true);
            break;
        default:
            break;
        }
    }
}
