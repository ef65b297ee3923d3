/*
 * Builds the "me" tab screen: it shows the user's name, department, avatar and score, and it sends
 * taps on its rows to browser pages, a service-number chat, the settings screen and other
 * activities. To change the avatar, the user picks camera or album from a bottom popup, and the
 * system crop screen then returns a small bitmap. That bitmap is written to avatarPath and
 * uploaded by SavePersonPhotoTask; on success it is shown as a circle, a copy is saved under the
 * server's file name and broadcasts tell other screens. refreshReceiver and the Handler bring
 * outside refresh requests back to this screen. onResume reloads the user data and fetches the
 * cached flag that decides whether tapping the avatar does anything.
 */
package com.bramero.vwechat.ui.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.library_tbs.view.OnlineMobileBrowserActivity;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenter;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenterImpl;
import com.bramero.vwechat.font.view.FontSizeScaleView;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.util.WorkUtil;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;
import com.bramero.vwechat.ui.setting.qrcode.AboutActivity;
import com.bramero.vwechat.ui.setting.subscribe.SubscribeListActivity;
import com.bramero.vwechat.ui.theother.MoreActivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URIUtils;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.UserHeadUtil;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

@NBSInstrumented
public class MeActivity extends Activity implements View.OnClickListener, FontSizeScaleView {


    /**
     * Created with this activity as its view. register in onCreate and unregister in onDestroy tie
     * the presenter's lifetime to the activity.
     */
    private FontSizeScalePresenter fontPresenter = new FontSizeScalePresenterImpl(this);

    /**
     * Holds the activity itself, so anonymous listeners and inner classes can reach it where
     * `this` would mean the listener.
     */
    Context context = this;
    private TextView nameView;
    private TextView unitNameView;
    private ImageView avatarView;
    private RelativeLayout customerManagerLayout;
    private RelativeLayout applicationLayout;
    private RelativeLayout setLayout;
    private RelativeLayout onlineCustomerLayout;
    private RelativeLayout subscribeLayout;
    private RelativeLayout recommendLayout;
    private RelativeLayout vPrivilegeLayout;
    private LinearLayout leftDurationLayout;
    private TextView leftDurationView;
    private TextView scoreView;
    private LinearLayout imsContainer;
    private LinearLayout voipQueryLayout;
    /**
     * Holds the cropped bitmap from onActivityResult until the upload succeeds; onPostExecute then
     * replaces it with the round version.
     */
    private Bitmap avatarBitmap;
    /**
     * Local avatar file <avatarDir>/<memberId>.jpg. The camera writes to it, the crop result
     * overwrites it and the upload reads it. It stays null until initAvatarFile runs inside
     * reloadContentView.
     */
    private String avatarPath;
    private File avatarDir;
    private LoadingDialog loadingDialog;

    private PopupWindow photoPopup;
    MessageManager messageManager;
    private TextView signCountView;

    /**
     * 0 when no score request is running and 1 while fetchIntegral's worker thread runs;
     * fetchIntegral starts a new request only when it sees 0.
     */
    private int fetching = 0;

    /**
     * FontSizeScaleView callback, also used by onCreate, which rebuilds the whole layout and finds
     * every view field again. The order matters: initViews must come before initAvatarFile,
     * because updateVoipState writes to leftDurationView, and before initListeners, which uses the
     * layout fields set there.
     */
    @Override
    public void reloadContentView() {
        setContentView(R.layout.activity_me_main_newtype);

        initPhotoPopup();
        initViews();
        initAvatarFile();
        initListeners();
        refreshUserInfo();
    }

    /**
     * Message codes: 1 refreshes user info (sent after a successful upload and by
     * ME_REFRESH_BROADCAST type 1), 3 closes the loading dialog and shows a network toast, 7 warns
     * that the chosen file is not an image.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshUserInfo();
                    break;
                case 3: // 保存头像异常，loadingDialog消失
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    UIHelper.showMessage(MeActivity.this, "网络异常");
                    break;
                case 7:
                    UIHelper.showMessage(MeActivity.this, "请选择图片文件");
                    break;
            }
        }
    };

    /**
     * 初始化图片选择器
     */
    private void initPhotoPopup() {
        // Inflated with no parent, so the PopupWindow's MATCH_PARENT x WRAP_CONTENT size decides
        // the layout. All three rows send their taps to this activity's onClick.
        View photo = LayoutInflater.from(this).inflate(
                R.layout.post_photo_popuwindow_layout, null);
        photo.findViewById(R.id.take_photo_ll).setOnClickListener(this);
        photo.findViewById(R.id.photo_album_ll).setOnClickListener(this);
        photo.findViewById(R.id.cancle_ll).setOnClickListener(this);
        photoPopup = new PopupWindow(photo, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        photoPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Request codes: 1 is a camera capture into avatarPath, 2 and 4 are album picks, and 3 is the
     * crop result. Every pick or capture that resolves to an image file ends by starting the crop
     * with code 3, so only branch 3 writes and uploads the avatar.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            try {
                sendBroadcast(new Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE"));
                // The camera wrote the full image to avatarPath through the "output" extra set in
                // takePhoto, so the crop starts from that same file.
                Uri uri = Uri.fromFile(new File(avatarPath));
                startActivityForResult(buildCropIntent(uri), 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            // resultCode is not checked here. A null result or a missing bitmap just does nothing,
            // which is what happens when the crop is cancelled without data.
            if (data != null) {
                // This bitmap is the 180x180 square that buildCropIntent asked for with
                // return-data.
                this.avatarBitmap = ((Bitmap) data.getParcelableExtra("data"));
                File avatarFile = new File(avatarPath);
                if (this.avatarBitmap != null) {
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(avatarFile));
                        try {
                            // PNG is lossless, so the quality value 80 has no effect. The bytes go
                            // into avatarPath even though its name ends in .jpg.
                            this.avatarBitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
                            bos.flush();
                        } finally {
                            // The file is closed in finally even if compress throws, so the stream
                            // is released before the upload task reads the file.
                            bos.close();
                        }
                        // The dialog is shown before the task starts;
                        // SavePersonPhotoTask.onPostExecute closes it whatever the outcome.
                        loadingDialog.show();
                        new SavePersonPhotoTask().execute();
                    } catch (IOException e) {
                        // On a write failure no upload starts and the dialog is never shown.
                        e.printStackTrace();
                        Toast.makeText(this, "头像保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == 2) {
            // Closes any activity still running under request code 2 before the result is handled.
            finishActivity(2);

            if ((2 == requestCode) && (resultCode == RESULT_OK) && (data != null)) {
                Uri photoUri = data.getData();
                try {
                    String[] proj = {"_data"};
                    // Reads the MediaStore "_data" column to turn the content Uri into a file
                    // path. managedQuery leaves closing the cursor to the activity.
                    Cursor actualimagecursor = managedQuery(photoUri, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow("_data");
                    actualimagecursor.moveToFirst();
                    String img_path = actualimagecursor.getString(actual_image_column_index);

                    // A path that is not an image posts message 7 and returns before the crop;
                    // super.onActivityResult is then skipped.
                    if (!FileUtils.isImage(img_path)) {
                        handler.sendEmptyMessage(7);
                        return;
                    }
                    File file = new File(img_path);
                    sendBroadcast(new Intent(
                            "android.intent.action.MEDIA_SCANNER_SCAN_FILE"));
                    Uri uri = Uri.fromFile(file);
                    startActivityForResult(buildCropIntent(uri), 3);
                } catch (Exception e) {

                }
            }
        } else if (requestCode == 4) {
            // Matches the chooser started by pickPhotoFromAlbum.
            finishActivity(4);

            if ((resultCode == RESULT_OK) && (data != null)) {
                Uri photoUri = data.getData();
                try {
                    String result = URIUtils.uriToPath(photoUri);
                    // Falls back to getPathFromUri when uriToPath returns an empty or null string.
                    String path = StringUtils.isEmpty(result) ? URIUtils.getPathFromUri(this, photoUri) : result;
                    if (!FileUtils.isImage(path)) {
                        handler.sendEmptyMessage(7);
                        return;
                    }
                    File file = new File(path);
                    sendBroadcast(new Intent(
                            "android.intent.action.MEDIA_SCANNER_SCAN_FILE"));
                    Uri uri = Uri.fromFile(file);
                    startActivityForResult(buildCropIntent(uri), 3);
                } catch (Exception e) {
                    // Any failure while resolving or checking the picked file shows the
                    // read-failure toast instead of cropping.
                    e.printStackTrace();
                    Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the rows hooked up in initViews and initListeners and the three popup rows. Every
     * case ends in break, so each instrumentation enter call reaches its matching exit call.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.me_application_relayout:
                Intent applicationIntent = new Intent();
                applicationIntent.setClass(this, MeApplicationAddActivity.class);
                startActivity(applicationIntent);
                break;
            case R.id.me_about:
                Intent helpIntent = new Intent();
                helpIntent.setClass(this, ServiceBrowserActivity.class);
                helpIntent.putExtra("app_name", "新手帮助");
                // Adds the member id and login number to the help page URL as the m_id and
                // m_telNum parameters.
                helpIntent.putExtra("url", URLConnect
                        .createHtmlUrl("/h5/html/newhelp/index.html") + "&m_id=" + LoginUtil.getMemberID() + "&m_telNum=" + LoginUtil.getLN());
                helpIntent.putExtra("hideRight", true);
                helpIntent.putExtra("isUpload", true);
                CommonReq.getInstance(context).reqLogIntf("6");
                startActivity(helpIntent);
                break;
            case R.id.me_set_relayout:
                Intent intent = new Intent(this, MoreActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.me_customerManager_relayout://客户管理
                // A null from getCustomManager and any exception while building or starting the
                // chat both show the same generic error toast.
                AppDTO appDTO_100004 = WorkBeachModelImpl.getCustomManager();

                if (appDTO_100004 != null) {
                    try {
                        Intent serviceIntent = new Intent(MeActivity.this, ServiceNoIMActivity.class);
                        String app_id = appDTO_100004.getId();
                        serviceIntent.putExtra("app_id", app_id);
                        serviceIntent.putExtra("app_name", appDTO_100004.getName());
                        serviceIntent.putExtra("app_url", appDTO_100004.getLogo());
                        serviceIntent.putExtra("req_type", "customer");
                        serviceIntent.putExtra("SN_TYPE", "3");
                        startActivity(serviceIntent);
                        // The check record is sent after the chat activity starts, using the app
                        // id passed through IMServiceNoUtil.decode.
                        checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(this), "服务号", "1", "customer", IMServiceNoUtil.decode(appDTO_100004.getId()));
                    } catch (Exception e) {
                        showToast("抱歉，出错了");
                    }
                } else {
                    showToast("抱歉，出错了");
                }
                break;
            case R.id.more_person_photo_setting_iv:
                // Avatar editing is controlled by the cached "dictValue" that fetchDictValue
                // stores on each resume. Only "1" opens the popup; "0", blank or a missing cache
                // entry ignores the tap. The layout case below applies the same check.
                String dictValue = ACache.get(context).getAsString("dictValue");
                if (StringUtils.isNotBlank(dictValue) && dictValue.equals("1")) {
                    onAvatarClick();
                }
                break;
            case R.id.more_person_photo_setting_layout:
                String dict = ACache.get(context).getAsString("dictValue");
                if (StringUtils.isNotBlank(dict) && dict.equals("1")) {
                    onAvatarClick();
                }
                break;
            case R.id.take_photo_ll:
                // The popup closes even when takePhoto returns early over storage or permission
                // checks.
                takePhoto();
                photoPopup.dismiss();
                break;
            case R.id.photo_album_ll:
                pickPhotoFromAlbum();
                photoPopup.dismiss();
                break;
            case R.id.cancle_ll:
                photoPopup.dismiss();
                break;
            case R.id.rl_online_customer:
                startActivity(new Intent(this, OnlineMobileBrowserActivity.class));
                break;
            case R.id.me_subscribe_relayout:
                startActivity(new Intent(this, SubscribeListActivity.class));
                break;
            case R.id.me_recommended_to:
                startActivity(new Intent(this, ShareInfoActivity.class));
                break;
            case R.id.me_application_v_tequan:
                String appUrl = URLConnect.createHtmlUrl("/h5/vPrivilege/VPrivilege.html");
                Intent vIntent = new Intent(this, ServiceBrowserActivity.class);
                vIntent.putExtra("app_name", "");
                vIntent.putExtra("url", appUrl);
                vIntent.putExtra("hideRight", true);
                startActivity(vIntent);
                checkUpAddressUtil
                        .uploadCheckInfoAsync(LoginUtil.getMemberID(this), "V特权", "1", "1", "v");
                break;
            // The score row and the score container open the same score page.
            case R.id.integral_rl:
            case R.id.me_score_container_ll:
                String url = URLConnect.createHtmlUrl("/h5/integral/integralIndex.html");
                Intent it = new Intent(this, ServiceBrowserActivity.class);
                it.putExtra("app_name", "");
                it.putExtra("url", url);
                it.putExtra("hideRight", true);
                startActivity(it);
                CommonReq.getInstance(context).reqLogIntf("5");
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void initListeners() {
        customerManagerLayout.setOnClickListener(this);
        applicationLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        onlineCustomerLayout.setOnClickListener(this);
        subscribeLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        vPrivilegeLayout.setOnClickListener(this);

        findViewById(R.id.integral_rl).setOnClickListener(this);
        findViewById(R.id.me_about).setOnClickListener(this);
        // These two layouts are found here rather than in initViews, so they are null until
        // initListeners runs.
        leftDurationLayout = (LinearLayout) findViewById(R.id.ll_left_duration);
        voipQueryLayout = (LinearLayout) findViewById(R.id.ll_voip_query);

        findViewById(R.id.more_person_photo_setting_layout).setOnClickListener(this);
        // oleFilter hides the score row; updateVoipState may also hide it later.
        if (VWeChatApplication.getApp().oleFilter()) {
            findViewById(R.id.integral_rl).setVisibility(View.GONE);
        }
        // The sign row opens nothing by itself. It posts a local "V1" broadcast with type 1009 and
        // SIGN=me, and whatever receiver is registered with LocalBroadcastManager acts on it.
        findViewById(R.id.more_sign_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent signIntent = new Intent("com.bramero.vwechat.V1");
                signIntent.putExtra("type", 1009);
                signIntent.putExtra("SIGN", "me");
                LocalBroadcastManager.getInstance(context).sendBroadcast(signIntent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Sends code 35 through reqLogIntf, then opens AboutActivity.
        findViewById(R.id.more_QRCode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                CommonReq.getInstance(MeActivity.this).reqLogIntf("35");
                Intent i = new Intent();
                i.setClass(context, AboutActivity.class);
                startActivity(i);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        findViewById(R.id.me_score_container_ll).setOnClickListener(this);
        // Both entries start hidden; their click listeners only fire once something makes them
        // visible.
        leftDurationLayout.setVisibility(View.GONE);
        leftDurationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent();
                intent.setClass(MeActivity.this, ServiceBrowserActivity.class);
                intent.putExtra("app_name", "剩余通话时长");
                intent.putExtra("url",
                        URLConnect.createHtmlUrl("/h5/html/phonemeet/index.html"));
                intent.putExtra("hideRight", true);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        voipQueryLayout.setVisibility(View.GONE);
        voipQueryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * A back press first closes an open photo popup. Otherwise it does not finish this activity:
     * it sends a local "V1" broadcast with type 2 and consumes the key. Repeated back events and
     * other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if ((photoPopup != null) && (photoPopup.isShowing())) {
                photoPopup.dismiss();
                return true;
            }

            Intent mainIntent = new Intent("com.bramero.vwechat.V1");
            mainIntent.putExtra("type", 2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(mainIntent);
            return true;
        }
        return false;
    }

    /**
     * Needs messageManager to be set already; onCreate assigns it before calling
     * reloadContentView.
     */
    private void initViews() {
        signCountView = (TextView) findViewById(R.id.sign_count);
        avatarView = (ImageView) findViewById(R.id.more_person_photo_setting_iv);
        avatarView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.more_person_name_tv);
        unitNameView = (TextView) findViewById(R.id.me_unitname_tv);

        customerManagerLayout = (RelativeLayout) findViewById(R.id.me_customerManager_relayout);
        applicationLayout = (RelativeLayout) findViewById(R.id.me_application_relayout);
        setLayout = (RelativeLayout) findViewById(R.id.me_set_relayout);
        onlineCustomerLayout = (RelativeLayout) findViewById(
                R.id.rl_online_customer);
        subscribeLayout = (RelativeLayout) findViewById(R.id.me_subscribe_relayout);
        recommendLayout = (RelativeLayout) findViewById(R.id.me_recommended_to);
        vPrivilegeLayout = (RelativeLayout) findViewById(R.id.me_application_v_tequan);
        LinearLayout photoSettingLayout = (LinearLayout) findViewById(
                R.id.more_person_photo_setting_layout);
        photoSettingLayout.setOnClickListener(this);
        imsContainer = (LinearLayout) findViewById(R.id.ims_container_ll);
        leftDurationView = (TextView) findViewById(R.id.left_tel_duration_tv);
        scoreView = (TextView) findViewById(R.id.score_tv);

        // The show_icon_1 dot appears only when a chat-list entry of kind "4" exists for this
        // member and its isRead is "0". refreshReceiver repeats this check for type 2.
        ChatListInfo listInfo = messageManager.isExistInfo("4", LoginUtil.getMemberID());
        if (listInfo != null && "0".equals(listInfo.getIsRead())) {
            findViewById(R.id.show_icon_1).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.show_icon_1).setVisibility(View.GONE);
        }
    }

    private void showPhotoPopup() {
        // The popup sits on the bottom edge across the full width.
        photoPopup.showAtLocation((View) findViewById(R.id.post_talk_ll), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        photoPopup.setFocusable(true);
        photoPopup.setTouchable(true);
        photoPopup.setOutsideTouchable(false);
    }

    private void onAvatarClick() {
        showPhotoPopup();
    }

    /**
     * On API 23 and above, a storage permission state other than 0 stops here with a toast.
     * Otherwise permissions are requested and the album chooser opens with request code 4.
     */
    private void pickPhotoFromAlbum() {
        if (Build.VERSION.SDK_INT >= 23 &&
                PhoneRightsUtils.getStoragePermissionState(this) != 0) {
            Toast.makeText(this, "您尚未取得存储卡权限，请在应用-权限管理中设置", Toast.LENGTH_SHORT).show();
            return;
        }
        PhoneRightsUtils.requestStoragePhonePermissions(this);
        Intent innerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(innerIntent, "选择图片"), 4);
    }

    /**
     * Launches the camera with avatarPath as the output file; the result comes back as request 1.
     */
    private void takePhoto() {
        String storageState = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        if (storageState == null) {
            Toast.makeText(this, "SDCard不存在，无法拍照", Toast.LENGTH_SHORT).show();
            return;
        }

        // On API 23 and above, a camera permission state other than 0 stops here with a toast and
        // starts no capture.
        if (Build.VERSION.SDK_INT >= 23 &&
                PhoneRightsUtils.getCameraPermissionState(this) != 0) {
            Toast.makeText(this, "您尚未取得摄像头权限，请在应用-权限管理中设置", Toast.LENGTH_SHORT).show();
            return;
        }

        File avatarFile = new File(avatarPath);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(avatarFile));
        startActivityForResult(intent, 1);
    }

    /**
     * Asks the system crop screen for a 1:1 area scaled to 180x180, returned in the result's
     * "data" extra because of return-data. It uses no instance state, so it is static.
     */
    public static Intent buildCropIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/**");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);

        return intent;
    }

    /**
     * Creates the ".Avatar/" folder under Constant.filePath() if it is missing, then fixes the
     * avatar file name from the member id; for example, member "123" gives ".../.Avatar/123.jpg".
     * The loading dialog that the upload flow shows and closes is also created here.
     */
    private void initAvatarFile() {
        this.avatarDir = new File(Constant.filePath() + ".Avatar/");
        if (!this.avatarDir.exists()) {
            this.avatarDir.mkdirs();
        }
        this.avatarPath = (this.avatarDir.getAbsolutePath() + File.separator +
                LoginUtil.getMemberID(this.context) + ".jpg");
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        updateVoipState();
    }

    /**
     * Shows durationText, which is "0" by default or the last value received by broadcast. If
     * CommonReq reports the user as registered, it shows the container and hides the score row and
     * line_1_1; otherwise it asks CommonReq to register. A later getCorpAppList broadcast runs
     * this method again.
     */
    private void updateVoipState() {
        leftDurationView.setText(durationText);
        if (CommonReq.getInstance(MeActivity.this).isRegistDHHY()) {
            imsContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.integral_rl).setVisibility(View.GONE);
            findViewById(R.id.line_1_1).setVisibility(View.GONE);
        } else CommonReq.getInstance(MeActivity.this).requestRegVoip();
    }

    /**
     * Called from reloadContentView, onResume, Handler message 1 and V2 broadcast type 17. When
     * there is no enterprise info, the department text is empty.
     */
    public void refreshUserInfo() {
        UserHeadUtil.loadUserHead(this.avatarView);
        nameView.setText(LoginUtil.getLNName(context));
        EnterpriseInfo info = LoginUtil.getEnterpriseInfo();
        unitNameView.setText((info != null) ? info.getDepartmentName() : "");
    }

    /**
     * 上传头像并刷新显示
     */
    class SavePersonPhotoTask extends AsyncTask<Void, Integer, String> {


        public SavePersonPhotoTask() {

        }

        /**
         * Sends the file at avatarPath through HttpUtil.requestFile as field "avatar", with
         * userId, under code "1601", and returns the raw response for onPostExecute to sort.
         */
        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> bodyHashMap = new HashMap<String, String>();
            bodyHashMap.put("userId", LoginUtil.getMemberID(context));
            File avatarFile = new File(avatarPath);
            return HttpUtil.getInstance().requestFile(bodyHashMap, "1601",
                    "avatar", avatarFile.getAbsolutePath());
        }

        /**
         * The dialog closes first, so it closes on every path. The network check runs after the
         * response arrives: without a network, only that toast shows and the result is ignored.
         * Outcomes: null gives a failure toast, "offline" gives the offline toast, response_code
         * "0000" applies the new avatar, any other code gives a failure toast, and bad JSON only
         * prints a stack trace.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (!checkNetwork(MeActivity.this)) {
                return;
            }

            if (result == null) {
                Toast.makeText(MeActivity.this, "头像设置失败", Toast.LENGTH_SHORT)
                        .show();
            } else if (result.equals("offline")) {
                showOfflineToast(MeActivity.this);
            } else {
                try {
                    JSONObject resultJSON = JSON.parseObject(result);

                    if ("0000".equals(resultJSON.getString("response_code"))) {
                        JSONObject jsonObject = resultJSON
                                .getJSONObject("response_body");

                        // The stored bitmap is replaced by its circular version before it is
                        // shown.
                        avatarBitmap = toRoundBitmap(avatarBitmap);
                        avatarView.setImageBitmap(avatarBitmap);
                        // Copies the local file under the name returned by the server before
                        // LoginUtil saves and updates the avatar name.
                        saveAvatarCopy(jsonObject.getString("avatar"));
                        String avatarName = jsonObject.getString("avatar");
                        LoginUtil.saveUserAvatar(avatarName);
                        LoginUtil.updateUserAvatar(avatarName);
                        // 发送通讯录刷新头像的广播
                        Intent refreshIntent = new Intent(
                                "com.bramero.WeixinAddressActivity");
                        sendBroadcast(refreshIntent);
                        Intent avoIntent = new Intent("com.bramero.vwechat.V2");
                        avoIntent.putExtra("type", 3);
                        sendBroadcast(avoIntent);

                        Intent notifyIntent = new Intent("com.bramero.vwechat.V2");
                        notifyIntent.putExtra("type", 19);
                        sendBroadcast(notifyIntent);


                        Intent localIntent = new Intent("com.bramero.vwechat.V1");
                        localIntent.putExtra("type", 257);
                        LocalBroadcastManager.getInstance(MeActivity.this)
                                .sendBroadcast(localIntent);

                        // Message 1 runs refreshUserInfo, which reloads the head image and name
                        // after the new avatar name is stored.
                        handler.sendEmptyMessage(1);
                        Toast.makeText(MeActivity.this, "头像设置成功",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MeActivity.this, "头像设置失败",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Requests code "1308" with the login number on a plain thread. When response_code is "0000",
     * it posts to the UI thread and writes totalIntegral into both signCountView and scoreView.
     * fastjson's getIntValue gives 0 when the key is missing, and parse errors are swallowed.
     * fetching goes back to 0 once the request finishes without throwing.
     */
    public void fetchIntegral() {
        if (fetching == 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    fetching = 1;
                    HashMap<String, String> urlHashMap = new HashMap<String, String>();
                    urlHashMap.put("telNum", LoginUtil.getLN());

                    final String result = HttpUtil.getInstance().requestAES(
                            urlHashMap, "1308");
                    if (result != null) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(result);
                            // response_body is parsed from its string form before the code is
                            // checked, so a bad body lands in the empty catch whatever the code
                            // is.
                            final JSONObject resultBody = JSON
                                    .parseObject(jsonObject
                                            .getString("response_body"));
                            if ("0000".equals(jsonObject
                                    .getString("response_code"))) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (resultBody != null && signCountView != null) {
                                            signCountView.setText(String.valueOf(resultBody
                                                    .getIntValue("totalIntegral")));
                                            scoreView.setText(String.valueOf(resultBody
                                                    .getIntValue("totalIntegral")));

                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }

                    }
                    fetching = 0;
                }
            }).start();
        }
    }

    /**
     * One Toast object is reused, so quick showToast calls change the text of that toast instead
     * of stacking new ones.
     */
    Toast toast;

    public void showToast(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Cuts a square the size of the shorter side and masks it to a circle. When width is greater
     * than height, the square is centred: 200x100 gives roundPx 50, clip 50, src (50,0,150,100),
     * dst (0,0,100,100) and a 100x100 output. When width is at most height, the top square is
     * used: 100x200 gives src (0,0,100,100). The halves use integer division, so a width of 101
     * gives radius 50.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right,
                (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top,
                (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // The canvas is cleared to transparent and an opaque rounded rectangle with radius equal
        // to half the side, which is a circle, is drawn. SRC_IN then keeps the bitmap only where
        // that circle was drawn, so the corners stay transparent. Only the paint's alpha matters,
        // not its grey colour.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * The parameter hides the field: avatarPath is the server path and this.avatarPath is the
     * local file. The copy's name is the text after the last "/", for example "a/b/x.png" becomes
     * "x.png"; a path with no "/" does nothing at all. The file is copied in 1 KB chunks. An IO
     * error is only logged, and the WeixinService update still runs.
     */
    public void saveAvatarCopy(String avatarPath) {
        if (StringUtils.isNotEmpty(avatarPath)
                && avatarPath.lastIndexOf("/") > -1) {
            String avatarName = avatarPath.substring(avatarPath
                    .lastIndexOf("/")).replaceAll("/", "");
            File avatarFile = new File(this.avatarPath);
            File avatarFileCopy;
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                avatarFileCopy = new File(this.avatarDir.getAbsolutePath()
                        + File.separator + avatarName);
                fis = new FileInputStream(avatarFile);
                byte[] buffer = new byte[1024];
                fos = new FileOutputStream(avatarFileCopy);
                int readNum;

                while ((readNum = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, readNum);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing the input does not
                // skip closing the output.
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            WeixinService weixinService = new WeixinService();
            // Stores the server path, not the local copy, as this member's picture.
            weixinService
                    .updateWeixinPicByID(LoginUtil.getMemberID(context), avatarPath, this);
        }
    }

    /**
     * Returns false and shows a toast when NetworkUtils reports no network.
     */
    public boolean checkNetwork(Activity context) {
        if (!NetworkUtils.isAvailable(context)) {
            Toast.makeText(context, "当前网络不可用，请恢复网络后重试！",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    public void showOfflineToast(Context context) {
        Toast.makeText(context, "离线模式无法使用此功能，请恢复网络后重新登录！",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Last known remaining-duration text. The "rest" extra of voipappDurationUp sets it, V2 type
     * 17 resets it to "0", and updateVoipState reads it.
     */
    public String durationText = "0";

    /**
     * Registered globally in onCreate for four actions. The type extra defaults to 1, so an
     * ME_REFRESH_BROADCAST without a type refreshes user info. For V2 only type 17 is handled; it
     * resets durationText without touching leftDurationView, which shows the reset value at the
     * next updateVoipState.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int type = intent.getIntExtra("type", 1);
            if (action.equals("ME_REFRESH_BROADCAST")) {
                if (type == 1) {
                    handler.sendEmptyMessage(1);
                } else if (type == 2) {
                    ChatListInfo chatListInfo = messageManager.isExistInfo("4", LoginUtil.getMemberID());
                    if (chatListInfo != null && "0".equals(chatListInfo.getIsRead())) {
                        findViewById(R.id.show_icon_1).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.show_icon_1).setVisibility(View.GONE);
                    }
                }
            } else if ("com.bramero.vwechat.V2".equals(action)) {
                if (type == 17) {
                    refreshUserInfo();
                    durationText = "0";
                }
            } else if ("com.bramero.vwechat.getCorpAppList".equals(action)) {
                updateVoipState();
            } else if ("com.bramero.voipappDurationUp".equals(intent.getAction())) {
                durationText = intent.getStringExtra("rest");
                leftDurationView.setText(durationText);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MeActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The receiver is registered before reloadContentView, and messageManager is assigned
        // before it because initViews queries it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ME_REFRESH_BROADCAST");
        intentFilter.addAction("com.bramero.vwechat.V2");
        intentFilter.addAction("com.bramero.voipappDurationUp");
        intentFilter.addAction("com.bramero.vwechat.getCorpAppList");
        registerReceiver(refreshReceiver, intentFilter);
        messageManager = MessageManager.getInstance(this);
        reloadContentView();
        fontPresenter.register();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        // Records 4 as the last-clicked tab and sends local "V1" type 1010 before refreshing user
        // info, score, remaining duration, the version dot and the avatar flag.
        NBSAppInstrumentation.activityResumeBeginIns(MeActivity.class.getName());
        CommonReq.getInstance(this).putLastClick(4);
        Intent tabIntent = new Intent("com.bramero.vwechat.V1");
        tabIntent.putExtra("type", 1010);
        LocalBroadcastManager.getInstance(this).sendBroadcast(tabIntent);

        refreshUserInfo();

        fetchIntegral();
        VoipUseUtil.queryLeftDuration(this, LoginUtil.getLN());
        WorkUtil.showVersionIcon(context, findViewById(R.id.show_icon_version));
        fetchDictValue();
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Requests code "110132" with no parameters and caches response_body.dictValue when
     * response_code is "0000". Any other code or any exception caches "0", which turns off avatar
     * editing. A null parse result returns early and keeps the previous cached value.
     */
    private void fetchDictValue() {
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> urlHashMap = new HashMap<>();
                return HttpUtil.getInstance().requestAES(urlHashMap, "110132");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject json = JSON.parseObject(s);
                    if (json == null) return;
                    if (json.getString("response_code").equals("0000")) {
                        String dictValue = json.getJSONObject("response_body").getString("dictValue");
                        Log.i("dictValue", dictValue);
                        ACache.get(context).put("dictValue", dictValue);
                    } else {
                        ACache.get(context).put("dictValue", "0");
                    }
                } catch (Exception e) {
                    ACache.get(context).put("dictValue", "0");
                }

            }
        }.execute();

    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver and presenter registrations made in onCreate.
        unregisterReceiver(refreshReceiver);
        fontPresenter.unregister();
        super.onDestroy();
    }

    /**
     * This hook and the onStart and onStop hooks below only surround the super call with
     * instrumentation calls.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MeActivity.class.getName());
        super.onStop();
    }

}
