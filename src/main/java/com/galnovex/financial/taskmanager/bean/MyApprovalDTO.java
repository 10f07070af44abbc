/*
 * Carries a return code, a message and a list of Approval records. Every field of
 * MyApplyDTO.MyApply appears in Approval under the same name, and Approval adds its own return
 * code and message, expertstatus, several free-text fields such as background, participant and
 * competitor, and ApprovalUser.
 */
package com.galnovex.financial.taskmanager.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的审批列表
 */
public class MyApprovalDTO {
    public String returncode;
    public String msg;
    /**
     * Initialized empty, so iteration is possible before any record is added.
     */
    public List<Approval> apprList = new ArrayList<Approval>();

    public static class Approval {
        public String returncode;
        public String msg;
        public String applybillid;
        public String applyreason;
        public String supportid;
        public String cancelreason;
        public String wendtime;
        public String aremark;
        public String applyendtime;
        public String deptid;
        public String applyuser;
        public String applyusername;
        public String wstarttime;
        public String projectid;
        public String projectname;
        public String deptname;
        public String wremark;
        public String applydate;
        public String status;
        public String supportname;
        public String projectstatus;
        public String expertstatus;
        public String aexpertname;
        public String applystarttime;
        public String wexpertname;
        public String astarttime;
        public String supportlocation;
        public String expertname;
        public String expertid;
        public String aenttime;
        public String expertdeptid;
        public String communicatee;
        public String background;
        public String communicatepurpose;
        public String participant;
        public String preparematerial;
        public String competitor;
        public String instructions;
        /**
         * Unlike the other fields, this name starts with a capital letter, so any mapping by field
         * name has to use that exact spelling.
         */
        public String ApprovalUser;
    }
}
