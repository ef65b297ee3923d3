/*
 * Builds SendMessageToVWT.Req from a Bundle of prefixed keys and checks the transaction, the title
 * and the media object it reads. The identifier key names the media class to build, and that class
 * reads its own prefixed keys. Re-pointing the identifier switches the object, and a class that is
 * no media object leaves it null.
 */
package com.bramero.vwechat.sdk.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.bramero.vwechat.sdk.message.VWTImageObject;
import com.bramero.vwechat.sdk.message.VWTWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendMessageToVWTTest {

    @Test
    public void aSharedWebPageOrPictureIsReadFromTheBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("_vwtapi_basereq_transaction", "t1");
        bundle.putString("_vwtobject_title", "News");
        // Holds a class name; Req builds that class and lets it read its own "_vwtwebpageobject_"
        // keys.
        bundle.putString("_vwtobject_identifier_", VWTWebpageObject.class.getName());
        bundle.putString("_vwtwebpageobject_webpageUrl", "http://127.0.0.1/page");

        SendMessageToVWT.Req req = new SendMessageToVWT.Req(bundle);
        assertEquals("t1", req.transaction);
        assertEquals("News", req.mediaMessage.title);
        assertEquals("http://127.0.0.1/page", ((VWTWebpageObject) req.mediaMessage.mediaObject).webpageUrl);

        // The same bundle is reused, so the webpage key is still present but has no effect once
        // the identifier names the image class.
        bundle.putString("_vwtobject_identifier_", VWTImageObject.class.getName());
        bundle.putString("_vwtimageobject_imagePath", "/sdcard/a.png");
        req = new SendMessageToVWT.Req(bundle);
        assertTrue(req.mediaMessage.mediaObject instanceof VWTImageObject);
        assertEquals("/sdcard/a.png", ((VWTImageObject) req.mediaMessage.mediaObject).imagePath);

        // A class that is not a media object is refused.
        bundle.putString("_vwtobject_identifier_", String.class.getName());
        assertNull(new SendMessageToVWT.Req(bundle).mediaMessage.mediaObject);
    }
}
