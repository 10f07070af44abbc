// Stand-in for the Baidu location SDK's location result, written from its caller here (DailyWorkActivity).
package com.baidu.location;

/**
 * 一次定位的地址；没有位置或地址时各项为 null
 */
public class BDLocation {
    private final String province;
    private final String city;
    private final String district;
    private final String addrStr;

    BDLocation(String province, String city, String district, String addrStr) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.addrStr = addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
