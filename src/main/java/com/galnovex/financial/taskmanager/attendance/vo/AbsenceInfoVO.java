/*
 * Carries one attendance record for approval. It has string fields for the record, user, project,
 * work group, type, status and dates, plus a boolean check, each with a plain getter and setter.
 * No field is validated, converted or derived from another, so an unset string reads as null and
 * check reads false until set. Accessor names keep the fields' underscores, such as getUser_name.
 */
package com.galnovex.financial.taskmanager.attendance.vo;

/**
 * 考勤记录（审批）
 */
public class AbsenceInfoVO {
    private String workdate;
    private String userid;
    private String user_name;
    /**
     * The status code and approvedstatus_name are separate fields; setting one does not change the
     * other.
     */
    private String approvedstatus;
    private String approvedstatus_name;
    private String pk_attendrecord;
    private String projectname;
    /**
     * pk_workgroup and workgroup_name are likewise independent, as are userid and user_name, and
     * projectid and projectname.
     */
    private String pk_workgroup;
    private String workgroup_name;
    private String opflag;
    private String approveduser;
    private String attendtype;
    private String projectid;
    private String projectstatus;
    /**
     * Dates are held as strings, so any sorting or comparison of them is textual unless the caller
     * parses them.
     */
    private String attenddate;
    private String approveddate;
    private String attend_des;
    /**
     * The only non-string field; it starts false and changes only through setCheck.
     */
    private boolean check;

    public String getWorkdate() {
        return workdate;
    }

    public void setWorkdate(String workdate) {
        this.workdate = workdate;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getApprovedstatus() {
        return approvedstatus;
    }

    public void setApprovedstatus(String approvedstatus) {
        this.approvedstatus = approvedstatus;
    }

    public String getApprovedstatus_name() {
        return approvedstatus_name;
    }

    public void setApprovedstatus_name(String approvedstatus_name) {
        this.approvedstatus_name = approvedstatus_name;
    }

    public String getPk_attendrecord() {
        return pk_attendrecord;
    }

    public void setPk_attendrecord(String pk_attendrecord) {
        this.pk_attendrecord = pk_attendrecord;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getPk_workgroup() {
        return pk_workgroup;
    }

    public void setPk_workgroup(String pk_workgroup) {
        this.pk_workgroup = pk_workgroup;
    }

    public String getWorkgroup_name() {
        return workgroup_name;
    }

    public void setWorkgroup_name(String workgroup_name) {
        this.workgroup_name = workgroup_name;
    }

    public String getOpflag() {
        return opflag;
    }

    public void setOpflag(String opflag) {
        this.opflag = opflag;
    }

    public String getApproveduser() {
        return approveduser;
    }

    public void setApproveduser(String approveduser) {
        this.approveduser = approveduser;
    }

    public String getAttendtype() {
        return attendtype;
    }

    public void setAttendtype(String attendtype) {
        this.attendtype = attendtype;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getProjectstatus() {
        return projectstatus;
    }

    public void setProjectstatus(String projectstatus) {
        this.projectstatus = projectstatus;
    }

    public String getAttenddate() {
        return attenddate;
    }

    public void setAttenddate(String attenddate) {
        this.attenddate = attenddate;
    }

    public String getApproveddate() {
        return approveddate;
    }

    public void setApproveddate(String approveddate) {
        this.approveddate = approveddate;
    }

    public String getAttend_des() {
        return attend_des;
    }

    public void setAttend_des(String attend_des) {
        this.attend_des = attend_des;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
