/*
 * Connects one FontSizeScaleView to the shared FontSizeObservable. attach adds the presenter as an
 * observer and detach removes it; between the two, every size change makes the view run
 * reloadContentView on the main thread.
 */
package com.bramero.vwechat.font.presenter;

import android.os.Handler;
import android.os.Looper;

import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.font.view.FontSizeScaleView;

import java.util.Observable;
import java.util.Observer;

/**
 * Observes FontSizeObservable for one screen and has the screen rebuild its content on the main
 * thread after each change.
 */
public class FontSizeScalePresenterImpl implements FontSizeScalePresenter, Observer {

    private final FontSizeScaleView view;
    /**
     * The handler is bound to the main looper so that update, which runs on whatever thread
     * notified the observable, can hand the rebuild to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FontSizeScalePresenterImpl(FontSizeScaleView view) {
        this.view = view;
    }

    @Override
    public void attach() {
        FontSizeObservable.getInstance().addObserver(this);
    }

    @Override
    public void detach() {
        // Without this call the singleton observable keeps a reference to the presenter, and
        // through it the view, after the screen is gone.
        FontSizeObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.reloadContentView();
            }
        });
    }
}
