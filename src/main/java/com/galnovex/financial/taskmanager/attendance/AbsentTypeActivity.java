/*
 * Shows a fixed list of absence types and hands the tapped one back to the caller, which starts it
 * with startActivityForResult and reads the type extra.
 */
package com.galnovex.financial.taskmanager.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnovex.financial.taskmanager.R;

/**
 * 补考勤类型
 * 
 */
public class AbsentTypeActivity extends Activity {

	private ListView listAbsenReason;// 列表
	private String date[] = {"迟到","漏刷卡","事假"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

	}

	private void initView() {
		setContentView(R.layout.activity_absentstyle);
		
		listAbsenReason = (ListView)findViewById(R.id.listabsentreason);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, date);
		
		listAbsenReason.setAdapter(adapter);
		listAbsenReason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes date directly because the adapter was built from that same
				// array, so tapping the second row returns 漏刷卡. Leaving with Back sets no result,
				// so the caller gets RESULT_CANCELED.
				setResult(RESULT_OK, new Intent().putExtra("type", date[position]));// 选中的类型带回
				finish();
			}
		});
		
	}
}
