// Stand-in for Tencent X5's GeolocationPermissionsCallback (browser engine, not served); X5's
// WebView hands it on to Android's GeolocationPermissions.Callback.
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
