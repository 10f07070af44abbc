/*
 * Lets a logged-in user file a daily work record against one entry of a task list fetched from the
 * server, and attaches the current Baidu location. onCreate builds the views, starts a location
 * client that reports every second and fills the project-status spinner. onResume either loads the
 * task list or sends the user to login. Submitting validates the form, marks a submit as pending
 * and asks for a location fix. The listener then opens a confirmation dialog whose message
 * compares the chosen entry's abuname with the province, and confirming posts the record. abuIndex
 * addresses both areaData and taskListData.tasks, which refreshABUData keeps in the same order.
 */
package com.galnovex.financial.taskmanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.bean.TaskListDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CSIMCardUtil;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.dialog.Effectstype;
import com.galnovex.financial.taskmanager.view.dialog.MyDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志填报页面
 */
public class DailyWorkActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "DailyWorkActivity";
	
	private ImageView imgBack;
	private TextView tvTitle;
	private TextView tvButton;
	private TextView tvLocation;
	private ImageView imgLocation;
	private Button btnSubmit;
	private EditText edtWork;
	private EditText edtLocation;
	private TextView tvABU;
	
	/**
	 * Display labels, one per task and in the same order as taskListData.tasks, so one index
	 * addresses both lists.
	 */
	private List<String> areaData;
	private TaskApp myTaskApp;
	private ProgressDialog openProgressDialog;
	/**
	 * Created and started in initData, and unregistered and stopped in onDestroy.
	 */
	public LocationClient mLocationClient = null;	 //声明LocationClient类
    /**
     * Handles every location fix; besides updating the address text, it is where a pending submit
     * turns into the confirmation dialog.
     */
    public BDLocationListener myListener = new MyLocationListener(); //监听函数，有位置更新的时候会被调用
	/**
	 * Request code for ABUListActivity; onActivityResult only reacts when both this code and
	 * abuChooseResult come back as 1.
	 */
	private static int gotoABUList = 1;
	private static int abuChooseResult = 1;
	private boolean isRefeshing = false;
	private String taskbillid = "";
	private String taskName = "";
	private String province;
	private TaskListDTO taskListData;
	/**
	 * Index into areaData and taskListData.tasks for the entry being filed; it stays 0 until a
	 * selection or execute() changes it.
	 */
	private int abuIndex;
	private boolean isUploadToday;
	/**
	 * Set when a submit is waiting for a location fix; the listener clears it after handling one
	 * fix with a province, except while the task list is still empty.
	 */
	private boolean isSumbit = false;
	/**
	 * Returned by getToastMsg when the located province is not in the region list implied by the
	 * entry's abuname.
	 */
	private String sToastMsg = "定位信息与支持ABU信息不符，确定提交?";
	private String city;
	private String fromPage;
	/**
	 * Limits the onWindowFocusChanged logic to the first time the window gains focus.
	 */
	private boolean mainFirst = true;
	/**
	 * Spinner entries; position 0 is a blank used when a selected task's projectstatus matches
	 * none of them.
	 */
	private static final String[] status = {" ","售前支持阶段","项目启动阶段","需求规划阶段","系统测试阶段","上线切换阶段","项目验收阶段","标准运维阶段","驻场运维阶段"};
	private RelativeLayout statusarea;
	private ArrayAdapter StatusAdapter; 
	private View line;
	private Spinner projectstatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_work);
		// initUI must run first, because initData and setListener use the views it looks up.
		myTaskApp = TaskApp.the();
		initUI();
		initData();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the task list is reloaded each time; without
		// a userid it opens login, records this activity as the push target and closes.
		if (!CStringUtils.isEmpty(myTaskApp.user.userid)) {
			getNetData();
		} else {//未登录
			startActivity(new Intent(DailyWorkActivity.this, LoginActivity.class));
			myTaskApp.isPush = true;
			myTaskApp.pushActivity = this;
			finish();
		}
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && mainFirst){
			fromPage = this.getIntent().getStringExtra("from");
			//点击了主页面快速提交
			if(fromPage != null){
				// Quick submit from the main page uses index 0 and the label "考勤", then runs the
				// normal submit validation through performClick.
				if(fromPage.equals("main")){
					isSumbit = true;
					// onResume has normally queued this request already; this only covers a list
					// that is still empty.
					if(areaData.size() ==0){
						getNetData();
					}
					abuIndex = 0;
					tvABU.setText("考勤");
					edtWork.setText("考勤");
					btnSubmit.performClick();
				}
			}else{
				// Otherwise restores the label saved by the last uploadMsg under "daily_tv_abu",
				// and pre-fills the work text only for "考勤".
				String value = CStringUtils.getPrefereceFileKeyValue(this, "daily_tv_abu");
				tvABU.setText(value);
				if("考勤".equals(value)){
					edtWork.setText(value);
				}
					
			}
			mainFirst = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener before stopping the client, so no fix reaches a destroyed
		// activity.
		mLocationClient.unRegisterLocationListener( myListener );    //注销掉监听
		mLocationClient.stop();       //停止定位服务
	}

	private void initUI() {
		imgBack = (ImageView)findViewById(R.id.top_img_back);
		tvTitle = (TextView)findViewById(R.id.top_tv_title);
		tvButton = (TextView)findViewById(R.id.top_tv_button);
		tvLocation = (TextView)findViewById(R.id.daily_tv_location);//当前位置
		imgLocation = (ImageView)findViewById(R.id.daily_img_refresh);
		btnSubmit = (Button)findViewById(R.id.daily_btn_submit);
		edtWork = (EditText)findViewById(R.id.daily_edt_note);
		edtLocation = (EditText)findViewById(R.id.daily_edt_location);
		tvABU = (TextView)findViewById(R.id.daily_tv_abu);
		statusarea = (RelativeLayout)findViewById(R.id.daily_ly_area1);
		projectstatus = (Spinner)findViewById(R.id.daily_sp_projectstatus);
		line = findViewById(R.id.daily_view_line3);
	}
	
	private void setListener() {
		imgBack.setOnClickListener(this);
		tvButton.setOnClickListener(this);
		imgLocation.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvABU.setOnClickListener(this);
	}

	private void initData() {
		//初始化位置监听
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener( myListener );    //注册监听函数
		//配置定位
        LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);             //打开GPS
		option.setCoorType("bd09ll");        //设置坐标类型
		option.setIsNeedAddress(true);
		// A 1000 ms scan span produces a fix every second; while no submit is pending, each fix
		// only refreshes the address text.
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
		//初始化标题
		tvTitle.setText(R.string.work);
		tvButton.setText(R.string.history);
		tvButton.setVisibility(View.VISIBLE);
		//area
		areaData = new ArrayList<String>();
		taskListData = new TaskListDTO();
		// Rebuilds labels from the fresh DTO; the real entries arrive later in the getNetData
		// response.
		refreshABUData();
		
		 
		 StatusAdapter = new ArrayAdapter<String>(this,
		              R.layout.spinner,R.id.text1, status);		 //设置adapter的样式
		 projectstatus.setAdapter(StatusAdapter);
		 projectstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {		 
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	    // Persists both the text and the position of the chosen status; uploadMsg reads
        	    // the spinner directly rather than these keys.
        	    CStringUtils.createPrefereceFile(DailyWorkActivity.this, "projectstatus_ext", ""+StatusAdapter.getItem(position));
        	    CStringUtils.createPrefereceFile(DailyWorkActivity.this, "projectstatus_ext_num", position+"");
        	    projectstatus.getSelectedItem();
          }	 
          public void onNothingSelected(AdapterView<?> parent) {
        	  
          }
        });
	        statusarea.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Labels are "projectname" when abuname is empty, else "projectname(abuname)"; for example
	 * project "A" with abu "X" gives "A(X)", the same format onActivityResult builds to match a
	 * selection back to its task.
	 */
	private void refreshABUData(){
		areaData.clear();
		for(int i=0;i<taskListData.tasks.size();i++){
			if(CStringUtils.isEmpty(taskListData.tasks.get(i).abuname)){
				areaData.add(taskListData.tasks.get(i).projectname);
			}else{
				areaData.add(taskListData.tasks.get(i).projectname+"("+ taskListData.tasks.get(i).abuname+")");
			}
		}
	}
	/**
	 * 获取任务列表
	 */
		private void getNetData() {
			try {
				StringRequest stringRequest = new StringRequest(Method.POST, "http://203.0.113.10:9001/service/getTaskWorkRecordServlet", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("mmmm", "response -> " + response);
						TaskListDTO data = null;
						try {
							data = CParse.parseABUMsg(response);
							if (data.returncode.equals("0")) {
								// Clears and refills the existing list instead of replacing it, so
								// taskListData.tasks keeps the same list object.
								taskListData.tasks.clear();
								taskListData.tasks.addAll(data.tasks);
								refreshABUData();
							} else {
								CommonUtil.showToast(DailyWorkActivity.this, data.msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtil.showToast(DailyWorkActivity.this, R.string.json_error);
						}
						CommonUtil.closeProgressDialog(DailyWorkActivity.this);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("DailyWorkActivity", error.getMessage(), error);
						CommonUtil.closeProgressDialog(DailyWorkActivity.this);
						CommonUtil.showToast(DailyWorkActivity.this, R.string.net_error);
						// A network failure closes the page, because nothing can be filed without
						// the task list.
						finish();
					}

				}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userid", myTaskApp.user.userid);
						map.put("sessionkey", myTaskApp.user.sessionkey);
						map.put("versionno", "-1");
						return map;
					}
				};
				

				
			    // Volley delivers callbacks on the main thread after this method returns, so the
			    // progress dialog opened below is already showing when a callback closes it.
			    myTaskApp.mRequestQueue.add(stringRequest);
			    //进度条
				CommonUtil.openProgressDialog(
						DailyWorkActivity.this,
						getResources().getString(R.string.dialog_title),
						getResources().getString(R.string.dialog_msg));
			} catch (Exception e1) {
				CommonUtil.closeProgressDialog(DailyWorkActivity.this);
				CommonUtil.showToast(DailyWorkActivity.this, R.string.net_error);
			}
		}
	
	/**
	 * Matches the abuname of the selected task against region keywords in this order, then checks
	 * whether the province is a substring of that region's list. For example, abu "华北" with
	 * province "河北" (after suffix stripping) gives the normal message, while province "广东" gives
	 * sToastMsg. An abuname with no keyword, or an empty one, gives the normal message.
	 */
	private String getToastMsg(){
		//选择项目的abu
		String abuName = taskListData.tasks.get(abuIndex).abuname;
		if(CStringUtils.isEmpty(abuName)){
			return "确定提交日志";
		}else {
			if(abuName.contains("华北")){
				if(!"河北、山东、河南".contains(province)){
					return sToastMsg;
				}
			}else if (abuName.contains("京津")){
				if(!"北京、天津、山西、陕西、内蒙、青海、甘肃、新疆、宁夏".contains(province)){
					return sToastMsg;
				}
			}else if(abuName.contains("东北")){
				if(!"吉林、辽宁、黑龙江".contains(province)){
					return sToastMsg;
				}
			}else if(abuName.contains("北方")){
				if(!"北京、天津、山西、陕西、内蒙、青海、甘肃、新疆、宁夏、吉林、辽宁、黑龙江、河北、山东、河南".contains(province)){
					return sToastMsg;
				}
			}else if(abuName.contains("华东")){
				if(!"上海、浙江、江苏、安徽、江西、福建".contains(province)){
					return sToastMsg;
				}
			}else if(abuName.contains("华南")){
				if(!"广东、广西、海南、湖南、湖北".contains(province)){
					return sToastMsg;
				}
			}else if(abuName.contains("西南")){
				if(!"云南、贵州、四川、重庆、西藏".contains(province)){
					return sToastMsg;
				}
			}else if(abuName.contains("公司")){
				if(!"北京".contains(province)){
					return sToastMsg;
				}
			}
			return "确定提交日志";
		}
	}
	
	/**
	 * Picks a random animation from all Effectstype values. The message comes from getToastMsg,
	 * confirm uploads the record and cancel drops the pending submit.
	 */
	private void initDialog(){
		MyDialogBuilder dialogBuilder = CommonUtil.getDialog(this);
		int len = Effectstype.values().length;
		Random r = new Random();
		int m = r.nextInt(len);
		Effectstype effect = Effectstype.values()[m];
		dialogBuilder.withTitle("提交日志")
		             .withTitleColor("#FFFFFF")   
		             .withDividerColor("#000000")
		             .withMessage(getToastMsg())    
		             .withMessageColor("#FFFFFF")  
		             .withIcon(getResources().getDrawable(R.drawable.icon))
		             .isCancelableOnTouchOutside(false)
		             .withDuration(600)
		             .withEffect(effect)
		             .withButton1Text("确定")
		             .withButton2Text("取消")
		             .setCustomView(R.layout.spinner, this);
		dialogBuilder.setButton1Click(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.closeMyDialog(DailyWorkActivity.this);
						uploadMsg();
					}
				});
		dialogBuilder.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the pending-submit flag cleared, so a later fix does not reopen the
				// dialog.
				isSumbit = false;
				CommonUtil.closeMyDialog(DailyWorkActivity.this);
			}
		});
		dialogBuilder.show();
	}
	
	
	
	//上传日志数据
	@SuppressLint("SimpleDateFormat")
	private void uploadMsg() {
		// Saves the label being filed and the shown label before sending; "daily_tv_abu" is what
		// onWindowFocusChanged and execute() read back.
		final String area = areaData.get(abuIndex);
		CStringUtils.createPrefereceFile(this, "last_record_abu", area);
		CStringUtils.createPrefereceFile(this, "daily_tv_abu", tvABU.getText().toString());
		try {
			StringRequest stringRequest = new StringRequest(Method.POST, "http://203.0.113.10:9001/service/submitMyWorkRecord", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "response -> " + response);
					try {
						String returncode = "";
						String msg = "";
						JSONObject jsonObject = new JSONObject(response);
						// Missing keys leave returncode as "", which counts as failure and shows
						// an empty msg.
						if(jsonObject.has("returncode")){
							returncode = jsonObject.getString("returncode");
						}
						if(jsonObject.has("msg")){
							msg = jsonObject.getString("msg");
						}
						// Only success closes the page; on a server refusal the form stays filled.
						if (returncode.equals("0")) {
							CommonUtil.showToast(DailyWorkActivity.this, "提交成功");
							finish();
						} else {
							CommonUtil.showToast(DailyWorkActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtil.showToast(DailyWorkActivity.this, R.string.json_error);
					}
					CommonUtil.closeProgressDialog(DailyWorkActivity.this);
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("DailyWorkActivity", error.getMessage(), error);
					CommonUtil.closeProgressDialog(DailyWorkActivity.this);
					CommonUtil.showToast(DailyWorkActivity.this, error.getMessage()+"");
				}

			}) {
				@Override
				protected Map<String, String> getParams() {
					// Volley calls getParams when it builds the body, so workdate is the time of
					// sending, formatted for example as "2000-01-31 08:05:09".
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    		String todayStr = sdf.format(Calendar.getInstance().getTime());
		    		CSIMCardUtil sm = new CSIMCardUtil(DailyWorkActivity.this);
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("gprsinfo", tvLocation.getText().toString());
					map.put("workplace", edtLocation.getText().toString());
					Log.e("mmmm", tvLocation.getText().toString()+" +  "+edtLocation.getText().toString());
					map.put("workdate", todayStr);
					map.put("workdesc", edtWork.getText().toString());
					// At index 0, execute() may move abuIndex to the label just saved from tvABU.
					// This happens before the task fields below read the index, so they follow the
					// moved entry.
					if(abuIndex == 0){
						execute();
					}
					map.put("task_desc", areaData.get(abuIndex));
					if(taskListData.tasks.get(abuIndex).taskbillid != null){
						map.put("taskbillid", taskListData.tasks.get(abuIndex).taskbillid);
					}
					// A null projectid is sent as an empty string.
					map.put("projectid", taskListData.tasks.get(abuIndex).projectid==null?"":taskListData.tasks.get(abuIndex).projectid+"");
					// Sends the text of the current spinner selection; the blank first entry sends
					// " ".
					String projectstatus_ext = ""+projectstatus.getSelectedItem();
					map.put("projectstatus", projectstatus_ext);
					// Concatenating with "" sends the text "null" when any of these helpers
					// returns null.
					map.put("imei", sm.getIMEI()+"");
					map.put("deviceversion", sm.getDeviceVersion()+"");
					map.put("phone", sm.getNativePhoneNumber()+"");
					return map;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
		    //进度条
			CommonUtil.openProgressDialog(
					DailyWorkActivity.this,
					getResources().getString(R.string.dialog_title),
					getResources().getString(R.string.dialog_msg));
		} catch (Exception e1) {
			CommonUtil.closeProgressDialog(DailyWorkActivity.this);
			CommonUtil.showToast(DailyWorkActivity.this, R.string.net_error);
		}
	}
	/**
	 * Scans every label and keeps the last one equal to the saved value; an empty saved value, or
	 * no match, leaves abuIndex unchanged.
	 */
	void execute(){
		String value = CStringUtils.getPrefereceFileKeyValue(this, "daily_tv_abu");//上次选择的abu
		
		if(!"".equals(value)){
			for(int i=0;i<areaData.size();i++){
				boolean abuexit = areaData.get(i).equals(value);
				if(abuexit){
					abuIndex = i;
				}
			}
		}
	}
	
	/**
	 * The fix arrives later in MyLocationListener. If the client is not running, the pending
	 * submit is dropped, since no fix will come to finish it.
	 */
	private void getBDLocation() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
        } else {
            Log.d("LocSDK5", "locClient is null or not started");
            isSumbit = false;
        }
		
	}
	
	@Override
	public void onClick(View arg0) {
		Intent intent;
		switch (arg0.getId()) {
		
		case R.id.top_img_back:
			finish();
			break;
		case R.id.daily_tv_abu://选择列表
			intent = new Intent(DailyWorkActivity.this, ABUListActivity.class);
			// The cast holds because initData creates areaData as an ArrayList.
			intent.putStringArrayListExtra("abulist", (ArrayList<String>)areaData);
			startActivityForResult(intent, gotoABUList);
			break;
		case R.id.top_tv_button:
			intent = new Intent(DailyWorkActivity.this, WorkListActivity.class);
			startActivity(intent);
			break;
		case R.id.daily_img_refresh://刷新定位
			// The listener also clears isRefeshing and closes this progress dialog when the fix
			// arrives.
			if (!isRefeshing) {
				isRefeshing = true;
				CommonUtil.openProgressDialog(DailyWorkActivity.this,getResources().getString(R.string.dialog_title),"正在刷新位置信息，请稍后");
				getBDLocation();
				isRefeshing = false;
			}
			break;
		case R.id.daily_btn_submit:
			// The checks run in order: work text, then chosen label, then an address that is
			// neither empty nor the R.string.location placeholder. Only after all three pass does
			// it mark a submit as pending and request a fix.
			if(CStringUtils.isEmpty(edtWork.getText().toString())){
				CommonUtil.showToast(this, "请输入工作内容");
			} else if(CStringUtils.isEmpty(tvABU.getText().toString())){
				CommonUtil.showToast(this, "尚未选择日志类型，点击选择");
			}else if(CStringUtils.isEmpty(tvLocation.getText().toString()) || tvLocation.getText().toString().equals(getResources().getText(R.string.location))){
					
					// The toast is skipped when the page was opened with a "from" extra.
					if(fromPage == null)
					CommonUtil.showToast(this, "定位信息未获取成功，正在重新获取位置信息，请稍后提交");
			}else{
				isSumbit = true;
				getBDLocation();
			}
			
			break;
		}
		
		
	}
	
	/**
	 * onActivityResult请求回调
	 * requestCode 请求代号
	 * resultCode 返回代码
	 * data 返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == abuChooseResult) {
			if(requestCode == gotoABUList){
				//选择ABU
				final String result = data.getExtras().getString("result");//得到新Activity 关闭后返回的数据
				int i=0;
				// If no label matches, abuIndex keeps its previous value and that older label is
				// shown.
				for(i=0;i<areaData.size();i++){
					boolean abuexit = areaData.get(i).equals(result);
					if(abuexit){
						abuIndex = i;
					}
				}
				String select = areaData.get(abuIndex);
				tvABU.setText(select);
				if("考勤".equals(select)){
					edtWork.setText("考勤");
				}else{
					edtWork.setText("");
				}
				//根据选择的abu改变填报项目状态
				boolean isChange = false;
				// The isChange condition stops the scan at the first task whose status was found.
				for(i=0;i<taskListData.tasks.size() && !isChange;i++){
					TaskListDTO.Task task = taskListData.tasks.get(i);
					String temp = task.projectname+"("+task.abuname+")";
					if(temp.equals(select)){
						String tempprojectstatus = task.projectstatus;
						for(int j=0;j<status.length;j++){
							if(status[j].equals(tempprojectstatus)){
								projectstatus.setSelection(j);
								isChange = true;
								break;
							}
						}
					}
				}
				if(!isChange){
					projectstatus.setSelection(0);
				}
				
			}
		} 

	}
	
	 /**
     * 监听函数，有更新位置的时候，把地址输出到屏幕中
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
        	// Every fix closes the progress dialog, including one opened by the refresh button.
        	CommonUtil.closeProgressDialog(DailyWorkActivity.this);
    		openProgressDialog = null;
    		isRefeshing = false;
            if (location != null){
            	
            	province = location.getProvince();
            	city = location.getCity();
            	// Fixes without a province are ignored entirely, so they neither update the
            	// address nor consume a pending submit.
            	if (province != null && !province.equals("") ) {					
        			//去掉省、市后缀
        			if(province.endsWith("省")||province.endsWith("市")){
        				province = province.substring(0, province.length()-1);
        			}
        			if(city.endsWith("省")||city.endsWith("市")){
        				city = city.substring(0, city.length()-1);
        			}
        			
        			// For municipalities the district replaces the city, minus its last character;
        			// for example "朝阳区" becomes "朝阳".
        			if(city.equals("北京")||city.equals("天津")||city.equals("上海")||city.equals("重庆")){
        				String district = location.getDistrict();
        				city = district.substring(0, district.length()-1);
        			}
        			// An empty address keeps the previously shown text.
        			if(!CStringUtils.isEmpty(location.getAddrStr())){
        				tvLocation.setText(location.getAddrStr());
        			}
        			// Returns without clearing isSumbit, so with the one-second scan a later fix
        			// retries once getNetData has filled the list.
        			if(isSumbit && taskListData.tasks.size() == 0){//任务列表尚未取得，下次定位时再提交
        				return;
        			}
        			if(isSumbit){//点击提交日志，初始化dialog
        				// Repeats the placeholder check from the submit button, because the
        				// address may still be the default text.
        				if(CStringUtils.isEmpty(tvLocation.getText().toString())||tvLocation.getText().toString().equals(getResources().getText(R.string.location))){
        					
        					CommonUtil.showToast(DailyWorkActivity.this, "定位信息未获取成功，正在重新获取位置信息，请稍后提交");
        					getBDLocation();
        				}else{
        				initDialog();
        				}
        			}
        			isSumbit = false;
            	}
            }
        }
    }
    
	@Override
	protected void onPause() {
		super.onPause();
	}


	
}
