/*
 * Holds a return code, a message, a department id and four lists of name-and-key pairs, where each
 * nested class pairs a display name with one key field.
 */
package com.galnovex.financial.taskmanager.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请所需信息：项目、支持方式、大区、部门
 */
public class ApplyMsgDTO {
    public String returncode;
    public String msg;
    public String deptId;
    /**
     * Each list starts empty rather than null, so callers can iterate it before anything is added.
     */
    public List<ProjectDTO> proList = new ArrayList<ProjectDTO>();
    public List<SupportDTO> suppList = new ArrayList<SupportDTO>();
    public List<AreaDTO> areaList = new ArrayList<AreaDTO>();
    public List<DeptDTO> depList = new ArrayList<DeptDTO>();

    public static class ProjectDTO {
        public String name;
        public String pk_product;
    }

    public static class SupportDTO {
        public String name;
        public String supportid;
    }

    public static class AreaDTO {
        public String name;
        public String pk_area;
    }

    public static class DeptDTO {
        public String name;
        public String pk_workgroup;
    }
}
