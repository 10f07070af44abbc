/*
 * Registers every activity that extends this class with the shared AppManager in onCreate, and
 * removes it in onDestroy before the framework teardown runs.
 */
package com.galnovex.financial.taskmanager;

import android.app.Activity;
import android.os.Bundle;

import com.galnovex.financial.taskmanager.util.AppManager;

/**
 * 界面基类：登记打开的界面
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
