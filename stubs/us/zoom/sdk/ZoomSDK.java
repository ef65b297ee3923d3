// Stand-in for the Zoom meeting SDK (us.zoom.sdk, a video-conferencing service and device stack that no
// registry serves). It keeps the SDK's state in memory: initialising, logging in and out, scheduling and
// joining report back through the listeners the caller registers; no media or server is involved.
package us.zoom.sdk;

import android.content.Context;

import com.zipow.videobox.ptapp.PTApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZoomSDK {
    private static final ZoomSDK INSTANCE = new ZoomSDK();

    private volatile boolean initialized;
    private volatile boolean loggedIn;
    private String domain;
    private String appKey;
    private String appSecret;
    private Locale locale;
    private final List<ZoomSDKAuthenticationListener> authListeners = new ArrayList<ZoomSDKAuthenticationListener>();
    private final AccountService accountService = new AccountService();
    private final MeetingService meetingService = new MeetingService();
    private final PreMeetingService preMeetingService = new PreMeetingService();
    private final InMeetingService inMeetingService = new InMeetingService();
    private final MeetingSettingsHelper settingsHelper = new MeetingSettingsHelper();

    private ZoomSDK() {
    }

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    /** Initialises with an app key and secret; both must be given (error 1 = invalid arguments). */
    public void initialize(Context context, String appKey, String appSecret, String domain, boolean autoRetryVerifyApp,
                           ZoomSDKInitializeListener listener, boolean enableLog) {
        // The listener is called before initialize returns, and no key, secret or token is
        // verified, unlike the Zoom SDK, which verifies the credentials with Zoom's server and
        // reports the result to the listener later.
        if (context == null || isEmpty(appKey) || isEmpty(appSecret)) {
            listener.onZoomSDKInitializeResult(ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS, 0);
            return;
        }
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.domain = domain;
        initialized = true;
        listener.onZoomSDKInitializeResult(ZoomError.ZOOM_ERROR_SUCCESS, 0);
    }

    /** Initialises with a JWT token. */
    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        if (context == null || params == null || isEmpty(params.jwtToken)) {
            listener.onZoomSDKInitializeResult(ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS, 0);
            return;
        }
        domain = params.domain;
        initialized = true;
        listener.onZoomSDKInitializeResult(ZoomError.ZOOM_ERROR_SUCCESS, 0);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getDomain() {
        return domain;
    }

    public AccountService getAccountService() {
        return initialized && loggedIn ? accountService : null;
    }

    public MeetingService getMeetingService() {
        return initialized ? meetingService : null;
    }

    public PreMeetingService getPreMeetingService() {
        return initialized && loggedIn ? preMeetingService : null;
    }

    public InMeetingService getInMeetingService() {
        return initialized ? inMeetingService : null;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return initialized ? settingsHelper : null;
    }

    /** Logs in again with the credentials PTApp remembered; 0 when a login was started. */
    public int tryAutoLoginZoom() {
        if (!initialized || !PTApp.getInstance().hasRememberedLogin()) {
            return 1;
        }
        PTApp.getInstance().loginAgain();
        return 0;
    }

    public boolean logoutZoom() {
        if (!initialized || !loggedIn) {
            return false;
        }
        PTApp.getInstance().logout();
        return true;
    }

    /** Called by PTApp when a login or logout finished. */
    public void onLoginChanged(boolean loggedIn, long result) {
        this.loggedIn = loggedIn;
        for (ZoomSDKAuthenticationListener l : new ArrayList<ZoomSDKAuthenticationListener>(authListeners)) {
            if (loggedIn || result != 0) {
                l.onZoomSDKLoginResult(result);
            } else {
                l.onZoomSDKLogoutResult(result);
            }
        }
    }

    public void addAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        if (!authListeners.contains(listener)) {
            authListeners.add(listener);
        }
    }

    public void removeAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        authListeners.remove(listener);
    }

    public void setSdkLocale(Context context, Locale locale) {
        this.locale = locale;
    }

    public Locale getSdkLocale(Context context) {
        return locale != null ? locale : Locale.getDefault();
    }

    public boolean isDeviceSupported(Context context) {
        // Always true in this stub; the Zoom SDK returns false on devices it cannot run on.
        return true;
    }

    public String getPreferenceKeyIsAppVerified() {
        return "is_app_verified";
    }

    public String getPreferenceKeyLastVerifiedAppKey() {
        return "last_verified_app_key";
    }

    public String getPreferenceKeyLastVerifiedAppSecret() {
        return "last_verified_app_secret";
    }

    public boolean setBoxAppKeyPair(Context context, String key, String secret) {
        return !isEmpty(key) && !isEmpty(secret);
    }

    public boolean setDropBoxAppKeyPair(Context context, String key, String secret) {
        return !isEmpty(key) && !isEmpty(secret);
    }

    public boolean setGoogleDriveInfo(Context context, String id, String secret) {
        return !isEmpty(id) && !isEmpty(secret);
    }

    public boolean setOneDriveClientId(Context context, String clientId) {
        return !isEmpty(clientId);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
