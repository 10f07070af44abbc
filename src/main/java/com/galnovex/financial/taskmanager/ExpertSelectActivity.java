/*
 * Shows a list through ExpertSelectAdapter, which receives the shared TaskApp and reads its data
 * there; no network request is made.
 */
package com.galnovex.financial.taskmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.adapter.ExpertSelectAdapter;
import com.galnovex.financial.taskmanager.application.TaskApp;

public class ExpertSelectActivity extends BaseActivity implements View.OnClickListener {
	
	protected static final String TAG = "ApprDetailActivity";
	private ImageView imgBack;
	private TextView tvTitle;
	private ListView lvExpts;
	private TaskApp myTaskApp;
	private ExpertSelectAdapter exptsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_select);
		
		myTaskApp = TaskApp.the();
		initUI();
		initData();
		setListener();
	}
	
	private void initUI() {
		imgBack =  (ImageView) findViewById(R.id.top_img_back);
		tvTitle = (TextView) findViewById(R.id.top_tv_title);
		lvExpts = (ListView) findViewById(R.id.selectext_lv_expert);
	}
	
	private void initData() {
		tvTitle.setText(R.string.selected_experts);
		// The adapter gets the whole TaskApp, not a copied list.
		exptsAdapter = new ExpertSelectAdapter(this,myTaskApp);
		lvExpts.setAdapter(exptsAdapter);
	}
	
	private void setListener() {
		imgBack.setOnClickListener(this);
	}
	
	/**
	 * Only the back image is registered, so any click here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
