/*
 * Shows the signed-in user's attendance approval history as a paged list fetched from the server.
 * onResume and pull-to-refresh reset pageindex to 1 and call getData, which posts the user id,
 * session key and page number through Volley. A successful reply goes to parseData, which rebuilds
 * or extends the shared list, advances pageindex and installs a new adapter. Load-more, triggered
 * by the list or by a tap past the last record, fetches the next page using the advanced index.
 * Tapping a record opens the detail screen with that record's fields in a Bundle.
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
 * 审批更多界面
 */
public class AbsenceApplyHistoryActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	TextView top_tv_title;	//标题
	TextView top_tv_apply;	//审批新增按钮
	ImageView top_img_back;	//返回按钮
	AbsenceApplyHistoryActivity thisAbsenceApplyHistory;
	XListView lv;	//审批listview
	ArrayList<HashMap<String, Object>> listItem;
	/**
	 * Next page to request: reset to 1 on resume and refresh, and incremented by parseData only
	 * after a page that contains records.
	 */
	private int pageindex = 1;	//初始页码
	private TaskApp myTaskApp;
	protected static final String TAG = "mmmm";
	/**
	 * Records shown so far: replaced on page 1 and appended to on later pages. MyAdapter and the
	 * click handler read it directly.
	 */
	List<AbsenceInfoVO> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisAbsenceApplyHistory=this;
		myTaskApp = TaskApp.the();
		initView();
		initListener();
	}
	private void initView() {
		setContentView(R.layout.activity_absenceapply);
		findViewById(R.id.layout_bottom).setVisibility(View.GONE);
		findViewById(R.id.layout_history).setVisibility(View.GONE);
		top_tv_title=(TextView)findViewById(R.id.top_tv_title);
		top_tv_title.setText("审批历史");
		top_tv_apply=(TextView)findViewById(R.id.top_tv_apply);
		top_tv_apply.setVisibility(View.INVISIBLE);	//不显示审批按钮
		top_tv_apply.setEnabled(false);	
		top_img_back=(ImageView)findViewById(R.id.top_img_back);
		initListview();
	}
	
//初始化listview
	
	private void initListview() {
		lv=(XListView)findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are taken as one past the record index, so position 0 is skipped.
				// A position beyond the last record triggers the next page instead of opening a
				// detail; for example, position 51 with 50 records gives pos 50, which equals the
				// size.
				int pos = arg2 - 1;
				if (pos >= 0) {
					if (pos >= list.size()) {
						onLoadMore();
					} else {
						AbsenceInfoVO vo = list.get(pos);
						Bundle bundle = new Bundle();
						bundle.putString("approvedstatus", vo.getApprovedstatus());	//审批状态
						bundle.putString("attenddate", vo.getAttenddate());		//开始时间
						bundle.putString("projectname", vo.getProjectname());	//请假项目
						bundle.putString("workdate", vo.getWorkdate());		//请假结束时间
						bundle.putString("attend_des", vo.getAttend_des());	//请假事由
						bundle.putString("attendtype", vo.getAttendtype());	//请假类型
						bundle.putString("projectstatus",vo.getProjectstatus());//请假项目状态
						bundle.putString("pk_attendrecord", vo.getPk_attendrecord());	//主键
						bundle.putBoolean("iscatdetail", false);	//请假为false,出差为true;

						
						Intent intent = new Intent(thisAbsenceApplyHistory,
								AbsenceListApplyDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
				
			}
		});
		lv.setPullLoadEnable(false);	//刷新
		lv.setXListViewListener(this);
	}

	private void initListener() {
		top_img_back.setOnClickListener(this);
		top_tv_apply.setOnClickListener(this);
		lv.setPullLoadEnable(false);
		lv.setXListViewListener(this);
	}
	
	private void initData(){
		getData();
	}
	/*
	 * 解析第一次数据 --非泛型
	 */
	private void parseData(String result) {
		try { // possible JSON Exception
//			载入列表数据
			initListview();
			JSONObject jsonObject = new JSONObject(result);
			jsonObject.opt("returncode");
			jsonObject.opt("msg");
			jsonObject.opt("approvedata");
			if (pageindex == 1) {	//第一页重新开始，后面的页接在后面
				list = new ArrayList<AbsenceInfoVO>();
			}
			JSONArray jsonArray = jsonObject.optJSONArray("approvedata");
			if (jsonArray != null && jsonArray.length() > 0) {
				int count = jsonArray.length();
				if (count == 0) {
					CommonUtil.showToast(thisAbsenceApplyHistory, "数据为空");
				} else {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.getJSONObject(i);
						AbsenceInfoVO vo = new AbsenceInfoVO();
						vo.setWorkdate(data.optString("workdate"));//请假结束时间
						vo.setUserid(data.optString("userid"));		//请假人ID
						vo.setUser_name(data.optString("user_name"));	//请假人姓名
						vo.setApprovedstatus(data
								.optString("approvedstatus"));	//审批状态
						String str = data.optString("approvedstatus");	//审批状态
						// Only "1" and "2" have their own labels; any other value, including the
						// empty string optString gives for a missing field, is shown as 拒绝.
						if (str.equals("1")) {
							str = "未审批";
						} else if (str.equals("2")) {
							str = "通过";
						} else {
							str = "拒绝";
						}
						vo.setApprovedstatus_name(str);	//审批状态名称
						vo.setPk_attendrecord(data.optString("pk_attendrecord"));//主键
						vo.setProjectname(data.optString("projectname"));	//请假项目
						vo.setPk_workgroup(data.optString("pk_workgroup")); //所在部门ID
						vo.setWorkgroup_name(data.optString("workgroup_name"));//所在部门名称
						vo.setOpflag(data.optString("opflag"));		//操作标志
						vo.setApproveduser(data.optString("approveduser"));//审批人ID
						vo.setAttendtype(data.optString("attendtype"));	//请假类型
						vo.setProjectid(data.optString("projectid"));	//项目ID
						vo.setProjectstatus(data.optString("projectstatus"));//项目状态
						vo.setAttenddate(data.optString("attenddate"));	//开始时间
						vo.setApproveddate(data.optString("approveddate"));	//审批时间
						vo.setAttend_des(data.optString("attend_des"));	//请假事由
						list.add(vo);
					}
					// A full page of 50 records enables pulling for more, while a shorter page,
					// for example 12 records, disables it.
					if (count < 50) {	//小于50条数据停止刷新
						lv.setPullLoadEnable(false);
					} else {	/*数据达到50条,允许加载更多*/
						lv.setPullLoadEnable(true);
					}
					// Advanced only when records arrived, so an empty page leaves the index
					// unchanged and a later load-more asks for the same page again.
					pageindex++;
				}
			} else {
				CommonUtil.showToast(thisAbsenceApplyHistory, "数据为空");
			}
			// A new adapter is set even when the reply had no records, so an empty reply for page
			// 1 shows an empty list rather than the previous rows.
			MyAdapter adapter = new MyAdapter(list);
			lv.setAdapter(adapter);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
//	异步加载数据
	private void getData() {
		try {
			String url = "http://203.0.113.10:9001/service/approveAttendHistoryServlet";
			StringRequest stringRequest = new StringRequest(Request.Method.POST,url, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "3 response -> " + response);
							lv.stopAll();
							try {
								TaskListDTO dto=CParse.parseABUMsg(response);
								// The reply is parsed twice: first for returncode and msg, then in
								// parseData for the records. Any code other than "0" shows the
								// server message and leaves the list as it was.
								if (dto.returncode.equals("0")) {	//返回值为0时解析数据
									parseData(response);
								}else {
									CommonUtil.showToast(thisAbsenceApplyHistory, dto.msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtil.showToast(thisAbsenceApplyHistory, R.string.json_error);
							}
							CommonUtil.closeProgressDialog(thisAbsenceApplyHistory);
						}
					}
					, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure closes this screen after showing the error, so the
							// user goes back to the previous screen instead of seeing an empty
							// list.
							Log.e(TAG, "4 " + error.getMessage(), error);
							CommonUtil.closeProgressDialog(thisAbsenceApplyHistory);
							CommonUtil.showToast(thisAbsenceApplyHistory,getResources().getString(R.string.net_error)+" - "+error.getMessage());
							AbsenceApplyHistoryActivity.this.finish();
						}
					}){
				@Override
				protected Map<String, String> getParams()
				{
					// Volley calls this when it encodes the POST body, so pageindex is read at
					// send time; versionno is always sent as -1.
					Map<String, String>  map = new HashMap<String, String>();
				    map.put("userid", myTaskApp.user.userid);
				    map.put("sessionkey", myTaskApp.user.sessionkey);
				    map.put("versionno", "-1");	
				    map.put("pageindex", String.valueOf(pageindex));
				    return map;
				}
		    };
			  myTaskApp.mRequestQueue.add(stringRequest);
			  // Opening the dialog after queuing cannot race the response, because Volley delivers
			  // callbacks on the main thread, which is busy until this method returns.
			  CommonUtil.openProgressDialog(thisAbsenceApplyHistory, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_msg));            
		} catch (Exception e1) {
			CommonUtil.closeProgressDialog(thisAbsenceApplyHistory);
			CommonUtil.showToast(thisAbsenceApplyHistory, R.string.net_error);
		}
	}
	
	
	/*
	 * 返回此界面初始化数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen, including coming back from the detail screen, reloads from
		// the first page.
		pageindex = 1;	
		initData();
	};
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.top_tv_apply:
			Intent it =new Intent(this,AbsenceCheckListApply.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Caches a row's text views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView user_name;
		TextView attendtype;
		TextView attenddate;
		TextView approvedstatus_name;
		TextView pk_attendrecord;
	}
	class MyAdapter extends BaseAdapter {
		/**
		 * @param list 列表数据，实际使用外部类的list
		 */
		public MyAdapter(List<AbsenceInfoVO> list) {
			super();
		}
		
		@Override
		public int getCount() {
			return list == null ? 0: list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView=View.inflate(thisAbsenceApplyHistory, R.layout.absencelist_item, null);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.attendtype = (TextView) convertView.findViewById(R.id.attendtype);
				holder.attenddate = (TextView) convertView.findViewById(R.id.attenddate);
				holder.approvedstatus_name = (TextView) convertView.findViewById(R.id.approvedstatus_name);
				holder.pk_attendrecord = (TextView) convertView.findViewById(R.id.pk_attendrecord);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Reads the outer list, so the adapter always reflects whatever parseData last stored
			// there.
			AbsenceInfoVO vo = list.get(position);
			holder.user_name.setText(vo.getUser_name());
			holder.attendtype.setText(vo.getAttendtype());
			holder.attenddate.setText(vo.getWorkdate());
			holder.approvedstatus_name.setText(vo.getApprovedstatus_name());
			holder.pk_attendrecord.setText(vo.getPk_attendrecord());
			
			return convertView;
		}
	}
	@Override
	public void onRefresh() {
		pageindex = 1;
		getData();
	}
	@Override
	public void onLoadMore() {
		getData();
		
	}	
}
