/*
 * Lets the user pick one of their projects from a server-supplied list, with a live substring
 * search, and returns the chosen name and id to the calling activity. onCreate binds views, sends
 * a Volley POST whose response fills three lists and the ListView, then wires listeners. The
 * display list and the name list hold the same names in the same order, and the id list runs
 * parallel to them, so a name's index gives its id. Typing in the search box swaps in a new
 * adapter over a filtered copy. Tapping a row sets RESULT_OK with the name and id and finishes.
 */
package com.galnovex.financial.taskmanager.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnovex.financial.taskmanager.BaseActivity;
import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectNameActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "ProjectNameActivity";

	private TaskApp myTaskApp;

	private Button cancel;
	private Button clear_search_btn;
	private EditText search_et;
	private ListView lv_abu;
	private LinearLayout clear_search_ly;

	private ArrayAdapter ABUAdapter;

	private static int abuChooseResult = 1;

	/**
	 * Filled only by the network response; pjNameList matches it entry for entry, and pjIDList
	 * holds the id at the same index.
	 */
	private List<String> abulist = new ArrayList<String>();
	private List<String> pjIDList = new ArrayList<String>();
	private List<String> pjNameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 渲染页面
		setContentView(R.layout.activity_abulist);
		myTaskApp = TaskApp.the();

		// Views must be bound before initData, because the response callback sets the adapter on
		// lv_abu.
		initUI();
		initData();
		setListener();

	}

	// 初始化UI
	private void initUI() {
		cancel = (Button) findViewById(R.id.abulist_cancel);
		lv_abu = (ListView) findViewById(R.id.abulist_lv);
		search_et = (EditText) findViewById(R.id.abulist_search_et);
		clear_search_ly = (LinearLayout) findViewById(R.id.abulist_clear_search_ly);
		clear_search_btn = (Button) findViewById(R.id.abulist_clear_search_btn);

	}

	// 初始化数据
	private void initData() {
		// 获取该用户下的项目列表
		try {
			// The reply is read as JSON with a tasklst array whose objects carry projectname and
			// projectid, and getParams below supplies the form body.
			StringRequest stringRequest = new StringRequest(Method.POST,
					"http://203.0.113.10:9001/service/getTaskWorkRecordServlet",
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(response);
						JSONArray pjname = jsonObj
								.getJSONArray("tasklst");
						// Adding to all three lists in one step keeps their indexes aligned; if
						// parsing fails partway, the entries already added stay.
						for (int i = 0; i < pjname.length(); i++) {
							JSONObject jo = (JSONObject) pjname.get(i);
							abulist.add(jo.getString("projectname"));
							pjNameList.add(jo.getString("projectname"));
							pjIDList.add(jo.getString("projectid"));
						}
						ABUAdapter = new ArrayAdapter(
								ProjectNameActivity.this,
								R.layout.abu_list, R.id.abulist_item_tv,
								abulist);
						lv_abu.setAdapter(ABUAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtil.showToast(ProjectNameActivity.this,
								R.string.json_error);
					}
					// Runs after both the parsed and the failed-parse path, so a response always
					// closes the dialog opened below.
					CommonUtil.closeProgressDialog(ProjectNameActivity.this);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					CommonUtil.closeProgressDialog(ProjectNameActivity.this);
					// Appending an empty string turns a null message into the text null instead of
					// throwing.
					CommonUtil.showToast(ProjectNameActivity.this, error
							.getMessage() + "");

				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", myTaskApp.user.userid);
					map.put("sessionkey", myTaskApp.user.sessionkey);
					map.put("tag", "0");

					return map;
				}

			};

			myTaskApp.mRequestQueue.add(stringRequest);
			// Volley delivers callbacks on the main thread, which is busy here, so the dialog
			// opens before either callback can close it.
			CommonUtil.openProgressDialog(ProjectNameActivity.this,
					getResources().getString(R.string.dialog_title),
					getResources().getString(R.string.dialog_msg));
		} catch (Exception e1) {
			CommonUtil.closeProgressDialog(ProjectNameActivity.this);
			CommonUtil.showToast(ProjectNameActivity.this, R.string.net_error);

		}
	}

	// 渲染监听器
	private void setListener() {
		cancel.setOnClickListener(this);

		lv_abu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's text is used rather than its position because the adapter may hold a
				// filtered subset whose positions differ from pjIDList; a name listed twice
				// resolves to its first id.
				TextView tv = (TextView) view.findViewById(R.id.abulist_item_tv);
				String pjnameString = tv.getText().toString();
				//根据pjName获取pjID
				int index = pjNameList.indexOf(pjnameString);
				String pjIDString = pjIDList.get(index);
				
				Intent intent = new Intent();
				intent.putExtra("result1",tv.getText().toString());
				intent.putExtra("result2",pjIDString);
				setResult(RESULT_OK, intent);
				// 结束当前activity，返回选择结果
				finish();
			}
		});

		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = search_et.getText().toString();
				ArrayAdapter adapter;
				// Every edit builds a fresh adapter; empty input restores the full list and hides
				// the clear control.
				if (input.length() > 0) {
					clear_search_ly.setVisibility(View.VISIBLE);
					List<String> aburesult = searchItem(input);
					adapter = new ArrayAdapter(ProjectNameActivity.this,
							R.layout.abu_list, R.id.abulist_item_tv,
							aburesult);
				} else {
					clear_search_ly.setVisibility(View.GONE);
					adapter = new ArrayAdapter(ProjectNameActivity.this,
							R.layout.abu_list, R.id.abulist_item_tv,
							abulist);

				}

				lv_abu.setTextFilterEnabled(true);
				lv_abu.setAdapter(adapter);

			}
		});

		clear_search_btn.setOnClickListener(this);
	}

	// 搜索ABUlist
	private List<String> searchItem(String input) {
		// Case-sensitive substring match that keeps list order: input Bank matches Bank App and
		// DataBank but not bank.
		List<String> temp = new ArrayList<>();
		for (int i = 0; i < abulist.size(); i++) {
			if (abulist.get(i).indexOf(input) != -1) {
				temp.add(abulist.get(i));
			}
		}
		return temp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.abulist_clear_search_btn:
			// Clearing the text fires afterTextChanged, which also restores the full list.
			search_et.setText("");
			clear_search_ly.setVisibility(View.GONE);
			break;
		case R.id.abulist_cancel:
			// Finishing without setResult hands RESULT_CANCELED back to the caller.
			this.finish();
			break;
		default:
			break;
		}
	}

}
