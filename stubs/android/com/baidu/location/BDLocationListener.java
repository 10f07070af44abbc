// Stand-in for the Baidu location SDK's listener, written from its caller here (DailyWorkActivity).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
