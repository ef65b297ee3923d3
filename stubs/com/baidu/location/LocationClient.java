// Stand-in for the Baidu location SDK (com.baidu.location, the device's position; not served). It hands on
// to Android's LocationManager, so a position the device reports arrives as the BDLocation the code reads.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Hands positions from Android's LocationManager to the registered listeners. Unlike the Baidu
 * SDK, which converts fixes to the coordinate type set in the option, this stub ignores coorType
 * and passes on Android's WGS84 latitude and longitude unchanged.
 */
public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toBDLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks Android for fixes from the network provider and, where the option says so, GPS. */
    public void start() {
        if (started) {
            return;
        }
        List<String> providers = new ArrayList<String>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        long interval = Math.max(option.scanSpan, 1000);
        boolean requested = false;
        for (String provider : providers) {
            try {
                if (manager != null && manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, interval, 0f, androidListener, Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: try the next one
            }
        }
        if (requested) {
            started = true;
        } else {
            deliver(new BDLocation()); // no way to locate: a failed fix, as the SDK reports it
        }
    }

    public void stop() {
        started = false;
        if (manager != null) {
            manager.removeUpdates(androidListener);
        }
    }

    private void deliver(BDLocation location) {
        if (option.scanSpan < 1000) {
            stop();
        }
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(location);
        }
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation bd = new BDLocation();
        bd.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        bd.setLatitude(location.getLatitude());
        bd.setLongitude(location.getLongitude());
        bd.setRadius(location.getAccuracy());
        if ("all".equals(option.addrType) && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    bd.setAddrStr(a.getAddressLine(0));
                    bd.setProvince(a.getAdminArea());
                    bd.setCity(a.getLocality());
                    // The postal code goes into cityCode here, whereas the Baidu SDK fills
                    // cityCode with its own city code.
                    bd.setCityCode(a.getPostalCode());
                }
            } catch (Exception e) {
                // no address: the position alone is reported
            }
        }
        return bd;
    }
}
