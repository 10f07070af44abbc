/*
 * Holds a return code, a message and a list of tasks, and each Task carries a project id, name and
 * status, a task bill id and an abuname, all as strings.
 */
package com.galnovex.financial.taskmanager.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志可选的任务列表
 */
public class TaskListDTO {
    public String returncode;
    public String msg;
    public List<Task> tasks = new ArrayList<Task>();

    public static class Task {
        public String abuname;
        public String projectid;
        public String projectname;
        public String projectstatus;
        public String taskbillid;
    }
}
