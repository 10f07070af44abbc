/*
 * Seven string fields describing a version: return code, message, name, version, short version,
 * changelog and install URL.
 */
package com.galnovex.financial.taskmanager.bean;

/**
 * 版本信息
 */
public class VersionDTO {
    public String returncode;
    public String msg;
    public String name;
    public String version;
    public String changelog;
    public String versionShort;
    public String installUrl;
}
