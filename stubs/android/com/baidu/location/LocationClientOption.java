// Stand-in for the Baidu location SDK's options, written from its caller here (DailyWorkActivity).
package com.baidu.location;

/**
 * LocationClient 读 openGps、isNeedAddress 与 scanSpan；坐标为系统的
 */
public class LocationClientOption {
    boolean openGps;
    boolean isNeedAddress;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
