/*
 * Holds one attendance record as plain strings. AttendanceListActivity fills it from the server's
 * JSON list and passes it whole to AttendanceDetailActivity inside an Intent bundle, which is why
 * it implements Serializable. Every field is set and read only through its getter and setter, with
 * no checks or conversion.
 */
package com.galnovex.financial.taskmanager.attendance;

import java.io.Serializable;

/**
 * 考勤记录
 */
public class AbsenceRecord implements Serializable {
	private String pk_attendrecord;//主键
	private String attenddate;//考勤日期
	private String attendtype;//考勤类型
	private String approvedstatus;//审批状态
	/**
	 * Half-day marker: the screens show 上午 when it equals AM and 下午 for any other value, so it
	 * must be non-null before it is displayed.
	 */
	private String opflag;
	private String projectname;
	private String approvalpeople;//审批人

	@Override
	public String toString() {
		// Lists only the first five fields; projectname and approvalpeople are left out of the
		// text.
		return "AbsenceRecord [pk_attendrecord=" + pk_attendrecord + ", attenddate=" + attenddate + ", attendtype="
		+ attendtype + ", approvedstatus=" + approvedstatus + ", opflag=" + opflag + "]";
	}
	
	public String getPk_attendrecord() {
		return pk_attendrecord;
	}
	public void setPk_attendrecord(String pk_attendrecord) {
		this.pk_attendrecord = pk_attendrecord;
	}
	public String getAttenddate() {
		return attenddate;
	}
	public void setAttenddate(String attenddate) {
		this.attenddate = attenddate;
	}
	public String getAttendtype() {
		return attendtype;
	}
	public void setAttendtype(String attendtype) {
		this.attendtype = attendtype;
	}
	public String getApprovedstatus() {
		return approvedstatus;
	}
	public void setApprovedstatus(String approvedstatus) {
		this.approvedstatus = approvedstatus;
	}

	/**
	 * @return the opflag
	 */
	public String getOpflag() {
		return opflag;
	}

	/**
	 * @param opflag the opflag to set
	 */
	public void setOpflag(String opflag) {
		this.opflag = opflag;
	}

	/**
	 * @return the projectname
	 */
	public String getProjectname() {
		return projectname;
	}

	/**
	 * @param projectname the projectname to set
	 */
	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	/**
	 * @return the approvalpeople
	 */
	public String getApprovalpeople() {
		return approvalpeople;
	}

	/**
	 * @param approvalpeople the approvalpeople to set
	 */
	public void setApprovalpeople(String approvalpeople) {
		this.approvalpeople = approvalpeople;
	}
	
}
