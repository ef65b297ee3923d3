package com.bramero.vwechat.ui.im.serverno.util;

import android.content.Context;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.rennodor.utils.AppUtils;

import java.io.File;

/**
 * Sets the label of a native enterprise app's button: open when it is installed, install when its
 * package was downloaded (to CorpApp), else download.
 */
public class AppDownButtonUtils {

    private final Context context;

    public AppDownButtonUtils(Context context) {
        this.context = context;
    }

    public EnterpriseApp updateDownState(EnterpriseApp app) {
        int label;
        if (AppUtils.isInstalled(context, app.getPackageName())) {
            label = R.string.watch;
        } else if (downloadedFile(app).exists()) {
            label = R.string.install;
        } else {
            label = R.string.downLoad1;
        }
        app.setDownOrWatch(context.getString(label));
        return app;
    }

    private static File downloadedFile(EnterpriseApp app) {
        String name = app.getFtpUrl() == null ? "" : app.getFtpUrl();
        if (name.contains("/")) {
            name = name.substring(name.lastIndexOf("/") + 1);
        }
        return new File(Constant.myApplicationPath + "CorpApp/" + name);
    }
}
