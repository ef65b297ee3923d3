/*
 * Keeps a static reference to the Application so code without a Context can call getContext, and
 * holds one cached thread pool shared for background work. onCreate, or an earlier setApplication,
 * must have run before getContext, which dereferences that field. init reads a channel name from
 * the first line of an asset file into CommonConstants.sdkName and then loads the native library
 * through Jni, swallowing any error.
 */
package com.zentezo.yellowpage.main;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zentezo.yellowpage.jni.Jni;
import com.zentezo.yellowpage.utils.CommonConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {

    private static Application application;
    public static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Returns the application context of the stored Application rather than the stored object
     * itself.
     */
    public static synchronized Context getContext() {
        return application.getApplicationContext();
    }

    public static void setApplication(Application application) {
        App.application = application;
    }

    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    public static void initChannelAndJni() {
        try {
            String channel = readChannelFromAssets();
            // readChannelFromAssets never throws and yields an empty string or null on failure;
            // isEmpty covers both, keeping the default sdkName.
            if (!TextUtils.isEmpty(channel)) {
                CommonConstants.sdkName = channel;
            }
            // Catching Throwable also absorbs Errors, not only Exceptions, raised by these Jni
            // calls.
            Jni.loadLibrary();
            Jni.getInstance(App.getContext());
        } catch (Throwable e) {

        }
    }

    public static void init() {
        initChannelAndJni();
    }

    private static String readChannelFromAssets() {
        String s = "";
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    getContext().getResources().getAssets()
                            .open("asp_yp_channel.txt"));
            bufReader = new BufferedReader(inputReader);
            // Only the first line is read; readLine returns null for an empty file, and that null
            // becomes the result.
            s = bufReader.readLine();
        } catch (Exception e) {
        } finally {
            if (bufReader != null) {
                try {
                    // Closing the BufferedReader also closes the wrapped InputStreamReader and the
                    // asset stream.
                    bufReader.close();
                } catch (Exception e) {
                }
            }
        }
        return s;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.application = this;
    }
}
