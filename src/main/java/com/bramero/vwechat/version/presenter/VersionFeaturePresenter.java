/*
 * Turns the feature dialog's button actions into navigation and storage: it opens the details page
 * in an in-app browser activity, or dismisses the view and records in VersionModel that the page
 * was closed for this version.
 */
package com.bramero.vwechat.version.presenter;

import android.app.Activity;
import android.content.Intent;

import com.bramero.library_tbs.view.MyBrowserActivity;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.version.model.VersionModel;
import com.bramero.vwechat.version.view.IVersionFeatureView;

public class VersionFeaturePresenter implements IVersionFeaturePresenter {
    private Activity activity;
    private IVersionFeatureView view;

    public VersionFeaturePresenter(Activity activity, IVersionFeatureView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void openFeatureWebPage(String url) {
        Intent intent = new Intent(activity, MyBrowserActivity.class);
        // The given url is passed through URLConnect.getNewFeatureUrl before launch, and
        // "hideRight" is an extra read by the browser activity.
        intent.putExtra("url", URLConnect.getNewFeatureUrl(url));
        intent.putExtra("hideRight", true);
        activity.startActivity(intent);
    }

    @Override
    public void close() {
        view.dismiss();
        // After this call, isFeatureToShow returns false for the current version and getLN()
        // value.
        VersionModel.getInstance().markFeatureShown();
    }
}
