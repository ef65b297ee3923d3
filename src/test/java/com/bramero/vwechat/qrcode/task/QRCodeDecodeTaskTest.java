/*
 * Feeds QRCodeDecodeTask three kinds of scanned text and checks what follows each one. A plain
 * link, another company's group code and unreadable text are each tried against a plain Activity
 * and a RequestView that records the last toast. The task acts as soon as it is constructed, so
 * each test reads the started intent or the toast right away.
 */
package com.bramero.vwechat.qrcode.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.bramero.library_tbs.view.MyBrowserActivity;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.setting.qrcode.ScanQrTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What a scanned QR code leads to: a web page, a refusal for another company's group, or a retry hint. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeDecodeTaskTest {

    /**
     * A bare Activity serves as the scanner; the intents it starts are read back through its
     * shadow.
     */
    private final Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
    private String toast;

    /**
     * Loading calls are ignored, and only the toast text is kept for the assertions.
     */
    private final RequestView view = new RequestView() {
        @Override
        public void startLoading() {
        }

        @Override
        public void stopLoading() {
        }

        @Override
        public void Toast(CharSequence message) {
            toast = message.toString();
        }
    };

    @Test
    public void aPlainLinkOpensInTheBrowser() {
        new QRCodeDecodeTask("https://example.org/news", scanner, view);

        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MyBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/news", next.getStringExtra("url"));
    }

    @Test
    public void anotherCompanysGroupCodeIsRefused() {
        // The info parameter is the Base64 text, without line breaks, of a JSON payload of type
        // "1" whose corpId is "other-corp".
        String info = Base64.encodeToString(
                "{\"type\":\"1\",\"userId\":\"u1\",\"corpId\":\"other-corp\",\"token\":\"t\",\"taskId\":42}".getBytes(),
                Base64.NO_WRAP);
        new QRCodeDecodeTask("https://app.example/index.html?info=" + info, scanner, view);

        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ScanQrTipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("您不是同一个企业,没有权限加入", next.getStringExtra("scan_qr_tip"));
    }

    @Test
    public void unreadableContentAsksForAnotherScan() {
        // The text is neither a link nor an info payload, so no screen starts and only the retry
        // toast appears.
        new QRCodeDecodeTask("not a code", scanner, view);

        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertEquals("二维码扫描失败,请再次扫描", toast);
    }
}
