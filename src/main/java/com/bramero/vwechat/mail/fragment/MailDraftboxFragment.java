/*
 * Shows the account's drafts as a list, filled first from the local DraftboxModel table and then
 * from the mail server, and lets the user open, select and delete drafts. onCreateView checks the
 * account arguments and queues initData on a single-thread executor. initData, onRefresh and
 * loadMore each query the database first, then call loadLast or loadUidRange, whose listeners
 * persist each received email through persistEmail and merge the converted models into
 * MailboxAdapter. The refreshing and loadingMore flags allow one refresh and one load-more at a
 * time; onPause shuts the executor down, and onResume rebuilds it and clears both flags. The
 * adapter keeps its rows sorted through a TreeSet and ends the list with a null row that stands
 * for the load-more item.
 */
package com.bramero.vwechat.mail.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.MailEditActivity;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.MailDatabase;
import com.bramero.vwechat.mail.newmail.view.impl.MailMainActivity;
import com.bramero.vwechat.mail.refresh.RecyclerRefreshLayout;
import com.bramero.vwechat.mail.refresh.ResistanceDragDistanceConvert;
import com.bramero.vwechat.mail.utils.RoyaUtils;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.contact.RecyclerViewDivider;
import com.bramero.vwechat.util.Toast;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.Nulls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.MessagingException;

import jodd.mail.EmailAddress;
import jodd.mail.EmailAttachment;
import jodd.mail.EmailMessage;
import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;
import jodd.util.StringUtil;

/**
 * MailDraftboxFragment is the fragment of draftbox.
 */
@NBSInstrumented
public class MailDraftboxFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener {
    /**
     * Account settings, filled from the fragment arguments by validateArgs. The sessions opened by
     * loadLast, loadUidRange and deleteSelected are built from them, and useSsl picks createSSL
     * over create.
     */
    private String mailHost;
    private int mailPort;
    private String mailAddress;
    private String mailPassword;
    private boolean useSsl;

    private RecyclerRefreshLayout refreshLayout;
    private MailboxAdapter adapter;
    /**
     * Single-thread executor shared by initData, onRefresh, loadMore, the chained range loads and
     * the unread update. onPause sets it to null, and the submitters check for null and take a
     * no-work path instead.
     */
    private ExecutorService executor;
    /**
     * True while loadMore walks down the server's UID ranges. onClick reads it so that a tap on
     * the load-more row cannot start a second chain; the end of a chain, no mail, an error and
     * onPause reset it.
     */
    private boolean loopLoading;
    /**
     * The executor refuses tasks once shutdownNow has run in onPause. This handler only logs, so a
     * refused task is dropped and the submitter gets no exception.
     */
    private RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            System.out.println(TAG + "task submit, but rejected");
            LogFileUtil.getInstance().writeMailLog(TAG + "task submit, but rejected");
        }
    };
    /**
     * Guards that allow only one refresh and one load-more at a time. They are set on the UI
     * thread and cleared from executor or listener threads, which is why they are atomic.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    private AtomicBoolean loadingMore = new AtomicBoolean(false);

    /**
     * Prefix for each log line, which goes both to stdout and to the mail log file.
     */
    private static final String TAG = "[draftbox]";

    /**
     * Removes the draft's row when the activity started with request code 4 returns RESULT_OK and
     * a nonzero "uid" extra. A missing extra reads as 0 and is ignored. Only the adapter row is
     * removed here; the database is not touched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(TAG + "onActivityResult");
        LogFileUtil.getInstance().writeMailLog(TAG + "onActivityResult");
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                long uid = data.getLongExtra("uid", 0);
                if (uid != 0) {
                    adapter.removeByUid(uid);
                }
            }
        }
    }

    /**
     * Returns no view when the account arguments are incomplete, so nothing is shown or loaded.
     * Otherwise it wires the pull-to-refresh layout to onRefresh, builds the list and its adapter,
     * creates the executor and queues initData as the first task, so the cache read and the first
     * server fetch run off the UI thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MailDraftboxFragment.class.getName(), "com.bramero.vwechat.mail.fragment.MailDraftboxFragment", container);
        if (!validateArgs()) {
            System.out.println(TAG + "onCreateView, args invalid");
            LogFileUtil.getInstance().writeMailLog(TAG + "onCreateView, args invalid");
            NBSFragmentSession.fragmentOnCreateViewEnd(MailDraftboxFragment.class.getName(), "com.bramero.vwechat.mail.fragment.MailDraftboxFragment");
            return null;
        }

        System.out.println(TAG + "onCreateView");
        LogFileUtil.getInstance().writeMailLog(TAG + "onCreateView");

        View view = inflater.inflate(R.layout.fr_mail_inbox, container, false);

        refreshLayout = (RecyclerRefreshLayout) view.findViewById(R.id.inbox_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.NORMAL);
        // Drag resistance is scaled by the screen height in pixels.
        refreshLayout.setDragDistanceConverter(new ResistanceDragDistanceConvert(RoyaUtils.getScreenHeight(getActivity())));

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.inbox_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addItemDecoration(new RecyclerViewDivider(getActivity()).setColor(Color.parseColor("#DDDDDD")).setSize(16));
        adapter = new MailboxAdapter();
        listView.setAdapter(adapter);

        // With one core thread, one maximum thread and an unbounded queue, tasks run one after
        // another in the order they were submitted. A refresh queued while initData runs therefore
        // waits until initData returns.
        executor = new ThreadPoolExecutor(1, 1,
                0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectHandler);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });

        NBSFragmentSession.fragmentOnCreateViewEnd(MailDraftboxFragment.class.getName(), "com.bramero.vwechat.mail.fragment.MailDraftboxFragment");
        return view;
    }

    /**
     * shutdownNow interrupts the running task and drops the queued ones. Nulling the field sends
     * onRefresh, loadMore, the chained range loads and the row click down their no-executor paths
     * until onResume creates a new executor. Clearing loopLoading lets the next tap on the
     * load-more row start loading again.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MailDraftboxFragment.class.getName(),
                MailDraftboxFragment.this.isVisible());
        System.out.println(TAG + "onPause");
        LogFileUtil.getInstance().writeMailLog(TAG + "onPause");
        super.onPause();
        loopLoading = false;
        if (null != executor) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Pull-to-refresh handler. It fetches only drafts newer than the newest cached UID, or the
     * last 15 drafts when nothing is cached. It returns early when offline or while a refresh is
     * already running. Without an executor it clears the flag and reports state 0 at once, so the
     * activity still gets its completion call.
     */
    @Override
    public void onRefresh() {
        if (!checkNetwork()) {
            return;
        }
        if (refreshing.get()) {
            System.out.println(TAG + "onRefresh, already refreshing");
            LogFileUtil.getInstance().writeMailLog(TAG + "onRefresh, already refreshing");
            return;
        }

        System.out.println(TAG + "onRefresh");
        LogFileUtil.getInstance().writeMailLog(TAG + "onRefresh");

        refreshing.set(true);
        // The start is announced before the task is queued, so the loading indicator covers any
        // time the task spends waiting behind earlier tasks.
        notifyRefreshStart();

        if (null == executor) {
            refreshing.set(false);
            notifyRefreshComplete(0);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    FlowCursor cursor = null;
                    try {
                        // MAX(uid) over this account's rows. An empty table gives a null column,
                        // which getLongOrDefault turns into 0, and that sends control to the
                        // loadLast branch.
                        cursor = SQLite.select(Method.max(DraftboxModel_Table.uid))
                                .from(DraftboxModel.class)
                                .where(new SQLOperator[]{DraftboxModel_Table.addr.eq(mailAddress)})
                                .query();
                        if (null != cursor && cursor.moveToFirst() && 0 != cursor.getLongOrDefault(0, 0L)) {
                            // the maximum uid in database
                            final long maxUID = cursor.getLongOrDefault(0, 0L);
                            System.out.println(TAG + "onRefresh, max uid in database is " + maxUID);
                            LogFileUtil.getInstance().writeMailLog(TAG + "onRefresh, max uid in database is " + maxUID);
                            // The range runs from one past the cached maximum to 4294967295, the
                            // largest 32-bit unsigned value and so the top of the UID space. For
                            // example, a maximum of 120 asks for 121..4294967295. refreshing stays
                            // set until the range listener clears it.
                            loadUidRange(maxUID + 1, 4294967295L, false);
                        } else {
                            System.out.println(TAG + "onRefresh, no max uid found in database");
                            LogFileUtil.getInstance().writeMailLog(TAG + "onRefresh, no max uid found in database");
                            // load the last 15 mails in this case
                            loadLast(15, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshing.set(false);
                        notifyRefreshComplete(0);
                    } finally {
                        if (null != cursor) {
                            cursor.close();
                        }
                    }
                }
            });
        }
    }

    /**
     * Both flags are cleared because shutdownNow in onPause may have dropped a task before it
     * could reset them. The executor is rebuilt only when onPause removed it, since onCreateView
     * already made one on first start.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MailDraftboxFragment.class.getName(), "com.bramero.vwechat.mail.fragment.MailDraftboxFragment");
        System.out.println(TAG + "onResume");
        LogFileUtil.getInstance().writeMailLog(TAG + "onResume");
        super.onResume();
        loadingMore.set(false);
        refreshing.set(false);
        if (null == executor) {
            executor = new ThreadPoolExecutor(1, 1,
                    0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectHandler);
        }
        NBSFragmentSession.fragmentSessionResumeEnd(MailDraftboxFragment.class.getName(), "com.bramero.vwechat.mail.fragment.MailDraftboxFragment");
    }

    /**
     * Save the draftbox email into database
     *
     * @param email draftbox email
     * @param addr  current email address
     */
    public static void persistEmail(final ReceivedEmail email, final String addr) {
        // Stores one fully received draft: header fields via toDraftboxModel, plus the MIME text,
        // the body and the attachment files. It then inserts or updates the row for (addr, uid).
        // It is static and runs on the thread that calls it, here a mail listener callback. A null
        // email or a UID of 0 stops it before anything is written.
        if (null == email || 0 == email.getUid()) {
            System.out.println(TAG + "persist, no uid");
            LogFileUtil.getInstance().writeMailLog(TAG + "persist, no uid");
            return;
        }

        System.out.println(TAG + "persist for " + email.getUid());
        LogFileUtil.getInstance().writeMailLog(TAG + "persist for " + email.getUid());

        DraftboxModel model = toDraftboxModel(email, addr);
        if (null == model || 0 == model.uid) {
            System.out.println(TAG + "persist, convert no uid");
            LogFileUtil.getInstance().writeMailLog(TAG + "persist, convert no uid");
            return;
        }

        // mime is set after conversion because toDraftboxModel copies header fields only.
        model.mime = email.getMIME();

        // Setup the attachments
        List<EmailAttachment> emailAttachments = email.getAttachments();
        if (null != emailAttachments && !emailAttachments.isEmpty()) {
            System.out.println(TAG + "persist, " + emailAttachments.size() + " attachment(s)");
            LogFileUtil.getInstance().writeMailLog(TAG + "persist, " + emailAttachments.size() + " attachment(s)");
            // One Attachment per received attachment, at the same index. Entries are kept even
            // when no file is written, so the stored list still names each attachment.
            DraftboxModel.Attachment[] attachments = new DraftboxModel.Attachment[emailAttachments.size()];
            for (int index = 0; index < attachments.length; index++) {
                EmailAttachment emailAttachment = emailAttachments.get(index);
                DraftboxModel.Attachment attachment = new DraftboxModel.Attachment();
                // Content-IDs may arrive wrapped as "<id>". The brackets are stripped so the bare
                // id matches the "cid:id" references in the HTML body; for example, "<img1@host>"
                // becomes "img1@host".
                String cid = emailAttachment.getContentId();
                if (null != cid
                        && StringUtil.startsWithChar(cid, '<')
                        && StringUtil.endsWithChar(cid, '>')) {
                    cid = cid.substring(1, cid.length() - 1);
                }
                attachment.cid = cid;
                attachment.name = emailAttachment.getName();
                attachment.size = emailAttachment.getSize();
                // Files go under BASE_PATH/addr/draftbox/uid/name. For example, uid 42 with
                // "a.png" gives BASE_PATH/addr/draftbox/42/a.png. The locale only affects how %d
                // is formatted.
                attachment.path = String.format(Locale.CHINA, "%s/%s/%s/%d/%s",
                        DraftboxModel.Attachment.BASE_PATH,
                        addr,
                        "draftbox",
                        email.getUid(),
                        attachment.name);
                attachments[index] = attachment;
                // Empty attachments and attachments without data keep their metadata entry but get
                // no file on disk.
                if (emailAttachment.getSize() <= 0 || null == emailAttachment.getDataSource()) {
                    continue;
                }
                File file = new File(attachment.path);
                // The per-email directory the file must land in. A name such as "../x.png"
                // resolves to BASE_PATH/addr/draftbox/x.png, which is outside
                // BASE_PATH/addr/draftbox/42, so no file is written for that entry.
                File attachmentDir = new File(String.format(Locale.CHINA, "%s/%s/%s/%d",
                        DraftboxModel.Attachment.BASE_PATH,
                        addr,
                        "draftbox",
                        email.getUid()));
                if (!isWithinDir(attachmentDir, file)) {
                    continue;
                }
                File parent = file.getParentFile();
                // If the directory cannot be created, this file is not written, its metadata is
                // kept, and the loop moves on to the next attachment.
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        continue;
                    }
                }
                emailAttachment.writeToFile(file);
            }
            model.attachments = attachments;
        }

        // Without any message part there is no body, so no database row is written, even though
        // attachment files may already be on disk.
        List<EmailMessage> emailMessages = email.getAllMessages();
        if (null == emailMessages || emailMessages.isEmpty()) {
            System.out.println(TAG + "persist, no messages");
            LogFileUtil.getInstance().writeMailLog(TAG + "persist, no messages");
            return;
        }
        System.out.println(TAG + "persist, " + emailMessages.size() + " message(s)");
        LogFileUtil.getInstance().writeMailLog(TAG + "persist, " + emailMessages.size() + " message(s)");
        // The last text/plain part and the last text/html part are remembered. HTML wins when both
        // exist, and plain text is used only when there is no HTML. A body with neither type is
        // not saved.
        int htmlIndex = -1;
        int textIndex = -1;
        for (int index = 0; index < emailMessages.size(); index++) {
            EmailMessage message = emailMessages.get(index);
            String type = message.getMimeType();
            if (null != type && !type.isEmpty()) {
                if ("text/plain".equalsIgnoreCase(type)) {
                    textIndex = index;
                } else if ("text/html".equalsIgnoreCase(type)) {
                    htmlIndex = index;
                }
            }
        }
        if (-1 != htmlIndex) {
            System.out.println(TAG + "persist, mime type is html");
            LogFileUtil.getInstance().writeMailLog(TAG + "persist, mime type is html");
            String html = emailMessages.get(htmlIndex).getContent();
            // Rewriting each "cid:" reference to the local file lets the saved HTML load inline
            // images from disk. Attachments with an empty or missing cid are skipped.
            if (null != model.attachments) {
                for (int i = 0; i < model.attachments.length; i++) {
                    DraftboxModel.Attachment attachment = model.attachments[i];
                    if (null == attachment.cid || attachment.cid.isEmpty()) {
                        continue;
                    }
                    // point inline references at the saved attachment file
                    html = html.replace("cid:" + attachment.cid, "file://" + attachment.path);
                }
            }
            model.content = html;
        } else {
            if (-1 != textIndex) {
                System.out.println(TAG + "persist, mime type is text");
                LogFileUtil.getInstance().writeMailLog(TAG + "persist, mime type is text");
                model.content = emailMessages.get(textIndex).getContent();
            } else {
                System.out.println(TAG + "persist, no mime type found");
                LogFileUtil.getInstance().writeMailLog(TAG + "persist, no mime type found");
                return;
            }
        }
        System.out.println(TAG + "persist, content length is" + model.content.length());
        LogFileUtil.getInstance().writeMailLog(TAG + "persist, content length is" + model.content.length());

        // The existence check and the write share one transaction. endTransaction in finally
        // commits only if setTransactionSuccessful ran, and rolls back when an exception skipped
        // it.
        DatabaseWrapper db = FlowManager.getWritableDatabase(MailDatabase.class);
        CursorWrapper cursor = null;
        try {
            db.beginTransaction();
            cursor = SQLite.select(DraftboxModel_Table.uid)
                    .from(DraftboxModel.class)
                    .where(new SQLOperator[]{DraftboxModel_Table.addr.eq(addr)})
                    .and(DraftboxModel_Table.uid.eq(model.uid))
                    .limit(1)
                    .query();
            if (null == cursor) {
                db.setTransactionSuccessful();
            } else {
                // An existing row, such as a header-only row from persistHeaders, gets only mime,
                // content and attachments updated. Otherwise a full row is inserted with every
                // header column.
                if (cursor.moveToFirst()) {
                    System.out.println(TAG + "persist, will update content");
                    LogFileUtil.getInstance().writeMailLog(TAG + "persist, will update content");
                    SQLite.update(DraftboxModel.class)
                            .set(DraftboxModel_Table.mime.eq(model.mime),
                                    DraftboxModel_Table.content.eq(model.content),
                                    DraftboxModel_Table.attachments.eq(model.attachments))
                            .where(new SQLOperator[]{DraftboxModel_Table.addr.eq(addr)})
                            .and(DraftboxModel_Table.uid.eq(model.uid))
                            .execute();
                } else {
                    System.out.println(TAG + "persist, no email found with "
                            + model.uid + ", will insert");
                    LogFileUtil.getInstance().writeMailLog(TAG + "persist, no email found with "
                            + model.uid + ", will insert");
                    // Headers, addresses and attachments are stored as strings through
                    // DraftboxModel's converter methods.
                    SQLite.insert(DraftboxModel.class)
                        .columns(DraftboxModel_Table.headers,
                            DraftboxModel_Table.addr,
                            DraftboxModel_Table.uid,
                            DraftboxModel_Table.from_addr,
                            DraftboxModel_Table.to_addrs,
                            DraftboxModel_Table.cc_addrs,
                            DraftboxModel_Table.bcc_addrs,
                            DraftboxModel_Table.size,
                            DraftboxModel_Table.subject,
                            DraftboxModel_Table.send_time,
                            DraftboxModel_Table.recv_time,
                            DraftboxModel_Table.has_attachment,
                            DraftboxModel_Table.mime,
                            DraftboxModel_Table.content,
                            DraftboxModel_Table.attachments,
                            DraftboxModel_Table.unread)
                        .values(DraftboxModel.mapToString(model.headers),
                            model.addr,
                            model.uid,
                            DraftboxModel.EmailAddrToString(model.fromAddr),
                            DraftboxModel.EmailAddrsToString(model.toAddrs),
                            DraftboxModel.EmailAddrsToString(model.ccAddrs),
                            DraftboxModel.EmailAddrsToString(model.bccAddrs),
                            model.size,
                            model.subject,
                            model.sendTime,
                            model.recvTime,
                            model.hasAttachment,
                            model.mime,
                            model.content,
                            DraftboxModel.attachmentsToString(model.attachments),
                            model.unread)
                        .execute();
                }
                cursor.close();
                db.setTransactionSuccessful();
                System.out.println(TAG + "persist, complete");
                LogFileUtil.getInstance().writeMailLog(TAG + "persist, complete");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(TAG + "persistHeader, exception: " + e.getMessage());
            LogFileUtil.getInstance().writeMailLog(TAG + "persistHeader, exception: " + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Returns true only when the file's canonical path lies strictly inside dir. Canonicalising
     * both paths resolves ".." segments first. The appended separator stops a sibling such as
     * ".../42x" from matching ".../42". An IOException counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 检测网络状况
     *
     * @return 是否连接上网络
     */
    private boolean checkNetwork() {
        // With no activity attached the check is skipped and true is returned, so background work
        // goes on. When disconnected, a toast is posted to the UI thread and false is returned.
        Activity activity = getActivity();
        if (null == activity) {
            return true;
        }
        if (!NetworkUtils.isConnected(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "无网络连接，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Shows the cached list, then asks the server for newer drafts. It runs on the executor
        // and shares the refreshing flag with onRefresh, so it does nothing while a refresh is
        // already running.
        if (refreshing.get()) {
            System.out.println(TAG + "initData, already refreshing");
            LogFileUtil.getInstance().writeMailLog(TAG + "initData, already refreshing");
            return;
        }

        System.out.println(TAG + "initData");
        LogFileUtil.getInstance().writeMailLog(TAG + "initData");

        refreshing.set(true);
        notifyRefreshStart();

        // Only header columns are read, not content or attachments. Rows come back newest UID
        // first.
        List<DraftboxModel> models = SQLite.select(
                DraftboxModel_Table._id,
                DraftboxModel_Table.addr,
                DraftboxModel_Table.uid,
                DraftboxModel_Table.from_addr,
                DraftboxModel_Table.to_addrs,
                DraftboxModel_Table.cc_addrs,
                DraftboxModel_Table.bcc_addrs,
                DraftboxModel_Table.size,
                DraftboxModel_Table.subject,
                DraftboxModel_Table.send_time,
                DraftboxModel_Table.recv_time,
                DraftboxModel_Table.has_attachment,
                DraftboxModel_Table.mime,
                DraftboxModel_Table.unread
        ).from(DraftboxModel.class)
                .where(new SQLOperator[]{DraftboxModel_Table.addr.eq(mailAddress)})
                .orderBy(DraftboxModel_Table.uid, false)
                .queryList();
        System.out.println(TAG + "initData, load " + models.size() + " results from database");
        LogFileUtil.getInstance().writeMailLog(TAG + "initData, load " + models.size() + " results from database");
        // An empty cache triggers a server fetch of the last 15 drafts. When offline, the refresh
        // is reported as complete at once.
        if (models.isEmpty()) {
            if (checkNetwork()) {
                loadLast(15, 0);
            } else {
                refreshing.set(false);
                notifyRefreshComplete(0);
            }
        } else {
            // Rows missing _id, uid, subject or addr are dropped before display. An exception
            // while checking a row is swallowed, so one bad row does not stop the scan.
            int emptyCount = 0;
            Iterator<DraftboxModel> iterator = models.iterator();
            while (iterator.hasNext()) {
                DraftboxModel model = iterator.next();
                try {
                    if (null == model || 0 == model._id || 0 == model.uid || Nulls.empty(model.subject) || Nulls.empty(model.addr)) {
                        iterator.remove();
                        ++emptyCount;
                    }
                } catch (Exception e) {
                }
            }
            System.out.println(TAG + "initData, load " + emptyCount + " empty data");
            LogFileUtil.getInstance().writeMailLog(TAG + "initData, load " + emptyCount + " empty data");
            // The cached rows are shown before the network check, so they stay visible when
            // offline.
            adapter.setData(models);
            if (!checkNetwork()) {
                refreshing.set(false);
                notifyRefreshComplete(0);
                return;
            }
            FlowCursor cursor = null;
            try {
                cursor = SQLite.select(Method.max(DraftboxModel_Table.uid))
                        .from(DraftboxModel.class)
                        .where(new SQLOperator[]{DraftboxModel_Table.addr.eq(mailAddress)})
                        .query();
                // The same newest-UID lookup as onRefresh. Unlike onRefresh, a missing maximum
                // here only ends the refresh, because the cached rows are already on screen.
                if (null != cursor && cursor.moveToFirst() && 0 != cursor.getLongOrDefault(0, 0L)) {
                    // the maximum uid in database
                    final long maxUID = cursor.getLongOrDefault(0, 0L);
                    System.out.println(TAG + "initData, max uid in database is " + maxUID);
                    LogFileUtil.getInstance().writeMailLog(TAG + "initData, max uid in database is " + maxUID);
                    loadUidRange(maxUID + 1, 4294967295L, false);
                } else {
                    System.out.println(TAG + "initData, no max uid found in database");
                    LogFileUtil.getInstance().writeMailLog(TAG + "initData, no max uid found in database");
                    refreshing.set(false);
                    notifyRefreshComplete(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                refreshing.set(false);
                notifyRefreshComplete(0);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Notify activity that refresh started.
     */
    private void notifyRefreshStart() {
        // Calls showLoading on the UI thread when the host activity implements OnRefreshEvent. A
        // detached fragment, or a host of another type, gets no call.
        System.out.println(TAG + "notifyRefreshStart");
        LogFileUtil.getInstance().writeMailLog(TAG + "notifyRefreshStart");

        Activity activity = getActivity();
        if (null == activity) {
            System.out.println(TAG + "notifyRefreshStart, getActivity() is null");
            LogFileUtil.getInstance().writeMailLog(TAG + "notifyRefreshStart, getActivity() is null");
            return;
        }
        if (activity instanceof OnRefreshEvent) {
            final OnRefreshEvent lRefreshEvent = (OnRefreshEvent) activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lRefreshEvent.showLoading();
                }
            });
        }
    }

    /**
     * Load more data from database and server
     */
    private void loadMore() {
        // Extends the list downward: up to 15 older cached rows below the oldest shown UID, then a
        // chain of server ranges below the smallest UID found. It is called from the load-more row
        // click, is guarded by loadingMore, and needs both a network connection and an executor.
        if (!checkNetwork()) {
            return;
        }
        if (loadingMore.get()) {
            System.out.println(TAG + "onLoadMore, already loading");
            LogFileUtil.getInstance().writeMailLog(TAG + "onLoadMore, already loading");
            return;
        }

        System.out.println(TAG + "onLoadMore");
        LogFileUtil.getInstance().writeMailLog(TAG + "onLoadMore");

        loadingMore.set(true);
        // State 1 shows the loading text on the load-more row. The branch just below resets it to
        // 0 when there is no executor.
        adapter.setLoadMoreState(1);
        if (null == executor) {
            loadingMore.set(false);
            adapter.setLoadMoreState(0);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Only rows below the last shown UID are read, so the query continues after
                    // what is on screen. lastUid returns 0 when only the load-more row is left,
                    // and uid < 0 then matches nothing.
                    long lastUid = adapter.lastUid();
                    List<DraftboxModel> models = SQLite.select(
                            DraftboxModel_Table._id,
                            DraftboxModel_Table.addr,
                            DraftboxModel_Table.uid,
                            DraftboxModel_Table.from_addr,
                            DraftboxModel_Table.to_addrs,
                            DraftboxModel_Table.cc_addrs,
                            DraftboxModel_Table.bcc_addrs,
                            DraftboxModel_Table.size,
                            DraftboxModel_Table.subject,
                            DraftboxModel_Table.send_time,
                            DraftboxModel_Table.recv_time,
                            DraftboxModel_Table.has_attachment,
                            DraftboxModel_Table.mime,
                            DraftboxModel_Table.unread
                    ).from(DraftboxModel.class)
                            .where(new SQLOperator[]{DraftboxModel_Table.addr.eq(mailAddress)})
                            .and(DraftboxModel_Table.uid.lessThan(lastUid))
                            .orderBy(DraftboxModel_Table.uid, false)
                            .limit(15)
                            .queryList();
                    int size = models.size();
                    System.out.println(TAG + "onLoadMore, load " + size + " results from database");
                    LogFileUtil.getInstance().writeMailLog(TAG + "onLoadMore, load " + size + " results from database");

                    // Fewer than 7 cached rows are held as pending and merged with whatever the
                    // server returns; 7 or more are shown at once. For example, 5 rows are held
                    // and 10 rows are shown.
                    if (size < 7) {
                        adapter.setPending(models);
                    } else {
                        adapter.addModels(models);
                    }

                    // A full page of 15 ends the load. Otherwise the server is asked for the
                    // missing older drafts; for example, 5 rows give a diff of 10 and start a
                    // server range load.
                    int diff = 15 - size;
                    System.out.println(TAG + "onLoadMore, diff is " + diff);
                    LogFileUtil.getInstance().writeMailLog(TAG + "onLoadMore, diff is " + diff);
                    if (diff <= 0) {
                        loadingMore.set(false);
                        adapter.setLoadMoreState(0);
                        return;
                    }
                    loopLoading = true;

                    // No cached rows lie below lastUid, so the range is taken below the account's
                    // smallest cached UID instead. For example, a minimum of 50 gives
                    // loadUidRange(35, 49, true).
                    if (0 == size) {
                        FlowCursor cursor = null;
                        try {
                            cursor = SQLite.select(Method.min(DraftboxModel_Table.uid))
                                    .from(DraftboxModel.class)
                                    .where(new SQLOperator[]{DraftboxModel_Table.addr.eq(mailAddress)})
                                    .query();
                            if (null != cursor && cursor.moveToFirst() && 0 != cursor.getLongOrDefault(0, 0L)) {
                                // the minimum uid in database
                                final long minUID = cursor.getLongOrDefault(0, 0L);
                                System.out.println(TAG + "onLoadMore, min uid in database is " + minUID);
                                LogFileUtil.getInstance().writeMailLog(TAG + "onLoadMore, min uid in database is " + minUID);
                                loadUidRange(Math.max(0L, minUID - 15), minUID - 1, true);
                            } else {
                                System.out.println(TAG + "onLoadMore, no min uid found in database");
                                LogFileUtil.getInstance().writeMailLog(TAG + "onLoadMore, no min uid found in database");
                                loopLoading = false;
                                loadingMore.set(false);
                                adapter.setLoadMoreState(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loopLoading = false;
                            loadingMore.set(false);
                            adapter.setLoadMoreState(0);
                        } finally {
                            if (null != cursor) {
                                cursor.close();
                            }
                        }
                        return;
                    }

                    // The rows come newest first, so the last row already holds the smallest UID;
                    // the loop still checks them all. For example, rows 99..95 give 95 and a
                    // request for 80..94.
                    long smallestUID = models.get(size - 1).uid;
                    for (DraftboxModel model : models) {
                        if (smallestUID > model.uid) {
                            smallestUID = model.uid;
                        }
                    }
                    System.out.println(TAG + "onLoadMore, min uid in list is " + smallestUID);
                    LogFileUtil.getInstance().writeMailLog(TAG + "onLoadMore, min uid in list is " + smallestUID);
                    // load the previous 15 mails
                    loadUidRange(Math.max(0L, smallestUID - 15), smallestUID - 1, true);
                }
            });
        }
    }

    /**
     * Validate the arguments, i.e mail account information
     */
    private boolean validateArgs() {
        // Fills the account fields from the arguments, defaulting to empty strings and port 0.
        // Valid means host, address and password are non-empty and the port is nonzero. mail_ssl
        // is optional and defaults to a plain connection.
        System.out.println(TAG + "validateArgs");
        LogFileUtil.getInstance().writeMailLog(TAG + "validateArgs");
        mailHost = getArguments().getString("mail_host", "");
        mailPort = getArguments().getInt("mail_port", 0);
        mailAddress = getArguments().getString("mail_addr", "");
        mailPassword = getArguments().getString("mail_password", "");
        useSsl = getArguments().getBoolean("mail_ssl", false);
        return !mailHost.isEmpty() && mailPort != 0 && !mailAddress.isEmpty() && !mailPassword.isEmpty();
    }

    /**
     * obtain error type on the basis of the exception
     *
     * @param e the exception
     * @return the error type
     */
    private int errorType(Throwable e) {
        // Maps a failure to the state sent through notifyRefreshComplete. A message containing
        // "timeout" in any case gives 3, an authentication failure 1, other messaging errors 2,
        // other exceptions -1, and null or non-Exception throwables 0. The timeout test comes
        // first, so an authentication failure with a timeout message still yields 3.
        // AuthenticationFailedException is tested before MessagingException because it extends it.
        if (null == e) {
            return 0;
        }

        String message = e.getMessage();
        if (null != message && message.toLowerCase().contains("timeout")) {
            // 超时
            return 3;
        }

        if (e instanceof AuthenticationFailedException) {
            // 认证失败
            return 1;
        }

        if (e instanceof MessagingException) {
            // 协议异常
            return 2;
        }

        if (e instanceof Exception) {
            // 其他异常
            return -1;
        }
        return 0;
    }

    /**
     * Dump list of mail, debug purpose only
     *
     * @param list the list
     */
    private void dumpList(List<DraftboxModel> list) {
        // Joins the UIDs into one comma-separated log line, writing "<NULL>" for the load-more
        // row.
        StringBuilder builder = new StringBuilder();
        for (DraftboxModel model : list) {
            if (null == model) {
                builder.append("<NULL>").append(",");
                continue;
            }
            builder.append(model.uid).append(",");
        }
        System.out.println(TAG + "dump, " + builder.toString());
        LogFileUtil.getInstance().writeMailLog(TAG + "dump, " + builder.toString());
    }

    /**
     * Load the last emails
     *
     * @param count  emails count
     * @param offset emails offset
     */
    private void loadLast(int count, int offset) {
        // Fetches the newest count drafts from the server folder, skipping offset of them; here it
        // is used when nothing is cached. Headers are collected as they arrive. Only on completion
        // is each email persisted and the batch merged into the adapter. Each listener outcome
        // clears refreshing and reports a state to the activity.
        System.out.println(TAG + "loadLast");
        LogFileUtil.getInstance().writeMailLog(TAG + "loadLast");
        ReceiveMailSession session = useSsl ?
                ReceiveMailSession.createSSL(mailHost, mailPort, mailAddress, mailPassword) :
                ReceiveMailSession.create(mailHost, mailPort, mailAddress, mailPassword);
        session.folder("草稿箱")
                .receiveLast(count, offset, null, true, true, new ReceiveMailSession.MailRecvListener() {
                    // Per-call buffer. It is cleared on no mail and on error, so nothing partial
                    // reaches the list.
                    private List<ReceivedEmail> emails = new ArrayList<>();

                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {
                        emails.add(email);
                    }

                    @Override
                    public void onPartReceived(ReceivedEmail email) {
                        System.out.println(TAG + "onPartReceived");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onPartReceived");
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println(TAG + "onNoMail");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onNoMail");
                        emails.clear();
                        refreshing.set(false);
                        notifyRefreshComplete(0);
                    }

                    @Override
                    public void onComplete() {
                        System.out.println(TAG + "onComplete");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onComplete");
                        if (emails.isEmpty()) {
                            System.out.println(TAG + "no mail received");
                            LogFileUtil.getInstance().writeMailLog(TAG + "no mail received");
                        } else {
                            // Each draft is persisted before the converted models reach the
                            // adapter, so a later refresh finds its UID in the database.
                            for (ReceivedEmail email : emails) {
                                persistEmail(email, mailAddress);
                            }
                            List<DraftboxModel> models = toDraftboxModels(emails, mailAddress);
                            adapter.addModels(models);
                        }
                        refreshing.set(false);
                        notifyRefreshComplete(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(TAG + "onError: " + e.getMessage());
                        LogFileUtil.getInstance().writeMailLog(TAG + "onError: " + e.getMessage());
                        emails.clear();
                        refreshing.set(false);
                        notifyRefreshComplete(errorType(e));
                    }
                });
    }

    /**
     * Load partial emails
     *
     * @param beginUID  from uid
     * @param endUID    to uid
     * @param isLoadMore flag for the load
     */
    private void loadUidRange(final long beginUID, final long endUID, final boolean isLoadMore) {
        // Fetches the drafts with UIDs from beginUID to endUID. isLoadMore decides which state is
        // finished: the load-more flag and row state, or refreshing together with a report to the
        // activity. In load-more mode a completed batch queues the next lower range. Loading thus
        // walks down the UID space until no mail, an error, UID 1 or a missing executor stops it.
        System.out.println(TAG + "loadUidRange " + beginUID + "~" + endUID);
        LogFileUtil.getInstance().writeMailLog(TAG + "loadUidRange " + beginUID + "~" + endUID);
        ReceiveMailSession session = useSsl ?
                ReceiveMailSession.createSSL(mailHost, mailPort, mailAddress, mailPassword) :
                ReceiveMailSession.create(mailHost, mailPort, mailAddress, mailPassword);
        session.folder("草稿箱")
                .receiveUID(beginUID, endUID, null, true, true, new ReceiveMailSession.MailRecvListener() {
                    private List<ReceivedEmail> emails = new ArrayList<>();
                    // Smallest UID seen in this batch. 0 means none has been seen yet;
                    // persistEmail also treats UID 0 as absent.
                    private long minUid;

                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {
                        long uid = email.getUid();
                        // The first header sets the minimum, and later headers can only lower it.
                        if (0 == minUid) {
                            minUid = uid;
                        } else if (minUid > uid) {
                            minUid = uid;
                        }
                        emails.add(email);
                    }

                    @Override
                    public void onPartReceived(ReceivedEmail email) {
                        System.out.println(TAG + "onPartReceived");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onPartReceived");
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println(TAG + "onNoMail");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onNoMail");
                        emails.clear();
                        if (isLoadMore) {
                            loopLoading = false;
                            loadingMore.set(false);
                            adapter.setLoadMoreState(0);
                        } else {
                            refreshing.set(false);
                            notifyRefreshComplete(0);
                        }
                    }

                    @Override
                    public void onComplete() {
                        System.out.println(TAG + "onComplete");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onComplete");
                        if (emails.isEmpty()) {
                            System.out.println(TAG + "no mail received");
                            LogFileUtil.getInstance().writeMailLog(TAG + "no mail received");
                        } else {
                            for (ReceivedEmail email : emails) {
                                persistEmail(email, mailAddress);
                            }
                            List<DraftboxModel> models = toDraftboxModels(emails, mailAddress);
                            adapter.addModels(models);
                        }
                        // The load-more flag and row state are cleared before the next range is
                        // queued, so the row reads as idle between batches, while loopLoading
                        // keeps a tap from starting another chain.
                        if (isLoadMore) {
                            loadingMore.set(false);
                            adapter.setLoadMoreState(0);
                            // the minimum uid received
                            final long minUid = this.minUid;
                            // at uid 1 or below there is no previous page
                            if (minUid > 1) {
                                // The next range ends just below the smallest UID received and
                                // covers up to 15 UIDs, clamped at 0 and 1. For example, minUid 80
                                // gives 65..79, and minUid 2 gives 0..1.
                                long from = minUid - 15;
                                final long lFrom = from < 0 ? 0 : from;
                                long to = minUid - 1;
                                final long lTo = to < 1 ? 1 : to;
                                // The next range is queued on the executor, not called directly.
                                // If onPause has already set the executor to null, the chain stops
                                // here.
                                if (null != executor) {
                                    try {
                                        executor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadUidRange(lFrom, lTo, true);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // The batch was empty, or nothing lies below UID 1, so the chain
                                // ends and taps may start a new load.
                                loopLoading = false;
                            }
                        } else {
                            refreshing.set(false);
                            notifyRefreshComplete(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(TAG + "onError: " + e.getMessage());
                        LogFileUtil.getInstance().writeMailLog(TAG + "onError: " + e.getMessage());
                        emails.clear();
                        if (isLoadMore) {
                            loopLoading = false;
                            loadingMore.set(false);
                            adapter.setLoadMoreState(0);
                        } else {
                            refreshing.set(false);
                            notifyRefreshComplete(errorType(e));
                        }
                    }
                });
    }

    /**
     * 在activity中执行任务
     *
     * @param task the task
     */
    private void runOnActivity(Runnable task) {
        // Posts the task to the UI thread of the attached activity. When the fragment is detached,
        // the task is dropped.
        System.out.println(TAG + "notifyActivity");
        LogFileUtil.getInstance().writeMailLog(TAG + "notifyActivity");

        Activity activity = getActivity();
        if (null == activity) {
            System.out.println(TAG + "notifyActivity, getActivity() is null");
            LogFileUtil.getInstance().writeMailLog(TAG + "notifyActivity, getActivity() is null");
            return;
        }
        activity.runOnUiThread(task);
    }

    /**
     * Notify activity that refresh completed.
     */
    private void notifyRefreshComplete(final int state) {
        // Sends state to OnRefreshEvent.onLoginResult on the UI thread. 0 marks a normal
        // completion; other values come from errorType. Nothing is sent when the fragment is
        // detached or the activity does not implement the interface.
        System.out.println(TAG + "notifyRefreshComplete");
        LogFileUtil.getInstance().writeMailLog(TAG + "notifyRefreshComplete");

        Activity activity = getActivity();
        if (null == activity) {
            System.out.println(TAG + "notifyRefreshComplete, getActivity() is null");
            LogFileUtil.getInstance().writeMailLog(TAG + "notifyRefreshComplete, getActivity() is null");
            return;
        }
        if (activity instanceof OnRefreshEvent) {
            final OnRefreshEvent lRefreshEvent = (OnRefreshEvent) activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lRefreshEvent.onLoginResult(state);
                }
            });
        }
    }

    /**
     * Delete a email
     *
     * @param uid      the delete email uid
     * @param mailHost the mail server host
     * @param mailPort the mail server port
     * @param mailAddr the operating account
     * @param mailPwd  the pwd of the account
     * @param useSsl   whether uses SSL
     * @param listener the callback
     */
    public static void deleteEmail(final long uid, final String mailHost, final int mailPort, final String mailAddr,
            final String mailPwd, final boolean useSsl, final OnDeleteEvent listener) {
        // Static delete for one draft. The local row for (mailAddr, uid) is removed first. Then,
        // only with complete credentials, the server message gets the SEEN and DELETED flags
        // through receiveUID. UID 0 is ignored.
        if (0 == uid) {
            return;
        }
        SQLite.delete(DraftboxModel.class)
                .where(new SQLOperator[]{DraftboxModel_Table.addr.eq(mailAddr)})
                .and(DraftboxModel_Table.uid.eq(uid))
                .execute();
        System.out.println(TAG + "email " + uid + " deleted from database");
        LogFileUtil.getInstance().writeMailLog(TAG + "email " + uid + " deleted from database");

        // Any missing credential ends the call after the local delete, with no server session and
        // no listener call.
        if (null == mailHost || mailHost.isEmpty() || 0 == mailPort
                || null == mailAddr || mailAddr.isEmpty()
                || null == mailPwd || mailPwd.isEmpty()) {
            return;
        }

        ReceiveMailSession session = useSsl ?
                ReceiveMailSession.createSSL(mailHost, mailPort, mailAddr, mailPwd) :
                ReceiveMailSession.create(mailHost, mailPort, mailAddr, mailPwd);
        // The flags given to receiveUID for the message.
        Flags flags = new Flags();
        flags.add(Flags.Flag.SEEN);
        flags.add(Flags.Flag.DELETED);
        session.folder("草稿箱")
                .receiveUID(uid, flags, false, false, new ReceiveMailSession.MailRecvListener() {
                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {
                    }

                    @Override
                    public void onPartReceived(ReceivedEmail email) {
                        System.out.println(TAG + "onPartReceived");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onPartReceived");
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println(TAG + "onNoMail");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onNoMail");
                        // listener.onDeleted is called the same way on no mail, on completion and
                        // on error, and the local row is already gone by then.
                        if (null != listener) {
                            listener.onDeleted();
                        }
                    }

                    @Override
                    public void onComplete() {
                        System.out.println(TAG + "onComplete");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onComplete");
                        if (null != listener) {
                            listener.onDeleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(TAG + "onError: " + e.getMessage());
                        LogFileUtil.getInstance().writeMailLog(TAG + "onError: " + e.getMessage());
                        if (null != listener) {
                            listener.onDeleted();
                        }
                    }
                });
    }

    /**
     * Save the draftbox email of header into database
     *
     * @param models nullable
     */
    public static void persistHeaders(final List<DraftboxModel> models) {
        // Inserts header-only rows for drafts not yet stored, on a new thread and inside one
        // transaction. Rows that already exist for (addr, uid) are left alone; persistEmail later
        // fills in mime, content and attachments. An exception rolls back the whole batch.
        if (null == models || models.size() <= 0) {
            System.out.println(TAG + "persistHeader, no uid");
            LogFileUtil.getInstance().writeMailLog(TAG + "persistHeader, no uid");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println(TAG + "persistHeader, " + models.size() + " emails to draftbox");
                LogFileUtil.getInstance().writeMailLog(TAG + "persistHeader, " + models.size() + " emails to draftbox");
                DatabaseWrapper db = FlowManager.getWritableDatabase(MailDatabase.class);
                try {
                    db.beginTransaction();
                    CursorWrapper cursor;
                    for (DraftboxModel model : models) {
                        cursor = SQLite.select(DraftboxModel_Table.uid)
                                .from(DraftboxModel.class)
                                .where(new SQLOperator[]{DraftboxModel_Table.addr.eq(model.addr)})
                                .and(DraftboxModel_Table.uid.eq(model.uid))
                                .limit(1)
                                .query();
                        // A null cursor skips the model without inserting it.
                        if (null == cursor) {
                            continue;
                        }
                        if (cursor.moveToFirst()) {
                            System.out.println(TAG + "persistHeader, uid " + model.uid + " exists");
                            LogFileUtil.getInstance().writeMailLog(TAG + "persistHeader, uid " + model.uid + " exists");
                            cursor.close();
                            continue;
                        }
                        cursor.close();
                        System.out.println(TAG + "persistHeader, uid " + model.uid + " not exists, insert");
                        LogFileUtil.getInstance().writeMailLog(TAG + "persistHeader, uid " + model.uid + " not exists, insert");
                        SQLite.insert(DraftboxModel.class)
                            .columns(DraftboxModel_Table.headers,
                                    DraftboxModel_Table.addr,
                                    DraftboxModel_Table.uid,
                                    DraftboxModel_Table.from_addr,
                                    DraftboxModel_Table.to_addrs,
                                    DraftboxModel_Table.cc_addrs,
                                    DraftboxModel_Table.bcc_addrs,
                                    DraftboxModel_Table.size,
                                    DraftboxModel_Table.subject,
                                    DraftboxModel_Table.send_time,
                                    DraftboxModel_Table.recv_time,
                                    DraftboxModel_Table.has_attachment,
                                    DraftboxModel_Table.unread)
                            .values(DraftboxModel.mapToString(model.headers),
                                    model.addr,
                                    model.uid,
                                    DraftboxModel.EmailAddrToString(model.fromAddr),
                                    DraftboxModel.EmailAddrsToString(model.toAddrs),
                                    DraftboxModel.EmailAddrsToString(model.ccAddrs),
                                    DraftboxModel.EmailAddrsToString(model.bccAddrs),
                                    model.size,
                                    model.subject,
                                    model.sendTime,
                                    model.recvTime,
                                    model.hasAttachment,
                                    model.unread)
                            .execute();
                    }
                    db.setTransactionSuccessful();
                    System.out.println(TAG + "persistHeader, complete");
                    LogFileUtil.getInstance().writeMailLog(TAG + "persistHeader, complete");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(TAG + "persistHeader, exception: " + e.getMessage());
                    LogFileUtil.getInstance().writeMailLog(TAG + "persistHeader, exception: " + e.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        }).start();
    }

    /**
     * to DraftboxModels
     *
     * @param emails received emails
     * @param addr   email address
     * @return the models
     */
    public static List<DraftboxModel> toDraftboxModels(List<ReceivedEmail> emails, String addr) {
        // Null or empty input gives a new empty list, and null results from toDraftboxModel are
        // dropped.
        if (null == emails || emails.isEmpty()) {
            return new ArrayList<>();
        }
        List<DraftboxModel> models = new ArrayList<>(emails.size());
        DraftboxModel model;
        for (ReceivedEmail email : emails) {
            model = toDraftboxModel(email, addr);
            if (null != model) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * to DraftboxModel
     *
     * @param email received email
     * @param addr  email address
     * @return the model
     */
    public static DraftboxModel toDraftboxModel(ReceivedEmail email, String addr) {
        // Copies header fields only. Missing sent or received dates become 0, hasAttachment
        // becomes 1 or 0, and unread is the inverse of the seen flag. mime, content and
        // attachments are not set here.
        if (null == email) {
            return null;
        }
        DraftboxModel model = new DraftboxModel();
        model.headers = email.getAllHeaders();
        model.addr = addr;
        model.uid = email.getUid();
        model.fromAddr = email.getFrom();
        model.toAddrs = email.getTo();
        model.ccAddrs = email.getCc();
        model.bccAddrs = email.getBcc();
        model.size = email.getSize();
        model.subject = email.getSubject();
        model.sendTime = null == email.getSentDate() ? 0L : email.getSentDate().getTime();
        model.recvTime = null == email.getReceiveDate() ? 0L : email.getReceiveDate().getTime();
        model.hasAttachment = email.hasAttachment() ? 1 : 0;
        model.unread = email.isSeen() ? 0 : 1;
        return model;
    }

    /**
     * toggle check mode
     */
    public void toggleCheckMode() {
        // Does nothing before the view exists, because the adapter is created in onCreateView.
        if (null == adapter) {
            return;
        }
        adapter.toggleMode();
    }

    /**
     * delete the checked emails
     */
    public void deleteSelected() {
        // Removes the checked rows from the adapter, which also leaves check mode. It then deletes
        // their database rows for this account in one IN query on uid, and flags the same UIDs
        // SEEN and DELETED on the server. The database delete runs on the calling thread.
        if (null == adapter) {
            return;
        }
        List<DraftboxModel> models = adapter.removeChecked();
        if (null == models || models.isEmpty()) {
            return;
        }
        // Null entries are filtered out before the UIDs are collected.
        List<DraftboxModel> filteredList = new ArrayList<>(models.size());
        DraftboxModel model;
        for (int i = 0; i < models.size(); i++) {
            model = models.get(i);
            if (null == model) {
                continue;
            }
            filteredList.add(model);
        }
        long[] uids = new long[filteredList.size()];
        for (int i = 0; i < filteredList.size(); i++) {
            uids[i] = filteredList.get(i).uid;
        }
        List<Long> uidList = new ArrayList<Long>(uids.length);
        for (long currentUid : uids) {
            uidList.add(currentUid);
        }
        SQLite.delete(DraftboxModel.class)
                .where(new SQLOperator[]{DraftboxModel_Table.addr.eq(mailAddress)})
                .and(DraftboxModel_Table.uid.in(uidList))
                .execute();
        System.out.println(TAG + "delete " + uids.length + " email(s) from database");
        LogFileUtil.getInstance().writeMailLog(TAG + "delete " + uids.length + " email(s) from database");
        // Without complete credentials only the local rows are removed.
        if (null == mailHost || mailHost.isEmpty() || 0 == mailPort
                || null == mailAddress || mailAddress.isEmpty()
                || null == mailPassword || mailPassword.isEmpty()) {
            return;
        }

        ReceiveMailSession session = useSsl ?
                ReceiveMailSession.createSSL(mailHost, mailPort, mailAddress, mailPassword) :
                ReceiveMailSession.create(mailHost, mailPort, mailAddress, mailPassword);
        Flags flags = new Flags();
        flags.add(Flags.Flag.SEEN);
        flags.add(Flags.Flag.DELETED);
        // The server outcome is only logged here; the list and database are already updated.
        session.folder("草稿箱")
                .receiveUID(uids, flags, false, false, new ReceiveMailSession.MailRecvListener() {
                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {
                    }

                    @Override
                    public void onPartReceived(ReceivedEmail email) {
                        System.out.println(TAG + "onPartReceived");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onPartReceived");
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println(TAG + "onNoMail");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onNoMail");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println(TAG + "onComplete");
                        LogFileUtil.getInstance().writeMailLog(TAG + "onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(TAG + "onError: " + e.getMessage());
                        LogFileUtil.getInstance().writeMailLog(TAG + "onError: " + e.getMessage());
                    }
                });
    }

    /**
     * The instrumentation calls around super mark the start and end of creation for tracing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MailDraftboxFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MailDraftboxFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MailDraftboxFragment.class.getName(),
                "com.bramero.vwechat.mail.fragment.MailDraftboxFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MailDraftboxFragment.class.getName(),
                "com.bramero.vwechat.mail.fragment.MailDraftboxFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MailDraftboxFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Holds the views of one row. Type 0 is a mail row and looks up its texts, checkbox and icons;
     * any other type is the load-more row with its single text view. Only one of the two sets of
     * fields is filled.
     */
    private class MailboxViewHolder extends RecyclerView.ViewHolder {
        public TextView fromView;
        public TextView timeView;
        public TextView subjectView;
        private CheckedTextView checkBox;
        private ImageView unreadView;
        private ImageView attachmentView;
        private TextView loadMoreView;

        private MailboxViewHolder(View itemView, int type) {
            super(itemView);
            if (0 == type) {
                fromView = (TextView) itemView.findViewById(R.id.from_tv);
                timeView = (TextView) itemView.findViewById(R.id.time_tv);
                subjectView = (TextView) itemView.findViewById(R.id.subject_tv);
                checkBox = (CheckedTextView) itemView.findViewById(R.id.checkbox);
                unreadView = (ImageView) itemView.findViewById(R.id.unread_img);
                attachmentView = (ImageView) itemView.findViewById(R.id.attachment_img);
            } else {
                loadMoreView = (TextView) itemView.findViewById(R.id.inbox_load_more);
            }
        }
    }

    /**
     * Keeps the rows in models, sorted by DraftboxModel's natural ordering through TreeSet merges
     * and followed by a null that stands for the load-more row. pendingModels holds cached rows
     * waiting to be merged with the next batch, and checkedModels holds the selection while
     * checkMode is on. Methods that change these lists synchronize on the adapter.
     */
    @NBSInstrumented
    private class MailboxAdapter extends RecyclerView.Adapter<MailboxViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {
        private List<DraftboxModel> models = new ArrayList<>();
        private List<DraftboxModel> pendingModels = new ArrayList<>();
        /**
         * 0 is idle, 1 is loading and 2 is no more data; onBindViewHolder maps each value to a
         * text.
         */
        private int loadMoreState;
        private boolean checkMode;
        private List<DraftboxModel> checkedModels = new ArrayList<>();

        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * The load more item is stored as null and has type 1, mails have type 0
         */
        public int getItemViewType(int position) {
            DraftboxModel model = models.get(position);
            return null == model ? 1 : 0;
        }

        /**
         * Each row carries its position in its view tag, set in onBindViewHolder. In check mode
         * any tap toggles selection. Otherwise the load-more row starts loadMore unless a chain is
         * running, and a mail row is marked read in memory and in the database and then opened in
         * MailEditActivity. Each return first calls onClickEventExit, to pair with the enter call.
         */
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this); // 统计事件
            Object object = view.getTag();
            if (null == object) {
                System.out.println(TAG + "onClick, view tag is null");
                LogFileUtil.getInstance().writeMailLog(TAG + "onClick, view tag is null");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            int position = (Integer) object;
            if (checkMode) {
                toggleChecked(position);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            int viewType = getItemViewType(position);
            if (1 == viewType) {
                // While a server chain is running, the tap only shows the loading state again.
                if (loopLoading) {
                    System.out.println(TAG + "onClick, already loop loading");
                    LogFileUtil.getInstance().writeMailLog(TAG + "onClick, already loop loading");
                    setLoadMoreState(1);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                loadMore();
            } else {
                final DraftboxModel model = models.get(position);
                if (null == model) {
                    System.out.println(TAG + "onClick, model is null");
                    LogFileUtil.getInstance().writeMailLog(TAG + "onClick, model is null");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                markAsRead(position);
                if (null == executor) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The unread update runs on the executor, keeping the database write off the UI
                // thread. Without an executor the draft is neither saved as read nor opened.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        SQLite.update(DraftboxModel.class)
                                .set(DraftboxModel_Table.unread.eq(0))
                                .where(new SQLOperator[]{DraftboxModel_Table.addr.eq(model.addr)})
                                .and(DraftboxModel_Table.uid.eq(model.uid))
                                .execute();
                    }
                });
                Activity activity = getActivity();
                if (null == activity) {
                    System.out.println(TAG + "onClick, getActivity() is null");
                    LogFileUtil.getInstance().writeMailLog(TAG + "onClick, getActivity() is null");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                MailEditActivity.launch(getActivity(), 1, model.uid + "", 0);
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        /**
         * Long-pressing a mail row toggles check mode with that row pre-selected; the load-more
         * row is ignored. Returning true consumes the event, so no click follows.
         */
        @Override
        public boolean onLongClick(View view) {
            NBSActionInstrumentation.onLongClickEventEnter(view, this); // 统计事件
            Object object = view.getTag();
            if (null == object) {
                System.out.println(TAG + "onLongClick, view tag is null");
                LogFileUtil.getInstance().writeMailLog(TAG + "onLongClick, view tag is null");
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
            int position = (Integer) object;
            int viewType = getItemViewType(position);
            if (1 == viewType) {
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
            toggleMode(position);
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }

        /**
         * The view type from getItemViewType picks the layout, and the adapter itself handles
         * clicks and long clicks for each row.
         */
        @Override
        public MailboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            if (0 == viewType) {
                // Inflate the custom layout
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mail_inbox, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mail_more, parent, false);
            }
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            // Return a new holder instance
            return new MailboxViewHolder(v, viewType);
        }

        /**
         * Replaces the whole list with data plus any pending rows. A call from another thread
         * re-posts itself to the UI thread and returns; when the fragment is detached the re-post
         * is dropped. The TreeSet sorts the rows and keeps one of any that compare equal. The
         * load-more null is appended only when something remains, so an empty result shows no rows
         * at all.
         */
        public synchronized void setData(final List<DraftboxModel> data) {
            // The rows are rebuilt on the UI thread, where the RecyclerView reads them.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnActivity(new Runnable() {
                    @Override
                    public void run() {
                        setData(data);
                    }
                });
                return;
            }
            System.out.println(TAG + "setData, " + (null == data ? 0 : data.size()) + ", " + models.size() + " before refresh");
            LogFileUtil.getInstance().writeMailLog(TAG + "setData, " + (null == data ? 0 : data.size()) + ", " + models.size() + " before refresh");
            dumpList(models);
            TreeSet<DraftboxModel> set = new TreeSet<>();
            // Pending rows are consumed here and cleared, so they are merged only once.
            if (!pendingModels.isEmpty()) {
                set.addAll(pendingModels);
                pendingModels.clear();
            }
            if (null != data && !data.isEmpty()) {
                set.addAll(data);
            }
            models.clear();
            if (!set.isEmpty()) {
                models.addAll(set);
                models.add(null);
            }
            System.out.println(TAG + "setData, " + models.size() + " after refresh");
            LogFileUtil.getInstance().writeMailLog(TAG + "setData, " + models.size() + " after refresh");
            dumpList(models);
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * The list is kept as given and replaces earlier pending rows; a null or empty list keeps
         * the old ones. The rows appear at the next setData or addModels call.
         */
        public synchronized void setPending(List<DraftboxModel> pending) {
            if (null == pending || pending.isEmpty()) {
                return;
            }
            pendingModels = pending;
        }

        /**
         * Merges new rows with the shown and pending ones, moving itself to the UI thread like
         * setData. With no new rows and nothing pending, the list is left unchanged.
         */
        public synchronized void addModels(final List<DraftboxModel> emailModels) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnActivity(new Runnable() {
                    @Override
                    public void run() {
                        addModels(emailModels);
                    }
                });
                return;
            }
            if ((null == emailModels || emailModels.isEmpty()) && pendingModels.isEmpty()) {
                System.out.println(TAG + "addData, no data");
                LogFileUtil.getInstance().writeMailLog(TAG + "addData, no data");
                return;
            }

            System.out.println(TAG + "addData, " + (null == emailModels ? 0 : emailModels.size()) + ", " + models.size() + " before refresh");
            LogFileUtil.getInstance().writeMailLog(TAG + "addData, " + (null == emailModels ? 0 : emailModels.size()) + ", " + models.size() + " before refresh");
            dumpList(models);
            // The trailing load-more null is removed before the TreeSet is built, because a
            // naturally ordered TreeSet cannot hold null. It is appended again after the merge.
            int sizeBj = models.size();
            if (sizeBj > 0 && null == models.get(sizeBj - 1)) {
                models.remove(sizeBj - 1);
            }
            // Shown, pending and new rows go through one TreeSet, so a draft that arrives again
            // and compares equal to a shown one appears only once.
            TreeSet<DraftboxModel> set = new TreeSet<>(models);
            if (!pendingModels.isEmpty()) {
                set.addAll(pendingModels);
                pendingModels.clear();
            }
            if (null != emailModels && !emailModels.isEmpty()) {
                set.addAll(emailModels);
            }
            models.clear();
            models.addAll(set);
            models.add(null);
            System.out.println(TAG + "addData, " + models.size() + " after refresh");
            LogFileUtil.getInstance().writeMailLog(TAG + "addData, " + models.size() + " after refresh");
            dumpList(models);
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * A selection counts only in check mode, and the load-more row is never checked.
         */
        private synchronized boolean isChecked(int position) {
            DraftboxModel model = models.get(position);
            return checkMode && null != model && checkedModels.contains(model);
        }

        /**
         * Flips between normal and check mode and clears the selection. Entering check mode
         * pre-selects the given positions, skipping the load-more row. The host is cast to
         * MailMainActivity to switch its edit mode. With no activity attached, the list is not
         * redrawn.
         */
        private void toggleMode(int... positions) {
            synchronized (this) {
                checkMode = !checkMode;
                System.out.println(TAG + "toggleMode, now is " + (checkMode ? "check" : "normal") + " mode");
                LogFileUtil.getInstance().writeMailLog(TAG + "toggleMode, now is " + (checkMode ? "check" : "normal") + " mode");
                checkedModels.clear();
                if (checkMode && null != positions && positions.length != 0) {
                    for (int position : positions) {
                        DraftboxModel model = models.get(position);
                        if (null == model) {
                            continue;
                        }
                        checkedModels.add(model);
                    }
                }
                FragmentActivity activity = getActivity();
                if (null == activity) {
                    return;
                }
                ((MailMainActivity) activity).setEditMode(checkMode);
                runOnActivity(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Moves one mail row into or out of the selection and redraws only that row. It does
         * nothing outside check mode or for the load-more row.
         */
        private synchronized void toggleChecked(final int position) {
            if (!checkMode) {
                return;
            }
            DraftboxModel model = models.get(position);
            if (null == model) {
                return;
            }
            if (isChecked(position)) {
                System.out.println(TAG + "toggleChecked, uncheck position " + position);
                LogFileUtil.getInstance().writeMailLog(TAG + "toggleChecked, uncheck position " + position);
                checkedModels.remove(model);
            } else {
                System.out.println(TAG + "toggleChecked, check position " + position);
                LogFileUtil.getInstance().writeMailLog(TAG + "toggleChecked, check position " + position);
                checkedModels.add(model);
            }
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }

        /**
         * The position tag is how onClick and onLongClick find the row. The load-more row shows
         * the text for the current loadMoreState. A mail row shows the sender, the relative
         * received time and the subject, plus the checkbox in check mode, a bold sender and an
         * icon when unread is 1, and an attachment icon when hasAttachment is nonzero.
         */
        @Override
        public void onBindViewHolder(MailboxViewHolder holder, int position) {
            holder.itemView.setTag(position);

            int viewType = getItemViewType(position);
            if (1 == viewType) {
                switch (loadMoreState) {
                    case 0:
                        holder.loadMoreView.setText("加载更多");
                        break;
                    case 1:
                        holder.loadMoreView.setText("正在加载...");
                        break;
                    case 2:
                        holder.loadMoreView.setText("没有数据了");
                        break;
                    default:
                        break;
                }
            } else {
                DraftboxModel model = models.get(position);
                if (null == model) {
                    holder.fromView.setText("<无地址>");
                    holder.timeView.setText("<无时间>");
                    holder.subjectView.setText("<无主题>");

                    holder.checkBox.setVisibility(View.GONE);
                    holder.unreadView.setVisibility(View.GONE);
                    holder.attachmentView.setVisibility(View.GONE);
                } else {
                    holder.fromView.setText(displayName(model.fromAddr));
                    holder.timeView.setText(formatRelativeTime(model.recvTime));
                    holder.subjectView.setText(displaySubject(model.subject));

                    if (checkMode) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                        holder.checkBox.setChecked(isChecked(position));
                    } else {
                        holder.checkBox.setVisibility(View.GONE);
                    }
                    // Bold and icon visibility are set in both branches because holders are reused
                    // for other rows.
                    if (1 == model.unread) {
                        holder.fromView.getPaint().setFakeBoldText(true);
                        holder.unreadView.setVisibility(View.VISIBLE);
                    } else {
                        holder.fromView.getPaint().setFakeBoldText(false);
                        holder.unreadView.setVisibility(View.GONE);
                    }
                    holder.attachmentView.setVisibility(
                            0 != model.hasAttachment ? View.VISIBLE : View.GONE);
                }
            }
        }

        /**
         * Stores the state and redraws the last row only when it is the load-more row. Otherwise
         * the state is still kept and appears at the next bind.
         */
        private synchronized void setLoadMoreState(int state) {
            System.out.println(TAG + "setLoadMoreState to " + state);
            LogFileUtil.getInstance().writeMailLog(TAG + "setLoadMoreState to " + state);
            loadMoreState = state;
            final DraftboxModel model = models.get(models.size() - 1);
            if (null != model) {
                System.out.println(TAG + "setLoadMoreState, last item is not load more");
                LogFileUtil.getInstance().writeMailLog(TAG + "setLoadMoreState, last item is not load more");
                return;
            }
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(models.size() - 1);
                }
            });
        }

        /**
         * Returns the personal name first, then the bare address, then a placeholder when both are
         * missing or empty.
         */
        private String displayName(EmailAddress addr) {
            if (null == addr) {
                return "<无地址>";
            }
            String personalName = addr.getPersonalName();
            if (null != personalName && !personalName.isEmpty()) {
                return personalName;
            }
            String email = addr.getEmail();
            if (null != email && !email.isEmpty()) {
                return email;
            }
            return "<无地址>";
        }

        /**
         * Returns a placeholder for a missing or empty subject; otherwise the subject behind a
         * label prefix.
         */
        private String displaySubject(String subject) {
            if (null == subject || subject.isEmpty()) {
                return "<无主题>";
            }
            return "主题:" + subject;
        }

        /**
         * Returns a relative time string that describes how long ago this time instant occurred in
         * relation to now.
         */
        private String formatRelativeTime(long target) {
            // DateUtils measures against the current time, and replaceFirst turns a leading
            // zero-minute span into one minute.
            return DateUtils.getRelativeTimeSpanString(target).toString().replaceFirst("^0分钟", "1分钟");
        }

        /**
         * Get last uid
         *
         * @return last uid
         */
        public synchronized long lastUid() {
            // The last element is usually the null load-more row, so the one before it holds the
            // last mail. With only the sentinel left, 0 is returned, or a non-null last element
            // gives its own uid.
            int size = models.size();
            DraftboxModel model = models.get(size - 1);
            if (null != model) {
                return model.uid;
            } else if (size < 2) {
                return 0;
            } else {
                model = models.get(size - 2);
                return model.uid;
            }
        }

        /**
         * Mark the model as read of the position
         *
         * @param position the position
         */
        private synchronized void markAsRead(int position) {
            // Changes only the in-memory flag and redraws the row; onClick writes unread = 0 to
            // the database separately.
            System.out.println(TAG + "markAsRead for position " + position);
            LogFileUtil.getInstance().writeMailLog(TAG + "markAsRead for position " + position);
            final int pos = position;
            DraftboxModel model = models.get(pos);
            if (null != model) {
                model.unread = 0;
                runOnActivity(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(pos);
                    }
                });
                return;
            }
            System.out.println(TAG + "markAsRead, position " + position + " is null");
            LogFileUtil.getInstance().writeMailLog(TAG + "markAsRead, position " + position + " is null");
        }

        /**
         * Removes the first row with the given UID and animates its removal. The load-more row is
         * skipped, and an unknown UID or an empty list changes nothing.
         */
        private void removeByUid(final long uid) {
            synchronized (this) {
                int position = -1;
                if (!models.isEmpty()) {
                    for (int i = 0; i < models.size(); i++) {
                        DraftboxModel model = models.get(i);
                        if (null == model) {
                            continue;
                        }
                        if (model.uid == uid) {
                            position = i;
                            break;
                        }
                    }
                    if (position == -1) {
                        System.out.println(TAG + "refreshDelete, uid " + uid + " not found");
                        LogFileUtil.getInstance().writeMailLog(TAG + "refreshDelete, uid " + uid + " not found");
                        return;
                    }
                    System.out.println(TAG + "refreshDelete for position " + position);
                    LogFileUtil.getInstance().writeMailLog(TAG + "refreshDelete for position " + position);
                    models.remove(position);
                } else {
                    System.out.println(TAG + "refreshDelete, data is empty");
                    LogFileUtil.getInstance().writeMailLog(TAG + "refreshDelete, data is empty");
                    return;
                }
                final int pos = position;
                runOnActivity(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRemoved(pos);
                    }
                });
            }
        }

        /**
         * Removes each checked model from the list, returns a copy of the selection and leaves
         * check mode. The copy is taken before toggleMode clears checkedModels, and toggleMode's
         * notifyDataSetChanged is what redraws the list after the removals.
         */
        private List<DraftboxModel> removeChecked() {
            synchronized (this) {
                for (DraftboxModel model : checkedModels) {
                    models.remove(model);
                }

                List<DraftboxModel> removedModels = new ArrayList<>(checkedModels);
                toggleMode();

                return removedModels;
            }
        }
    }

}
