/*
 * Shows a fixed list of nine project status labels and returns the tapped one to the caller in the
 * status extra with RESULT_OK, while the back image finishes without a result, leaving
 * RESULT_CANCELED.
 */
package com.galnovex.financial.taskmanager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.BaseActivity;
import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.adapter.StringAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProjectStatusActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView typeList;
	private StringAdapter adapter;
	private ImageView topImgBack;
	private TextView topTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projectname_list);
		initView();
		initData();
	}

	private void initView() {
		topImgBack = (ImageView) findViewById(R.id.top_img_back);
		topTitle = (TextView) findViewById(R.id.top_tv_title);
		topTitle.setText(R.string.projectstatus);
		typeList = (ListView) findViewById(R.id.list_view);
		// The adapter is created here and kept in a field, so initView must run before initData
		// calls setData on it.
		typeList.setAdapter(adapter = new StringAdapter(this));
		typeList.setOnItemClickListener(this);
		topImgBack.setOnClickListener(this);
	}

	private void initData() {
		adapter.setData(getData());
	}

	/**
	 * The order here is the position order that onItemClick reads back through adapter.getItem.
	 */
	private List<String> getData() {
		List<String> list = new ArrayList<String>();
		list.add("无");
		list.add("售前支持阶段");
		list.add("项目启动阶段");
		list.add("需求规划阶段");
		list.add("系统测试阶段");
		list.add("上线切换阶段");
		list.add("项目验收阶段");
		list.add("标准运维阶段");
		list.add("驻场运维阶段");
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The label text itself is returned, not its index.
		String type = adapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("status", type);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
