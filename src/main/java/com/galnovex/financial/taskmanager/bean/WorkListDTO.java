/*
 * Holds one page of work records together with the page index and a flag marking the last page.
 */
package com.galnovex.financial.taskmanager.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作日志列表（分页）
 */
public class WorkListDTO {
    public String returncode;
    public String msg;
    public int pageindex;
    public boolean islastpage;
    public List<WorkDTO> works = new ArrayList<WorkDTO>();

    /**
     * Only the record class implements Serializable, not the page wrapper, and all of its instance
     * fields are strings.
     */
    public static class WorkDTO implements Serializable {
        /**
         * Fixed at 1, and changing it makes records serialized under the old value fail to
         * deserialize.
         */
        private static final long serialVersionUID = 1L;
        public String approveduser;
        public String approvedstatus;
        public String dmydate;
        public String pk_workrecord;
        public String workdate;
        public String workplace;
        public String gprsinfo;
        public String workdesc;
        public String area_name;
        public String user_name;
        public String projectstatus;
    }
}
