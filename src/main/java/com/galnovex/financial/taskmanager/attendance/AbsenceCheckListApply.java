/*
 * Shows a pageable list of attendance records awaiting approval, lets the user tick records one by
 * one or all at once, and posts an approve or reject decision for the ticked ones. onResume and
 * pull-to-refresh reset pageindex to 1 and call getData. The POST response from getData is
 * screened by CParse.parseABUMsg and then turned into AbsenceInfoVO entries by parseData;
 * load-more calls getData again with the page that parseData advanced. The shared list feeds the
 * adapter, the detail screen opened by a row click, the select-all toggle and commitData, which
 * gathers the keys of entries whose check flag is set. A successful commit closes the screen, and
 * a network error on either request closes it too.
 */
package com.galnovex.financial.taskmanager.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.attendance.vo.AbsenceInfoVO;
import com.galnovex.financial.taskmanager.bean.TaskListDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and the XListView refresh and load-more callbacks.
 */
public class AbsenceCheckListApply extends Activity implements View.OnClickListener, XListView.IXListViewListener{
	protected static final String TAG = "mmmm";
	TextView top_tv_title;
	ImageView top_img_back;
	TextView top_tv_apply;
	private Button btn_Unpass;
	private Button btn_pass;
	private TaskApp myTaskApp;

	/**
	 * 提交的审批状态: 2 通过, 3 未通过
	 */
	private String approvedstatus = "";
	
	/**
	 * Replaced when page 1 arrives and appended to on later pages; the check flags live on these
	 * entries, so reloading page 1 drops every tick.
	 */
	List<AbsenceInfoVO> list;      //数据列表.
	ArrayList<HashMap<String, Object>> listItem;
	XListView lv;             // 声明ListView对象
    private MyAdapter adapter;        // 内部类
	
	/**
	 * Used inside the anonymous Volley and checkbox callbacks as the Context for toasts and
	 * progress dialogs.
	 */
	AbsenceCheckListApply thisAbsenceCheckListApply;       // 对自己的引用

	/** 第一页开始 */
	private int pageindex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisAbsenceCheckListApply = this;    //对自己的引用
		// Supplies the logged-in user's userid and sessionkey and the shared request queue used by
		// both requests.
		myTaskApp = TaskApp.the();
		list = new ArrayList<AbsenceInfoVO>();
		// initView must run before initListener, because initListener attaches handlers to the
		// views that initView looks up.
		initView();      // 给启动的Activity关联layout
		initListener();     // 设置点击事件.
	}

	private void initView() {
		/**
		 * 将界面元素与类进行关联.
		 */
		setContentView(R.layout.activity_absenceapply);     // 指定使用该xml布局

		// The shared layout has a history section that this screen hides.
		findViewById(R.id.layout_history).setVisibility(View.GONE);
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("考勤审批");

		top_tv_apply = (TextView) findViewById(R.id.top_tv_apply);
		// This label also serves as the select-all state: onClick reads it to decide whether to
		// tick or clear all rows.
		top_tv_apply.setText("全选");   // 右上角按钮内容先设定为"全选"
		
		top_img_back = (ImageView) findViewById(R.id.top_img_back);

		btn_Unpass = (Button) findViewById(R.id.btn_Unpass);
		btn_pass = (Button) findViewById(R.id.btn_pass);
		
		lv = (XListView) findViewById(R.id.lv);   // 创建自己定义的ListView
        // 设置项出单击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/*
			 * 参数说明
			 * arg0:代表整个自定义ListView控件
			 * arg1:代表ListIten的整个LinearLayout
			 * arg2:代表选择行在ListView中的位置(含头部)
			 * arg3:代表选择行在ListView中的id*/
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position counts the list header, so one is subtracted; for example, tapping
				// the third row gives arg2 = 3 and index = 2. A header tap gives -1, which is
				// clamped to 0 and opens the first record.
				int index = arg2 - 1;
				if(index<0){
					index = 0;
				}

				// A position past the data, such as the footer, fails this check and opens
				// nothing.
				if (index < list.size()) {
					AbsenceInfoVO entity = list.get(index);

					Bundle bundle = new Bundle();
					bundle.putString("attenddate", entity.getAttenddate());
					bundle.putString("workdate", entity.getWorkdate());
					bundle.putString("attend_des", entity.getAttend_des());
					bundle.putString("projectname", entity.getProjectname());
					bundle.putString("attendtype", entity.getAttendtype());
					bundle.putString("projectstatus", entity.getProjectstatus());
					// The detail screen receives only these seven strings, under the same key
					// names, not the whole entry.
					bundle.putString("pk_attendrecord", entity.getPk_attendrecord());

					// 将AbsenceInfoVO中的数据复制了一份存入bundle
					Intent im = new Intent(AbsenceCheckListApply.this,AbsenceListApplyDetailActivity.class);
					im.putExtras(bundle);    // 将数据传给AbsenceListApplyDetailActivity
					startActivity(im);
				}
			}
		});

		// 如果总数量超过50，则为true
		lv.setPullLoadEnable(false);
		// 监听下拉和上拉
		lv.setXListViewListener(this);
	}

	private void initListener() {
		top_img_back.setOnClickListener(this);
		top_tv_apply.setOnClickListener(this);
		
		btn_Unpass.setOnClickListener(this);
		btn_pass.setOnClickListener(this);
	}

	
	/**
	 * 解析提交结果.
	 * @param response
	 */
	void parseCommitData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);    //将结果整体封装成json对象
			String returncode = jsonObject.optString("returncode");
			String msg = jsonObject.optString("msg");
			// optString yields "" when returncode is absent, so a missing code takes the toast
			// branch like any non-zero code.
			if ("0".equals(returncode + "")) {
				finish();   // 证明执行成功,关闭当前页面
			} else {
				CommonUtil.showToast(this, msg);
			}
		} catch (JSONException e) {
			CommonUtil.showToast(this, e+"");
			e.printStackTrace();
		}
	}

	/**
	 * Sends the decision chosen in onClick for every ticked record, with approvedstatus already
	 * set by the caller.
	 */
	private void commitData() {
		try {
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					"http://203.0.113.1:9001/service/approveAttendRecoedServlet",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "3 response -> " + response);
							TaskListDTO taskList = null; 
							try {
								// The response is checked twice: first here by CParse, then again
								// by parseCommitData, which closes the screen only on returncode
								// "0".
								taskList = CParse.parseABUMsg(response);
								if( taskList.returncode.equals("0") ){
									parseCommitData(response);
								} else {
									CommonUtil.showToast(
											thisAbsenceCheckListApply,
											taskList.msg 
											);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(thisAbsenceCheckListApply,R.string.json_error);
							}
							
							// Reached after both the success and the failure branch, so the dialog
							// opened after enqueueing is always closed once a response arrives.
							CommonUtil.closeProgressDialog(thisAbsenceCheckListApply);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "4 " + error.getMessage(), error);
							CommonUtil.closeProgressDialog(thisAbsenceCheckListApply);
							CommonUtil.showToast(thisAbsenceCheckListApply, getString(R.string.net_error)
									+" - "+error.getMessage()
									);
							// On a network error the toast is shown and the whole screen closes,
							// not just the dialog.
							finish();    //关闭当前窗口
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("versionno", "-1");
					
					// 选中记录的主键以分号拼接
					StringBuffer sBuffer = new StringBuffer();
					// Each checked key is followed by a semicolon; for example, ticking records A
					// and C sends "A;C;". With nothing ticked, an empty string is still posted.
					if(list!=null){
						int len = list.size();
						for(int i=0;i<len;i++){
							if(list.get(i).isCheck()){
								sBuffer.append(list.get(i).getPk_attendrecord())
								.append(";");
							}
						}
					}
					map.put("pk_attendrecord", sBuffer+"");
					
					// "2" means approve and "3" means reject, the same codes that parseData maps
					// to display names.
					map.put("approvedstatus", approvedstatus);
					
					Log.d(TAG, "sessionkey = ***");
					return map;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			// The dialog opens only after the request is queued; the callbacks above close it.
			CommonUtil.openProgressDialog(thisAbsenceCheckListApply,
					getResources().getString(R.string.dialog_title),
					getResources().getString(R.string.dialog_msg));
		} catch (Exception e1) {
			// Covers failures while building or queueing the request, when no callback will close
			// the dialog.
			CommonUtil.closeProgressDialog(thisAbsenceCheckListApply);
			CommonUtil.showToast(thisAbsenceCheckListApply, R.string.net_error);
		}
	}
	
	/**
	 * 初始化需要展示的数据
	 */
	private void initData() {
		getData();
	}

	private void getData() {
		try {
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					"http://203.0.113.1:9001/service/approveAttendRecoedListServlet",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Stops the refresh and load-more indicators as soon as any reply
							// arrives, before parsing.
							lv.stopAll();

							Log.d(TAG, "3 response -> " + response);
							TaskListDTO taskList = null; 
							try {
								taskList = CParse.parseABUMsg(response);
								if( taskList.returncode.equals("0") ){
									parseData(response);
								} else {
									CommonUtil.showToast(
											thisAbsenceCheckListApply,
											taskList.msg 
											);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(thisAbsenceCheckListApply,R.string.json_error);
							}
							
							CommonUtil.closeProgressDialog(thisAbsenceCheckListApply);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "4 " + error.getMessage(), error);
							CommonUtil.closeProgressDialog(thisAbsenceCheckListApply);
							CommonUtil.showToast(thisAbsenceCheckListApply, getString(R.string.net_error)
									+" - "+error.getMessage()
									);
							finish();    //关闭当前窗口
						}
					}) {     // 后面这个{}里面是传进去的参数.
				
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();     // 用map来装指定的参数.
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("versionno", "-1");
					// pageindex is read when the body is built; parseData increments it only after
					// a non-empty page.
					map.put("pageindex", String.valueOf(pageindex));  // 刷新
					map.put("flag", "1");
					Log.d(TAG, "sessionkey = ***");
					return map;
				}
			};
			myTaskApp.mRequestQueue.add(stringRequest);
			CommonUtil.openProgressDialog(thisAbsenceCheckListApply,
					getResources().getString(R.string.dialog_title),
					getResources().getString(R.string.dialog_msg));
		} catch (Exception e1) {
			CommonUtil.closeProgressDialog(thisAbsenceCheckListApply);
			CommonUtil.showToast(thisAbsenceCheckListApply, R.string.net_error);
		}
	}

	/**
	 * Builds AbsenceInfoVO entries from the approvedata array and rebinds the list view.
	 */
	private void parseData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);    //将结果整体封装成json对象
			Object returncode = jsonObject.opt("returncode");
			Object msg = jsonObject.opt("msg");
			Object approvedata = jsonObject.opt("approvedata");
			  
			// Page 1 starts a fresh list and later pages append to it, so a refresh discards
			// earlier pages and their ticks.
			if (this.pageindex == 1) {    // 第一页重新开始，后面的页接在后面
				this.list = new ArrayList<AbsenceInfoVO>();
			}
			JSONArray arr = jsonObject.optJSONArray("approvedata");    // 得到json对象整个数组
			// A missing or empty array shows a toast and leaves pageindex unchanged; the adapter
			// is still rebuilt, so an empty first page shows an empty list.
			if(arr!=null && arr.length()>0){
				if(arr.length()==0){
					CommonUtil.showToast(thisAbsenceCheckListApply,"数据为空");
					return;
	            }

				for (int i = 0; i < arr.length(); i++) {     // 遍历json对象整个数组中的每一项.
					JSONObject jb = arr.getJSONObject(i);
	              
	              // 将JSON对象的数据与VO对应
	              AbsenceInfoVO vo= new AbsenceInfoVO();
	              vo.setWorkdate(jb.optString("workdate"));
	              vo.setUserid(jb.optString("userid"));
	              vo.setUser_name(jb.optString("user_name"));
	              vo.setApprovedstatus(jb.optString("approvedstatus"));

					String temp = jb.optString("approvedstatus");
					// Maps the status code to a label: "1" gives pending, "2" gives passed, and
					// any other value, including an absent one, gives not passed.
					vo.setApprovedstatus_name(temp.equals("1")?"待审批":(temp.equals("2")?"通过":"未通过"));

	              vo.setPk_attendrecord(jb.optString("pk_attendrecord"));
	              vo.setProjectname(jb.optString("projectname"));
	              vo.setPk_workgroup(jb.optString("pk_workgroup"));
	              vo.setWorkgroup_name(jb.optString("workgroup_name"));
	              vo.setOpflag(jb.optString("opflag"));
	              vo.setApproveduser(jb.optString("approveduser"));
	              vo.setAttendtype(jb.optString("attendtype"));
	              vo.setProjectid(jb.optString("projectid"));
	              vo.setProjectstatus(jb.optString("projectstatus"));
	              vo.setAttenddate(jb.optString("attenddate"));
	              vo.setApproveddate(jb.optString("approveddate"));
	              vo.setAttend_des(jb.optString("attend_des"));
	              // Every loaded entry starts unticked, whatever was ticked before the reload.
	              vo.setCheck(false);
	              list.add(vo);
				}
				// A page of fewer than 50 rows is taken as the last one. For example, a first page
				// of exactly 50 rows enables load-more with pageindex then at 2, and a following
				// page of 12 rows disables it.
				if(arr.length()< 50){
					lv.setPullLoadEnable(false);
				}else{
					lv.setPullLoadEnable(true);
				}
				this.pageindex++;

			}else{
				 CommonUtil.showToast(thisAbsenceCheckListApply,"数据为空");
			}
			
			// A new adapter is set instead of notifying the old one, so the view rebinds from
			// whatever list now holds.
			adapter = new MyAdapter();
			lv.setAdapter(adapter);      // 用新数据初始化ListView
			Log.e(TAG, "returncode="+returncode+",msg="+msg+",approvedata="+approvedata);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen, including coming back from the detail screen, reloads from
		// page 1 and clears any ticks.
		pageindex = 1;
		initData();    // 每次回到页面时重新加载数据
	}
	
	@Override
	public void onClick(View v) {    // 每个按钮的响应方法
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
			
		case R.id.btn_Unpass:
			// The status is stored in a field because getParams reads it later, when the request
			// is sent.
			approvedstatus = "3";    //审批不通过    // 待审批 1 通过 2 未通过 3
			commitData();
			break;
			
		case R.id.btn_pass:
			approvedstatus = "2";  //审批通过
			commitData();
			break;
			
		case R.id.top_tv_apply:
			   // The visible label is the toggle state: "全选" ticks all rows and switches the
			   // label, and any other text clears all rows.
			   String temp = this.top_tv_apply.getText().toString();
		   	   if("全选".equals(temp)){
		   		this.top_tv_apply.setText("全不选"); 
		   		update(true);
		   	   }else{
		   		this.top_tv_apply.setText("全选"); 
		   		update(false);
		   	   }
			break;
		}
	}
	
	/**
	 * Sets the flag on every entry, then rebuilds the adapter so the on-screen checkboxes redraw
	 * to match.
	 */
	void update(boolean ischeck){
			for(int i=0;i<list.size();i++){
				list.get(i).setCheck(ischeck);
			}		
			adapter = new MyAdapter();     // 每次都重新创建了自定义适配器对象
			lv.setAdapter(adapter);      // 以新的自定义适配器初始化ListView 
	}
	
	/**
	 * Matches records by key, so duplicate keys would all change together. No redraw is needed
	 * because the tapped checkbox already shows the new state.
	 */
	void update(String key,boolean ischeck){
		for(int i=0;i<list.size();i++){
			if(key.equals(list.get(i).getPk_attendrecord())){
				list.get(i).setCheck(ischeck);
			}
		}
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 自定义ListView的适配器(因为简易ListView无法提供我们的需求.)
	 *
	 */
	class MyAdapter extends BaseAdapter {
		@Override  
	    public int getCount() {   //有几个数据源建立几个Item对象
			// A null list yields zero rows instead of failing.
			return list == null ? 0 : list.size();
	    }
	    @Override
	    public Object getItem(int position) {
	           return list.get(position);   //根据索引，获取当前项中对应的数据
	     }
	     @Override
	     public long getItemId(int position) 
	     {
	    	 return 0;
	     }
	     
	     @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	    	 ViewHolder holder = null;
	    	 // Row views are recycled: a new row is inflated and its child views cached in a
	    	 // ViewHolder tag, while a reused row takes them back from the tag.
	    	 if (convertView == null) {
	    		 holder = new ViewHolder();
	    		 convertView = View.inflate(AbsenceCheckListApply.this,R.layout.absencelist_item_check, null);
	    		 holder.cb_checkBox = (CheckBox) convertView.findViewById(R.id.cb_checkbox);
	    		 holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
	    		 holder.attendtype = (TextView) convertView.findViewById(R.id.attendtype);
	    		 holder.attenddate = (TextView) convertView.findViewById(R.id.attenddate);
	    		 holder.approvedstatus_name = (TextView) convertView.findViewById(R.id.approvedstatus_name);
	    		 holder.pk_attendrecord = (TextView) convertView.findViewById(R.id.pk_attendrecord);
	    		 convertView.setTag(holder);
	    	 } else {
	    		 holder = (ViewHolder) convertView.getTag();
	    	 }
	    	 
	    	 AbsenceInfoVO vo  = list.get(position);  			
			
	   		 // 以记录主键作为CheckBox的tag, 勾选变化时据此更新对应记录
	   		 holder.cb_checkBox.setTag(vo.getPk_attendrecord());
		    // The tag is set before setChecked. If setChecked fires the previous listener left on
		    // a recycled row, that listener reads this row's key and writes this row's own value
		    // back, leaving other records untouched.
		    holder.cb_checkBox.setChecked(vo.isCheck());    
		    
		    holder.cb_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		     
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The key comes from the checkbox tag at the time of the click, so it always
					// refers to the record the row currently shows.
					update("" + buttonView.getTag(),isChecked);
				}
		    }); 

			holder.user_name.setText(vo.getUser_name());
	   		holder.attendtype.setText(vo.getAttendtype());
	   		// The date column shows workdate, not attenddate.
	   		holder.attenddate.setText(vo.getWorkdate());
	   		holder.approvedstatus_name.setText(vo.getApprovedstatus_name());
	   		
	   		holder.pk_attendrecord.setText(vo.getPk_attendrecord());
			return convertView;
	     }
	}
	
	class ViewHolder{
		TextView user_name;
		TextView attendtype;
		TextView attenddate;
		TextView approvedstatus_name;
		TextView pk_attendrecord;
		CheckBox cb_checkBox;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 1, which replaces the list in parseData.
		this.pageindex = 1;
		getData(); 
	}

	@Override
	public void onLoadMore() {
		// Load-more relies on pageindex having been advanced by the last non-empty page.
		getData(); 
	}
}
