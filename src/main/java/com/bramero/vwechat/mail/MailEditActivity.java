/*
 * Drives a mail compose screen that starts a new message, or reopens a stored draft, inbox or sent
 * message to edit, forward, reply or reply to all, and then sends it over SMTP or saves it as a
 * server draft. The intent extras read in onCreate set the mail type, uid and action, and the
 * matching restore method fills the subject, recipient lists, editor text, quoted HTML in the
 * WebView and restored attachments. For stored mail, the back and send paths first ask the page's
 * JavaScript for its HTML, and getHtmlContent resumes the flow on the UI thread through the
 * pendingBack and pendingSend flags. Sending goes through handleSendRequest, which can first
 * re-download missing attachments, then sendOrSave, which builds a jodd Email with buildEmail,
 * records contacts and reports results with toasts, broadcasts and finish().
 */
package com.bramero.vwechat.mail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClientX5;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.adapter.GridViewAdapter;
import com.bramero.vwechat.mail.app.MyHandler;
import com.bramero.vwechat.mail.bean.AttachmentBean;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.DatabaseContactService;
import com.bramero.vwechat.mail.db.DatabaseOutBookService;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
import com.bramero.vwechat.mail.fragment.MailDraftboxFragment;
import com.bramero.vwechat.mail.fragment.MailInboxFragment;
import com.bramero.vwechat.mail.fragment.MailOutboxFragment;
import com.bramero.vwechat.mail.fragment.OnDeleteEvent;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.model.MailDefaultConfigModel;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.mail.view.CommonDialog;
import com.bramero.vwechat.mail.view.EProgressDialog;
import com.bramero.vwechat.mail.view.ReceiverDialog;
import com.bramero.vwechat.mail.view.ScrollWebView;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.rennodor.component.album.Album;
import com.rennodor.utils.StringUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;

import jodd.mail.Email;
import jodd.mail.EmailAddress;
import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;
import jodd.mail.SendMailSession;
import jodd.mail.att.FileAttachment;

@NBSInstrumented
public class MailEditActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener {
    /**
     * Formats the send time in the quoted header of a forwarded or replied message, for example
     * "2020-01-02 03:04:05".
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Shows the To list as comma-joined addresses. updateToText writes it, and loadIntentData and
     * confirmExit read its text back.
     */
    private Button mailToButton;
    private Button mailCcButton;
    private EditText fromEdit, topicEdit, contentEdit;
    /**
     * Uid of the stored message being reopened, or null for a new mail. It also names the cached
     * HTML file under mailFileDir and is parsed as a number in the database queries, the server
     * delete and the download.
     */
    private String uid;
    private File photoDir;
    private String photoPath;
    private View lineView;
    /**
     * type tells which box the message came from (0 new, 1 draft, 2 inbox, 3 sent) and action
     * tells what is being done with it (0 new or edit, 1 forward, 2 reply, 3 reply all), both
     * taken from intent extras.
     */
    private int type, action;
    /**
     * Text passed in the "content" extra. Only the new-mail branch of the restore methods puts it
     * into the editor, ahead of the signature.
     */
    private String initialContent = "";
    private GridViewAdapter<AttachmentBean> attachmentAdapter = null;
    private GridView previewGrid;
    /**
     * To recipients in display order. Every To path (contact picker, receiver dialog, group list,
     * restore) edits this list and then calls updateToText to redraw the button.
     */
    private ArrayList<DailyContactBean> toContacts = new ArrayList<>();// 收件人
    private ArrayList<DailyContactBean> ccContacts = new ArrayList<>();
    private ReceiverDialog receiverDialog;
    private ScrollWebView webView;
    private PopupWindow attachPopup;
    /**
     * Snapshots taken at the end of loadIntentData. confirmExit compares the current fields with
     * them to decide whether a new mail was changed.
     */
    private String initialTo = "";
    private String initialCc = "";
    private String initialSubject = "";
    private String initialBody = "";
    /**
     * Addresses from the "sendEmailListFromGroup" extra. When present they replace whatever To
     * recipients the restore step added.
     */
    private ArrayList<String> groupEmails = new ArrayList<>();
    private ArrayList<String> groupIds = new ArrayList<>();
    private ArrayList<String> tempList = new ArrayList<>();
    private Context context = MailEditActivity.this;
    /**
     * Quoted block built once from the stored message (header lines plus body) and reused. The
     * restore methods only build it while it is still empty.
     */
    private String quotedContent;
    /**
     * Last HTML that the page reported with no back or send pending, for example right after
     * onPageFinished.
     */
    private String fetchedHtml = "";
    /**
     * HTML that getBodyHtml appends after the typed text. The restore methods seed it with the
     * quoted content, and getHtmlContent overwrites it with the live page HTML just before exit or
     * send.
     */
    private String htmlContent = "";
    /**
     * Set before asking the page for its HTML, so getHtmlContent knows to continue with
     * confirmExit or with sending rather than just caching the result.
     */
    private boolean pendingBack = false;
    private boolean pendingSend = false;
    /**
     * True only when no stored message was restored. Such mails skip the JavaScript round trip,
     * and confirmExit uses the flag to decide whether to prompt.
     */
    private boolean isNewMail = false;
    /**
     * Attachments restored from a stored message, kept apart from the adapter's items.
     * handleSendRequest scans only this list for files that are no longer on disk, so files picked
     * in this screen never trigger the download prompt.
     */
    private List<AttachmentBean> attachments = new ArrayList<>();
    private EProgressDialog progressDialog;

    /**
     * Redraws both recipient buttons when the ACTION_REMOVE broadcast arrives. It is registered in
     * initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bramero.vwechat.mail.constant.ACTION_REMOVE".equals(intent.getAction())) {
                updateToText();
            }
        }
    };

    // Called from JavaScript,HTML内容
    @JavascriptInterface
    public void getHtmlContent(final String content) {
        // The page calls this from JavaScript off the UI thread, so the work is posted back to it.
        // A pending back request takes precedence over a pending send, and without either flag the
        // HTML is only cached.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pendingBack) {
                    htmlContent = content;
                    confirmExit();
                } else if (pendingSend) {
                    htmlContent = content;
                    handleSendRequest(false);
                } else {
                    fetchedHtml = content;
                }
            }
        });
    }

    /**
     * Delivers delayed runnables and messages back to this activity. The messages are handled in
     * onMessage.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Directory in the app's private data folder that holds cached message HTML, one file per uid.
     * The restore methods load that file in the WebView when it exists.
     */
    final String mailFileDir = VWeChatApplication.getApplication()
            .getApplicationInfo().dataDir + File.separator + "MailFile" + File.separator;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return nothing to handle. Request codes 2 and 3 come from the contact
        // picker for To and Cc, 21 from the album, 22 from the file chooser and 23 from the
        // camera.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // Merges the picked contacts into To. Each existing entry whose address also
                    // appears in the picked list is removed, then the whole picked list is
                    // appended, so no address is listed twice. With To [a, b] and picks [b, c] the
                    // result is [a, b, c], with b taken from the picker.
                    List<DailyContactBean> tos = (List<DailyContactBean>) data.getSerializableExtra("ContactList");
                    int count = 0;
                    while (count < toContacts.size()) {
                        DailyContactBean tmp = toContacts.get(count);
                        int i = 0;
                        boolean isRepeat = false;
                        while (i < tos.size()) {
                            DailyContactBean contact = tos.get(i);
                            if (tmp.getEmailAddr().equals(contact.getEmailAddr())) {
                                isRepeat = true;
                                break;
                            }
                            i++;
                        }
                        if (isRepeat) {
                            toContacts.remove(tmp);
                            // Steps the index back after a removal so the element that moved into
                            // this slot is not skipped once count++ runs.
                            count--;
                        }
                        count++;
                    }

                    toContacts.addAll(tos);
                    updateToText();
                    break;
                case 3:
                    // Same merge as for To, applied to the Cc list. updateToText redraws both
                    // buttons.
                    List<DailyContactBean> ccs = (List<DailyContactBean>) data.getSerializableExtra("ContactList");
                    int i = 0;
                    while (i < ccContacts.size()) {
                        DailyContactBean tmp = ccContacts.get(i);
                        int j = 0;
                        boolean isRepeat = false;
                        while (j < ccs.size()) {
                            DailyContactBean contact = ccs.get(j);
                            if (tmp.getEmailAddr().equals(contact.getEmailAddr())) {
                                isRepeat = true;
                                break;
                            }
                            j++;
                        }
                        if (isRepeat) {
                            ccContacts.remove(tmp);
                            i--;
                        }
                        i++;
                    }

                    ccContacts.addAll(ccs);
                    updateToText();
                    break;
                case 4:
                    data.getStringArrayListExtra("result");
                    break;
                case 21:
                    if (data == null) {
                        return;
                    }
                    // Turns each path returned by the album into an attachment and adds it to the
                    // grid. These go only into the adapter, not into the restored attachments
                    // list.
                    List<String> list = Album.parseResult(data);
                    Iterator<String> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        String filePath = iterator.next();
                        AttachmentBean bean = AttachmentBean.GetFileInfo(filePath);
                        attachmentAdapter.addItem(bean);
                    }
                    refreshAttachmentLayout();
                    break;
                case 22:
                    // file
                    Uri fileUri = data.getData();
                    // Resolves the chosen document to a file path. When resolution fails the user
                    // gets a toast and nothing is added.
                    String path = getFilePathFromUri(context, fileUri);
                    if (path == null || path.isEmpty()) {
                        Toast.makeText(MailEditActivity.this, "文件无法获取！", Toast.LENGTH_SHORT).show();
                    } else {
                        AttachmentBean attBean = AttachmentBean.GetFileInfo(path);
                        attachmentAdapter.addItem(attBean);
                        refreshAttachmentLayout();
                    }
                    break;
                case 23:
                    // The camera wrote its picture to photoPath, which takePhoto set before
                    // launching it, so that file is attached as is.
                    AttachmentBean attBean = AttachmentBean.GetFileInfo(photoPath);
                    attachmentAdapter.addItem(attBean);
                    refreshAttachmentLayout();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Drops rapid repeat taps. The exit hook still runs on this early return, so each enter
        // call is paired with an exit.
        if (CommonUtils.isFastDoubleClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.iv_back:
                CommonUtils.hideSoftInput(this, v);
                // For a reopened message the edited body lives in the WebView, so the page is
                // first asked for its full HTML. getHtmlContent then sees pendingBack and calls
                // confirmExit with fresh htmlContent. A new mail has no such page and goes to
                // confirmExit directly.
                if (!isNewMail) {
                    pendingBack = true;
                    webView.loadUrl("javascript:window.MailEditActivity.getHtmlContent('<html>'+"
                            + "'<head>'+" + "'<mata http-equiv=\\'Content-Type\\' content=\\'text/html charset=gb2312\\'>'+"
                            + "'</head>'+"
                            + "document.getElementsByTagName('html')[0].innerHTML+"
                            + "'</html>');");
                } else {
                    confirmExit();
                }
                break;
            case R.id.btn_send://send mail
                // Same round trip as for back, but getHtmlContent sees pendingSend and continues
                // with handleSendRequest(false).
                if (!isNewMail) {
                    pendingSend = true;
                    webView.loadUrl("javascript:window.MailEditActivity.getHtmlContent('<html>'+"
                            + "'<head>'+" + "'<mata http-equiv=\\'Content-Type\\' content=\\'text/html charset=gb2312\\'>'+"
                            + "'</head>'+"
                            + "document.getElementsByTagName('html')[0].innerHTML+"
                            + "'</html>');");
                } else {
                    handleSendRequest(false);
                }
                break;
            case R.id.add_att://add attachment
                showAttachmentMenu();
                break;
            case R.id.photo_album_ll:
                // Each attachment source opens only after its permission check passes. The popup
                // is dismissed either way.
                if (PhoneRightsUtils.requestStoragePhonePermissions(this)) {
                    Album.startAlbum(this, 21, 9, 4, Album.IOSTYPE, false);
                }
                attachPopup.dismiss();
                break;
            case R.id.photo_take_ll://add atta from photo
                if (PhoneRightsUtils.ensureCameraAccess(this)) {
                    takePhoto();
                }
                attachPopup.dismiss();
                break;
            case R.id.file_take_ll://add atta from file
                if (PhoneRightsUtils.requestStoragePhonePermissions(this)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 22);
                }
                attachPopup.dismiss();
                break;
            case R.id.cancle_ll:
                attachPopup.dismiss();
                break;
            case R.id.add_lianxiren://联系人to
                // Sends the current To addresses to the picker so it can show them as already
                // chosen. The result comes back with request code 2.
                ArrayList<String> toStringList = new ArrayList<>();
                if (toContacts != null && !toContacts.isEmpty()) {
                    for (DailyContactBean contactBean : toContacts) {
                        toStringList.add(contactBean.getEmailAddr());
                    }
                }
                DailyContactsActivity.start(this, 2, toStringList);
                break;
            case R.id.add_cc_lianxiren://联系人cc
                ArrayList<String> ccStringList = new ArrayList<>();
                if (ccContacts != null && !ccContacts.isEmpty()) {
                    for (DailyContactBean contactBean : ccContacts) {
                        ccStringList.add(contactBean.getEmailAddr());
                    }
                }
                DailyContactsActivity.start(this, 3, ccStringList);
                break;
            case R.id.tv_edit:
                break;
            case R.id.btn_mail_to:
                // One ReceiverDialog instance is reused for To and Cc. setReceivers rebinds it
                // each time to the list and callback for the button that was tapped.
                if (receiverDialog == null) {
                    receiverDialog = new ReceiverDialog();
                }

                receiverDialog.setReceivers(toContacts, new ReceiverDialog.pickBack() {
                    @Override
                    public void onPicked(ArrayList<DailyContactBean> contactBeans) {
                        // Replaces the whole To list with the dialog's selection, then redraws
                        // both buttons.
                        toContacts.clear();
                        toContacts.addAll(contactBeans);
                        updateToText();
                    }
                });
                receiverDialog.show(getFragmentManager(), "tag");
                break;
            case R.id.btn_mail_cc:
                if (receiverDialog == null) {
                    receiverDialog = new ReceiverDialog();
                }

                receiverDialog.setReceivers(ccContacts, new ReceiverDialog.pickBack() {
                    @Override
                    public void onPicked(ArrayList<DailyContactBean> contactBeans) {
                        // Replaces the whole Cc list with the dialog's selection.
                        ccContacts.clear();
                        ccContacts.addAll(contactBeans);
                        updateToText();
                    }
                });
                receiverDialog.show(getFragmentManager(), "tag");
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @SuppressLint("NewApi")
    public static String getFilePathFromUri(final Context context, final Uri fileUri) {
        try {
            // Document URIs come from the storage access framework on KitKat and later and need a
            // lookup per provider. Plain content URIs are queried directly and file URIs already
            // hold the path. Every other case, and any exception, returns null.
            boolean isKitKatAfter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            if (isKitKatAfter && DocumentsContract.isDocumentUri(context, fileUri)) {
                if (isExternalStorageDocument(fileUri)) {
                    String docId = DocumentsContract.getDocumentId(fileUri);
                    // Document ids here look like "primary:Download/a.pdf". The part before the
                    // colon names the volume, and only the primary volume is mapped, giving the
                    // external storage root plus "/Download/a.pdf". Other volumes fall through and
                    // the method returns null.
                    String[] split = docId.split(":");
                    String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsDocument(fileUri)) {
                    String id = DocumentsContract.getDocumentId(fileUri);
                    // The downloads provider's document id is numeric. It is appended to the
                    // public downloads URI and the _data column of that row is read.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    return queryDataColumn(context, contentUri, null, null);
                } else if (isMediaDocument(fileUri)) {
                    String docId = DocumentsContract.getDocumentId(fileUri);
                    // Media ids look like "image:42". The prefix selects the images, video or
                    // audio table and the number after the colon is matched against _id.
                    String[] split = docId.split(":");
                    String mediaType = split[0];

                    Uri mediaContentUri = null;
                    if ("image".equals(mediaType)) {
                        mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(mediaType)) {
                        mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(mediaType)) {
                        mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{split[1]};

                    return queryDataColumn(context, mediaContentUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(fileUri.getScheme())) {
                return queryDataColumn(context, fileUri, null, null);
            } else if ("file".equalsIgnoreCase(fileUri.getScheme())) {
                return fileUri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Reads the _data column from the first row the query returns, which holds the file path.
        // It returns null when there is no row, and the cursor is closed on every path.
        String column = "_data";
        String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void refreshAttachmentLayout() {
        // Sizes the grid height as one dp_80 row per started group of four attachments. For
        // example, 5 items give ceil(5 / 4.0) = 2 rows, so 2 × dp_80, and 0 items give height 0.
        previewGrid.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) ((int) Math.ceil(attachmentAdapter
                .getCount() / 4.0) * getResources().getDimension(R.dimen.dp_80))));
        // Shows the divider under the grid once the layout has been refreshed.
        lineView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only runs the instrumentation hooks. The attachment grid uses MyOnItemClickListener for
        // its clicks.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        NBSActionInstrumentation.onItemClickExit();
    }

    @NBSInstrumented
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The position is captured at tap time and reused when the user confirms the removal.
            final AttachmentBean bean = (AttachmentBean) attachmentAdapter.getItem(position);
            CommonDialog.Builder ab = new CommonDialog.Builder(MailEditActivity.this);
            ab.setTitle(bean.getFileName());
            ab.setMessage("确定删除当前附件?");
            ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Removes the item from the adapter only. A restored attachment also stays in
                    // the attachments list that handleSendRequest scans.
                    attachmentAdapter.removeItem(position);
                    refreshAttachmentLayout();
                }
            });
            ab.setNegativeButton("取消", null);
            ab.create().show();
            NBSActionInstrumentation.onItemClickExit();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MailEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The views must exist before loadIntentData fills them, so initViews runs first. The
        // attachment popup is built last because it is only used later, on a click.
        TitleBar titleBar = new TitleBar();
        titleBar.setup(this);
        setContentView(R.layout.email_writer);
        initViews();
        loadIntentData();
        initAttachPopup();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void updateToText() {
        // Joins the To addresses with commas and drops the final comma, so [a@x, b@y] shows
        // "a@x,b@y". An empty list clears the button. It always goes on to redraw Cc as well.
        StringBuilder toText = new StringBuilder();
        for (int i = 0; i < toContacts.size(); i++) {
            toText.append(toContacts.get(i).getEmailAddr()).append(",");
        }
        if (toText.length() <= 1) {
            mailToButton.setText(null);
        } else {
            toText.deleteCharAt(toText.length() - 1);
            mailToButton.setText(toText.toString());
        }

        updateCcText();
    }

    private void updateCcText() {
        StringBuilder ccText = new StringBuilder();
        for (int j = 0; j < ccContacts.size(); j++) {
            ccText.append(ccContacts.get(j).getEmailAddr()).append(",");
        }
        // Same joining rule as for To, applied to the Cc button.
        if (ccText.length() <= 1) {
            mailCcButton.setText(null);
        } else {
            ccText.deleteCharAt(ccText.length() - 1);
            mailCcButton.setText(ccText.toString());
        }
    }

    private void showAttachmentMenu() {
        // 转发时限制附件总大小
        if (action == 1 && getAttachmentsSize() > 1024 * 1024 * 50) {
            Toast.makeText(this, "所有附件大小超过50MB", Toast.LENGTH_SHORT).show();
            return;
        }
        showAttachPopup();
    }

    private void showAttachPopup() {
        // Anchors the popup at the bottom of the main layout and stretches it across the full
        // width.
        attachPopup.showAtLocation((View) findViewById(R.id.ll_main),
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        attachPopup.setFocusable(true);
        attachPopup.setTouchable(true);
        attachPopup.setOutsideTouchable(false);
    }

    private void showSendingProgress() {
        // Each call creates a new dialog and keeps it in progressDialog, so dismissProgress closes
        // the most recent one.
        progressDialog = new EProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在发送...");
        progressDialog.show();
    }

    private void showDownloadProgress() {
        progressDialog = new EProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在下载附件...");
        progressDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out animation whenever the screen closes, whatever path called finish.
        overridePendingTransition(0, R.anim.push_bottom_out_alpha);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch that reaches this listener closes the screen. Returning false leaves the event
        // unconsumed.
        finish();
        return false;
    }

    @Override
    public void onMessage(Message msg) {
        // Handles messages delivered through the handler. -1 reports a failure. 1 reports
        // background sending, clears the inputs and broadcasts ACTION_SEND with the uid when one
        // is known, otherwise ACTION_REFRESH.
        switch (msg.what) {
            case -1:
                Toast.makeText(getApplicationContext(), "邮件发送失败",
                        Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(getApplicationContext(), "转入后台发送中",
                        Toast.LENGTH_SHORT).show();
                fromEdit.getText().clear();
                mailToButton.setText(null);
                topicEdit.getText().clear();
                contentEdit.getText().clear();
                if (uid != null) {
                    Intent intent = new Intent("com.bramero.vwechat.mail.constant.ACTION_SEND");
                    intent.putExtra("type_flage_email_uid", uid);
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("com.bramero.vwechat.mail.constant.ACTION_REFRESH");
                    sendBroadcast(intent);
                }
                break;
        }
    }

    private void initViews() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

        webView = (ScrollWebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript has to stay enabled: onPageFinished and the back and send paths run scripts
        // that make the body editable and pass its HTML back through getHtmlContent.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        mailToButton = (Button) findViewById(R.id.btn_mail_to);
        mailCcButton = (Button) findViewById(R.id.btn_mail_cc);

        fromEdit = (EditText) findViewById(R.id.mail_from);
        topicEdit = (EditText) findViewById(R.id.mail_topic);
        contentEdit = (EditText) findViewById(R.id.content);
        previewGrid = (GridView) findViewById(R.id.pre_view);
        lineView = (View) findViewById(R.id.v_line);

        // Prefills the sender with the logged-in mail account name.
        fromEdit.setText(MailConfigModel.getUserName());
        attachmentAdapter = new GridViewAdapter<AttachmentBean>(this);
        previewGrid.setAdapter(attachmentAdapter);
        previewGrid.setOnItemClickListener(new MyOnItemClickListener());

        // Reveals and animates the back controls 100 ms after creation instead of straight away.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_back).startAnimation(
                        AnimationUtils.loadAnimation(MailEditActivity.this,
                                R.anim.push_left_alpha_in));
                findViewById(R.id.iv_back).startAnimation(
                        AnimationUtils.loadAnimation(MailEditActivity.this,
                                R.anim.alpha_in));
            }
        }, 100);

        // Registered here, after the buttons exist, because the receiver calls updateToText.
        // onDestroy unregisters it.
        registerReceiver(actionReceiver, new IntentFilter(
                "com.bramero.vwechat.mail.constant.ACTION_REMOVE"));
    }

    private void loadIntentData() {
        Intent intent = getIntent();

        // A missing type or action extra defaults to 0, so the screen opens as a blank new mail.
        type = intent.getIntExtra("type_flag_email", 0);
        uid = intent.getStringExtra("type_flage_email_uid");
        action = intent.getIntExtra("type_flag_action", 0);
        groupEmails = intent.getStringArrayListExtra("sendEmailListFromGroup");
        // Group ids replace the field only when the extra is present and not empty. Otherwise the
        // field keeps its initial empty list.
        if (intent.getStringArrayListExtra("sendIDListFromGroup") != null && !intent.getStringArrayListExtra("sendIDListFromGroup").isEmpty()) {
            groupIds = intent.getStringArrayListExtra("sendIDListFromGroup");
        }
        initialContent = intent.getStringExtra("content");
        // Normalizes a missing content extra to "" so the new-mail branch can append it without a
        // null check.
        if (initialContent == null || initialContent.isEmpty()) {
            initialContent = "";
        }
        //type_flag_email;
        //0-新邮件，1-草稿，2-收件，3-发件
        //type_flag_action;
        //0-新邮件，1-转发，2-回复，3-回复全部
        switch (type) {
            case 1://草稿
                if (uid != null) {
                    // Loads the draft by account and uid. A null result still goes through
                    // restoreDraftboxModel, which then sets up a blank new mail.
                    DraftboxModel draftboxModel = new Select().from(DraftboxModel.class).where(DraftboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                            DraftboxModel_Table.uid.eq(Long.valueOf(uid))).querySingle();
                    restoreDraftboxModel(draftboxModel);
                    // Group addresses replace any To entries the restore step added. The same
                    // override follows the inbox and sent restores.
                    if (groupEmails != null) {
                        //group
                        toContacts.clear();
                        for (int z = 0; z < groupEmails.size(); z++) {
                            DailyContactBean bean = new DailyContactBean();
                            bean.setEmailAddr(groupEmails.get(z));
                            toContacts.add(bean);
                        }
                    }
                    updateToText();
                    if (draftboxModel != null) {
                        restoreDraftboxAttachments(draftboxModel.attachments);
                    }
                }
                break;
            case 2://收件
                if (uid != null) {
                    InboxModel inboxModel;
                    // When the message HTML is already cached on disk, the row is read without its
                    // content column (see inboxProperties) because the WebView loads the cached
                    // file instead.
                    File file = new File(mailFileDir + uid);
                    if (file.exists()) {
                        inboxModel = new Select(inboxProperties).from(InboxModel.class).where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                InboxModel_Table.uid.eq(Long.valueOf(uid))).querySingle();
                    } else {
                        inboxModel = new Select().from(InboxModel.class).where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                                InboxModel_Table.uid.eq(Long.valueOf(uid))).querySingle();
                    }
                    restoreInboxModel(inboxModel);
                    if (groupEmails != null) {
                        //group
                        toContacts.clear();
                        for (int z = 0; z < groupEmails.size(); z++) {
                            DailyContactBean bean = new DailyContactBean();
                            bean.setEmailAddr(groupEmails.get(z));
                            toContacts.add(bean);
                        }
                    }
                    updateToText();
                    if (inboxModel != null) {
                        // Attachments are restored after the recipients, since for a forward the
                        // restore step blanks the To button text.
                        restoreInboxAttachments(inboxModel.attachments);
                    }
                }
                break;
            case 3://发件
                if (uid != null) {
                    OutboxModel outboxModel = new Select().from(OutboxModel.class).where(OutboxModel_Table.addr.eq(MailConfigModel.getUserName()),
                            OutboxModel_Table.uid.eq(Long.valueOf(uid))).querySingle();
                    restoreOutboxModel(outboxModel);
                    if (groupEmails != null) {
                        //group
                        toContacts.clear();
                        for (int z = 0; z < groupEmails.size(); z++) {
                            DailyContactBean bean = new DailyContactBean();
                            bean.setEmailAddr(groupEmails.get(z));
                            toContacts.add(bean);
                        }
                    }
                    updateToText();
                    if (outboxModel != null) {
                        restoreOutboxAttachments(outboxModel.attachments);
                    }
                }
                break;
            default://0-新邮件，
                if (groupEmails != null) {
                    //group
                    toContacts.clear();
                    for (int z = 0; z < groupEmails.size(); z++) {
                        DailyContactBean bean = new DailyContactBean();
                        bean.setEmailAddr(groupEmails.get(z));
                        toContacts.add(bean);
                    }
                }
                // Passing null makes restoreInboxModel set up a blank new mail with the signature
                // and mark isNewMail.
                restoreInboxModel(null);
                updateToText();
                break;
        }

        // Snapshots are taken after all restoring so confirmExit measures only the user's own
        // edits. The initial body comes from getBodyHtml, which already includes any quoted HTML.
        initialTo = mailToButton.getText().toString().trim();
        initialCc = mailCcButton.getText().toString().trim();
        initialSubject = topicEdit.getText().toString().trim();
        initialBody = getBodyHtml();
    }

    private void initAttachPopup() {
        // Builds the attachment source menu once. Its four entries route to onClick in this
        // activity.
        View popupView = LayoutInflater.from(this).inflate(
                R.layout.attactment_popuwindow_layout, null);
        popupView.findViewById(R.id.photo_album_ll).setOnClickListener(this);
        popupView.findViewById(R.id.photo_take_ll).setOnClickListener(this);
        popupView.findViewById(R.id.file_take_ll).setOnClickListener(this);
        popupView.findViewById(R.id.cancle_ll).setOnClickListener(this);
        // Full width, with height wrapped to the menu's content.
        attachPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        attachPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    private void preparePhotoFile() {
        // Makes sure the photo folder exists, then names the picture with the member id followed
        // by the current time in milliseconds, so each shot gets its own file.
        photoDir = new File(Constant.filePath() + ".Avatar/");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        photoPath = photoDir.getAbsolutePath() + File.separator
                + LoginUtil.getMemberID() + System.currentTimeMillis() + ".jpg";
    }

    public static void launch(Context context) {
        // Opens a blank new mail: type 0, no uid, action 0.
        launch(context, 0, null, 0);
    }

    public static void launch(Context context, int type, String uid, int action) {
        // Starts the screen with the extras that loadIntentData reads back: type, uid and action.
        Intent i = new Intent(context, MailEditActivity.class);
        i.putExtra("type_flag_email", type);
        i.putExtra("type_flage_email_uid", uid);
        i.putExtra("type_flag_action", action);
        context.startActivity(i);
    }

    private void sendOrSave(boolean isDraft) {
        // buildEmail has already shown a toast when there are no To contacts, so a null result
        // simply ends here.
        Email email = buildEmail();

        if (email == null) {
            return;
        }

        EmailAddress[] t = email.getTo();
        if (t == null || t.length == 0) {
            return;
        }

        long size = getAttachmentsSize();
        //转发不校验附件总大小
        if (action != 1 && size > 1024 * 1024 * 50) {
            Toast.makeText(this, "所有附件大小超过50MB", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends a usage log request keyed by action. Reply and reply all share the same code.
        switch (action) {
            case 0:
                CommonReq.getInstance(context).reqLogIntf("30");
                break;
            case 1:
                CommonReq.getInstance(context).reqLogIntf("31");
                break;
            case 2:
                CommonReq.getInstance(context).reqLogIntf("32");
                break;
            case 3:
                CommonReq.getInstance(context).reqLogIntf("32");
                break;
        }

        // Stores the To and Cc contacts in the contact table before any network work, so they are
        // kept whether the send succeeds or not.
        saveContacts();

        final MailConfig config = MailConfigModel.loadMailConfig();
        final ReceiveMailSession receiveMailSession;
        final SendMailSession sendMailSession;
        // A single SSL flag from the saved config decides SSL for both the receive and the SMTP
        // sessions. Both use the account's user name and password.
        if (config.getReceivessl() == 1) {
            receiveMailSession = ReceiveMailSession.createSSL(
                    config.getReceiveadderss(),
                    Integer.parseInt(config.getReceiveport()),
                    MailConfigModel.getUserName(),
                    MailConfigModel.getPassword());
            sendMailSession = SendMailSession.createSSL(
                    config.getSmtpaddress(),
                    Integer.parseInt(config.getSmtpport()),
                    MailConfigModel.getUserName(),
                    MailConfigModel.getPassword());

        } else {
            receiveMailSession = ReceiveMailSession.create(
                    config.getReceiveadderss(),
                    Integer.parseInt(config.getReceiveport()),
                    MailConfigModel.getUserName(),
                    MailConfigModel.getPassword());
            sendMailSession = SendMailSession.create(
                    config.getSmtpaddress(),
                    Integer.parseInt(config.getSmtpport()),
                    MailConfigModel.getUserName(),
                    MailConfigModel.getPassword());
        }
        // A draft is saved to the server through the receive session. Only error and completion
        // are handled, each posting a toast to the UI thread, and completion also closes the
        // screen.
        if (isDraft) {
            receiveMailSession.saveDraft(
                    email,
                    new jodd.mail.ReceiveMailSession.MailRecvListener() {

                        @Override
                        public void onPartReceived(ReceivedEmail email) {

                        }

                        @Override
                        public void onNoMail() {

                        }

                        @Override
                        public void onHeaderReceived(ReceivedEmail email) {

                        }

                        @Override
                        public void onError(Throwable ex) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        }
                    });
        } else {
            // Sends with SMTP. The progress dialog opens right after the call is made, and both
            // result branches close it on the UI thread.
            sendMailSession.send(email, null, new jodd.mail.SendMailSession.MailSendListener() {
                @Override
                public void onError(Throwable ex) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();
                            Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                            LogFileUtil.getInstance().writeThreadLog(ex.toString());
                        }
                    });
                }

                @Override
                public void onComplete(String message) {
                    // After a successful send, a copy goes to the server's sent folder and a
                    // record goes to the local outbox table, which compose uses to suggest
                    // recipients.
                    receiveMailSession.saveSent(email, null);
                    // 已发送的邮件记入本地发件箱表，写信时据此联想收件人
                    EmailBean sent = new EmailBean();
                    sent.setMessageID(message);
                    sent.setTo(TextUtils.join(",", t));
                    // Cc is stored as addresses joined with commas, including a trailing comma,
                    // for example "a@x,b@y,".
                    StringBuilder cc = new StringBuilder();
                    for (DailyContactBean contact : ccContacts) {
                        cc.append(contact.getEmailAddr()).append(',');
                    }
                    sent.setCc(cc.toString());
                    sent.setSentdata(String.valueOf(System.currentTimeMillis()));
                    DatabaseOutBookService.getInstance().insertEmail(MailConfigModel.getUserName(), sent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                            // When the sent mail came from a draft, the draft is deleted from the
                            // server by uid first. Only then is the uid returned as the result and
                            // the screen closed. Any other source closes at once.
                            if (type == 1) {
                                MailDraftboxFragment.deleteEmail(Long.parseLong(uid),
                                        config.getReceiveadderss(),
                                        Integer.parseInt(config.getReceiveport()),
                                        MailConfigModel.getUserName(),
                                        MailConfigModel.getPassword(),
                                        config.getReceivessl() == 1, new OnDeleteEvent() {
                                            @Override
                                            public void onDeleted() {
                                                Intent intent = new Intent();
                                                intent.putExtra("uid", Long.parseLong(uid));
                                                MailEditActivity.this.setResult(RESULT_OK, intent);
                                                MailEditActivity.this.finish();
                                            }
                                        });
                            } else {
                                finish();
                            }
                        }
                    });
                }
            });
            showSendingProgress();
        }
    }

    private void dismissProgress() {
        // Safe to call before any dialog was shown. It cancels the last dialog created.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private long getAttachmentsSize() {
        // Sums the sizes of every attachment in the grid, restored or newly picked, as a long so
        // totals above 2 GB do not overflow.
        long size = 0;
        for (AttachmentBean bean : attachmentAdapter.getItems()) {
            size += bean.getFileSize();
        }
        return size;
    }

    private void takePhoto() {
        preparePhotoFile();
        // Checks for external storage before launching the camera. Without it the user gets a
        // toast and no camera starts.
        if (Environment.getExternalStorageDirectory().getAbsolutePath() == null) {
            Toast.makeText(this, "SDCard不存在，无法拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        File f = new File(photoPath);
        Intent cameraintent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to photoPath. onActivityResult with code 23 then
        // attaches that file.
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(f));
        this.startActivityForResult(cameraintent, 23);
    }

    private String getBodyHtml() {
        // Turns line breaks in the typed text into <br/>. CRLF is replaced first so "\r\n" yields
        // a single break: "Hi\r\nBob" becomes "Hi<br/>Bob".
        String text = contentEdit.getText().toString().trim()
                .replace("\r\n", "<br/>").replace("\n", "<br/>")
                .replace("\r", "<br/>");
        // With the WebView hidden or no HTML captured, the body is the typed text alone. Otherwise
        // the text is framed by empty paragraphs and the quoted or edited HTML follows it.
        if (webView.getVisibility() != View.VISIBLE || !StringUtils.isNotEmpty(htmlContent)) {
            return text;
        } else {
            String bodyhtml = "<p></p><p></p>" + text + "<p></p><p></p>"
                    + htmlContent;
            return bodyhtml;
        }
    }

    private Email buildEmail() {
        // At least one To contact is required. The toast here is the only feedback sendOrSave
        // gives in that case.
        if (toContacts.isEmpty()) {
            Toast.makeText(this, "请至少选择一个收件人", Toast.LENGTH_SHORT).show();
            return null;
        }
        InternetAddress[] recipients = new InternetAddress[toContacts.size()];
        for (int i = 0; i < recipients.length; i++) {
            try {
                // Each recipient carries its display name. An address whose name cannot be encoded
                // is only logged and leaves a null slot in the array.
                recipients[i] = new InternetAddress(toContacts.get(i).getEmailAddr(), toContacts.get(i).getContactName());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        InternetAddress[] ccrecipients = new InternetAddress[ccContacts.size()];
        for (int i = 0; i < ccrecipients.length; i++) {
            try {
                ccrecipients[i] = new InternetAddress(ccContacts.get(i).getEmailAddr(), ccContacts.get(i).getContactName());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String text = getBodyHtml();
        String topic = topicEdit.getText().toString().trim();
        Email email = Email.create().from(MailConfigModel.getUserName())
                .to(recipients).cc(ccrecipients).subject(topic);
        // 正文中的本地图片改为内嵌附件
        Pattern pattern = Pattern.compile("src=\"file://([^\"]*)");
        Matcher matcher = pattern.matcher(text);
        String sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean result = false;
        StringBuffer sb = new StringBuffer(text.length() + 100);
        while (matcher.find()) {
            String oldchars = matcher.group();
            int pos = oldchars.indexOf("/V_WeChat");
            if (pos < 0) {
                continue;
            }
            String replacedstr = oldchars.substring(pos);
            String oldpath = sdcardpath + replacedstr;
            File oldfile = new File(oldpath);
            if (oldfile.exists()) {
                String uuid = UUID.randomUUID().toString();
                FileAttachment attachment = new FileAttachment(oldfile, oldfile.getName(), uuid, false);
                email.attach(attachment);
                String newpath = "src=\"cid:" + uuid;

                matcher.appendReplacement(sb, newpath);
            }

            result = true;
        }
        // The tail is only appended if at least one match reached the replacement step. Otherwise
        // the text is used exactly as it was.
        if (result) {
            matcher.appendTail(sb);
            text = sb.toString();
        }
        email.addHtml(text);

        // Attaches the grid's files under their display names. Entries whose file is gone are
        // skipped without notice.
        for (AttachmentBean aBean : attachmentAdapter.getItems()) {
            File file = new File(aBean.getFilePath());
            if (!file.exists()) {
                continue;
            }
            email.attach(new FileAttachment(file, aBean.getFileName(), null, false));
        }

        return email;
    }

    private void saveContacts() {
        // To contacts are saved first and Cc contacts after them, all under the current account.
        List<DailyContactBean> contactBeans = new ArrayList<>();

        contactBeans.addAll(toContacts);
        contactBeans.addAll(ccContacts);

        DatabaseContactService.getInstance(getApplicationContext()).insertContactListInfo(
                MailConfigModel.getUserName(), contactBeans);
    }

    private void downloadAndReceive() {
        // Re-fetches a stored message so its attachments can be written locally before sending.
        // The default mail config for the account picks SSL and the server, and the folder is
        // chosen from type.
        showDownloadProgress();
        String username = MailConfigModel.getUserName();
        final MailConfig config = MailDefaultConfigModel.getInstance().getMailConfig(username);
        final ReceiveMailSession receiveMailSession;
        if (config.getReceivessl() == 1) {
            receiveMailSession = ReceiveMailSession.createSSL(
                    config.getReceiveadderss(),
                    Integer.parseInt(config.getReceiveport()),
                    MailConfigModel.getUserName(),
                    MailConfigModel.getPassword());

        } else {
            receiveMailSession = ReceiveMailSession.create(
                    config.getReceiveadderss(),
                    Integer.parseInt(config.getReceiveport()),
                    MailConfigModel.getUserName(),
                    MailConfigModel.getPassword());
        }
        // Sent and draft mail live in the named server folders "已发送" and "草稿箱". Inbox mail uses
        // the session's default folder.
        if (type == 3) {
            receiveMailSession.folder("已发送");
        } else if (type == 1) {
            receiveMailSession.folder("草稿箱");
        }
        // The uid is parsed as an int here, while the database queries use Long.
        int uidInt = Integer.parseInt(uid);
        receiveMailSession.receiveUID(uidInt, null, true, true, new ReceiveMailSession.MailRecvListener() {

            @Override
            public void onPartReceived(ReceivedEmail email) {
                // Each received message is persisted through the fragment that matches its box.
                switch (type) {
                    case 2:
                        MailInboxFragment.persistEmail(email, MailConfigModel.getUserName());
                        break;
                    case 3:
                        MailOutboxFragment.persistEmail(email, MailConfigModel.getUserName());
                        break;
                    case 1:
                        MailDraftboxFragment.persistEmail(email, MailConfigModel.getUserName());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNoMail() {
                // Both "no mail" and completion continue with a normal send, whether or not
                // anything was downloaded. Only an error stops the flow, with a toast.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        sendOrSave(false);
                    }
                });
            }

            @Override
            public void onHeaderReceived(ReceivedEmail email) {

            }

            @Override
            public void onError(Throwable ex) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(MailEditActivity.this, "附件下载失败，请稍后再试", Toast
                                .LENGTH_SHORT).show();
                        dismissProgress();
                    }
                });

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        sendOrSave(false);
                    }
                });

            }
        });

    }

    private void restoreInboxAttachments(InboxModel.Attachment[] attachments) {
        // 回复、回复全部时不带原附件
        if (action == 2 || action == 3) {
            return;
        }
        if (attachments == null || attachments.length == 0) {
            return;
        }
        // For a forward the To button text is cleared, and the attachments are listed below.
        if (action == 1) {
            mailToButton.setText(null);
        }
        for (int i = 0; i < attachments.length; i++) {
            InboxModel.Attachment attachment = attachments[i];
            // Only attachments without a content id are listed. Inline images stay inside the
            // quoted HTML.
            if (attachment.cid == null || attachment.cid.isEmpty()) {
                // Each restored attachment goes into both the grid and the attachments list, so
                // handleSendRequest can check whether its file is still present.
                AttachmentBean bean = AttachmentBean.creatByPath(attachment.path, i);
                bean.setFileSize(attachment.size);
                bean.setFileName(attachment.name);
                this.attachments.add(bean);
                attachmentAdapter.addItem(bean);
                refreshAttachmentLayout();
            }
        }
    }

    private void restoreOutboxAttachments(OutboxModel.Attachment[] attachments) {
        // 回复、回复全部时不带原附件
        if (action == 2 || action == 3) {
            return;
        }
        if (attachments == null || attachments.length == 0) {
            return;
        }
        if (action == 1) {
            mailToButton.setText(null);
        }
        for (int i = 0; i < attachments.length; i++) {
            OutboxModel.Attachment attachment = attachments[i];
            if (attachment.cid == null || attachment.cid.isEmpty()) {
                AttachmentBean bean = AttachmentBean.creatByPath(attachment.path, i);
                bean.setFileSize(attachment.size);
                bean.setFileName(attachment.name);
                this.attachments.add(bean);
                attachmentAdapter.addItem(bean);
                refreshAttachmentLayout();
            }
        }
    }

    private void restoreDraftboxAttachments(DraftboxModel.Attachment[] attachments) {
        // 回复、回复全部时不带原附件
        if (action == 2 || action == 3) {
            return;
        }
        if (attachments == null || attachments.length == 0) {
            return;
        }
        if (action == 1) {
            mailToButton.setText(null);
        }
        for (int i = 0; i < attachments.length; i++) {
            DraftboxModel.Attachment attachment = attachments[i];
            if (attachment.cid == null || attachment.cid.isEmpty()) {
                AttachmentBean bean = AttachmentBean.creatByPath(attachment.path, i);
                bean.setFileSize(attachment.size);
                bean.setFileName(attachment.name);
                this.attachments.add(bean);
                attachmentAdapter.addItem(bean);
                refreshAttachmentLayout();
            }
        }
    }

    private void handleSendRequest(boolean isDraft) {
        // Saving a draft skips the missing-attachment check and goes straight to the server save.
        if (isDraft) {
            sendOrSave(true);
            return;
        }
        // 有本地路径但文件已不存在的附件，需要先下载
        boolean confirm = false;
        // A restored attachment counts as not downloaded when it has a local path but no regular
        // file exists there. Entries with an empty path are ignored.
        if (attachments != null && !attachments.isEmpty()) {
            for (AttachmentBean bean : attachments) {
                if (bean != null && bean.getAttDoc() != null && !bean.getAttDoc().isEmpty()) {
                    File file = new File(bean.getAttDoc());
                    if (file.exists() && file.isFile()) {
                        continue;
                    }
                    confirm = true;
                }
            }
        }
        // Lets the user fetch the missing files first (downloadAndReceive, which sends afterwards)
        // or send without them.
        if (confirm) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setMessage("检测到有附件尚未下载，是否下载后再发送？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadAndReceive();
                }
            });
            builder.setNegativeButton("直接发送", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendOrSave(false);
                }
            });
            builder.create().show();
        } else {
            sendOrSave(false);
        }
    }

    private void restoreInboxModel(InboxModel inboxModel) {
        // 是否新建
        //0-新邮件，1-转发，2-回复，3-回复全部
        StringBuilder textAppend = new StringBuilder();
        // A non-null model sets up the WebView with the quoted message. A null model means a blank
        // new mail.
        if (inboxModel != null) {
            findViewById(R.id.tv_edit).setOnClickListener(this);
            webView.setVisibility(View.VISIBLE);
            // The subject gets a forward prefix for forwards, is kept as it is for drafts and gets
            // a reply prefix for everything else.
            if (action == 1) {
                topicEdit.setText("转发：" + inboxModel.subject);
            } else {
                switch (type) {
                    case 1:
                        topicEdit.setText(inboxModel.subject);
                        break;
                    default:
                        topicEdit.setText("回复：" + inboxModel.subject);
                        break;
                }
            }
            textAppend.append("\r\n").append("\r\n").append(com.bramero.vwechat.mail.constant.Constant.SIGNATURE);
            webView.setWebChromeClient(new WebChromeClient());
            String content;
            // Mail that is not a draft is quoted under header lines: sender, send time, subject,
            // To and, when present, Cc, each ending with a comma. The body follows after a blank
            // line, and the block is built only once.
            if (type != 1) {
                if (StringUtils.isEmpty(quotedContent)) {
                    StringBuilder bodyBuilder = new StringBuilder();
                    bodyBuilder.append("发件人：" + inboxModel.fromAddr.toString() + "<br>");
                    bodyBuilder.append("发送时间：" + dateFormat.format(inboxModel.sendTime) + "<br>");
                    bodyBuilder.append("主题：" + inboxModel.subject + "<br>");
                    String ns = "";
                    for (int i = 0; i < inboxModel.toAddrs.length; i++) {
                        ns += inboxModel.toAddrs[i].toString() + ",";
                    }
                    bodyBuilder.append("收件人：" + ns + "<br>");

                    if (inboxModel.ccAddrs != null && inboxModel.ccAddrs.length > 0) {
                        String ncs = "";
                        for (int i = 0; i < inboxModel.ccAddrs.length; i++) {
                            ncs += inboxModel.ccAddrs[i].toString() + ",";
                        }
                        bodyBuilder.append("抄送：" + ncs + "<br>");
                    }

                    bodyBuilder.append("<br>").append(inboxModel.content);
                    quotedContent = bodyBuilder.toString();
                }
                content = quotedContent;
            } else {
                quotedContent = inboxModel.content;
                content = quotedContent;
            }
            // Seeds the body HTML so getBodyHtml and the initial snapshot include the quoted
            // content before the page reports its own HTML.
            htmlContent = content;

            File file = new File(mailFileDir + uid);
            // Prefers the cached HTML file for this uid. Without it, the quoted content is loaded
            // as an inline page.
            if (file.exists()) {
                webView.loadUrl("file:///" + file.getAbsolutePath());
            } else {
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }

            // Removes those three names from the page's JavaScript bridge, then exposes this
            // activity as "MailEditActivity", the name the injected scripts call.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.addJavascriptInterface(MailEditActivity.this, "MailEditActivity");

            // Forward, reply and reply all hide the edit row and install MyWebviewClient so the
            // quoted body becomes editable. The editor then starts with a blank line and the
            // signature.
            switch (action) {
                case 1:
                    findViewById(R.id.ll_edit).setVisibility(View.GONE);
                    webView.setWebViewClient(new MyWebviewClient());
                    contentEdit.setText("\r\n" + textAppend.toString());
                    break;
                case 2:
                    findViewById(R.id.ll_edit).setVisibility(View.GONE);
                    webView.setWebViewClient(new MyWebviewClient());
                    contentEdit.setText("\r\n" + textAppend.toString());
                    break;
                case 3:
                    findViewById(R.id.ll_edit).setVisibility(View.GONE);
                    webView.setWebViewClient(new MyWebviewClient());
                    contentEdit.setText("\r\n" + textAppend.toString());
                    break;

                default:
                    // A draft opened for editing hides the separate text editor entirely, so its
                    // body is only what the WebView holds.
                    if (type == 1) {// 草稿箱
                        findViewById(R.id.ll_edit).setVisibility(View.GONE);
                        topicEdit.setText(inboxModel.subject);
                        contentEdit.setText("");
                        contentEdit.setVisibility(View.GONE);
                    } else {
                        contentEdit.setText(textAppend.toString());
                    }
                    break;
            }
        } else {
            // 新邮件
            isNewMail = true;
            // A new mail starts with any passed-in content, two line breaks and the signature, in
            // an editor with a fixed taller height.
            textAppend.append(initialContent).append("\r\n").append("\r\n").append(com.bramero.vwechat.mail.constant.Constant.SIGNATURE);
            contentEdit.setText(textAppend.toString());
            contentEdit.setHeight((int) getResources().getDimension(R.dimen.padding_200));
        }
        // Forwards and blank mails add no recipients.
        if (action == 1 || inboxModel == null || inboxModel.toAddrs == null) {
            return;
        }
        // A draft restores all its To addresses. A reply or reply all to received or sent mail
        // addresses the original sender.
        if (type == 1) {
            addContacts(inboxModel.toAddrs);
        } else if (type == 3 || type == 2) {
            if (action == 2) {
                addContact(inboxModel.fromAddr);
            } else if (action == 3) {
                addContact(inboxModel.fromAddr);
            }
        }
        // Only reply all goes on, copying the original To and Cc addresses into Cc.
        if (action != 3) {
            return;
        }
        if (action == 3 || type == 1) {
            if (inboxModel != null) {
                for (int j = 0; j < inboxModel.toAddrs.length; j++) {
                    DailyContactBean bean = new DailyContactBean();
                    bean.setEmailAddr(inboxModel.toAddrs[j].getEmail());
                    bean.setCreateTime(new Date().getTime());
                    bean.setTelNum(MailConfigModel.getUserName());
                    ccContacts.add(bean);
                }
                if (inboxModel.ccAddrs != null && inboxModel.ccAddrs.length > 0) {
                    for (int j = 0; j < inboxModel.ccAddrs.length; j++) {
                        DailyContactBean bean = new DailyContactBean();
                        bean.setEmailAddr(inboxModel.ccAddrs[j].getEmail());
                        bean.setCreateTime(new Date().getTime());
                        bean.setTelNum(MailConfigModel.getUserName());
                        ccContacts.add(bean);
                    }
                }
            }
        }
    }

    /**
     * Mirrors restoreInboxModel for sent mail, but also applies configureWebView, and the subject
     * always takes the forward or reply prefix.
     */
    private void restoreOutboxModel(OutboxModel outboxModel) {
        StringBuilder textAppend = new StringBuilder();
        if (outboxModel != null) {
            findViewById(R.id.tv_edit).setOnClickListener(this);
            webView.setVisibility(View.VISIBLE);
            if (action == 1) {
                topicEdit.setText("转发：" + outboxModel.subject);
            } else {
                topicEdit.setText("回复：" + outboxModel.subject);
            }
            textAppend.append("\r\n").append("\r\n").append(com.bramero.vwechat.mail.constant.Constant.SIGNATURE);
            CommonUtils.configureWebView(webView, true, false);
            webView.setWebChromeClient(new WebChromeClient());
            String content;
            if (type != 1) {
                if (StringUtils.isEmpty(quotedContent)) {
                    StringBuilder bodyBuilder = new StringBuilder();
                    bodyBuilder.append("发件人：" + outboxModel.fromAddr.toString() + "<br>");
                    bodyBuilder.append("发送时间：" + dateFormat.format(outboxModel.sendTime) + "<br>");
                    bodyBuilder.append("主题：" + outboxModel.subject + "<br>");
                    String ns = "";
                    for (int i = 0; i < outboxModel.toAddrs.length; i++) {
                        ns += outboxModel.toAddrs[i].toString() + ",";
                    }
                    bodyBuilder.append("收件人：" + ns + "<br>");

                    if (outboxModel.ccAddrs != null && outboxModel.ccAddrs.length > 0) {
                        String ncs = "";
                        for (int i = 0; i < outboxModel.ccAddrs.length; i++) {
                            ncs += outboxModel.ccAddrs[i].toString() + ",";
                        }
                        bodyBuilder.append("抄送：" + ncs + "<br>");
                    }

                    bodyBuilder.append("<br>").append(outboxModel.content);
                    quotedContent = bodyBuilder.toString();
                }
                content = quotedContent;
            } else {
                quotedContent = outboxModel.content;
                content = quotedContent;
            }
            htmlContent = content;

            File file = new File(mailFileDir + uid);
            if (file.exists()) {
                webView.loadUrl("file:///" + file.getAbsolutePath());
            } else {
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }

            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.addJavascriptInterface(MailEditActivity.this, "MailEditActivity");

            switch (action) {
                case 1:
                    findViewById(R.id.ll_edit).setVisibility(View.GONE);
                    webView.setWebViewClient(new MyWebviewClient());
                    contentEdit.setText("\r\n" + textAppend.toString());
                    break;
                case 2:
                    findViewById(R.id.ll_edit).setVisibility(View.GONE);
                    webView.setWebViewClient(new MyWebviewClient());
                    contentEdit.setText("\r\n" + textAppend.toString());
                    break;
                case 3:
                    findViewById(R.id.ll_edit).setVisibility(View.GONE);
                    webView.setWebViewClient(new MyWebviewClient());
                    contentEdit.setText("\r\n" + textAppend.toString());
                    break;

                default:
                    if (type == 1) {// 草稿箱
                        findViewById(R.id.ll_edit).setVisibility(View.GONE);
                        topicEdit.setText(outboxModel.subject);
                        contentEdit.setText("");
                        contentEdit.setVisibility(View.GONE);
                    } else {
                        contentEdit.setText(textAppend.toString());
                    }
                    break;
            }
        } else {
            // 新邮件
            isNewMail = true;
            textAppend.append(initialContent).append("\r\n").append("\r\n").append(com.bramero.vwechat.mail.constant.Constant.SIGNATURE);
            contentEdit.setText(textAppend.toString());
            contentEdit.setHeight((int) getResources().getDimension(R.dimen.padding_200));
        }
        // Recipient rules match the inbox version: nothing for forwards or blank mail, all To
        // addresses for a draft, the sender for replies, and original To and Cc into Cc for reply
        // all.
        if (action == 1 || outboxModel == null || outboxModel.toAddrs == null) {
            return;
        }
        if (type == 1) {
            addContacts(outboxModel.toAddrs);
        } else if (type == 3 || type == 2) {
            if (action == 2) {
                addContact(outboxModel.fromAddr);
            } else if (action == 3) {
                addContact(outboxModel.fromAddr);
            }
        }
        if (action != 3) {
            return;
        }
        if (action == 3 || type == 1) {
            if (outboxModel != null) {
                for (int j = 0; j < outboxModel.toAddrs.length; j++) {
                    DailyContactBean bean = new DailyContactBean();
                    bean.setEmailAddr(outboxModel.toAddrs[j].getEmail());
                    bean.setCreateTime(new Date().getTime());
                    bean.setTelNum(MailConfigModel.getUserName());
                    ccContacts.add(bean);
                }
                if (outboxModel.ccAddrs != null && outboxModel.ccAddrs.length > 0) {
                    for (int j = 0; j < outboxModel.ccAddrs.length; j++) {
                        DailyContactBean bean = new DailyContactBean();
                        bean.setEmailAddr(outboxModel.ccAddrs[j].getEmail());
                        bean.setCreateTime(new Date().getTime());
                        bean.setTelNum(MailConfigModel.getUserName());
                        ccContacts.add(bean);
                    }
                }
            }
        }
    }

    /**
     * Mirrors restoreInboxModel for drafts. The subject is kept unchanged, the body is always
     * loaded inline rather than from a cached file, and an empty stored body becomes "".
     */
    private void restoreDraftboxModel(DraftboxModel draftboxModel) {
        StringBuilder textAppend = new StringBuilder();
        if (draftboxModel != null) {
            findViewById(R.id.tv_edit).setOnClickListener(this);
            webView.setVisibility(View.VISIBLE);
            topicEdit.setText(draftboxModel.subject);
            textAppend.append("\r\n").append("\r\n").append(com.bramero.vwechat.mail.constant.Constant.SIGNATURE);
            CommonUtils.configureWebView(webView, true, false);
            webView.setWebChromeClient(new WebChromeClient());
            String content;
            if (type != 1) {
                if (StringUtils.isEmpty(quotedContent)) {
                    StringBuilder bodyBuilder = new StringBuilder();
                    bodyBuilder.append("发件人：" + draftboxModel.fromAddr.toString() + "<br>");
                    bodyBuilder.append("发送时间：" + dateFormat.format(draftboxModel.sendTime) + "<br>");
                    bodyBuilder.append("主题：" + draftboxModel.subject + "<br>");
                    String ns = "";
                    for (int i = 0; i < draftboxModel.toAddrs.length; i++) {
                        ns += draftboxModel.toAddrs[i].toString() + ",";
                    }
                    bodyBuilder.append("收件人：" + ns + "<br>");

                    if (draftboxModel.ccAddrs != null && draftboxModel.ccAddrs.length > 0) {
                        String ncs = "";
                        for (int i = 0; i < draftboxModel.ccAddrs.length; i++) {
                            ncs += draftboxModel.ccAddrs[i].toString() + ",";
                        }
                        bodyBuilder.append("抄送：" + ncs + "<br>");
                    }

                    bodyBuilder.append("<br>").append(draftboxModel.content);
                    quotedContent = bodyBuilder.toString();
                }
                content = quotedContent;
            } else {
                quotedContent = draftboxModel.content;
                if (quotedContent != null && !quotedContent.isEmpty()) {
                    content = quotedContent;
                } else {
                    quotedContent = "";
                    content = "";
                }
            }
            htmlContent = content;
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.addJavascriptInterface(MailEditActivity.this, "MailEditActivity");

            switch (action) {
                case 1:
                    findViewById(R.id.ll_edit).setVisibility(View.GONE);
                    webView.setWebViewClient(new MyWebviewClient());
                    contentEdit.setText("\r\n" + textAppend.toString());
                    break;
                case 2:
                    findViewById(R.id.ll_edit).setVisibility(View.GONE);
                    webView.setWebViewClient(new MyWebviewClient());
                    contentEdit.setText("\r\n" + textAppend.toString());
                    break;
                case 3:
                    findViewById(R.id.ll_edit).setVisibility(View.GONE);
                    webView.setWebViewClient(new MyWebviewClient());
                    contentEdit.setText("\r\n" + textAppend.toString());
                    break;

                default:
                    // A draft opened for editing also gets MyWebviewClient, so its body is
                    // editable in the WebView.
                    if (type == 1) {// 草稿箱
                        findViewById(R.id.ll_edit).setVisibility(View.GONE);
                        contentEdit.setText("");
                        contentEdit.setVisibility(View.GONE);
                        webView.setWebViewClient(new MyWebviewClient());
                    } else {
                        contentEdit.setText(textAppend.toString());
                    }
                    break;
            }
        } else {
            // 新邮件
            isNewMail = true;
            textAppend.append(initialContent).append("\r\n").append("\r\n").append(com.bramero.vwechat.mail.constant.Constant.SIGNATURE);
            contentEdit.setText(textAppend.toString());
            contentEdit.setHeight((int) getResources().getDimension(R.dimen.padding_200));
        }
        if (action == 1 || draftboxModel == null || draftboxModel.toAddrs == null) {
            return;
        }
        if (type == 1) {
            addContacts(draftboxModel.toAddrs);
        } else if (type == 3 || type == 2) {
            if (action == 2) {
                addContact(draftboxModel.fromAddr);
            } else if (action == 3) {
                addContact(draftboxModel.fromAddr);
            }
        }
        // Cc is only filled when the stored Cc array has entries. A draft restores just its Cc
        // addresses, while a reply all from another box also copies the original To addresses into
        // Cc first.
        if (action == 3 || type == 1) {
            if (draftboxModel != null && draftboxModel.ccAddrs != null) {
                if (draftboxModel.ccAddrs.length > 0) {
                    if (type != 1) {
                        for (int j = 0; j < draftboxModel.toAddrs.length; j++) {
                            DailyContactBean bean = new DailyContactBean();
                            bean.setEmailAddr(draftboxModel.toAddrs[j].getEmail());
                            bean.setCreateTime(new Date().getTime());
                            bean.setTelNum(MailConfigModel.getUserName());
                            ccContacts.add(bean);
                        }
                    }
                    for (int j = 0; j < draftboxModel.ccAddrs.length; j++) {
                        DailyContactBean bean = new DailyContactBean();
                        bean.setEmailAddr(draftboxModel.ccAddrs[j].getEmail());
                        bean.setCreateTime(new Date().getTime());
                        bean.setTelNum(MailConfigModel.getUserName());
                        ccContacts.add(bean);
                    }
                }
            }
        }
    }

    /**
     * Adds one To contact per address, stamped with the current time and the account name in the
     * TelNum field. A null or empty array adds nothing.
     */
    private synchronized void addContacts(EmailAddress[] toAddrs) {
        if (toAddrs != null && toAddrs.length > 0) {
            for (int j = 0; j < toAddrs.length; j++) {
                DailyContactBean bean = new DailyContactBean();
                bean.setEmailAddr(toAddrs[j].getEmail());
                bean.setCreateTime(new Date().getTime());
                bean.setTelNum(MailConfigModel.getUserName());
                toContacts.add(bean);
            }
        }
    }

    /**
     * Adds a single To contact with the same fields as addContacts.
     */
    private synchronized void addContact(EmailAddress emailAddress) {
        DailyContactBean tobean = new DailyContactBean();
        tobean.setEmailAddr(emailAddress.getEmail());
        tobean.setCreateTime(new Date().getTime());
        tobean.setTelNum(MailConfigModel.getUserName());
        toContacts.add(tobean);
    }

    @NBSInstrumented
    class MyWebviewClient extends NBSWebViewClientX5 {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.loadUrl("javascript:document.body.setAttribute('contentEditable','true');");
            webView.loadUrl("javascript:window.MailEditActivity.getHtmlContent('<html>'+"
                    + "'<head>'+"
                    + "'<mata http-equiv=\\'Content-Type\\' content=\\'text/html charset=gb2312\\'>'+"
                    + "'</head>'+"
                    + "document.getElementsByTagName('html')[0].innerHTML+"
                    + "'</html>');");
        }
    }

    public void confirmExit() {
        // A new mail prompts only when To, Cc, subject or body differs from the snapshots. A
        // reopened message always prompts, and a draft (type 1) never does, because that check
        // runs last.
        boolean isModified = true;
        if (mailToButton.getText().toString().trim().equals(initialTo) &&
                topicEdit.getText().toString().trim().equals(initialSubject) &&
                getBodyHtml().equals(initialBody) &&
                mailCcButton.getText().toString().trim().equals(initialCc)
                ) {
            isModified = false;
        }
        if (!isNewMail) {
            isModified = true;
        }
        if (type == 1) {
            isModified = false;
        }
        if (isModified) {
            CommonDialog.Builder builder = new CommonDialog.Builder(MailEditActivity.this);
            builder.setTitle("保存");
            builder.setMessage("是否存入草稿箱?");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // "Yes" saves the mail as a server draft, which needs at least one To contact.
                    // "No" closes without saving.
                    saveDraft();
                }
            });

            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            CommonDialog mCommonDialog = builder.create();
            mCommonDialog.show();
        } else {
            finish();
        }
    }

    private void saveDraft() {
        handleSendRequest(true);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that initViews registered, hides the keyboard and tears down
        // the WebView before calling the parent's onDestroy.
        unregisterReceiver(actionReceiver);
        CommonUtils.hideSoftInput(this, fromEdit);
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        CommonUtils.destroyWebView(webView);
        CommonUtils.releaseContext(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same path as the back buttons and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isNewMail) {
                webView.loadUrl("javascript:window.MailEditActivity.getHtmlContent('<html>'+"
                        + "'<head>'+" + "'<mata http-equiv=\\'Content-Type\\' content=\\'text/html charset=gb2312\\'>'+"
                        + "'</head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+"
                        + "'</html>');");
                pendingBack = true;
            } else {
                confirmExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inbox columns read when the message HTML is cached on disk. The list has no content column,
     * so the stored body is not loaded.
     */
    final IProperty[] inboxProperties = {
            InboxModel_Table._id,
            InboxModel_Table.headers,
            InboxModel_Table.addr,
            InboxModel_Table.uid,
            InboxModel_Table.from_addr,
            InboxModel_Table.to_addrs,
            InboxModel_Table.cc_addrs,
            InboxModel_Table.bcc_addrs,
            InboxModel_Table.size,
            InboxModel_Table.subject,
            InboxModel_Table.send_time,
            InboxModel_Table.recv_time,
            InboxModel_Table.has_attachment,
            InboxModel_Table.mime,
            InboxModel_Table.attachments,
            InboxModel_Table.unread

    };

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the parent call with instrumentation begin and end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(MailEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MailEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MailEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MailEditActivity.class.getName());
        super.onStop();
    }
}
