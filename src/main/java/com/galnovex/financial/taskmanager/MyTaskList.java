/*
 * Opens MyApplyListActivity in task mode by passing bApplyOrTask as false, then finishes itself so
 * it does not stay on the back stack.
 */
package com.galnovex.financial.taskmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MyTaskList extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_task_list);

        Intent intent = new Intent(MyTaskList.this,MyApplyListActivity.class);
        intent.putExtra("bApplyOrTask", false);
        startActivity(intent);
        finish();
    }
}
