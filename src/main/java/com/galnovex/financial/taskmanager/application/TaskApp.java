/*
 * Holds process-wide state for the app: one Volley request queue and a set of shared DTO objects
 * that screens read and fill in. Any code can reach them through the static the() accessor. The
 * constructor stores the instance before onCreate runs, and onCreate builds the queue and
 * allocates every shared field, so other code may use those fields only after the application has
 * been created. The expert map ids feeds getExpertsName and getExpertsId, and clearApplyMsg resets
 * the apply-related state. It also offers version lookups and a hard process exit.
 */
package com.galnovex.financial.taskmanager.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.galnovex.financial.taskmanager.bean.ApplyMsgDTO;
import com.galnovex.financial.taskmanager.bean.ExpertListDTO;
import com.galnovex.financial.taskmanager.bean.MyApplyDTO;
import com.galnovex.financial.taskmanager.bean.MyApprovalDTO;
import com.galnovex.financial.taskmanager.bean.UserDTO;
import com.galnovex.financial.taskmanager.bean.VersionDTO;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CrashHandler;

import im.fir.sdk.FIR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TaskApp extends Application {
    public boolean isPush = false;
    public Activity pushActivity = null;
    public RequestQueue mRequestQueue;
    public UserDTO user;
    public ApplyMsgDTO applyMsg;// 申请记录详情
    public ExpertListDTO expertsList;// 选择专家

    public List<ExpertListDTO.Expert> expertSelect;// 存储专家
    /**
     * Expert selection, with keys joined by getExpertsId and values joined by getExpertsName. Both
     * methods walk this same map, so while it is unchanged the two joined strings line up entry by
     * entry.
     */
    public HashMap<String, String> ids;// 存放专家

    public MyApplyDTO myApplyList;// 我的申请列表
    public MyApplyDTO myTaskList;// 我的任务列表

    public MyApprovalDTO myApproval;// 我的审批
    public MyApprovalDTO myHistoryAppro;// 历史审批

    public List<ApplyMsgDTO.AreaDTO> areaList;// 大区存储

    public String startTimeStr;
    public String endTimeStr;

    public VersionDTO verDto;

    private String TAG = "TaskApp";

    /**
     * 由系统创建时记录当前实例
     */
    public TaskApp() {
        // Assigned in the constructor, so the() returns this object as soon as the system
        // constructs the application, before onCreate has filled in the fields.
        mInstance = this;
    }

    /**
     * 初始化应用程序环境
     */
    @Override
    public void onCreate() {
        // 设置了server_url时，请求的协议、主机和端口换成它
        mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String server = CStringUtils.getPrefereceFileKeyValue(TaskApp.this, "server_url");
                // The server preference is read on every request, so a change takes effect without
                // rebuilding the queue. When it is set, the regex replaces the leading scheme,
                // host and optional port (everything after :// up to the first slash) with that
                // value and keeps the path and query. When it is empty, the URL is left as built.
                return CStringUtils.isEmpty(server) ? originalUrl : originalUrl.replaceFirst("^\\w+://[^/]+", server);
            }
        }));
        user = new UserDTO();
        applyMsg = new ApplyMsgDTO();
        expertsList = new ExpertListDTO();
        expertSelect = new ArrayList<ExpertListDTO.Expert>();
        ids = new HashMap<String, String>();
        myApplyList = new MyApplyDTO();
        myTaskList = new MyApplyDTO();
        myApproval = new MyApprovalDTO();
        myHistoryAppro = new MyApprovalDTO();
        areaList = new ArrayList<ApplyMsgDTO.AreaDTO>();
        verDto = new VersionDTO();
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        // 初始化FIR
        FIR.init(this);
        super.onCreate();
    }

    /**
     * Assumes onCreate has run, since ids and both list DTOs are created there; the two times are
     * reset to empty strings rather than null.
     */
    public void clearApplyMsg() {
        ids.clear();
        myApplyList.applyList.clear();
        myTaskList.applyList.clear();
        startTimeStr = "";
        endTimeStr = "";
    }

    /**
     * 当前应用实例
     */
    private static TaskApp mInstance;

    /**
     * 静态方法：返回自身的对象
     * <p>
     * 也可以使用getApplicationContext()方法获得应用程序环境的对象
     */
    public static TaskApp the() {
        return mInstance;
    }

    public String getExpertsName() {
        // Returns null, not an empty string, when nothing is selected. Otherwise the values are
        // joined with semicolons in HashMap iteration order, so two entries give "nameA;nameB"
        // with no trailing separator.
        if (ids.size() != 0) {
            StringBuffer s = new StringBuffer();
            for (Iterator<String> i = ids.keySet().iterator(); i.hasNext(); ) {
                String key = i.next();
                s.append(ids.get(key));
                if (i.hasNext()) {
                    s.append(";");
                }
            }
            return s.toString();
        }
        return null;
    }

    public String getExpertsId() {
        if (ids.size() != 0) {
            StringBuffer s = new StringBuffer();
            for (Iterator<String> i = ids.keySet().iterator(); i.hasNext(); ) {
                String key = i.next();
                s.append(key);
                if (i.hasNext()) {
                    s.append(";");
                }
            }
            return s.toString();
        }
        return null;
    }

    /**
     * 获得当前软件版本号
     */
    public String getVersion() {

        String version = "Unknown";
        try {
            // Uses the stored instance, which is this same object; if the package lookup throws
            // NameNotFoundException, the default "Unknown" is returned.
            version = mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * 获得当前软件SDK版本号
     */
    public int getSDKVersion() {

        return (Build.VERSION.SDK_INT);
    }

    /**
     * 退出应用
     */
    public void exitApp() {
        // Kills this package's background processes, then its own process, with System.exit as the
        // final step.
        ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(getPackageName());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

}
