package com.bramero.vwechat.network.view;

import android.app.Activity;

/**
 * A view that hands its presenter the activity it lives in.
 */
public interface IActivity {

    Activity getActivity();
}
