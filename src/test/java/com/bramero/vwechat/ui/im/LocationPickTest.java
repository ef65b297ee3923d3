/*
 * Runs IMLocationActivity with location permissions granted and the GPS provider enabled, feeds it
 * one simulated GPS fix, then calls send and reads back what it returns. The result must come
 * under result code 5. It must carry the fix's latitude and longitude and a path to a non-empty
 * map picture, and the activity must finish.
 */
package com.bramero.vwechat.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** "Send a location": the picker returns the fix the device reports, as the chat screen reads it. */
@RunWith(RobolectricTestRunner.class)
public class LocationPickTest {

    @Test
    public void aReportedFixIsReturnedWithAPictureOfTheSpot() {
        // Granted before setup, so the activity can use the location service when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<IMLocationActivity> c = Robolectric.buildActivity(IMLocationActivity.class).setup();
        IMLocationActivity activity = c.get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        // Delivered to the listeners the activity registered with the shadow LocationManager;
        // idling the main looper lets that callback run before send.
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        activity.send();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(5, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        // The returned coordinates must match the fix to within 1e-9.
        assertEquals(31.2, data.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(121.5, data.getDoubleExtra("longitude", 0), 1e-9);
        // The picture file must exist and hold some bytes.
        assertTrue(new File(data.getStringExtra("mapshotPath")).length() > 0);
        assertTrue(activity.isFinishing());
    }
}
