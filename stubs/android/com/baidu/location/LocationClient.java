// Stand-in for the Baidu location SDK's client, written from its caller here: Android's last known location and Geocoder's address.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * start() 与 requestLocation() 在后台定位，在主线程把 BDLocation 交给监听者；scanSpan 不小于 1000 时定时再定位
 */
public class LocationClient {
    private final Context context;
    private final Geocoder geocoder;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** scanSpan 不小于 1000 时，定位期间每 scanSpan 毫秒再定位一次 */
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            requestLocation();
            if (started && option.scanSpan >= 1000) {
                main.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context, Locale.CHINA);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        main.removeCallbacks(scan);
        scan.run();
    }

    public void stop() {
        started = false;
        main.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        new Thread(() -> {
            final BDLocation location = locate();
            main.post(() -> {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            });
        }).start();
    }

    /** 任一有最后位置的提供者，再取 Geocoder 的第一个地址 */
    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            Location last = manager.getLastKnownLocation(provider);
            if (last == null || (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider))) {
                continue;
            }
            if (option.isNeedAddress) {
                try {
                    List<Address> addresses = geocoder.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        return new BDLocation(address.getAdminArea(), address.getLocality(),
                                address.getSubLocality(), address.getAddressLine(0));
                    }
                } catch (IOException e) {
                    Log.e("LocationClient", "geocoder", e);
                }
            }
            break;
        }
        return new BDLocation(null, null, null, null);
    }
}
