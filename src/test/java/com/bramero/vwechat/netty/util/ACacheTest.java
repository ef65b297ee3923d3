/*
 * Checks that the app-wide ACache instance is the same from every way of getting it, and that it
 * is kept apart from the persistent cache. It also checks that put, overwrite, remove and a null
 * put act as reads expect, and that a bitmap survives a round trip.
 */
package com.bramero.vwechat.netty.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramero.vwechat.VWeChatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    @Test
    public void valuesAreSharedByTheAppCacheAndKeptApartFromThePersistentOne() {
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache cache = ACache.get(app);
        // create() with no context hands back the very instance that get(app) returned.
        assertSame(cache, ACache.create());

        cache.put("sysUrl", "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/", ACache.get().getAsString("sysUrl"));
        // The persistent cache is a separate store, so a key put in the app cache is absent from
        // it.
        assertNull(ACache.get(app, true).getAsString("sysUrl"));

        cache.put("sysUrl", "http://127.0.0.1:9090/");
        assertEquals("http://127.0.0.1:9090/", cache.getAsString("sysUrl"));
        cache.remove("sysUrl");
        assertNull(cache.getAsString("sysUrl"));

        cache.put("aesKey", "k");
        // Putting a null string clears a key that held a value.
        cache.put("aesKey", (String) null);
        assertNull(cache.getAsString("aesKey"));
    }

    @Test
    public void bitmapsRoundTrip() {
        // The bitmap goes through the persistent cache.
        ACache cache = ACache.get(VWeChatApplication.getApplication(), true);
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        cache.put("bitmapTemp", bitmap);
        Bitmap back = cache.getAsBitmap("bitmapTemp");
        assertEquals(3, back.getWidth());
        // Pixel (1, 1) lies inside the 3 by 2 bitmap that was filled with red.
        assertEquals(Color.RED, back.getPixel(1, 1));
        cache.remove("bitmapTemp");
        assertNull(cache.getAsBitmap("bitmapTemp"));
    }
}
