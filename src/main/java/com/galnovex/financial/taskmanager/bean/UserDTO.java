/*
 * Flat holder for one user's identity, session key, work group and three role flags, and the
 * booleans are false unless set.
 */
package com.galnovex.financial.taskmanager.bean;

/**
 * 登录用户信息
 */
public class UserDTO {
    public String returncode;
    public String msg;
    public String userid;
    public String username;
    public String sessionkey;// 登录成功后才有
    public String workname;
    public String pk_workgroup;
    public String password;
    public boolean isManager;
    public boolean isProjectMg;
    public boolean isProjectRole;
}
