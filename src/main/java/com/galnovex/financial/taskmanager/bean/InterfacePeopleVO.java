/*
 * Mutable bean with three private string fields, name, adpt and tel, each read and written only
 * through its own getter and setter.
 */
package com.galnovex.financial.taskmanager.bean;

/**
 * 接口人（通讯录）
 */
public class InterfacePeopleVO {
    private String name;
    private String adpt;
    private String tel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdpt() {
        return adpt;
    }

    public void setAdpt(String adpt) {
        this.adpt = adpt;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
