/*
 * Screen that shows a group chat's QR code. initView reads the group ID, name and member IDs from
 * the launching intent, drops the logged-in member from the list, and builds a name from the other
 * members when none was passed. It then asks the avatar loaders to draw the group avatar; when the
 * bitmap arrives, GroupQrSetupRunnable shows it and creates a GroupQRCodeTask, passing this
 * activity, which also implements the RequestView callbacks startLoading, stopLoading and Toast.
 * stopLoading copies the avatar onto an overlay above the QR image once that image is visible. The
 * "more" button opens a bottom dialog whose save action renders qrImageView to a JPEG in the DCIM
 * Camera folder.
 */
package com.bramero.vwechat.ui.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.qrcode.task.GroupQRCodeTask;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.setting.subscribe.util.ImageDownLoader;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.view.customeravatar.GroupAvatarOp;
import com.bramero.vwechat.view.customeravatar.GroupAvatarOpT;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

//群聊二维码界面
@NBSInstrumented
public class TwoDimensionalBarCodeActivity extends BaseActivity implements RequestView,
        View.OnClickListener {
    /**
     * Package-private so GroupQrSetupRunnable can hand it to the QR task; it is assigned at the
     * end of initView, and it is also the view that saveQrCode captures.
     */
    ImageView qrImageView;
    /**
     * Set by GroupQrSetupRunnable; onDestroy only clears this reference.
     */
    GroupQRCodeTask qrTask;
    private ImageView avatarView;

    /**
     * Avatar overlay drawn above the QR code. It is hidden at start and whenever Toast runs, and
     * shown by stopLoading only while the QR view is visible.
     */
    private ImageView groupQrView;

    private Context ctx;

    /**
     * Name taken from the intent, or from the other members' names when that is empty; it is also
     * the saved JPEG's file name.
     */
    private String groupName;

    private LinearLayout moreLayout;
    //显示二维码对话框
    private void showQrDialog() {

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_personal_qrcode, null);


        // The dialog is built once and reused on later opens, but a fresh layout is inflated and
        // set as its content each time, so the listeners below bind to the new view.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            dialog = builder.create();
        }
        // setContentView must follow show(): showing the dialog runs its creation, which installs
        // the builder's own layout and would otherwise replace this view.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setContentView(view);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.tv_persona_code_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                //保存图片
                saveQrCode();
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Removing the decor padding and using bottom gravity with full width makes the dialog sit
        // as a bar along the bottom edge of the screen.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    //保存二维码
    private void saveQrCode(){
        // The image is whatever qrImageView currently draws, captured by createViewBitmap, and it
        // is written to the public DCIM/Camera folder, which is created if absent.
        @SuppressWarnings("static-access")
        File pathf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/");
        Bitmap bitmap = createViewBitmap(qrImageView);

        if ( !pathf.exists() ){
            pathf.mkdir();
        }
        // Groups with the same name write to the same file, so a later save overwrites an earlier
        // one.
        String fileName = groupName + ".jpg";
        File file = new File(pathf, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG at quality 100. On an open or write error, a failure toast is shown and the
            // method returns before the media scan.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }catch(FileNotFoundException e){
            e.printStackTrace();
            Toast.makeText(ctx, "保存失败", Toast.LENGTH_LONG).show();
            return;
        }catch(IOException e) {
            e.printStackTrace();
            Toast.makeText(ctx, "保存失败", Toast.LENGTH_LONG).show();
            return;
        }finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is rebuilt the same way as pathf plus the file name; scanning it makes the new
        // image visible to gallery apps.
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/Camera/"+fileName;
        MediaScannerConnection.scanFile(ctx, new String[] { filePath },
                null, null);
        Toast.makeText(ctx, "已保存", Toast.LENGTH_LONG).show();
    }

    //初始化视图
    private void initView() {
        ((TextView) findViewById(R.id.a_topbar_title_text))
                .setText(R.string.group_qrcode);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setVisibility(View.GONE);
        //更多
        moreLayout =(LinearLayout)findViewById(R.id.ll_qr_code_more);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                showQrDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        avatarView = (ImageView)findViewById(R.id.touxiangImageView);

        groupQrView = (ImageView)findViewById(R.id.iv_above_grp_qr);
        groupQrView.setVisibility(View.GONE);
        //获取传递过来的群id
        final String id = getIntent().getStringExtra("taskId");

        groupName = getIntent().getStringExtra("groupName");//群名
        List<String> members = getIntent().getStringArrayListExtra("members"); // 成员ID列表
        // Finds the logged-in member's index and removes that entry, so members and sn hold only
        // the other participants; the code requires that ID to be present in the list.
        int position = -1;
        for (int i=0;i<members.size();i++){
            if(members.get(i).equals(LoginUtil.getMemberID())){
                position = i;
                break;
            }
        }
        members.remove(position);
        String[] sn = new String[members.size()];
        //转为数组
        members.toArray(sn);
        if(StringUtils.isEmpty(groupName)){
            WeixinService wxService = new WeixinService();
            groupName = wxService.getMemberNameStrs(sn);
        }

        // Joins the remaining IDs with commas and trims the trailing one, e.g. [a, b] becomes
        // "a,b," and then "a,b"; an empty list leaves "".
        String ids = "";
        for (String member : members) {
            ids += member + ",";
        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        //设置群头像，加载完成后生成群二维码
        GroupAvatarOpT.getSelf(ctx).setGroupAvatar(avatarView, id, ids,
                new ImageDownLoader.onImageLoaderListener() {

                    @Override
                    public void onImageLoaded(Bitmap bitmap, String key) {
                        // The bitmap is wrapped in GroupQrSetupRunnable and passed through
                        // runOnUiThread, so the view update and task creation run on the UI
                        // thread.
                        TwoDimensionalBarCodeActivity.this
                                .runOnUiThread(new GroupQrSetupRunnable(TwoDimensionalBarCodeActivity.this, id, avatarView, bitmap));

                    }
                });
        // The overlay view gets the same group avatar through the list-view loader; it stays
        // hidden until stopLoading shows it.
        GroupAvatarOp.getSelf(ctx).setGroupAvatarForListView(1, 1, ids, groupQrView, id);
        ((TextView) findViewById(R.id.groupNameTextView)).setText(groupName);

        qrImageView = (ImageView)findViewById(R.id.twoDimImageView);
    }
    //toast消息
    @Override
    public void Toast(final CharSequence text) {
        // Runs on the UI thread, and any message also hides the avatar overlay.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast(text);
                groupQrView.setVisibility(View.GONE);
            }
        });
    }

    //响应onclick
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the top-bar back button is handled; any other view ID does nothing.
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;

        }
        NBSActionInstrumentation.onClickEventExit();
    }
    //开始创建
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TwoDimensionalBarCodeActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_dimensional_bar_code);
        // ctx must be set before initView, which passes it to the avatar loaders and uses it for
        // dp conversion.
        ctx = this;
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    //销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrTask != null) {
            qrTask = null;
        }
    }
    //响应按下键盘事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press event (repeat count 0): the screen returns
        // RESULT_CANCELED, finishes and plays the push_in/push_out transition, and returning true
        // consumes the key. Every other key returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }

    //开始加载
    @Override
    public void startLoading() {
        showLoadingDialog();
    }

    //停止加载
    @Override
    public void stopLoading() {
        dismissLoadingDialog();
        // The cast requires avatarView's drawable to be a BitmapDrawable, which holds once
        // GroupQrSetupRunnable has called setImageBitmap on it.
        if (qrImageView.getVisibility() == View.VISIBLE) {
            groupQrView
                    .setImageBitmap(((BitmapDrawable) avatarView.getDrawable())
                            .getBitmap());
            groupQrView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将一个View对象转化成Bitmap位图<br>
     * 将View这个部件进行布局，画图后，转化为Bitmap图片，
     * 之后把View的布局参数设为居中的240dp见方
     *
     * @param view 要转换的View
     * @return 生成的位图，View尚无尺寸或出错时为null
     */
    @SuppressWarnings("deprecation")
    private Bitmap createViewBitmap(View view) {
        Bitmap bitmap = null;
        try {
            int screenWidth = view.getWidth();
            int screenHeight = view.getHeight();
            if (screenWidth != 0 && screenHeight != 0) {
                Bitmap viewBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(viewBitmap);
                // The view is laid out at the origin with its current size before drawing, so it
                // fills the whole bitmap.
                view.layout(0, 0, screenWidth, screenHeight);
                view.draw(canvas);
                canvas.save();

                RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(
                        DensityUtils.dp2px(ctx, 240), DensityUtils.dp2px(ctx, 240));
                LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(LayoutParams);
                bitmap = viewBitmap;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return bitmap;
    }

    /**
     * Each lifecycle override below wraps its super call in the performance-instrumentation begin
     * and end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TwoDimensionalBarCodeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TwoDimensionalBarCodeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TwoDimensionalBarCodeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TwoDimensionalBarCodeActivity.class.getName());
        super.onStop();
    }
}
