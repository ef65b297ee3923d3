/*
 * Checks that a FontSizeScalePresenterImpl registered with the shared FontSizeObservable singleton
 * calls its view's setupContentView once for each notification, and that release stops those
 * calls.
 */
package com.bramero.vwechat.font;

import static org.junit.Assert.assertEquals;

import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenter;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenterImpl;
import com.bramero.vwechat.font.view.FontSizeScaleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FontSizeScalePresenterTest {

    @Test
    public void aScreenRebuildsOnEachSizeChangeWhileRegistered() {
        // A one-element array lets the anonymous view count calls, since a captured local has to
        // stay effectively final.
        final int[] rebuilt = {0};
        FontSizeScaleView screen = new FontSizeScaleView() {
            @Override
            public void setupContentView() {
                rebuilt[0]++;
            }
        };
        FontSizeScalePresenter presenter = new FontSizeScalePresenterImpl(screen);
        presenter.register();
        FontSizeObservable.getInstance().notifyObservers(null);
        FontSizeObservable.getInstance().notifyObservers(null);
        // Idling the main looper runs anything the two notifications posted to it before the count
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, rebuilt[0]);

        presenter.release();
        FontSizeObservable.getInstance().notifyObservers(null);
        ShadowLooper.idleMainLooper();
        // The count stays at two because the third notification, sent after release, reaches no
        // screen.
        assertEquals(2, rebuilt[0]);
    }
}
