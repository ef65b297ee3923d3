/*
 * Shows one stored mail, picked by a type code and UID from the launching intent, and lets the
 * user reply, forward, delete or handle its attachments. onCreate reads the row from the local
 * inbox or outbox table. When no body is stored, it also fetches the message through a
 * receive-mail session. The row then goes to showInboxMail or showOutboxMail, which fill the
 * header views, the web view and the attachment list. Tapping an attachment stores clickedPosition
 * and opens a dialog whose buttons go through handleAttachmentClick to open, save or share the
 * file, downloading it first when it is not on disk. Deletion runs on a worker thread and sets
 * finishBlocked, so finish() returns early until that thread clears it.
 */
package com.bramero.vwechat.mail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClientX5;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.adapter.AttachmentAdapter;
import com.bramero.vwechat.mail.bean.AttachmentBean;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
import com.bramero.vwechat.mail.fragment.MailInboxFragment;
import com.bramero.vwechat.mail.fragment.MailOutboxFragment;
import com.bramero.vwechat.mail.fragment.OnDeleteEvent;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.model.MailDefaultConfigModel;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.mail.utils.DownloadNotification;
import com.bramero.vwechat.mail.utils.FastBlur;
import com.bramero.vwechat.mail.view.CommonDialog;
import com.bramero.vwechat.mail.view.EProgressDialog;
import com.bramero.vwechat.mail.view.ScrollWebView;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.MessageByShareActivity;
import com.bramero.vwechat.ui.im.operate.ShowImageActivity;
import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;

/**
 * Introduction:
 * This class is used to show single email content
 */
@NBSInstrumented
public class MailContentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

    /**
     * Multi line content
     */
    private TextView contentView;
    /**
     * Subject
     */
    private TextView subjectView;
    /**
     * Sender line, filled with the fromAddr of the loaded row by showInboxMail or showOutboxMail.
     */
    private TextView sendView;
    private TextView dateView;
    private Button detailsButton;
    private RelativeLayout detailsLayout;
    /**
     * Built by showInboxAttachments or showOutboxAttachments, so it stays null for a mail with no
     * attachments. handleAttachmentClick and both download callbacks look up the clicked row in it
     * by position, and these paths are reachable only after a list item exists.
     */
    AttachmentAdapter attachmentAdapter;
    private View receiveInfoView;
    private ListView attachmentListView;
    /**
     * Created in initViews before anything posts to it. It runs the delayed back-button animation
     * and cancels the download notification after an attachment is found on disk.
     */
    MyHandler handler;
    private TextView nameView;
    private TextView positionView;
    private TextView departmentView;
    private TextView companyView;
    private TextView addressView;
    /**
     * Holds the To addresses joined with semicolons; rcInfoView gets a copy of the same text for
     * the collapsed receiver row.
     */
    private TextView receiverView;
    private TextView rcInfoView;

    /**
     * Taken from the type_flag_email extra. Value 2 selects the inbox table and the default server
     * folder, and 3 selects the outbox table and the sent folder. Any other value makes every
     * switch on it fall to default, so no mail is loaded.
     */
    private int mailType;
    /**
     * UID kept as a string. Database queries parse it with Long.valueOf and server calls with
     * Integer.parseInt, so a non-numeric or out-of-int-range value throws NumberFormatException
     * wherever it is parsed.
     */
    private String mailUid;
    /**
     * Per-attachment action sheet. Its dismiss listener puts it back on the first page
     * (attachLayout shown, shareLayout hidden), so the share sub-menu chosen last time is not what
     * opens next time.
     */
    private Dialog attachmentDialog;
    private LinearLayout attachLayout;
    private LinearLayout shareLayout;
    private View attachPopupView;

    /**
     * Static and computed once when the class loads. copyAttachmentToTemp writes renamed copies of
     * attachments here for sharing, and onDestroy deletes the whole directory.
     */
    private static final String TEMP_SHARE_DIR = MailReceiver.getFileDir() + "/TempShare/";
    /**
     * One static formatter shared by showInboxMail and showOutboxMail. Both run only on the UI
     * thread, either from onCreate or from runOnUiThread blocks, so the formatter is not used from
     * two threads at once.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * showProgress replaces it with a new dialog on each call, so dismissProgress cancels only the
     * most recent one.
     */
    private EProgressDialog progressDialog;
    /**
     * Directory in the app's private data dir where a mail body may be kept as a file named by its
     * UID. When that file exists, the body is loaded from the file instead of from the content
     * column.
     */
    final String mailFileDir = VWeChatApplication.getApplication().getApplicationInfo().dataDir + File.separator + "MailFile" + File.separator;
    private ScrollView scrollView;
    ACache cache;
    /**
     * Column list used for inbox queries when the body file exists. It leaves out the content
     * column, so the large body is not read from the database in that case. Queries made without a
     * body file use a bare Select() and read every column.
     */
    IProperty[] inboxSelectColumns = {InboxModel_Table._id, InboxModel_Table.headers,
            InboxModel_Table.addr, InboxModel_Table.uid, InboxModel_Table.from_addr,
            InboxModel_Table.to_addrs, InboxModel_Table.cc_addrs, InboxModel_Table.bcc_addrs,
            InboxModel_Table.size, InboxModel_Table.subject, InboxModel_Table.send_time,
            InboxModel_Table.recv_time, InboxModel_Table.has_attachment, InboxModel_Table.mime,
            InboxModel_Table.attachments, InboxModel_Table.unread};


    private ScrollWebView webView;

    /**
     * Reached from page JavaScript through the getImg bridge added in initViews. The script that
     * MyWebviewClient injects after each page load makes every img tap pass its src here, and the
     * src is forwarded to ShowImageActivity as the img_src extra.
     */
    @JavascriptInterface
    public void jsInvokeJava(String src) {
        Intent intent = new Intent(this, ShowImageActivity.class);
        intent.putExtra("img_src", src);
        startActivity(intent);
    }

    /**
     * Set by deleteMail before the delete thread starts and cleared by that thread when it returns
     * or fails. While it is true, finish() returns without closing the screen, so back-button and
     * onTouch calls are ignored.
     */
    private boolean finishBlocked;

    @Override
    public void finish() {
        if (finishBlocked) {
            return;
        }
        super.finish();
        // The requestCode passed to launch is stored under this key; the value read here is
        // discarded.
        getIntent().getIntExtra("type_im_read_email", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opens a trace for this activity; activityCreateEndIns at the end of onCreate closes it,
        // so any early return added here would leave the trace open.
        NBSTraceEngine.startTracing(MailContentActivity.class.getName());
        super.onCreate(savedInstanceState);
        new TitleBar().init(this);
        // The layout must be set before initViews, because initViews resolves every view with
        // findViewById.
        setContentView(R.layout.email_mailcontent);
        cache = ACache.get(this);
        // Besides binding views, initViews reads mailType and mailUid from the intent, so it has
        // to run before the switch below uses them.
        initViews();
        System.out.println("MailContentActivity onCreate");
        LogFileUtil.getInstance().writeMailLog("MailContentActivity onCreate");
        switch (mailType) {
            case 2:
                try {
                    // Whether the body file exists decides both which columns are queried and,
                    // further down, whether a server fetch is needed.
                    File file = new File(mailFileDir + mailUid);
                    InboxModel email;
                    if (file.exists()) {
                        email = new Select(inboxSelectColumns).from(InboxModel.class)
                                .where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                        InboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                    } else {
                        email = new Select().from(InboxModel.class)
                                .where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                        InboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                    }
                    // A missing row, for example for a UID that is not in the table for the
                    // current account, ends the screen with a load-failed toast.
                    if (email == null) {
                        Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Fetches from the server only when there is neither a stored body nor a
                        // body file. showInboxMail still runs at once with the incomplete row,
                        // which renders an empty page, and loadInboxFromServer redraws when the
                        // full message arrives.
                        if ((email.content == null || email.content.length() <= 0) && !file.exists()) {
                            loadInboxFromServer();
                        }
                        showInboxMail(email);
                    }
                } catch (Exception e) {
                    // The exception message is passed through StringUtils.defaultIfBlank before
                    // the contains check. A message containing Row too big gets the body-too-large
                    // toast, and any other message gets the generic load-error toast. Both cases
                    // close the screen.
                    String message = StringUtils.defaultIfBlank(e.getMessage());
                    if (message.contains("Row too big")) {
                        Toast.makeText(MailContentActivity.this, "邮件正文过大，无法加载显示！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MailContentActivity.this, "加载邮件异常！", Toast.LENGTH_SHORT).show();
                    }
                    LogFileUtil.getInstance().writeMailLog(message);
                    e.printStackTrace();
                    finish();
                }
                break;
            // Outbox rows have no body-file shortcut; the query always reads every column,
            // including content.
            case 3:
                OutboxModel sendEmail = new Select().from(OutboxModel.class).where(
                        OutboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                        OutboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                if (sendEmail == null) {
                    Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // An empty or null stored body triggers a fetch from the sent folder, while
                    // the header fields are shown right away from the local row.
                    if ((sendEmail.content == null || sendEmail.content.length() <= 0)) {
                        loadOutboxFromServer();
                    }
                    showOutboxMail(sendEmail);
                }
                break;
            default:
                break;

        }
        // Resets the scroll position to the top after the header and body views have been filled.
        scrollView.scrollTo(0, 0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // Hides the web view before CommonUtils.destroyWebView tears it down.
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        CommonUtils.destroyWebView(webView);
        CommonUtils.releaseActivity(this);
        super.onDestroy();
        try {
            // Removes every temporary share copy made during this screen's life. An IOException is
            // ignored so a failed cleanup does not affect destruction.
            FileUtils.deleteDirectory(new File(TEMP_SHARE_DIR));
        } catch (IOException e) {
        }
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        positionView = (TextView) findViewById(R.id.tv_position);
        departmentView = (TextView) findViewById(R.id.tv_department);
        companyView = (TextView) findViewById(R.id.tv_company);
        addressView = (TextView) findViewById(R.id.tv_address);
        receiverView = (TextView) findViewById(R.id.tv_receiver);
        rcInfoView = (TextView) findViewById(R.id.tv_rc_info);
        // The handler's DownloadNotification is built with this activity, so it exists before any
        // download can start.
        handler = new MyHandler(MailContentActivity.this);

        // These extra keys must match the ones written by both launch methods.
        mailType = getIntent().getIntExtra("type_flag_email", 0);
        mailUid = getIntent().getStringExtra("type_flage_email_uid");
        attachmentDialog = new Dialog(this, R.style.add_att_dialog);
        attachmentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shareLayout.setVisibility(View.GONE);
                attachLayout.setVisibility(View.VISIBLE);
            }
        });
        // The popup view is inflated once and reused by attachmentDialog for every attachment;
        // only clickedPosition changes between uses.
        attachPopupView = LayoutInflater.from(this).inflate(
                R.layout.mail_pw_att, null);
        attachLayout = (LinearLayout) attachPopupView.findViewById(R.id.mail_att);
        shareLayout = (LinearLayout) attachPopupView.findViewById(R.id.mail_share_ll);
        // All six sheet buttons route to onClick. Open maps to action 0, save to -1, and the three
        // share targets to 2, 1 and 3. The share button only switches pages inside the sheet.
        attachPopupView.findViewById(R.id.mail_att_open).setOnClickListener(this);
        attachPopupView.findViewById(R.id.mail_att_save).setOnClickListener(this);
        attachPopupView.findViewById(R.id.mail_att_share).setOnClickListener(this);
        attachPopupView.findViewById(R.id.mail_share_g).setOnClickListener(this);
        attachPopupView.findViewById(R.id.mail_share_q).setOnClickListener(this);
        attachPopupView.findViewById(R.id.mail_share_t).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        attachmentDialog.setContentView(attachPopupView);
        attachmentDialog.setCanceledOnTouchOutside(true);



        detailsButton = (Button) findViewById(R.id.btn_details);
        receiveInfoView = findViewById(R.id.rl_sc_receive);
        detailsLayout = (RelativeLayout) findViewById(R.id.rl_sc);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        sendView = (TextView) findViewById(R.id.tv_send);
        dateView = (TextView) findViewById(R.id.tv_date);
        subjectView = (TextView) findViewById(R.id.tv_mailsubject);
        contentView = (TextView) findViewById(R.id.tv_mailcontent);
        contentView.setVisibility(View.GONE);
        webView = (ScrollWebView) findViewById(R.id.wv_mailcontent);

        // JavaScript must stay enabled for the image-click script and the table-wrapping script
        // inserted into mail bodies to run.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true); // enable js
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8"); // coding
        webView.removeJavascriptInterface("searchBoxJavaBridge_"); // 屏蔽对一些不安全或者不受信任的远程内容
        webView.removeJavascriptInterface("accessibility"); // 屏蔽对一些不安全或者不受信任的远程内容
        webView.removeJavascriptInterface("accessibilityTraversal"); // 屏蔽对一些不安全或者不受信任的远程内容
        // The activity is registered under two names. The injected image script calls it as
        // window.getImg, which reaches jsInvokeJava.
        webView.addJavascriptInterface(this, "MailContentActivity");
        webView.addJavascriptInterface(this, "getImg");//img


        // The back button is made visible and animated 100 ms after setup, through the handler
        // created above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_back).startAnimation(AnimationUtils.loadAnimation(MailContentActivity.this, R.anim.push_left_alpha_in));
                findViewById(R.id.iv_back).startAnimation(AnimationUtils.loadAnimation(MailContentActivity.this, R.anim.alpha_in));
            }
        }, 100);
        // Runs on the first layout pass only, because the listener removes itself at once. It
        // records the measured height of the details block while it is still visible, then hides
        // it; the zero check keeps the height from being measured again.
        detailsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                detailsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (detailsLayoutHeight == 0) {
                    detailsLayoutHeight = detailsLayout.getMeasuredHeight();
                    detailsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // A single listener serves the title bar, the attachment sheet and the more-popup buttons,
        // told apart by view id.
        int id = view.getId();
        switch (id) {
            case R.id.btn_back:
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_delete:
                dismissPopup();
                showDeleteDialog();
                break;
            case R.id.btn_details:
                // The tag records the state. A null tag collapses the details, shows the short
                // receiver row and sets the tag. A non-null tag expands the details and clears the
                // tag. The button text names what the next tap will do.
                if (view.getTag() == null) {
                    view.setTag(id);
                    detailsButton.setText("显示详情");
                    receiveInfoView.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.GONE);
                } else {
                    view.setTag(null);
                    detailsLayout.setVisibility(View.VISIBLE);
                    detailsButton.setText("隐藏详情");
                    receiveInfoView.setVisibility(View.GONE);
                }
                break;
            case R.id.mail_att_open:
                // The sheet is dismissed before the action, so its dismiss listener resets it to
                // the first page.
                attachmentDialog.dismiss();
                handleAttachmentClick(clickedPosition, 0);
                break;
            case R.id.mail_att_save:
                attachmentDialog.dismiss();
                handleAttachmentClick(clickedPosition, -1);
                break;
            case R.id.mail_att_share:
                // Switches the open sheet to its share page without dismissing it; the next tap
                // picks the share target.
                shareLayout.setVisibility(View.VISIBLE);
                attachLayout.setVisibility(View.GONE);
                break;
            case R.id.mail_share_g:
                attachmentDialog.dismiss();
                handleAttachmentClick(clickedPosition, 2);
                break;
            case R.id.mail_share_q:
                attachmentDialog.dismiss();
                handleAttachmentClick(clickedPosition, 1);
                break;
            case R.id.mail_share_t:
                attachmentDialog.dismiss();
                handleAttachmentClick(clickedPosition, 3);
                break;
            case R.id.btn_refresh:
                dismissPopup();
                // Refresh fetches the message again from the folder that matches mailType, showing
                // the progress dialog until a callback dismisses it.
                switch (mailType) {
                    case 2:
                        loadInboxFromServer();
                        break;
                    case 3:
                        loadOutboxFromServer();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.btn_reply:
                dismissPopup();
                // Any exception from starting the editor, for example when the mail is too large
                // to pass along, shows the too-large dialog instead of crashing.
                try {
                    startEditMail(2);
                } catch (Exception e) {
                    showTooLargeDialog();
                }
                break;
            case R.id.btn_reply_all:
                dismissPopup();
                try {
                    startEditMail(3);
                } catch (Exception e) {
                    showTooLargeDialog();
                }
                break;
            case R.id.btn_foward:
                dismissPopup();
                try {
                    startEditMail(1);
                } catch (Exception e) {
                    showTooLargeDialog();
                }
                break;
            case R.id.btn_edit:
                try {
                    startEditMail(4);
                } catch (Exception e) {
                    showTooLargeDialog();
                }
                break;
            case R.id.btn_more:
                showMorePopup();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * One guard shared by both download methods, so only one attachment download runs at a time.
     * It is cleared on error, on no-mail, on completion, and after the part has been persisted.
     */
    private boolean downloading = false;

    /**
     * Downloads a single attachment of an inbox mail by UID and file name. The session is opened
     * with SSL when the account's getReceivessl() returns 1, and in plain mode otherwise.
     * Callbacks may arrive off the UI thread, so the state changes and toasts that follow are
     * posted to it.
     */
    private void downloadInboxAttachment(final int position, final int action, final String filename) {
        if (downloading) {
            Toast.makeText(MailContentActivity.this, "正在下载附件，请稍后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        downloading = true;
        Toast.makeText(MailContentActivity.this, "开始下载\"" + filename + "\"", Toast.LENGTH_SHORT).show();
        MailConfig configModel = MailDefaultConfigModel.getInstance().getMailConfig(MailConfigModel.getUserName());
        ReceiveMailSession mailSession;
        if (configModel.getReceivessl() == 1) {
            mailSession = ReceiveMailSession.createSSL(configModel.getReceiveadderss(), Integer.parseInt(configModel.getReceiveport()),
                    MailConfigModel.getUserName(), MailConfigModel.getPassword());
        } else {
            mailSession = ReceiveMailSession.create(configModel.getReceiveadderss(), Integer.parseInt(configModel.getReceiveport()),
                    MailConfigModel.getUserName(), MailConfigModel.getPassword());
        }
        // Passing the attachment file name asks the session for just that part rather than the
        // whole message.
        mailSession.receiveUID(Integer.parseInt(mailUid), null, filename,
                new ReceiveMailSession.MailRecvListener() {
                    @Override
                    public void onPartReceived(final ReceivedEmail email) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Writes the received part to disk. The inner runOnUiThread posts
                                // the file check as a separate UI-thread task that runs after this
                                // one finishes.
                                MailInboxFragment.persistSingleFile(email, MailConfigModel.getUserName(), filename);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloading = false;
                                        // The adapter row gives the expected on-disk path. If the
                                        // persisted file is not at that path, no toast is shown
                                        // and no action is taken.
                                        String filePath = attachmentAdapter.getItem(position).getFilePath();
                                        File file = new File(filePath);
                                        if (file.exists()) {
                                            handler.dismissNotification();
                                            // Action -1 (save) only reports where the file is.
                                            // Every other action also runs through
                                            // handleAttachmentAction with the row's size.
                                            if (action == -1) {
                                                Toast.makeText(MailContentActivity.this, "文件已保存至" + filePath, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(MailContentActivity.this, "附件下载成功", Toast.LENGTH_SHORT).show();
                                                Toast.makeText(MailContentActivity.this, "文件已保存至" + filePath, Toast.LENGTH_SHORT).show();
                                                handleAttachmentAction(filePath, action, position, attachmentAdapter.getItem(position).getFileSize());
                                            }
                                        }
                                    }
                                });
                            }
                        });

                    }

                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloading = false;
                                Toast.makeText(MailContentActivity.this, "附件下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onNoMail() {
                        downloading = false;
                    }

                    @Override
                    public void onComplete() {
                        downloading = false;
                    }
                });
    }

    /**
     * Inner handler holding the download notification. It has three message codes: 0 shows msg.obj
     * as a toast with whitespace removed, 1 rebinds the attachment list when the first string of a
     * String[] payload equals 完成, and 2 cancels the notification.
     */
    class MyHandler extends Handler {

        private DownloadNotification downloadNotification;
        private WeakReference<MailContentActivity> activityRef;

        public MyHandler(MailContentActivity activity) {
            downloadNotification = new DownloadNotification(activity);
            activityRef = new WeakReference<>(activity);
        }

        public void dismissNotification() {
            downloadNotification.cancel();
        }

        @Override
        public void handleMessage(Message msg) {
            // With a weak reference, the activity may already be collected when a message arrives,
            // so activity can be null here.
            MailContentActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    LogFileUtil.getInstance().writeThreadLog("downloading attachment");
                    // Removes carriage returns, newlines and tabs, then every space. For example,
                    // "file a.pdf\n saved" becomes "filea.pdfsaved".
                    String message = msg.obj.toString().replaceAll("\r|\n|\t", "").replaceAll(" ", "");
                    Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Message code 1 expects msg.obj to be a String[]; any other payload type
                    // throws ClassCastException.
                    String info = ((String[]) msg.obj)[0];
                    if ("完成".equals(info)) {
                        LogFileUtil.getInstance().writeThreadLog("downloading attachment complete");
                        attachmentListView.setAdapter(attachmentAdapter);
                        attachmentListView.setOnItemClickListener(MailContentActivity.this);
                    }
                    break;
                case 2:
                    dismissNotification();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Web view client installed by both show methods. After each page load it wires image taps to
     * jsInvokeJava and turns off editing of the body.
     */
    @NBSInstrumented
    class MyWebviewClient extends NBSWebViewClientX5 {

        @Override
        public void onPageFinished(WebView wv, String Url) {
            super.onPageFinished(wv, Url);
            // Gives every img element in the loaded page an onclick that calls getImg.jsInvokeJava
            // with the image's src. Images added to the page after this point are not wired.
            wv.loadUrl("javascript:(function(){" + "let imgs=document.getElementsByTagName('img'); for(let i=0;i<imgs.length;i++){imgs[i].onclick=function(){window.getImg.jsInvokeJava(this.src);}}" + "})()");
            webView.loadUrl("javascript:document.body.setAttribute('contentEditable','false');");
        }
    }

    /**
     * Same flow as downloadInboxAttachment, but against the sent folder and persisted through
     * MailOutboxFragment. Here downloading is cleared before the file is written rather than
     * after.
     */
    private void downloadOutboxAttachment(final int position, final int action, final String filename) {
        if (downloading) {
            Toast.makeText(MailContentActivity.this, "正在下载附件，请稍后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        downloading = true;
        Toast.makeText(MailContentActivity.this, "开始下载\"" + filename + "\"", Toast.LENGTH_SHORT).show();
        MailConfig configModel = MailDefaultConfigModel.getInstance().getMailConfig(MailConfigModel.getUserName());
        ReceiveMailSession mailSession;
        if (configModel.getReceivessl() == 1) {
            mailSession = ReceiveMailSession.createSSL(configModel.getReceiveadderss(), Integer.parseInt(configModel.getReceiveport()),
                    MailConfigModel.getUserName(), MailConfigModel.getPassword());
        } else {
            mailSession = ReceiveMailSession.create(configModel.getReceiveadderss(), Integer.parseInt(configModel.getReceiveport()),
                    MailConfigModel.getUserName(), MailConfigModel.getPassword());
        }
        // The session is switched to the sent folder, named by this string, before the UID lookup,
        // since outbox UIDs refer to that folder.
        mailSession.folder("已发送");
        mailSession.receiveUID(Integer.parseInt(mailUid), null, filename,
                new ReceiveMailSession.MailRecvListener() {
                    @Override
                    public void onPartReceived(final ReceivedEmail email) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloading = false;
                                MailOutboxFragment.persistSingleFile(email, MailConfigModel.getUserName(), filename);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String filePath = attachmentAdapter.getItem(position).getFilePath();
                                        File file = new File(filePath);
                                        if (file.exists()) {
                                            handler.dismissNotification();
                                            if (action == -1) {
                                                Toast.makeText(MailContentActivity.this, "文件已保存至" + filePath, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(MailContentActivity.this, "附件下载成功", Toast.LENGTH_SHORT).show();
                                                Toast.makeText(MailContentActivity.this, "文件已保存至" + filePath, Toast.LENGTH_SHORT).show();
                                                handleAttachmentAction(filePath, action, position, attachmentAdapter.getItem(position).getFileSize());
                                            }
                                        }
                                    }
                                });
                            }
                        });

                    }

                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloading = false;
                                Toast.makeText(MailContentActivity.this, "附件下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onNoMail() {
                        downloading = false;
                    }

                    @Override
                    public void onComplete() {
                        downloading = false;
                    }
                });
    }


    /**
     * Safe to call when no progress dialog was ever shown, because of the null check; several
     * callbacks call it on both success and failure paths.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Starts this screen for a result. The request code is also stored as an extra, alongside the
     * mail type (2 inbox, 3 outbox) and the UID string.
     */
    public static void launch(Activity activity, int requestCode, int mailType, String uid) {
        Intent intent = new Intent(activity, MailContentActivity.class);
        intent.putExtra("type_flag_email", mailType);
        intent.putExtra("type_flage_email_uid", uid);
        intent.putExtra("type_im_read_email", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant, so the result from a delete is delivered to the fragment's
     * onActivityResult rather than the activity's.
     */
    public static void launch(Fragment fragment, int requestCode, int mailType, String uid) {
        Intent intent = new Intent(fragment.getActivity(), MailContentActivity.class);
        intent.putExtra("type_flag_email", mailType);
        intent.putExtra("type_flage_email_uid", uid);
        intent.putExtra("type_im_read_email", requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The more-actions popup, created lazily by showMorePopup and reused afterwards; dismissPopup
     * is a no-op until it exists.
     */
    PopupWindow popupWindow;
    /**
     * Called both by the list view and by AttachmentAdapter. It stores the row position that the
     * sheet's buttons act on, then shows the sheet.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        clickedPosition = position;
        attachmentDialog.show();
        NBSActionInstrumentation.onItemClickExit();
    }

    private boolean isFileSizeAllowed(File file) {
        // The limit is 5 * 1024 * 1024 = 5,242,880 bytes. A 6,000,000-byte file shows the 5M toast
        // and returns false, while a null or missing file returns true.
        if (file != null && file.exists() && file.length() > 5 * 1024 * 1024) {
            Toast.makeText(MailContentActivity.this, "附件分享不能大于5M", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Asks for confirmation; only the positive button starts deleteMail, and cancelling leaves the
     * mail untouched.
     */
    private void showDeleteDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_delete_email);
        builder.setMessage(R.string.dialog_msg_delete_email);
        builder.setPositiveButton(R.string.dialog_ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteMail();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel_btn, null);
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Strips the stored prefix from an attachment file name by splitting on "_<position>_" and
     * keeping the last piece. For example, "12345_2_report.pdf" at position 2 gives "report.pdf".
     * A name without that separator comes back unchanged.
     */
    private String extractFileName(String path, int position) {
        try {
            String[] split = path.split("_" + position + "_");
            if (split.length > 0) {
                path = split[split.length - 1];
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().onException(e);
        }
        return path;
    }

    private void handleAttachmentAction(final String path, final int action, final int position, final long fileSize) {
        // Every action except open (0) is refused for files over the 5 MB share limit.
        if (action != 0 && !isFileSizeAllowed(new File(path))) {
            return;
        }
        Intent intent;
        switch (action) {
            // Actions 3 and 1 both share the copied file to MessageByShareActivity; action 2 posts
            // it to PostTalkActivity.
            case 3:
                intent = new Intent(MailContentActivity.this, MessageByShareActivity.class);
                fillShareIntent(intent, path, position, fileSize);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(MailContentActivity.this, PostTalkActivity.class);
                String newPath = path;
                // If copying to the temp dir throws, the original attachment path is shared
                // instead.
                try {
                    newPath = copyAttachmentToTemp(path, position).getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The extra packs path and size as "path#size". For example, a 20480-byte copy at
                // TempShare/report.pdf gives ".../TempShare/report.pdf#20480".
                intent.putExtra("path", newPath + "#" + fileSize);
                startActivity(intent);
                break;
            case 0:
                openFile(new File(path));
                break;
            case 1:
                intent = new Intent(MailContentActivity.this, MessageByShareActivity.class);
                fillShareIntent(intent, path, position, fileSize);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Fills a send intent for MessageByShareActivity. The file is copied under its plain name
     * first, so the title, url, file and content extras all refer to the temp copy; when the copy
     * fails, they keep the original path.
     */
    private void fillShareIntent(Intent intent, String path, int position, long fileSize) {
        intent.setType("file");
        try {
            File file = copyAttachmentToTemp(path, position);
            intent.putExtra("title", file.getName()); //指定分享的标题
            path = file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra("shareType", 1);
        intent.putExtra("content", path + "#" + fileSize);  //指定分享的内容
        intent.putExtra("url", path);
        intent.putExtra("file", path);
        intent.setType("file");
    }

    /**
     * Copies an attachment into TEMP_SHARE_DIR under the name given by extractFileName. It returns
     * the original File if the source is missing or the copy fails, and returns the copy
     * otherwise.
     */
    private File copyAttachmentToTemp(String path, int position) {
        File file = new File(path);
        if (file.exists()) {
            String fileName = extractFileName(file.getName(), position);

            File srcFile = file;
            File destDir = new File(TEMP_SHARE_DIR);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File destFile = new File(destDir, fileName);
            // An existing copy with the same plain name is deleted first, so two attachments that
            // reduce to one name overwrite each other in the temp dir.
            if (destFile.exists()) {
                destFile.delete();
            }
            try {
                destFile.createNewFile();
                FileUtils.copyFile(srcFile, destFile);
                file = destFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Row index in the attachment adapter that the sheet's buttons act on; set in onItemClick
     * before the sheet is shown.
     */
    private int clickedPosition = 0;

    /**
     * Fetches the full inbox message from the server, saves it with
     * MailInboxFragment.persistEmail, then queries the saved row again and renders it. A progress
     * dialog covers the fetch, and each terminal callback dismisses it.
     */
    private void loadInboxFromServer() {
        showProgress();
        MailConfig configModel = MailDefaultConfigModel.getInstance().getMailConfig(MailConfigModel.getUserName());
        ReceiveMailSession mailSession;
        if (configModel.getReceivessl() == 1) {
            mailSession = ReceiveMailSession.createSSL(configModel.getReceiveadderss(), Integer.parseInt(configModel.getReceiveport()),
                    MailConfigModel.getUserName(), MailConfigModel.getPassword());
        } else {
            mailSession = ReceiveMailSession.create(configModel.getReceiveadderss(), Integer.parseInt(configModel.getReceiveport()),
                    MailConfigModel.getUserName(), MailConfigModel.getPassword());
        }
        mailSession.receiveUID(Integer.parseInt(mailUid), null, true, false,
                new ReceiveMailSession.MailRecvListener() {
                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {
                        System.out.println("onHeaderReceived");
                        LogFileUtil.getInstance().writeMailLog("onHeaderReceived");
                    }

                    @Override
                    public void onPartReceived(final ReceivedEmail email) {
                        System.out.println("onPartReceived");
                        LogFileUtil.getInstance().writeMailLog("onPartReceived");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MailInboxFragment.persistEmail(email, MailConfigModel.getUserName());
                                try {
                                    InboxModel inboxModel;
                                    // Uses the same column choice as onCreate: without content
                                    // when the body file now exists, with every column otherwise.
                                    if (new File(mailFileDir + mailUid).exists()) {
                                        inboxModel = new Select(inboxSelectColumns).from(InboxModel.class)
                                                .where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                                        InboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                                    } else {
                                        inboxModel = new Select().from(InboxModel.class)
                                                .where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                                        InboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                                    }
                                    if (inboxModel == null) {
                                        Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                                        dismissProgress();
                                        finish();
                                        return;
                                    }
                                    // A null body is replaced with an empty string, so the mail
                                    // renders as blank instead of failing.
                                    if (inboxModel.content == null) {
                                        inboxModel.content = "";
                                    }
                                    showInboxMail(inboxModel);
                                    dismissProgress();
                                } catch (Exception e) {
                                    String message = StringUtils.defaultIfBlank(e.getMessage());
                                    if (message.contains("Row too big")) {
                                        Toast.makeText(MailContentActivity.this, "邮件正文过大，无法加载显示！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MailContentActivity.this, "加载邮件异常！", Toast.LENGTH_SHORT).show();
                                    }
                                    LogFileUtil.getInstance().writeMailLog(message);
                                    e.printStackTrace();
                                    finish();
                                }
                            }
                        });
                    }

                    // A server error closes the screen after the toast.
                    @Override
                    public void onError(Throwable e) {
                        System.out.println("onError: " + e.getMessage());
                        LogFileUtil.getInstance().writeMailLog("onError: " + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                                dismissProgress();
                                finish();
                            }
                        });
                    }

                    // No matching mail leaves the screen open with whatever was already shown and
                    // only removes the progress dialog.
                    @Override
                    public void onNoMail() {
                        System.out.println("onNoMail");
                        LogFileUtil.getInstance().writeMailLog("onNoMail");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                                dismissProgress();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("onComplete");
                        LogFileUtil.getInstance().writeMailLog("onComplete");
                    }
                });
    }

    /**
     * Outbox counterpart of loadInboxFromServer. It reads from the sent folder, saves through
     * MailOutboxFragment.persistEmail and always re-queries with every column.
     */
    private void loadOutboxFromServer() {
        showProgress();
        MailConfig configModel = MailDefaultConfigModel.getInstance().getMailConfig(MailConfigModel.getUserName());
        ReceiveMailSession mailSession;
        if (configModel.getReceivessl() == 1) {
            mailSession = ReceiveMailSession.createSSL(configModel.getReceiveadderss(), Integer.parseInt(configModel.getReceiveport()),
                    MailConfigModel.getUserName(), MailConfigModel.getPassword());
        } else {
            mailSession = ReceiveMailSession.create(configModel.getReceiveadderss(), Integer.parseInt(configModel.getReceiveport()),
                    MailConfigModel.getUserName(), MailConfigModel.getPassword());
        }
        mailSession.folder("已发送");
        mailSession.receiveUID(Integer.parseInt(mailUid), null, true, false,
                new ReceiveMailSession.MailRecvListener() {
                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {

                    }

                    @Override
                    public void onPartReceived(final ReceivedEmail email) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MailOutboxFragment.persistEmail(email, MailConfigModel.getUserName());
                                // This re-query has no try/catch, unlike the inbox path, so a
                                // database exception here is not turned into a toast.
                                OutboxModel sendModel = new Select().from(OutboxModel.class).where(
                                        OutboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                        OutboxModel_Table.uid.eq(Long.valueOf(mailUid))).querySingle();
                                if (sendModel == null) {
                                    Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                                    dismissProgress();
                                    finish();
                                    return;
                                }
                                if (sendModel.content == null) {
                                    sendModel.content = "";
                                }
                                showOutboxMail(sendModel);
                                dismissProgress();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                                dismissProgress();
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onNoMail() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MailContentActivity.this, "邮件加载失败", Toast.LENGTH_SHORT).show();
                                dismissProgress();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showInboxMail(InboxModel email) {
        dateView.setText(DATE_FORMAT.format(email.sendTime));
        sendView.setText(email.fromAddr.toString());
        subjectView.setText(email.subject);
        String receivers = "";
        for (int i = 0; i < email.toAddrs.length; i++) {
            receivers += email.toAddrs[i].toString() + ";";
        }
        receiverView.setText(receivers);
        rcInfoView.setText(receiverView.getText());
        File file = new File(mailFileDir + mailUid);
        // A stored body file is loaded directly as a file URL, bypassing the HTML changes applied
        // to database content below.
        if (file.exists()) {
            webView.loadUrl("file:///" + file.getAbsolutePath());
        } else {
            String content = email.content;
            if (content == null) {
                content = "";
            }
            // Inserts the viewport and style markup right after <head> and the table script right
            // before </head>. A body with no <head> tag is loaded without these changes.
            if (!StringUtils.isEmpty(content)) {
                content = content.replace("<head>", "<head>" + viewportHtml + styleHtml);
                content = content.replace("</head>", scriptHtml + "</head>");
            }
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
        // Installs the client whose onPageFinished wires image taps and disables editing.
        webView.setWebViewClient(new MyWebviewClient());

        String ccReceivers = "";
        for (int i = 0; i < email.ccAddrs.length; i++) {
            ccReceivers += email.ccAddrs[i].toString() + ";";
        }
        if (!StringUtils.isEmpty(ccReceivers)) {
            findViewById(R.id.rl_cc).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_cc_receiver)).setText(ccReceivers);
        }
        // The attachment list is set up only when the row has attachments; otherwise
        // attachmentAdapter stays as it was.
        if (email.attachments.length > 0) {
            showInboxAttachments(email.attachments);
        }
    }


    /**
     * Outbox version of showInboxMail. There is no body-file branch, so the body always comes from
     * the content column with the same head changes.
     */
    private void showOutboxMail(OutboxModel email) {
        dateView.setText(DATE_FORMAT.format(email.sendTime));
        sendView.setText(email.fromAddr.toString());
        subjectView.setText(email.subject);
        String receivers = "";
        for (int i = 0; i < email.toAddrs.length; i++) {
            receivers += email.toAddrs[i].toString() + ";";
        }
        receiverView.setText(receivers);
        rcInfoView.setText(receiverView.getText());
        String content = email.content;
        if (content == null) {
            content = "";
        }
        if (!StringUtils.isEmpty(content)) {
            content = content.replace("<head>", "<head>" + viewportHtml + styleHtml);
            content = content.replace("</head>", scriptHtml + "</head>");
        }
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        webView.setWebViewClient(new MyWebviewClient());

        String ccReceivers = "";
        for (int i = 0; i < email.ccAddrs.length; i++) {
            ccReceivers += email.ccAddrs[i].toString() + ";";
        }
        if (!StringUtils.isEmpty(ccReceivers)) {
            findViewById(R.id.rl_cc).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_cc_receiver)).setText(ccReceivers);
        }
        if (email.attachments.length > 0) {
            showOutboxAttachments(email.attachments);
        }
    }

    /**
     * Filled once by the global layout listener in initViews; zero means the details block has not
     * been measured yet.
     */
    private int detailsLayoutHeight;

    /**
     * Lists only attachments whose cid is null or empty, so inline parts referenced by the HTML
     * body are left out. Adapter positions therefore index this filtered list, not the raw
     * attachments array.
     */
    private void showInboxAttachments(InboxModel.Attachment[] attachments) {
        if (attachments.length > 0) {
            findViewById(R.id.tv_attachment).setVisibility(View.VISIBLE);
            attachmentListView = (ListView) findViewById(R.id.lv_mailattachment);
            attachmentListView.setVisibility(View.VISIBLE);
            attachmentAdapter = new AttachmentAdapter(MailContentActivity.this);
            ArrayList<AttachmentBean> l = new ArrayList<AttachmentBean>();
            for (InboxModel.Attachment attachment : attachments) {
                AttachmentBean bean = new AttachmentBean();
                if (attachment.cid == null || attachment.cid.isEmpty()) {
                    bean.setFileName(attachment.name.toString());
                    bean.setFileSize(attachment.size);
                    bean.setAttDoc(attachment.path);
                    l.add(bean);
                }
            }
            attachmentAdapter.setAttachments(l);
            // The adapter gets the same listener, so taps it handles itself also end up in
            // onItemClick.
            attachmentAdapter.setOnItemClickListener(this);
            attachmentListView.setAdapter(attachmentAdapter);
            attachmentListView.setOnItemClickListener(this);
        }
    }

    /**
     * Outbox twin of showInboxAttachments, with the same cid filter and position meaning.
     */
    private void showOutboxAttachments(OutboxModel.Attachment[] attachments) {
        if (attachments.length > 0) {
            findViewById(R.id.tv_attachment).setVisibility(View.VISIBLE);
            attachmentListView = (ListView) findViewById(R.id.lv_mailattachment);
            attachmentListView.setVisibility(View.VISIBLE);
            attachmentAdapter = new AttachmentAdapter(MailContentActivity.this);
            ArrayList<AttachmentBean> l = new ArrayList<AttachmentBean>();
            for (OutboxModel.Attachment attachment : attachments) {
                AttachmentBean bean = new AttachmentBean();
                if (attachment.cid == null || attachment.cid.isEmpty()) {
                    bean.setFileName(attachment.name.toString());
                    bean.setFileSize(attachment.size);
                    bean.setAttDoc(attachment.path);
                    l.add(bean);
                }
            }
            attachmentAdapter.setAttachments(l);
            attachmentAdapter.setOnItemClickListener(this);
            attachmentListView.setAdapter(attachmentAdapter);
            attachmentListView.setOnItemClickListener(this);
        }
    }

    /**
     * Cancelable, so the user can dismiss it while the server fetch continues in the background.
     */
    private void showProgress() {
        progressDialog = new EProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("邮件加载中...");
        progressDialog.show();
    }

    private void showMorePopup() {
        // Built on first use, together with the button listeners; later calls only show it again
        // under the more button.
        if (popupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.email_popwindow, null);
            popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 设置按钮获得焦点,true可点击，false不可点击
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // 设置背景，在设置焦点非常非常重要，不设置背景就无法获得焦点
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.popwin_anim_style);
            popupWindow.update();

            contentView.findViewById(R.id.btn_refresh).setOnClickListener(this);
            contentView.findViewById(R.id.btn_reply).setOnClickListener(this);
            contentView.findViewById(R.id.btn_reply_all).setOnClickListener(this);
            contentView.findViewById(R.id.btn_foward).setOnClickListener(this);
            contentView.findViewById(R.id.btn_rejection).setOnClickListener(this);
            contentView.findViewById(R.id.btn_delete).setOnClickListener(this);
            contentView.findViewById(R.id.btn_approve).setOnClickListener(this);
        }
        popupWindow.showAsDropDown(findViewById(R.id.btn_more), 0, 0);
    }

    /**
     * Type codes passed on from onClick: 1 forward, 2 reply, 3 reply all, 4 edit. The current mail
     * type and UID go along so the editor can load the same message.
     */
    private void startEditMail(int type) {
        MailEditActivity.launch(this, mailType, mailUid, type);
        overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
    }

    /**
     * Any touch on a view using this listener ends the screen, unless finishBlocked is set;
     * returning false lets the touch continue to other handlers.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        finish();
        return false;
    }

    /**
     * Shown when starting the editor throws; the OK button also closes the more popup.
     */
    void showTooLargeDialog() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(MailContentActivity.this);
        builder.setTitle("温馨提示");
        builder.setMessage("邮件正文内容过大，无法发送");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dismissPopup();
            }
        });
        builder.create().show();
    }

    /**
     * Stretches images to the page width and pads the body by 15px on the left, right and top,
     * with long words wrapped.
     */
    String styleHtml = "<style type='text/css'> img {width:100%;height:auto;} body {margin-right:15px;margin-left:15px;margin-top:15px;word-wrap:break-word;}</style>";
    /**
     * Pins the page to device width with zoom disabled and caps images at the container size. It
     * also removes blockquote margins so quoted replies do not keep indenting.
     */
    String viewportHtml = "<meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'><style>img{max-width:100%;max-height:100%;width:auto !important;height:auto !important;}blockquote {display: block;-webkit-margin-before: 0em;-webkit-margin-after: 0em;-webkit-margin-start: 0px;-webkit-margin-end: 0px;margin:0px !important;}</style>";
    /**
     * On page load, gives each table's parent full width and horizontal scrolling, so wide tables
     * can be scrolled sideways.
     */
    String scriptHtml = "<script type='text/javascript'>window.onload=function(){Array.prototype.slice.call(document.getElementsByTagName('table')).forEach(function(e) {e.parentNode.style.width='100%';e.parentNode.style.overflowX='auto';})}</script>";

    /**
     * Entry point for every sheet action. If the file is on disk, save (-1) asks before replacing
     * it and other actions run at once. If it is not on disk, the user is asked to confirm a
     * download first.
     */
    private void handleAttachmentClick(final int position, final int action) {
        final String filePath = attachmentAdapter.getItem(position).getFilePath();
        File file = new File(filePath);
        if (file.exists()) {
            handler.dismissNotification();
            if (action == -1) {
                confirmOverwrite(position, filePath, attachmentAdapter.getItem(position).getFileName());
            } else {
                handleAttachmentAction(filePath, action, position, attachmentAdapter.getItem(position).getFileSize());
            }
        } else {
            CommonDialog.Builder confirmDialogBuilder = new CommonDialog.Builder(this);
            confirmDialogBuilder.setTitle(R.string.dialog_title_download_email);
            confirmDialogBuilder.setMessage(R.string.dialog_msg_download_email);
            confirmDialogBuilder.setPositiveButton(R.string.dialog_ok_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Checks again at confirm time, because the file may have arrived while the
                    // dialog was open; in that case the action runs without a second download.
                    File file = new File(filePath);
                    if (file.exists()) {
                        handleAttachmentAction(filePath, action, position, attachmentAdapter.getItem(position).getFileSize());
                    } else {
                        dispatchDownload(position, action, attachmentAdapter.getItem(position).getFileName());
                    }
                }
            });
            confirmDialogBuilder.setNegativeButton(R.string.dialog_cancel_btn, null);
            Dialog confirmDialog = confirmDialogBuilder.create();
            confirmDialog.setCancelable(true);
            confirmDialog.show();
        }
    }

    /**
     * Confirming downloads the attachment again with action -1, replacing the copy on disk;
     * cancelling only closes the dialog.
     */
    private void confirmOverwrite(final int position, final String fileName, final String attachmentFileName) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("提示").setMessage("同名文件已存在，确定要替换吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int paramAnonymousInt) {
                dialog.cancel();
                dispatchDownload(position, -1, attachmentFileName);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int paramAnonymousInt) {
                dialog.cancel();
            }
        });
        Dialog dia = builder.create();
        dia.setCancelable(true);
        dia.show();
    }

    /**
     * Routes a download to the inbox or the sent folder by mailType. Any other type silently does
     * nothing.
     */
    private void dispatchDownload(int position, int action, String attachmentFileName) {
        switch (mailType) {
            case 2:
                downloadInboxAttachment(position, action, attachmentFileName);
                break;
            case 3:
                downloadOutboxAttachment(position, action, attachmentFileName);
                break;
            default:
                break;
        }
    }

    /**
     * Called from the delete worker thread, so the overlay views are hidden through runOnUiThread.
     */
    private void showDeleteFailed(final ImageView deleteLayout, final View llayout, final View touchLayout) {
        runOnUiThread(new Runnable() {
            public void run() {
                deleteLayout.setVisibility(View.GONE);
                llayout.setVisibility(View.GONE);
                touchLayout.setVisibility(View.GONE);
                Toast.makeText(MailContentActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The screenshot is shrunk by this factor before blurring. For example, 1080x1920 becomes
     * 216x384, which FastBlur then blurs with radius 6.
     */
    public static final float BITMAP_SCALE = 5 * 1.0f;
    public static final float BLUR_RADIUS = 6;

    /**
     * Returns the downscaled, blurred copy, or null if scaling or blurring throws; the caller
     * passes the result straight into a BitmapDrawable.
     */
    private Bitmap blurBitmap(Bitmap source) {
        Bitmap scaledBitmap;
        try {
            scaledBitmap = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * 1.0f / BITMAP_SCALE), (int) (source.getHeight() * 1.0f / BITMAP_SCALE), true);
            scaledBitmap = FastBlur.blur(scaledBitmap, (int) BLUR_RADIUS, true);
            return scaledBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Covers the screen with a blurred screenshot and a touch-eating layer, then deletes the mail
     * on the server from a worker thread. On success the UID goes back to the caller as a
     * RESULT_OK extra; on failure the overlay is removed with a toast.
     */
    private void deleteMail() {
        finishBlocked = true;
        Bitmap blurredBitmap = blurBitmap(CommonUtils.takeScreenShot(this, getResources().getDimension(R.dimen.padding_49)));
        final View touchLayout = findViewById(R.id.iv_touch);
        // This full-screen layer consumes every touch, so the mail underneath cannot be tapped
        // while the delete runs.
        touchLayout.setVisibility(View.VISIBLE);
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        final View llayout = findViewById(R.id.ll_delete);
        final ImageView imageView = (ImageView) findViewById(R.id.iv_delete_layout);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), blurredBitmap));
        imageView.startAnimation(AnimationUtils.loadAnimation(MailContentActivity.this, android.R.anim.fade_in));
        llayout.setVisibility(View.VISIBLE);
        // Account settings are read on the UI thread before the worker starts, and the worker only
        // reads the captured value.
        final MailConfig configModel = MailDefaultConfigModel.getInstance().getMailConfig(MailConfigModel.getUserName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (mailType) {
                        case 2:
                            MailInboxFragment.deleteEmail(Long.parseLong(mailUid),
                                    configModel.getReceiveadderss(),
                                    Integer.parseInt(configModel.getReceiveport()),
                                    MailConfigModel.getUserName(), MailConfigModel.getPassword(),
                                    configModel.getReceivessl() == 1, new OnDeleteEvent() {
                                        @Override
                                        public void onDeleted() {
                                            // The deleted UID is returned as a long under uid, so
                                            // the calling list can drop that row.
                                            Intent intent = new Intent();
                                            intent.putExtra("uid", Long.parseLong(mailUid));
                                            MailContentActivity.this.setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                            break;
                        case 3:
                            MailOutboxFragment.deleteEmail(Long.parseLong(mailUid),
                                    configModel.getReceiveadderss(),
                                    Integer.parseInt(configModel.getReceiveport()),
                                    MailConfigModel.getUserName(), MailConfigModel.getPassword(),
                                    configModel.getReceivessl() == 1, new OnDeleteEvent() {
                                        @Override
                                        public void onDeleted() {
                                            Intent intent = new Intent();
                                            intent.putExtra("uid", Long.parseLong(mailUid));
                                            MailContentActivity.this.setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                            break;
                        default:
                            break;
                    }
                    finishBlocked = false;
                } catch (Exception e) {
                    finishBlocked = false;
                    // An exception whose message equals 邮件加载中 gets a try-again toast, and any
                    // other gets a delete-failed toast. Both cases then remove the overlay.
                    if ("邮件加载中".equals(e.getMessage())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MailContentActivity.this, "邮件加载中，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MailContentActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    showDeleteFailed(imageView, llayout, touchLayout);
                }
            }
        }).start();

    }

    /**
     * True for null or a zero-length string; whitespace-only strings count as non-empty.
     */
    private boolean isEmptyString(String data) {
        if (data == null || "".equals(data)) {
            return true;
        }
        return false;
    }

    /**
     * Archives are recognised by a case-insensitive .zip or .rar ending, so "/x/A.ZIP" qualifies,
     * and are opened in a viewer activity named by class string. Anything else, or a failed start,
     * goes to FileUtils.openFile.
     */
    private void openFile(File file) {
        String path = file.getAbsolutePath();
        if (!isEmptyString(path) && (path.toLowerCase().endsWith(".zip") || path.toLowerCase().endsWith(".rar"))) {
            Intent intent = new Intent();
            intent.setClassName(MailContentActivity.this, "com.bramero.vwechat.ui.im.ZipActivity");
            try {
                intent.putExtra("path", path);
                startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileUtils.openFile(this, file);
    }

    @Override
    public boolean onKeyDown(int arg0, KeyEvent arg1) {
        return super.onKeyDown(arg0, arg1);
    }

    /**
     * The lifecycle overrides wrap each super call with the tracing hooks and add no behaviour of
     * their own.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MailContentActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MailContentActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MailContentActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MailContentActivity.class.getName());
        super.onStop();
    }
}
