/*
 * Holds a return code, a message and a list of departments, each a display name with its pk_dept
 * key, and the list starts empty.
 */
package com.galnovex.financial.taskmanager.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志部门列表
 */
public class RecordDeptDTO {
    public String returncode;
    public String msg;
    public List<Dept> depts = new ArrayList<Dept>();

    public static class Dept {
        public String name;
        public String pk_dept;
    }
}
