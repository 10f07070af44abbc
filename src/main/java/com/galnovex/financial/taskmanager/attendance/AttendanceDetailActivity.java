/*
 * Lets the user fill in one missing attendance entry and post it to the server. It receives an
 * AbsenceRecord from the list screen, shows the record's date and half-day, and opens three picker
 * screens for result; onActivityResult copies each pick into a TextView or into pjIDString.
 * Submitting needs a chosen type and then a confirmation dialog, and only the dialog's confirm
 * button calls getData. getData reads the form fields and the record into POST parameters when
 * Volley builds the request. Both a success reply and a network error close the screen.
 */
package com.galnovex.financial.taskmanager.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.BaseActivity;
import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.TaskListDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CSIMCardUtil;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.ProjectNameActivity;
import com.galnovex.financial.taskmanager.view.ProjectStatusActivity;
import com.galnovex.financial.taskmanager.view.dialog.Effectstype;
import com.galnovex.financial.taskmanager.view.dialog.MyDialogBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

/**
 * @ClassName: AttendanceDetailActivity
 * @Description: 详情界面
 */
public class AttendanceDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult uses these values to tell which
	 * picker answered.
	 */
	private static final int CHOOSE_TYPE = 1;//类型
	private static final int CHOOSE_NAME = 2;//项目名称列表
	private static final int CHOOSE_STATUS = 3;//员工状态
	
	private ImageView topImgBack;//后退
	private TextView topTitle;//顶部title
	private TextView topTvBtn;//顶部提交按钮
	private TextView tv_ampm;//上下午
	
	private TextView tvDate;//考勤日期
	private RelativeLayout rlType;//考勤类型
	private RelativeLayout rlStatus;//员工状态
	private RelativeLayout rlName;//项目名称
	private TextView tvType;//类型
	private TextView tvProjectName;//项目名称
	private TextView tvProjectStatus;//员工状态
	private EditText etExplain;//备注说明
	private TaskApp myTaskApp;
	
	private boolean isSumbit = false;
	private AbsenceRecord absenceRecord;
	/**
	 * Id of the chosen project, set only from the project picker's result2 extra; it is sent as an
	 * empty string until a project is picked.
	 */
	private String pjIDString;//项目id
	/**
	 * Record from the launching intent. initView reads its date and opflag at once, so the intent
	 * must carry the AbsenceRecord extra.
	 */
	private AbsenceRecord abRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_detail);
		myTaskApp = TaskApp.the();
		// getExtras can return null, so an empty bundle is used instead; getSerializable then
		// yields null rather than throwing here.
		Bundle b = getIntent().getExtras();
		if(null == b){
			b = new Bundle();
		}
		abRecord = (AbsenceRecord)b.getSerializable("AbsenceRecord");
		initView();
		initData();
	}
	
	private void initView(){
		tv_ampm = (TextView) findViewById(R.id.tv_ampm);
		
		topImgBack = (ImageView) findViewById(R.id.top_img_back);
		topTitle = (TextView) findViewById(R.id.top_tv_title);
		topTvBtn = (TextView) findViewById(R.id.top_tv_button);
		tvDate = (TextView) findViewById(R.id.tv_date);
		rlType = (RelativeLayout) findViewById(R.id.rl_type);
		rlStatus = (RelativeLayout) findViewById(R.id.pj_status);
		rlName = (RelativeLayout) findViewById(R.id.pj_name);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvProjectName = (TextView) findViewById(R.id.tv_start_time);
		tvProjectStatus = (TextView) findViewById(R.id.tv_end_time);
		etExplain = (EditText) findViewById(R.id.attendance_explain);
		
		topTitle.setText(R.string.fill_attendance);
		topTvBtn.setText(R.string.submit);
		topTvBtn.setVisibility(ImageView.VISIBLE);
		tvDate.setText(abRecord.getAttenddate());
		// Any opflag other than AM, including an empty one, shows the afternoon label.
		tv_ampm.setText(abRecord.getOpflag().equals("AM")? "上午": "下午");
		
		rlType.setOnClickListener(this);
		rlStatus.setOnClickListener(this);
		rlName.setOnClickListener(this);
		topImgBack.setOnClickListener(this);
		topTvBtn.setOnClickListener(this);
	}
	
	/**
	 * Reads the same AbsenceRecord extra into absenceRecord, which getParams later uses for the
	 * opflag value; if the extra is missing, the field stays null.
	 */
	private void initData(){
		if(null != getIntent().getExtras()){
			if(null != getIntent().getExtras().getSerializable("AbsenceRecord")){				
				absenceRecord = (AbsenceRecord)getIntent().getExtras().getSerializable("AbsenceRecord");
				
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			// Back opens a fresh list screen and finishes this one instead of simply returning.
			Intent intent3 = new Intent(this,AttendanceListActivity.class);
			startActivity(intent3);
			finish();
			break;
		case R.id.rl_type://事假类型
			Intent intent = new Intent(this,AbsentTypeActivity.class);
			startActivityForResult(intent, CHOOSE_TYPE);
			break;
			
		case R.id.pj_name://项目名称
			Intent intent1 = new Intent(this,ProjectNameActivity.class);
			startActivityForResult(intent1, CHOOSE_NAME);
			break;
			
		case R.id.pj_status://员工状态
			Intent intent2 = new Intent(this,ProjectStatusActivity.class);
			startActivityForResult(intent2, CHOOSE_STATUS);
			break;
			
			
		case R.id.top_tv_button:
			// Only the absence type is required. Project name and staff status may stay empty and
			// are then sent as empty strings.
			if(CStringUtils.isEmpty(tvType.getText().toString())){				
				CommonUtil.showToast(this, "请选择请假类型");
			}else{
				isSumbit = true;
				initDialog();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * @Method: initDialog
	 * @Param: 
	 * @Return: void
	 * @Description: 自定义Dialog
	 */
	private void initDialog() {
		final MyDialogBuilder dialogBuilder = CommonUtil.getDialog(this);
		
		int len = Effectstype.values().length;
		// nextInt(len) gives an index from 0 to len-1, so each dialog uses a randomly chosen
		// Effectstype; with five effects the index would be 0 to 4.
		Effectstype myEffectstype = Effectstype.values()[new Random().nextInt(len)];
		
		dialogBuilder
				.withTitle("提交日志")
				.withTitleColor("#FFFFFF")
				.withDividerColor("#000000")
				.withMessage("确认提交？")
				.withMessageColor("#FFFFFF")
				.withIcon(getResources().getDrawable(R.drawable.icon))
				.isCancelableOnTouchOutside(false)
				.withDuration(600)
				.withEffect(myEffectstype)
				.withButton1Text("确定")
				.withButton2Text("取消")
				.setCustomView(R.layout.spinner, this);
		// Both buttons close the dialog first; only the confirm button goes on to send the
		// request.
		dialogBuilder.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				CommonUtil.closeMyDialog(AttendanceDetailActivity.this); 
				getData();
			}
		}).setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.closeMyDialog(AttendanceDetailActivity.this); 
			}
		});
		dialogBuilder.show();
	}
	
	/**
	 * @Method: getData
	 * @Param: 
	 * @Return: void
	 * @Description: 填报考勤
	 */
	private void getData() {			
		try {
			// Volley sends this POST asynchronously and delivers both callbacks on the main
			// thread, so the progress dialog opened after add is showing when a callback closes
			// it.
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:9001/service/fillAttendServlet",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.d("mmmm", "3 response -> " + response);
							
							try {
								TaskListDTO data = CParse.parseABUMsg(response);
								// returncode 0 means the server accepted the entry. Any other code
								// shows the server's msg and keeps the form open for another try.
								if (data.returncode.equals("0")) {
									CommonUtil.showToast(AttendanceDetailActivity.this, "提交成功");
									finish();
								}else{
									CommonUtil.showToast(AttendanceDetailActivity.this, data.msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// An unparseable reply keeps the screen open; the progress dialog
								// is closed below whatever the parse outcome.
								CommonUtil.showToast(AttendanceDetailActivity.this, R.string.json_error);
							}
							CommonUtil.closeProgressDialog(AttendanceDetailActivity.this);

						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							CommonUtil.closeProgressDialog(AttendanceDetailActivity.this);
							CommonUtil.showToast(AttendanceDetailActivity.this, getString(R.string.net_error) +" - "+ error.getMessage());
							// A network failure closes the screen, so anything typed into the form
							// is lost.
							finish();
						}
					}) {
				// Volley calls this when it builds the request body, so the form is read at send
				// time, after the confirm tap.
				protected Map<String, String> getParams() {
					CSIMCardUtil sm = new CSIMCardUtil(AttendanceDetailActivity.this);
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", myTaskApp.user.userid);
					params.put("sessionkey", myTaskApp.user.sessionkey);
					params.put("pk_attendrecord", abRecord.getPk_attendrecord());//主键
					params.put("attend_des", etExplain.getText() == null ? "" : etExplain.getText() + "");//说明
					params.put("attenddate", abRecord.getAttenddate());//补考勤日期
					// opflag is put twice. The HashMap keeps the later value, so the opflag from
					// absenceRecord is what gets sent.
					params.put("opflag", abRecord.getAttendtype());//opflag
					
					params.put("attendtype", tvType.getText() == null ? "" : tvType.getText() + "");//补考勤类型
					params.put("projectstatus", tvProjectStatus.getText() == null? "": tvProjectStatus.getText() + "");//员工状态
					params.put("projectid", pjIDString == null?"":pjIDString);//projectid
					params.put("opflag", absenceRecord.getOpflag());//opflag
					// Appending an empty string turns each device value into a String; a null
					// becomes the text null.
					params.put("imei", sm.getIMEI() + "");
					params.put("deviceversion", sm.getDeviceVersion() + "");
					params.put("phone", sm.getNativePhoneNumber() + "");
					return params;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil
					.openProgressDialog(
							AttendanceDetailActivity.this,
							getResources().getString(R.string.dialog_title),
							getResources().getString(R.string.dialog_msg));
		} catch (Exception e) {
			// Only exceptions thrown while building or queueing the request land here; reply and
			// network failures go to the listeners above.
			CommonUtil.closeProgressDialog(AttendanceDetailActivity.this);
			CommonUtil.showToast(AttendanceDetailActivity.this, R.string.net_error);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch acts only on RESULT_OK, so backing out of a picker leaves the earlier choice
		// and pjIDString unchanged.
		if (requestCode==CHOOSE_TYPE && resultCode==RESULT_OK){
					tvType.setText(data.getStringExtra("type"));//类型				
		}
		if (requestCode==CHOOSE_NAME && resultCode==RESULT_OK){
			// result1 is the project name shown on screen and result2 its id; both come from the
			// same picker reply.
			String result = data.getExtras().getString("result1");
			tvProjectName.setText(result);//项目名称
			pjIDString = data.getExtras().getString("result2");
			
		}		
		if (requestCode==CHOOSE_STATUS && resultCode==RESULT_OK){
			tvProjectStatus.setText(data.getStringExtra("status"));//员工状态
			
		}
	}
}
