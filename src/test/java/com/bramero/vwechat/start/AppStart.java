package com.bramero.vwechat.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.contacts.activities.TwelveKeyDialer;
import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.zentezo.yellowpage.utils.CommonConstants;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app in Robolectric as a phone does on launch: resolves the launcher activity from the
 * manifest, starts it under the app's own Application class, prints what each screen shows and
 * follows the app's own transitions until a screen stays. The phone has mounted external storage,
 * a dialer and a media store (stand-ins: {@link TwelveKeyDialer}, {@link PhoneMediaStore}).
 */
public final class AppStart {

    private final PrintStream out;
    private final Set<Dialog> printedDialogs = new HashSet<>();
    /** A screen the last one opened while it was being created. */
    private Intent opened;

    public AppStart(PrintStream out) {
        this.out = out;
    }

    /** Puts the server address where the app reads it (the cached "sysUrl"). */
    public void useServer(String sysUrl) {
        if (sysUrl != null && !sysUrl.isEmpty()) {
            ACache.get(RuntimeEnvironment.getApplication()).put("sysUrl", sysUrl);
        }
    }

    /**
     * Puts each address setting (the stand-in company server's {@code appSettings}: sysUrl,
     * publicKey ...) where the app reads it. ACache keys go into ACache; a setting that the app
     * reads elsewhere (shared preferences, a static field) gets its own case here.
     */
    public void useSettings(Map<String, String> settings) {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            if (setting.getValue() == null || setting.getValue().isEmpty()) {
                continue;
            }
            switch (setting.getKey()) {
                case "jsonRpcUrl":
                    if (defaultJsonRpcUrl == null) {
                        defaultJsonRpcUrl = CommonConstants.jsonRpcUrl;
                    }
                    CommonConstants.jsonRpcUrl = setting.getValue();
                    break;
                case "yellowPageUrl":
                    if (defaultYellowPageUrl == null) {
                        defaultYellowPageUrl = CommonConstants.yellowPageUrl;
                    }
                    CommonConstants.yellowPageUrl = setting.getValue();
                    break;
                case "YSX_SERVER_URL":
                    RuntimeEnvironment.getApplication().getSharedPreferences("ysx_sdk", Context.MODE_PRIVATE)
                            .edit().putString(setting.getKey(), setting.getValue()).commit();
                    break;
                default:
                    cache.put(setting.getKey(), setting.getValue());
            }
        }
    }

    /** The static settings as they were before a start set them (a test ends with {@link #forgetSettings}). */
    private static String defaultJsonRpcUrl;
    private static String defaultYellowPageUrl;
    private static Application phone;

    /** Puts back the settings that live in static fields, so no later test meets this start's server. */
    public static void forgetSettings() {
        if (defaultJsonRpcUrl != null) {
            CommonConstants.jsonRpcUrl = defaultJsonRpcUrl;
        }
        if (defaultYellowPageUrl != null) {
            CommonConstants.yellowPageUrl = defaultYellowPageUrl;
        }
    }

    /** Records, as the guide screen does when it is left, that this phone has seen the guide. */
    public void guideSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("first", Context.MODE_PRIVATE)
                .edit().putString("isFirst", "1").commit();
    }

    /** Launches the app and follows its screens; returns the screen it stops on. */
    public Activity launch(int maxScreens) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // with room to spare: 1 GB free of 2 GB (Robolectric's StatFs reports none by default)
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 19, 1 << 18, 1 << 18);
        // The phone's dialer views, dials and calls a tel: number (Robolectric resolves even a named activity by its filters).
        ComponentName dialer = new ComponentName("com.android.contacts", TwelveKeyDialer.class.getName());
        IntentFilter dialing = new IntentFilter(Intent.ACTION_VIEW);
        dialing.addAction(Intent.ACTION_DIAL);
        dialing.addAction(Intent.ACTION_CALL);
        dialing.addCategory(Intent.CATEGORY_DEFAULT);
        dialing.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dialing);
        // Robolectric's own media provider answers no scan, which starting a camera intent asks for.
        if (!(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) instanceof PhoneMediaStore)) {
            Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        }
        // The phone's contacts provider: a new phone's, its address book empty (Robolectric has none and answers null).
        if (!(ShadowContentResolver.getProvider(android.provider.ContactsContract.Contacts.CONTENT_URI) instanceof PhoneContacts)) {
            Robolectric.setupContentProvider(PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
        }
        // The log util keeps the external storage folder of the process that first logged; each test's phone
        // has its own. Else the guide's log goes to an earlier test's folder, and its cleanup of the old
        // download (no file name yet) deletes this phone's then empty storage folder.
        ReflectionHelpers.setStaticField(LogFileUtil.class, "instance", null);
        // Nor the shared settings of an earlier test's application (CommonReq keeps the first one's preferences).
        ReflectionHelpers.setStaticField(com.bramero.vwechat.ui.common.CommonReq.class, "instance", null);
        // A new process has no screens yet: an earlier test's screens (its work benches) still observe the
        // font size and the default event bus, and would rebuild and reload in this test's main looper.
        FontSizeObservable.getInstance().deleteObservers();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Each test's application is a new phone, whose chat store is empty: the app keeps it under Constant's
        // storage folder, fixed from the first test's phone, so an earlier test's messages would still count.
        if (phone != app) {
            phone = app;
            Map<String, android.database.sqlite.SQLiteDatabase> open =
                    ReflectionHelpers.getStaticField(com.bramero.vwechat.db.SDCardSQLiteOpenHelper.class, "OPEN");
            synchronized (open) {
                open.values().forEach(android.database.sqlite.SQLiteDatabase::close);
                open.clear();
            }
            java.io.File[] stores = new java.io.File(com.bramero.vwechat.Constant.filePath() + "db").listFiles();
            for (int i = 0; stores != null && i < stores.length; i++) {
                stores[i].delete();
            }
        }
        // Nor has it had a tap: the double-tap guard keeps an earlier test's last tap, of that test's clock, and
        // would drop this test's first tap on a screen that checks it (the worker editor's delete).
        CommonUtils.init();
        out.println("application: " + app.getClass().getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        intent.setComponent(new ComponentName(app, launchers.get(0).activityInfo.name));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity screen = start(intent);
        for (int i = 1; i < maxScreens; i++) {
            Intent next = nextScreen(screen);
            if (next == null) {
                break;
            }
            screen = start(next);
        }
        return screen;
    }

    /** Starts a screen (and the services it starts), prints it; the screen it opens at once is kept. */
    public Activity start(Intent intent) {
        Class<? extends Activity> type = activityClass(intent);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        opened = settle(activity, 0);
        runServices();
        print(activity);
        return activity;
    }

    /**
     * Runs each service the app has started, as the phone's system does (Robolectric only records
     * them): the IM connection service after login, the offline-message service after the IM login.
     */
    public void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service = shadowOf(app).getNextStartedService(); service != null;
             service = shadowOf(app).getNextStartedService()) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>)
                        Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            } catch (Throwable e) {
                out.println("service " + service.getComponent().getShortClassName() + " did not start: " + e);
            }
        }
    }

    /** Runs the main looper and the services the app starts until the condition holds (seconds at most). */
    public void await(String what, int seconds, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            Thread.sleep(50);
        }
    }

    /** A screen opened over this one stops it, as a phone's system does (a tab host stops its tabs). */
    public void cover(Activity screen) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
    }

    /** Back on the screen once those over it are closed: restarted and resumed, with its tabs. */
    public void backTo(Activity screen) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(screen);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(screen);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /** As {@link #await}, with the main looper's clock going on as a phone's does (its delayed posts run). */
    public void awaitOnClock(String what, int seconds, java.util.concurrent.Callable<Boolean> done) throws Exception {
        await(what, seconds, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.call();
        });
    }

    /**
     * Logs in on the login screen as a person does: waits for the captcha picture, types the number,
     * the password and the captcha's text (as the person reads it: {@code captcha} gets the device's
     * imei), and taps login. Returns the screen the app opens then, started (the tab host), or null.
     */
    public Activity logIn(Activity login, String user, String password,
                          java.util.function.Function<String, String> captcha) throws Exception {
        String imei = com.bramero.vwechat.util.DeviceUtil.getImei(login);
        await("the captcha picture", 20, () -> captcha.apply(imei) != null
                && ((android.widget.ImageView) login.findViewById(com.bramero.vwechat.R.id.identify_img)).getDrawable() != null);
        ((EditText) login.findViewById(com.bramero.vwechat.R.id.user_name)).setText(user);
        ((EditText) login.findViewById(com.bramero.vwechat.R.id.user_pwd)).setText(password);
        ((EditText) login.findViewById(com.bramero.vwechat.R.id.identify_code)).setText(captcha.apply(imei));
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(com.bramero.vwechat.R.id.login_submit).performClick();
        Intent[] next = new Intent[1];
        try {
            await("the screen after login", 20, () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        } catch (AssertionError e) {
            print(login);
            return null;
        }
        return start(next[0]);
    }

    /** Opens the one-to-one chat with the member as the person page's chat button does. */
    public com.bramero.vwechat.ui.im.detail.MsgDetailActivity openChat(String memberId, String name) {
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), com.bramero.vwechat.ui.im.detail.MsgDetailActivity.class)
                .putExtra("taskId", com.bramero.vwechat.netty.util.IMUtil.getTaskId(memberId))
                .putExtra("taskName", name).putExtra("taskPhone", memberId).putExtra("type", "1");
        return (com.bramero.vwechat.ui.im.detail.MsgDetailActivity) start(chat);
    }

    /** Types the text into the chat screen and taps send. */
    public void say(Activity chat, String text) {
        ((EditText) chat.findViewById(com.bramero.vwechat.R.id.msg_content)).setText(text);
        chat.findViewById(com.bramero.vwechat.R.id.msg_submit).performClick();
    }

    /** Sends the picture as the album hands it back when the person picks it as original. */
    public void sendPicture(Activity chat, java.io.File picture) {
        Intent picked = new Intent().setData(android.net.Uri.fromFile(picture))
                .putExtra(com.rennodor.component.album.Album.EXTRA_ORIGINAL, true);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(chat, "onActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the app opens next by itself. */
    private Intent nextScreen(Activity activity) {
        return opened != null ? opened : settle(activity, 2000);
    }

    /** Runs the main looper, and waits for the app's own timers, until it starts a screen. */
    private Intent settle(Activity activity, long waitMillis) {
        long end = System.currentTimeMillis() + waitMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (waitMillis > 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }

    /** Prints the texts, buttons and fields a person sees on the screen, and any open dialog. */
    public void print(Activity activity) {
        out.println();
        out.println("=== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        printViews(activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && printedDialogs.add(dialog)) {
                out.println("  dialog:");
                printViews(dialog.getWindow().getDecorView(), "    ");
            }
        }
    }

    private void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view instanceof CompoundButton ? "check"
                    : view instanceof Button || view.isClickable() ? "button" : "text";
            String shown = text.getText() == null ? "" : text.getText().toString().trim();
            String hint = text.getHint() == null ? "" : text.getHint().toString().trim();
            if (!shown.isEmpty() || !hint.isEmpty()) {
                out.println(indent + "[" + kind + "] " + shown + (hint.isEmpty() ? "" : " (hint: " + hint + ")"));
            }
        } else if (view.isClickable() && view.getContentDescription() != null) {
            out.println(indent + "[button] " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent);
            }
        }
    }
}
