/*
 * Home screen after login. It shows the user's name, a grid of approval features and a set of
 * clickable rows, and sends each tap to its activity. Grid positions and row view ids are mapped
 * to activity classes through paired arrays, so the two arrays in each pair must keep the same
 * length and order. The screen also runs the update check and logs out by clearing auto-login and
 * the shared user. A second back press within two seconds exits the app.
 */
package com.galnovex.financial.taskmanager;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.attendance.AbsenceListApply;
import com.galnovex.financial.taskmanager.attendance.AttendanceListActivity;
import com.galnovex.financial.taskmanager.bean.UserDTO;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;
import com.galnovex.financial.taskmanager.view.dialog.MyDialogBuilder;

import org.json.JSONException;

import im.fir.sdk.FIR;
import im.fir.sdk.callback.FIRResultCallback;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * 宫格中的功能及其界面
     */
    private static final int[] ITEM_NAMES = {R.string.apply, R.string.my_apply, R.string.my_task,
            R.string.approve_list, R.string.dep_list};
    /**
     * Indexed by grid position alongside ITEM_NAMES. Adding an entry to one array without the
     * other shifts every later mapping, or throws on the last grid position.
     */
    private static final Class<?>[] ITEM_ACTIVITIES = {ApplyActivity.class, MyApplyListActivity.class,
            MyTaskList.class, ApproveListActivity.class, DepartActivity.class};
    /**
     * 各行功能的控件及其界面
     */
    private static final int[] ROW_IDS = {R.id.main_ly_work, R.id.main_ly_mywork, R.id.main_ly_checkwork,
            R.id.main_ly_record, R.id.main_ly_mybukaoqin, R.id.main_ly_kaoqin_apply, R.id.main_ly_interface,
            R.id.main_ly_about, R.id.main_ly_changepwd, R.id.main_ly_feedback};
    /**
     * ROW_ACTIVITIES[i] opens when the view with id ROW_IDS[i] is tapped, so the two arrays must
     * stay in the same order.
     */
    private static final Class<?>[] ROW_ACTIVITIES = {DailyWorkActivity.class, WorkListActivity.class,
            DailyApproveActivity.class, RecordDeptActivity.class, AttendanceListActivity.class,
            AbsenceListApply.class, InterfacePeopleActivity.class, AboutActivity.class,
            ChangePwdActivity.class, FeedbackActivity.class};

    private TaskApp myTaskApp;
    /**
     * Time of the last back press that showed the exit prompt. Starting at 0 means the first press
     * always prompts.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myTaskApp = TaskApp.the();

        ((TextView) findViewById(R.id.main_tv_user)).setText(myTaskApp.user.username);
        // Labels are resolved from string resources in ITEM_NAMES order, so grid position i
        // matches ITEM_ACTIVITIES[i].
        String[] names = new String[ITEM_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(ITEM_NAMES[i]);
        }
        GridView gvItems = (GridView) findViewById(R.id.main_gv_items);
        gvItems.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        gvItems.setOnItemClickListener(this);
        for (int id : ROW_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // These three rows are not in ROW_IDS; onClick handles each of them with its own case.
        findViewById(R.id.main_ly_check).setOnClickListener(this);
        findViewById(R.id.main_ly_update).setOnClickListener(this);
        findViewById(R.id.main_ly_logout).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ITEM_ACTIVITIES[position]);
        // The flag is true only when the grid item opens DepartActivity and false for every other
        // item.
        intent.putExtra("ismainstart", ITEM_ACTIVITIES[position] == DepartActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_ly_check:// 快速签到
                startActivity(new Intent(this, DailyWorkActivity.class).putExtra("from", "main"));
                break;
            case R.id.main_ly_update:
                checkUpdate();
                break;
            case R.id.main_ly_logout:
                // Logging out means storing the string "false" for is_auto_login and putting an
                // empty UserDTO in TaskApp. finish() keeps back from returning to this screen.
                CStringUtils.createPrefereceFile(this, "is_auto_login", "false");
                myTaskApp.user = new UserDTO();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            default:
                // Any other registered view is looked up in ROW_IDS; an id with no match starts
                // nothing.
                for (int i = 0; i < ROW_IDS.length; i++) {
                    if (ROW_IDS[i] == v.getId()) {
                        startActivity(new Intent(this, ROW_ACTIVITIES[i]));
                    }
                }
                break;
        }
    }

    /**
     * 检查更新：有新版本时提示下载
     */
    private void checkUpdate() {
        FIR.checkForUpdate(this, new FIRResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Kept in TaskApp.verDto because showUpdateDialog reads the version, changelog
                    // and install link from there.
                    myTaskApp.verDto = CParse.parseVersion(response);
                    // The changelog is saved under check_version_log after every parsed response,
                    // whether or not a newer version exists.
                    CStringUtils.createPrefereceFile(MainActivity.this, "check_version_log",
                            myTaskApp.verDto.changelog);
                    int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    // The server's version, converted by CStringUtils.toInt, is compared with the
                    // installed versionCode. For example, a server value of "12" against installed
                    // 11 shows the dialog, while "11" or lower only shows the no-new-version
                    // toast.
                    if (CStringUtils.toInt(myTaskApp.verDto.version) > versionCode) {
                        showUpdateDialog();
                    } else {
                        CommonUtil.showToast(MainActivity.this, R.string.dmsg_no_new);
                    }
                } catch (JSONException e) {
                    CommonUtil.showToast(MainActivity.this, getString(R.string.json_error) + e.getMessage());
                } catch (PackageManager.NameNotFoundException e) {
                    CommonUtil.showToast(MainActivity.this, R.string.update_error);
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                CommonUtil.showToast(MainActivity.this, getString(R.string.update_error) + message);
            }

            @Override
            public void start() {
                // The FIR callback's start and finish wrap the whole check in the progress dialog,
                // so no other path needs to close it.
                CommonUtil.openProgressDialog(MainActivity.this, getString(R.string.dialog_title),
                        getString(R.string.update_loading));
            }

            @Override
            public void finish() {
                CommonUtil.closeProgressDialog(MainActivity.this);
            }
        });
    }

    private void showUpdateDialog() {
        MyDialogBuilder dialog = CommonUtil.getDialog(this);
        dialog.withTitle(myTaskApp.verDto.versionShort)
                .withMessage(getString(R.string.dmsg_new_app) + "\n" + myTaskApp.verDto.changelog)
                .withButton1Text(getString(R.string.confirm))
                .withButton2Text(getString(R.string.cancel));
        dialog.setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.closeMyDialog(MainActivity.this);
                // installUrl is opened with ACTION_VIEW, so whichever app handles that link does
                // the download.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myTaskApp.verDto.installUrl)));
            }
        }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.closeMyDialog(MainActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * 两次返回退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: with exitTime at 0, a press at 10000 ms gives a gap of 10000 > 2000, so the
            // prompt shows and exitTime becomes 10000. A press at 11500 (gap 1500) then exits; one
            // at 12500 (gap 2500) prompts again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                CommonUtil.showToast(this, R.string.exit_prompt);
                exitTime = System.currentTimeMillis();
            } else {
                myTaskApp.exitApp();
            }
            // Back is consumed in both branches, so the default handling never simply finishes
            // this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
