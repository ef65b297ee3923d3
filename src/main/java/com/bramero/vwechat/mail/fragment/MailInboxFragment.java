/*
 * Shows one mail account's inbox as a list. The list is backed by a local DBFlow store and filled
 * from the server through jodd ReceiveMailSession. Opening the view shows the stored rows and then
 * fetches uids above the largest stored one. The footer row pages older mail, first from the store
 * and then from the server in a chain that resubmits itself. Work off the UI thread runs through a
 * single-thread executor that exists from onCreateView or onResume until onPause, and the
 * refreshing, loadingMore and loopLoading flags decide which pulls may start. Fetched headers are
 * stored by persistHeaders and full bodies by the public static persistEmail, while the inner
 * adapter keeps rows sorted with a trailing null footer and runs a check mode for bulk deletion.
 */
package com.bramero.vwechat.mail.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.MailContentActivity;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.MailDatabase;
import com.bramero.vwechat.mail.newmail.view.impl.MailMainActivity;
import com.bramero.vwechat.mail.refresh.RecyclerRefreshLayout;
import com.bramero.vwechat.mail.refresh.ResistanceDragDistanceConvert;
import com.bramero.vwechat.mail.utils.RoyaUtils;
import com.bramero.vwechat.migushanpao.service.MailJobSchedulerService;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.contact.RecyclerViewDivider;
import com.bramero.vwechat.util.Toast;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.Nulls;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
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
 * Needs the arguments mail_host, mail_port, mail_addr and mail_password before its view is
 * created; mail_ssl is optional. Without them there is no view, adapter, executor or receiver. The
 * class is its own pull-to-refresh listener, so a drag on the refresh layout arrives in onRefresh.
 */
@NBSInstrumented
public class MailInboxFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener {

    /**
     * Batch size for each page. loadMore reads at most this many stored rows and asks the server
     * for up to this many uids below the oldest one, and loadLast is handed this value when the
     * store is empty.
     */
    private static final int EMAIL_REFPULL_COUNT = 15;
    /**
     * Integer division gives 7. A store page smaller than this is parked as pending rather than
     * shown at once (see loadMore).
     */
    private static final int EMAIL_PART_COUNT = EMAIL_REFPULL_COUNT / 2;

    /**
     * Written into the head of an oversized body's html file by persistEmail, after headMeta.
     * Images are stretched to the page width and the body gets 15px side and top margins with word
     * wrapping.
     */
    static String imgStyle = "<style type='text/css'> img {width:100%;height:auto;} body {margin-right:15px;margin-left:15px;margin-top:15px;word-wrap:break-word;}</style>";
    /**
     * Viewport tags that pin the scale to the device width, two content-type tags declaring UTF-8,
     * and a style that caps image size and clears blockquote margins. All of it is prepended right
     * after <head> in the same html file.
     */
    static String headMeta = "<meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'>" +
            "<meta name='content-type' content='text/html; charset=utf-8'>" +
            "<meta http-equlv='content-type' content='text/html; charset=utf-8'>" +
            "<style>img{max-width:100%;max-height:100%;width:auto !important;height:auto !important;}blockquote {display: block;-webkit-margin-before: 0em;-webkit-margin-after: 0em;-webkit-margin-start: 0px;-webkit-margin-end: 0px;margin:0px !important;}</style>";

    /**
     * Placed just before </head> in that file. On page load, every table's parent is set to full
     * width with horizontal scrolling, so wide tables scroll inside the page instead of widening
     * it.
     */
    static String tableScript = "<script type='text/javascript'>window.onload=function(){Array.prototype.slice.call(document.getElementsByTagName('table')).forEach(function(e) {e.parentNode.style.width='100%';e.parentNode.style.overflowX='auto';})}</script>";

    private RecyclerRefreshLayout refreshLayout;
    private MailboxAdapter adapter;
    /**
     * One worker thread with an unbounded queue, created in onCreateView, onResume, onRefresh or
     * loadMore when absent, and shut down and nulled in onPause. Queued loads and database writes
     * therefore run one at a time in submission order. Callers check for null before submitting.
     */
    private ExecutorService executor;
    /**
     * With an unbounded queue, ThreadPoolExecutor rejects only after shutdown, so this runs for
     * tasks handed to a pool that onPause has already stopped. The task is logged and dropped.
     */
    private RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            System.out.println("[inbox]task submit, but rejected");
            LogFileUtil.getInstance().writeMailLog("[inbox]task submit, but rejected");
        }
    };
    /**
     * Set while the opening load or a pull for newer mail is in flight. initData and onRefresh
     * return early while it is set. The completion paths of loadLast and of a newer-mail
     * loadUidRange clear it, and onResume resets it.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Set while a footer-triggered page of older mail loads. Each outcome of loadMore and of an
     * older-range pull clears it together with the footer state.
     */
    private AtomicBoolean loadingMore = new AtomicBoolean(false);
    /**
     * True while loadUidRange keeps chaining older ranges. While it is set, a footer click only
     * shows the loading text. onPause and the chain's stop conditions clear it.
     */
    private boolean loopLoading;
    /**
     * Account settings copied from the arguments by validateArgs. Every server session and every
     * store query for this address reads them.
     */
    private String host;
    private int port;
    private String mailAddr;
    private String password;
    private boolean ssl;
    /**
     * The background check (MailJobSchedulerService) stores new mail and then broadcasts; the list
     * is reloaded from the store as on opening.
     */
    private BroadcastReceiver newMailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pool is null between onPause and the next onResume, so a broadcast arriving in
            // that window is skipped.
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the pool thread. initData returns at once if a refresh is
                        // already in flight, so a broadcast during a pull does not start a second
                        // one.
                        initData();
                    }
                });
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("[inbox]onActivityResult");
        LogFileUtil.getInstance().writeMailLog("[inbox]onActivityResult");

        // Request code 4 matches the launch in the adapter's onClick. A nonzero uid in the result
        // removes that row from the on-screen list only; the stored row is not touched here.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
            long uid = data.getLongExtra("uid", 0);
            if (uid != 0) {
                adapter.removeByUid(uid);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The instrumentation begin and end calls bracket the method, so each return path, the
        // early one included, must call fragmentOnCreateViewEnd.
        NBSFragmentSession.fragmentOnCreateViewBegin(MailInboxFragment.class.getName(), "com.bramero.vwechat.mail.fragment.MailInboxFragment" , container);
        // With invalid arguments, null is returned before the adapter, executor and receiver are
        // created. Any later change that adds setup must stay below this check.
        if (!validateArgs()) {
            System.out.println("[inbox]onCreateView, args invalid");
            LogFileUtil.getInstance().writeMailLog("[inbox]onCreateView, args invalid");
            NBSFragmentSession.fragmentOnCreateViewEnd(MailInboxFragment.class.getName(),"com.bramero.vwechat.mail.fragment.MailInboxFragment");
            return null;
        }

        System.out.println("[inbox]onCreateView");
        LogFileUtil.getInstance().writeMailLog("[inbox]onCreateView");

        View rootView = inflater.inflate(R.layout.fr_mail_inbox, container, false);

        refreshLayout = (RecyclerRefreshLayout) rootView.findViewById(R.id.inbox_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.NORMAL);
        refreshLayout.setDragDistanceConverter(new ResistanceDragDistanceConvert(RoyaUtils.getScreenHeight(getActivity())));

        RecyclerView inboxList = (RecyclerView) rootView.findViewById(R.id.inbox_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        inboxList.setLayoutManager(linearLayoutManager);
        inboxList.addItemDecoration(new RecyclerViewDivider(getActivity())
                .setColor(Color.parseColor("#DDDDDD"))
                .setHeight(16));

        adapter = new MailboxAdapter();
        inboxList.setAdapter(adapter);

        // One core thread, one maximum thread, zero keep-alive and an unbounded
        // LinkedBlockingQueue. Tasks never run concurrently with each other, and they run in the
        // order they were submitted.
        executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                rejectHandler);

        // The opening load runs off the UI thread because initData queries the store and may open
        // a server session.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MailInboxFragment.this.initData();
            }
        });
        // Registered after the first load is queued. The receiver queues later reloads on the same
        // pool, behind any work already waiting.
        getActivity().registerReceiver(newMailReceiver, new IntentFilter(MailJobSchedulerService.ACTION_NEW_MAIL));

        NBSFragmentSession.fragmentOnCreateViewEnd(MailInboxFragment.class.getName(),"com.bramero.vwechat.mail.fragment.MailInboxFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MailInboxFragment.class.getName(), isVisible());
        System.out.println("[inbox]onPause");
        LogFileUtil.getInstance().writeMailLog("[inbox]onPause");

        super.onPause();

        // Clearing loopLoading lets the footer start a fresh loadMore after the fragment returns.
        // An older-range chain also stops resubmitting once it finds the pool nulled below.
        loopLoading = false;

        if (executor != null) {
            // shutdownNow interrupts the running task and drops queued ones. Nulling the field is
            // how receivers, clicks and the older-range chain learn that the pool is gone.
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onCreateView only when the arguments were valid, as the adapter is.
        if (adapter != null) {
            getActivity().unregisterReceiver(newMailReceiver);
        }
    }

    @Override
    public void onRefresh() {
        // Offline, checkNetwork has already posted a toast, and the refresh indicator is neither
        // started nor stopped here.
        if (!checkNetwork()) {
            return;
        }

        if (refreshing.get()) {
            System.out.println("[inbox]onRefresh, already refreshing");
            LogFileUtil.getInstance().writeMailLog("[inbox]onRefresh, already refreshing");
            return;
        }

        System.out.println("[inbox]onRefresh");
        LogFileUtil.getInstance().writeMailLog("[inbox]onRefresh");

        // The flag is raised and the loading indicator shown before the work is queued, so a
        // second drag during the queue wait is refused.
        refreshing.set(true);
        notifyRefreshStart();

        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectHandler);
            refreshing.set(false);
            notifyRefreshComplete(0);
        }

        // Finds the largest stored uid for this address and pulls everything above it. With no
        // stored mail it falls back to loadLast. The session callbacks clear the flag, or the
        // catch below does when the query throws.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FlowCursor flowCursor = null;
                try {
                    flowCursor = SQLite.select(Method.max(InboxModel_Table.uid))
                            .from(InboxModel.class)
                            .where(InboxModel_Table.addr.eq(mailAddr))
                            .query();
                    // A MAX over no rows reads as 0 through getLongOrDefault, so an empty store
                    // takes the loadLast branch. Example: stored uids 5, 9 and 12 lead to a pull
                    // of uids 13 upward.
                    if (flowCursor != null && flowCursor.moveToFirst() && flowCursor.getLongOrDefault(0, 0L) != 0) {
                        long uid = flowCursor.getLongOrDefault(0, 0L);

                        System.out.println("[inbox]onRefresh, max uid in database is " + uid);
                        LogFileUtil.getInstance().writeMailLog("[inbox]onRefresh, max uid in database is " + uid);

                        // upper bound is the largest possible IMAP uid (2^32 - 1)
                        loadUidRange(uid + 1, 4294967295L, false);
                    } else {
                        System.out.println("[inbox]onRefresh, no max uid found in database");
                        LogFileUtil.getInstance().writeMailLog("[inbox]onRefresh, no max uid found in database");
                        loadLast(EMAIL_REFPULL_COUNT, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshing.set(false);
                    notifyRefreshComplete(0);
                } finally {
                    if (flowCursor != null) {
                        flowCursor.close();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MailInboxFragment.class.getName(), "com.bramero.vwechat.mail.fragment.MailInboxFragment");
        System.out.println("[inbox]onResume");
        LogFileUtil.getInstance().writeMailLog("[inbox]onResume");

        super.onResume();

        // Both flags are reset on each resume because work interrupted by onPause's shutdownNow
        // may never reach the callback that would clear them.
        loadingMore.set(false);
        refreshing.set(false);

        // Only the pool is recreated; no load is queued here. The rows shown before the pause stay
        // until a refresh, a broadcast or paging changes them.
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectHandler);
        }
        NBSFragmentSession.fragmentSessionResumeEnd(MailInboxFragment.class.getName(), "com.bramero.vwechat.mail.fragment.MailInboxFragment");
    }

    /**
     * Stores one fully fetched message. It builds the row with convertEmail, saves attachments
     * under a folder per address and uid, and picks the HTML body, else the plain-text one. It
     * then inserts or updates the row inside one transaction, and writes an extra html file when
     * the body is very large. The method is static and needs no fragment instance.
     */
    public static void persistEmail(ReceivedEmail email, String addr) {
        // Rows are keyed by address plus uid, so a message without a uid cannot be stored and is
        // skipped.
        if (email == null || email.getUid() == 0) {
            System.out.println("[inbox]persist, no uid");
            LogFileUtil.getInstance().writeMailLog("[inbox]persist, no uid");
            return;
        }

        System.out.println("[inbox]persist for " + email.getUid());
        LogFileUtil.getInstance().writeMailLog("[inbox]persist for " + email.getUid());

        InboxModel model = MailInboxFragment.convertEmail(email, addr);
        if (model == null || model.uid == 0) {
            System.out.println("[inbox]persist, convert no uid");
            LogFileUtil.getInstance().writeMailLog("[inbox]persist, convert no uid");
            return;
        }

        model.mime = email.getMIME();

        List<EmailAttachment> attachments = email.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            System.out.println("[inbox]persist, " + attachments.size() + " attachment(s)");
            LogFileUtil.getInstance().writeMailLog("[inbox]persist, " + attachments.size() + " attachment(s)");
            // Each attachment gets an entry in this array, including one whose bytes are not
            // written below, so the stored list names every attachment.
            InboxModel.Attachment[] mailAttachments = new InboxModel.Attachment[attachments.size()];
            for (int i = 0; i < mailAttachments.length; i++) {
                EmailAttachment emailAttachment = attachments.get(i);
                InboxModel.Attachment attachment = new InboxModel.Attachment();

                String contentId = emailAttachment.getContentId();

                // Content ids usually arrive wrapped in angle brackets. Stripping them, so that
                // <abc@x> becomes abc@x, lets the cid: references in the HTML body be matched
                // further down.
                if (contentId != null && StringUtil.startsWithChar(contentId, '<') && StringUtil.endsWithChar(contentId, '>')) {
                    contentId = contentId.substring(1, contentId.length() - 1);
                }

                attachment.cid = contentId;
                attachment.name = emailAttachment.getName();
                attachment.size = emailAttachment.getSize();
                // Example: uid 42 and name report.pdf give BASE_PATH/addr/inbox/42/report.pdf. The
                // same pattern without the name is the folder checked below.
                attachment.path = String.format(Locale.CHINA,
                        "%s/%s/%s/%d/%s", InboxModel.Attachment.BASE_PATH, addr, "inbox", email.getUid(),
                        attachment.name);

                mailAttachments[i] = attachment;
                // Only attachments with a positive size and a data source are written. The others
                // keep their entry but get no file.
                if (emailAttachment.getSize() > 0 && emailAttachment.getDataSource() != null) {
                    File targetFile = new File(attachment.path);
                    File attachmentDir = new File(String.format(Locale.CHINA,
                            "%s/%s/%s/%d", InboxModel.Attachment.BASE_PATH, addr, "inbox", email.getUid()));
                    // The resolved target must lie under the message folder. A name whose
                    // separators or .. segments lead elsewhere is skipped; its entry stays in the
                    // array, but nothing is written.
                    if (!isInsideDir(attachmentDir, targetFile)) {
                        continue;
                    }
                    File parentDir = targetFile.getParentFile();
                    // The folder is created on demand. If it neither exists nor can be made, the
                    // attachment is not written and no error is reported.
                    if (parentDir.exists() || parentDir.mkdirs()) {
                        emailAttachment.writeToFile(targetFile);
                    }
                }
            }

            model.attachments = mailAttachments;
        }

        List<EmailMessage> allMessages = email.getAllMessages();
        if (allMessages == null || allMessages.isEmpty()) {
            System.out.println("[inbox]persist, no messages");
            LogFileUtil.getInstance().writeMailLog("[inbox]persist, no messages");
            return;
        }

        System.out.println("[inbox]persist, " + allMessages.size() + " message(s)");
        LogFileUtil.getInstance().writeMailLog("[inbox]persist, " + allMessages.size() + " message(s)");

        // When a message has several parts of one type, the last text/plain part and the last
        // text/html part win. The type comparison ignores case.
        int plainIndex = -1;
        int htmlIndex = -1;

        for (int i = 0; i < allMessages.size(); i++) {
            EmailMessage emailMessage = allMessages.get(i);
            String mimeType = emailMessage.getMimeType();

            if (mimeType == null || mimeType.isEmpty()) {
                continue;
            }

            if ("text/plain".equalsIgnoreCase(mimeType)) {
                plainIndex = i;
            } else if ("text/html".equalsIgnoreCase(mimeType)) {
                htmlIndex = i;
            }
        }

        if (htmlIndex != -1) {
            System.out.println("[inbox]persist, mime type is html");
            LogFileUtil.getInstance().writeMailLog("[inbox]persist, mime type is html");

            String content = allMessages.get(htmlIndex).getContent();
            if (model.attachments != null) {
                for (int i = 0; i < model.attachments.length; i++) {
                    InboxModel.Attachment attachment = model.attachments[i];
                    if (attachment.cid != null && !attachment.cid.isEmpty()) {
                        content = content.replace("cid:" + attachment.cid, "file://" + attachment.path);
                    }
                }
            }
            model.content = content;
        } else if (plainIndex != -1) {
            System.out.println("[inbox]persist, mime type is text");
            LogFileUtil.getInstance().writeMailLog("[inbox]persist, mime type is text");
            model.content = allMessages.get(plainIndex).getContent();
        } else {
            System.out.println("[inbox]persist, no mime type found");
            LogFileUtil.getInstance().writeMailLog("[inbox]persist, no mime type found");
            return;
        }

        System.out.println("[inbox]persist, content length is" + model.content.length());
        LogFileUtil.getInstance().writeMailLog("[inbox]persist, content length is" + model.content.length());

        // The existence check and the write share one transaction. endTransaction in finally
        // commits only once setTransactionSuccessful has been reached.
        DatabaseWrapper databaseWrapper = FlowManager.getWritableDatabase(MailDatabase.class);
        CursorWrapper cursorWrapper = null;
        try {
            databaseWrapper.beginTransaction();

            cursorWrapper = SQLite.select(InboxModel_Table.uid)
                    .from(InboxModel.class)
                    .where(InboxModel_Table.addr.eq(addr))
                    .and(InboxModel_Table.uid.eq(model.uid))
                    .limit(1)
                    .query();

            // A null cursor counts as done. The transaction is marked successful with nothing
            // written.
            if (cursorWrapper == null) {
                databaseWrapper.setTransactionSuccessful();
                return;
            }

            // No row exists yet for this address and uid, so every column is inserted. Headers,
            // addresses and attachments are turned into strings by the InboxModel helpers.
            if (!cursorWrapper.moveToFirst()) {
                System.out.println("[inbox]persist, no email found with " + model.uid + ", will insert");
                LogFileUtil.getInstance().writeMailLog("[inbox]persist, no email found with " + model.uid + ", will insert");

                SQLite.insert(InboxModel.class)
                        .columns(InboxModel_Table.headers,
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
                                InboxModel_Table.content,
                                InboxModel_Table.attachments,
                                InboxModel_Table.unread)
                        .values(InboxModel.mapToString(model.headers),
                                model.addr,
                                model.uid,
                                InboxModel.EmailAddrToString(model.fromAddr),
                                InboxModel.EmailAddrsToString(model.toAddrs),
                                InboxModel.EmailAddrsToString(model.ccAddrs),
                                InboxModel.EmailAddrsToString(model.bccAddrs),
                                model.size,
                                model.subject,
                                model.sendTime,
                                model.recvTime,
                                model.hasAttachment,
                                model.mime,
                                model.content,
                                InboxModel.attachmentsToString(model.attachments),
                                model.unread).execute();
            } else {
                // A row already exists, such as a header-only row written by persistHeaders. Only
                // mime, content and attachments are set, and the header columns keep their stored
                // values.
                System.out.println("[inbox]persist, will update content");
                LogFileUtil.getInstance().writeMailLog("[inbox]persist, will update content");

                SQLite.update(InboxModel.class).set(InboxModel_Table.mime.eq(model.mime),
                        InboxModel_Table.content.eq(model.content),
                        InboxModel_Table.attachments.eq(model.attachments))
                        .where(InboxModel_Table.addr.eq(addr))
                        .and(InboxModel_Table.uid.eq(model.uid))
                        .execute();
            }

            // Example: a body of 2,000,000 characters with no file yet at dataDir/MailFile/<uid>
            // is written there, while one of 1,000,000 characters is not. The edits below come
            // after the database write, so the stored content keeps its original head and charset
            // text.
            String filePath = VWeChatApplication.getApplication().getApplicationInfo().dataDir
                    + File.separator + "MailFile"  + File.separator + model.uid;
            // large contents are additionally written to a standalone html file
            if (model.content.length() > 1.572864E06 && !new File(filePath).exists()) {
                File dirFile = new File(VWeChatApplication.getApplication().getApplicationInfo().dataDir, "MailFile");
                dirFile.mkdirs();
                // The viewport, image and table helpers go into the head. Charset names GB2312 and
                // GBK, in upper or lower case, are replaced with UTF-8, because appendToFile
                // encodes with the platform default, which is UTF-8 on Android.
                model.content = model.content.replace("<head>", "<head>" + headMeta + imgStyle);
                model.content = model.content.replace("</head>", tableScript + "</head>");
                model.content = model.content.replace("GB2312", "UTF-8");
                model.content = model.content.replace("gb2312", "UTF-8");
                model.content = model.content.replace("GBK", "UTF-8");
                model.content = model.content.replace("gbk", "UTF-8");
                MailInboxFragment.appendToFile(model.content, dirFile.getAbsolutePath() + File.separator, "" + model.uid);
            }

            cursorWrapper.close();
            databaseWrapper.setTransactionSuccessful();

            System.out.println("[inbox]persist, complete");
            LogFileUtil.getInstance().writeMailLog("[inbox]persist, complete");
        } catch (Exception e) {
            e.printStackTrace();

            System.out.println("[inbox]persistHeader, exception: " + e.getMessage());
            LogFileUtil.getInstance().writeMailLog("[inbox]persistHeader, exception: " + e.getMessage());
        } finally {
            if (cursorWrapper != null) {
                cursorWrapper.close();
            }
            databaseWrapper.endTransaction();
        }
    }


    /**
     * When detached from an activity, the check cannot run and reports connected, so callers go
     * on. Offline, a toast is posted on the UI thread and false is returned, because callers may
     * run on the pool thread.
     */
    private boolean checkNetwork() {
        Activity activity = getActivity();
        if (activity == null) {
            return true;
        }

        boolean connected = NetworkUtils.isConnected(activity);
        if (!connected) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast says there is no network connection and to try again later.
                    Toast.makeText(getActivity(), "无网络连接，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }

        return connected;
    }

    /**
     * Opening load, run on the pool thread. It shows the stored rows for this address with the
     * newest uid first, then pulls anything newer from the server. The query leaves out the
     * headers, content and attachments columns, which the list does not need.
     */
    private void initData() {
        if (refreshing.get()) {
            System.out.println("[inbox]initData, already refreshing");
            LogFileUtil.getInstance().writeMailLog("[inbox]initData, already refreshing");
            return;
        }

        System.out.println("[inbox]initData");
        LogFileUtil.getInstance().writeMailLog("[inbox]initData");

        refreshing.set(true);
        notifyRefreshStart();

        List<InboxModel> models = SQLite.select(InboxModel_Table._id,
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
                InboxModel_Table.unread)
                .from(InboxModel.class)
                .where(InboxModel_Table.addr.eq(mailAddr))
                .orderBy(InboxModel_Table.uid, false)
                .queryList();

        System.out.println("[inbox]initData, load " + models.size() + " results from database");
        LogFileUtil.getInstance().writeMailLog("[inbox]initData, load " + models.size() + " results from database");

        // Empty store: online, loadLast takes over and its callbacks clear the flag; offline, the
        // flag is cleared here.
        if (models.isEmpty()) {
            if (checkNetwork()) {
                loadLast(EMAIL_REFPULL_COUNT, 0);
            } else {
                refreshing.set(false);
                notifyRefreshComplete(0);
            }
            return;
        }

        // Three placeholder models are appended before the filter: one with _id 0, one with uid 0
        // and one with an empty subject. The filter below drops any model with a zero _id or uid
        // or an empty subject or address.
        InboxModel footModel = new InboxModel();
        footModel._id = 0;
        InboxModel maxUidModel = new InboxModel();
        maxUidModel.uid = 0;
        InboxModel dataModel = new InboxModel();
        dataModel.subject = "";
        models.add(footModel);
        models.add(maxUidModel);
        models.add(dataModel);

        int emptyCount = 0;
        // Removing through the iterator lets the list change while it is walked. An exception
        // while checking one model leaves that model in place.
        for (Iterator<InboxModel> iterator = models.iterator(); iterator.hasNext(); ) {
            InboxModel model = iterator.next();
            try {
                if (model != null && model._id != 0 && model.uid != 0 && !Nulls.empty(model.subject) && !Nulls.empty(model.addr)) {
                    continue;
                } else {
                    iterator.remove();
                    emptyCount++;
                }
            }catch (Exception e){

            }
        }

        System.out.println("[inbox]initData, load " + emptyCount + " empty data");
        LogFileUtil.getInstance().writeMailLog("[inbox]initData, load " + emptyCount + " empty data");

        // setData reposts itself to the UI thread, so it can be called from this pool thread.
        adapter.setData(models);

        // Offline, the stored rows stay on screen and the refresh ends without a server pull.
        if (!checkNetwork()) {
            refreshing.set(false);
            notifyRefreshComplete(0);
            return;
        }

        FlowCursor flowCursor = null;
        try {
            // Same pull for newer mail as in onRefresh. Here, a store that yields no max uid ends
            // the refresh instead of falling back to loadLast.
            flowCursor = SQLite.select(Method.max(InboxModel_Table.uid))
                    .from(InboxModel.class)
                    .where(InboxModel_Table.addr.eq(mailAddr))
                    .query();
            if (flowCursor != null && flowCursor.moveToFirst() && flowCursor.getLongOrDefault(0, 0L) != 0) {
                long uid = flowCursor.getLongOrDefault(0, 0L);

                System.out.println("[inbox]initData, max uid in database is " + uid);
                LogFileUtil.getInstance().writeMailLog("[inbox]initData, max uid in database is " + uid);

                // upper bound is the largest possible IMAP uid (2^32 - 1)
                loadUidRange(uid + 1, 4294967295L, false);
            } else {
                System.out.println("[inbox]initData, no max uid found in database");
                LogFileUtil.getInstance().writeMailLog("[inbox]initData, no max uid found in database");

                refreshing.set(false);
                notifyRefreshComplete(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            refreshing.set(false);
            notifyRefreshComplete(0);
        } finally {
            if (flowCursor != null) {
                flowCursor.close();
            }
        }
    }

    /**
     * Only an activity implementing OnRefreshEvent is told. showLoading is posted to its UI thread
     * because this method is also called from pool threads.
     */
    private void notifyRefreshStart() {
        System.out.println("[inbox]notifyRefreshStart");
        LogFileUtil.getInstance().writeMailLog("[inbox]notifyRefreshStart");

        Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[inbox]notifyRefreshStart, getActivity() is null");
            LogFileUtil.getInstance().writeMailLog("[inbox]notifyRefreshStart, getActivity() is null");
            return;
        }

        if (activity instanceof OnRefreshEvent) {
            final OnRefreshEvent refreshEvent = (OnRefreshEvent) activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshEvent.showLoading();
                }
            });
        }
    }

    /**
     * Pages older mail when the footer is clicked. It takes up to 15 stored rows below the list's
     * last uid. Whatever the store lacks is then pulled from the server below the oldest uid
     * known, and loadUidRange keeps repeating that pull further back.
     */
    private void loadMore() {
        if (!checkNetwork()) {
            return;
        }

        if (loadingMore.get()) {
            System.out.println("[inbox]onLoadMore, already loading");
            LogFileUtil.getInstance().writeMailLog("[inbox]onLoadMore, already loading");
            return;
        }

        System.out.println("[inbox]onLoadMore");
        LogFileUtil.getInstance().writeMailLog("[inbox]onLoadMore");

        loadingMore.set(true);
        // The footer switches to the loading text before the work is queued.
        adapter.setLoadMoreState(1);

        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    rejectHandler);
            loadingMore.set(false);
            adapter.setLoadMoreState(0);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // This is the uid of the last model in the list, whether or not a footer follows
                // it, or 0 with the footer alone.
                long minUid = adapter.getLastUid();

                // Next store page: uids strictly below minUid, newest first, at most 15. Example:
                // with 200 as the last uid, rows from 199 downward are read.
                List<InboxModel> models = SQLite.select(InboxModel_Table._id,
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
                        InboxModel_Table.unread)
                        .from(InboxModel.class)
                        .where(InboxModel_Table.addr.eq(mailAddr))
                        .and(InboxModel_Table.uid.lessThan(minUid))
                        .orderBy(InboxModel_Table.uid, false)
                        .limit(15)
                        .queryList();

                int sizeDatabase = models.size();
                System.out.println("[inbox]onLoadMore, load " + sizeDatabase + " results from database");
                LogFileUtil.getInstance().writeMailLog("[inbox]onLoadMore, load " + sizeDatabase + " results from database");

                // Example: 3 rows, fewer than 7, are parked as pending and appear only when the
                // next setData or addData merges them, such as when the server rows arrive. 10
                // rows are shown now.
                if (sizeDatabase < EMAIL_PART_COUNT) {
                    adapter.setPending(models);
                } else {
                    adapter.addData(models);
                }

                // limit(15) keeps diff between 0 and 15. 0 means a full page came from the store
                // and no server pull is needed; any other value starts the older-range chain.
                int diff = EMAIL_REFPULL_COUNT - sizeDatabase;
                System.out.println("[inbox]onLoadMore, diff is " + diff);
                LogFileUtil.getInstance().writeMailLog("[inbox]onLoadMore, diff is " + diff);

                if (diff <= 0) {
                    loadingMore.set(false);
                    adapter.setLoadMoreState(0);
                } else {
                    loopLoading = true;

                    // Nothing is stored below minUid, so the server is asked below the store's
                    // smallest uid instead.
                    if (sizeDatabase == 0) {
                        FlowCursor flowCursor = null;
                        try {
                            flowCursor = SQLite.select(Method.min(InboxModel_Table.uid))
                                    .from(InboxModel.class)
                                    .where(InboxModel_Table.addr.eq(mailAddr))
                                    .query();

                            if (flowCursor != null && flowCursor.moveToFirst() && flowCursor.getLongOrDefault(0, 0L) != 0) {
                                long uid = flowCursor.getLongOrDefault(0, 0L);

                                System.out.println("[inbox]onLoadMore, min uid in database is " + uid);
                                LogFileUtil.getInstance().writeMailLog("[inbox]onLoadMore, min uid in database is " + uid);

                                // Example: a stored uid of 100 asks the server for uids 85 to 99.
                                // A uid below 16 gives a start of zero.
                                long start = Math.max(0L, uid - EMAIL_REFPULL_COUNT);
                                long end = uid - 1;
                                loadUidRange(start, end, true);
                            } else {
                                System.out.println("[inbox]onLoadMore, no min uid found in database");
                                LogFileUtil.getInstance().writeMailLog("[inbox]onLoadMore, no min uid found in database");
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
                            if (flowCursor != null) {
                                flowCursor.close();
                            }
                        }
                    } else {
                        // The query sorts descending, so the last model should already hold the
                        // smallest uid; the loop confirms it. Example: a smallest uid of 300 gives
                        // a server range of 285 to 299.
                        InboxModel minUidModel = models.get(sizeDatabase - 1);
                        long minUidPart = minUidModel.uid;
                        for (InboxModel model : models) {
                            if (model.uid < minUidPart) {
                                minUidPart = model.uid;
                            }
                        }

                        System.out.println("[inbox]onLoadMore, min uid in list is " + minUidPart);
                        LogFileUtil.getInstance().writeMailLog("[inbox]onLoadMore, min uid in list is " + minUidPart);

                        long start = Math.max(0L, minUidPart - EMAIL_REFPULL_COUNT);
                        long end = minUidPart - 1;
                        loadUidRange(start, end, true);
                    }
                }
            }
        });
    }

    /**
     * Copies the five arguments into fields. It returns true only when host, address and password
     * are non-empty and port is nonzero; ssl defaults to false. getArguments must not be null.
     */
    private boolean validateArgs() {
        System.out.println("[inbox]validateArgs");
        LogFileUtil.getInstance().writeMailLog("[inbox]validateArgs");

        host = getArguments().getString("mail_host", "");
        port = getArguments().getInt("mail_port", 0);
        mailAddr = getArguments().getString("mail_addr", "");
        password = getArguments().getString("mail_password", "");
        ssl = getArguments().getBoolean("mail_ssl", false);

        return host.isEmpty() || port == 0 ||
                mailAddr.isEmpty() || password.isEmpty() ? false : true;
    }

    /**
     * Maps a failure to the status passed to onLoginResult. A message containing timeout in any
     * case gives 3, and this is checked first, so it wins even for an authentication failure.
     * AuthenticationFailedException gives 1, any other MessagingException 2, any other Exception
     * -1, and null or a non-Exception Throwable 0.
     */
    private int classifyError(Throwable throwable) {
        if (throwable == null) {
            return 0;
        }

        String msg = throwable.getMessage();
        if (msg != null && msg.toLowerCase().contains("timeout")) {
            return 3;
        }

        if (throwable instanceof AuthenticationFailedException) {
            return 1;
        }

        if (throwable instanceof MessagingException) {
            return 2;
        }

        if (throwable instanceof Exception) {
            return -1;
        }

        return 0;
    }

    /**
     * Logs the uids in list order, comma-separated, with <NULL> for the footer, such as
     * 12,9,<NULL>,. The adapter calls it before and after each rebuild.
     */
    private void dumpUids(List<InboxModel> models) {
        StringBuilder sb = new StringBuilder();
        for (InboxModel model : models) {
            if (model == null) {
                sb.append("<NULL>").append(",");
            } else {
                sb.append(model.uid).append(",");
            }
        }

        System.out.println("[inbox]dump, " + sb.toString());
        LogFileUtil.getInstance().writeMailLog("[inbox]dump, " + sb.toString());
    }

    /**
     * Used when no mail is stored for this address. receiveLast gets this method's two arguments
     * as its first two, with no flags. Each received header is collected, and on completion the
     * batch is added to the list and stored as header-only rows.
     */
    private void loadLast(final int start, final int count) {
        System.out.println("[inbox]loadLast");
        LogFileUtil.getInstance().writeMailLog("[inbox]loadLast");

        ReceiveMailSession session;
        // Each call opens its own session from the account fields, and the ssl field chooses
        // createSSL.
        if (ssl) {
            session = ReceiveMailSession.createSSL(host, port, mailAddr, password);
        } else {
            session = ReceiveMailSession.create(host, port, mailAddr, password);
        }

        session.receiveLast(
                start,
                count,
                null,
                false,
                false,
                new ReceiveMailSession.MailRecvListener() {
                    // Headers are gathered across callbacks and converted all at once in
                    // onComplete.
                    private List<ReceivedEmail> emails = new ArrayList<>();

                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {
                        emails.add(email);
                    }

                    @Override
                    public void onPartReceived(ReceivedEmail email) {
                        System.out.println("[inbox]onPartReceived");
                        LogFileUtil.getInstance().writeMailLog("[inbox]onPartReceived");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("[inbox]onComplete");
                        LogFileUtil.getInstance().writeMailLog("[inbox]onComplete");

                        // addData reposts itself to the UI thread, and persistHeaders writes on
                        // its own thread, so this callback returns without waiting for either.
                        List<InboxModel> models = convertEmails(emails, mailAddr);
                        if (models.size() > 0) {
                            adapter.addData(models);
                        }

                        persistHeaders(models);

                        refreshing.set(false);
                        notifyRefreshComplete(0);
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println("[inbox]onNoMail");
                        LogFileUtil.getInstance().writeMailLog("[inbox]onNoMail");

                        emails.clear();

                        refreshing.set(false);
                        notifyRefreshComplete(0);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        System.out.println("[inbox]onError: " + throwable.getMessage());
                        LogFileUtil.getInstance().writeMailLog("[inbox]onError: " + throwable.getMessage());

                        emails.clear();

                        refreshing.set(false);
                        // Only the numeric class of the failure from classifyError reaches the
                        // activity, not the exception itself.
                        notifyRefreshComplete(MailInboxFragment.this.classifyError(throwable));
                    }
                }
        );
    }

    /**
     * Fetches headers for uids start to end. For newer mail it adds and stores them and ends the
     * refresh. For older mail it also queues itself again below the smallest uid received, 15 uids
     * at a time. The chain ends when no mail comes back, an error occurs, the oldest uid reaches 1
     * or the pool is gone.
     */
    private void loadUidRange(final long start, final long end, final boolean loadingOlder) {
        System.out.println("[inbox]loadUidRange " + start + "~" + end);
        LogFileUtil.getInstance().writeMailLog("[inbox]loadUidRange " + start + "~" + end);

        ReceiveMailSession session;
        if (ssl) {
            session = ReceiveMailSession.createSSL(host, port, mailAddr, password);
        } else {
            session = ReceiveMailSession.create(host, port, mailAddr, password);
        }

        session.receiveUID(
                start,
                end,
                null,
                false,
                false,
                new ReceiveMailSession.MailRecvListener() {
                    private List<ReceivedEmail> emails = new ArrayList<>();
                    // Smallest uid seen in this pull. 0 means no header yet, so the first header
                    // sets it.
                    private long minUid;

                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {
                        long uid = email.getUid();
                        if (minUid == 0) {
                            minUid = uid;
                        } else if (minUid > uid){
                            minUid = uid;
                        }

                        emails.add(email);
                    }

                    @Override
                    public void onPartReceived(ReceivedEmail email) {
                        System.out.println("[inbox]onPartReceived");
                        LogFileUtil.getInstance().writeMailLog("[inbox]onPartReceived");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("[inbox]onComplete");
                        LogFileUtil.getInstance().writeMailLog("[inbox]onComplete");

                        List<InboxModel> models = convertEmails(emails, mailAddr);
                        if (models.size() > 0) {
                            adapter.addData(models);
                        }

                        persistHeaders(models);

                        // The footer and the refresh indicator are reset before the next range
                        // starts, so the list stays usable while older pages keep arriving in the
                        // background.
                        if (loadingOlder) {
                            loadingMore.set(false);
                            adapter.setLoadMoreState(0);
                            notifyRefreshComplete(0);

                            // 0 means no header arrived, and 1 leaves nothing older to ask for, so
                            // the chain stops here.
                            if (minUid <= 1) {
                                loopLoading = false;
                                return;
                            }

                            // Example: a smallest uid of 40 gives 25 to 39, and 10 gives -5,
                            // clamped to 0, to 9. Because minUid is above 1 at this point, end is
                            // already at least 1.
                            long start = minUid - EMAIL_REFPULL_COUNT;
                            long end = minUid - 1;

                            if (start < 0) {
                                start = 0;
                            }

                            if (end < 1) {
                                end = 1;
                            }

                            // After onPause the pool is gone and the chain ends here; onPause has
                            // already cleared loopLoading.
                            if (executor == null) {
                                return;
                            }

                            try {
                                final long finalStart = start;
                                final long finalEnd = end;
                                // The next range is queued rather than run inline, so it waits
                                // behind other pool work, and shutdownNow can drop it.
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadUidRange(finalStart, finalEnd, true);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            refreshing.set(false);
                            notifyRefreshComplete(0);
                        }
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println("[inbox]onNoMail");
                        LogFileUtil.getInstance().writeMailLog("[inbox]onNoMail");

                        emails.clear();

                        // An empty range ends either mode: older paging clears its flags and the
                        // footer state, and a newer pull ends the refresh.
                        if (loadingOlder) {
                            loopLoading = false;
                            loadingMore.set(false);
                            adapter.setLoadMoreState(0);
                        } else {
                            refreshing.set(false);
                            notifyRefreshComplete(0);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        System.out.println("[inbox]onError: " + throwable.getMessage());
                        LogFileUtil.getInstance().writeMailLog("[inbox]onError: " + throwable.getMessage());

                        emails.clear();

                        if (loadingOlder) {
                            loopLoading = false;
                            loadingMore.set(false);
                            adapter.setLoadMoreState(0);
                        } else {
                            refreshing.set(false);
                            notifyRefreshComplete(MailInboxFragment.this.classifyError(throwable));
                        }
                    }
                }
        );
    }

    /**
     * Posts the task to the activity's UI thread, or drops it when detached. The adapter routes
     * all of its change notifications through here.
     */
    private void notifyActivity(Runnable runnable) {
        System.out.println("[inbox]notifyActivity");
        LogFileUtil.getInstance().writeMailLog("[inbox]notifyActivity");

        Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[inbox]notifyActivity, getActivity() is null");
            LogFileUtil.getInstance().writeMailLog("[inbox]notifyActivity, getActivity() is null");
            return;
        }

        activity.runOnUiThread(runnable);
    }

    /**
     * Reports the status from classifyError, or 0, to an activity implementing OnRefreshEvent on
     * its UI thread. When detached, nothing is reported.
     */
    private void notifyRefreshComplete(final int status) {
        System.out.println("[inbox]notifyRefreshComplete");
        LogFileUtil.getInstance().writeMailLog("[inbox]notifyRefreshComplete");

        Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[inbox]notifyRefreshComplete, getActivity() is null");
            LogFileUtil.getInstance().writeMailLog("[inbox]notifyRefreshComplete, getActivity() is null");
            return;
        }

        if (activity instanceof OnRefreshEvent) {
            final OnRefreshEvent refreshEvent = (OnRefreshEvent) activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshEvent.onLoginResult(status);
                }
            });
        }
    }

    /**
     * Writes only the attachments named fileName, into the same folder layout persistEmail uses,
     * without touching the database. Each matching attachment with a positive size and a data
     * source is written, unless its path resolves outside the message folder.
     */
    public static void persistSingleFile(ReceivedEmail email, String addr, String fileName) {
        if (email == null || email.getUid() == 0) {
            System.out.println("[inbox]persistSingleFile, no uid");
            LogFileUtil.getInstance().writeMailLog("[inbox]persistSingleFile no uid");
            return;
        }

        List<EmailAttachment> attachments = email.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        System.out.println("[inbox]persistSingleFile, " + fileName);
        LogFileUtil.getInstance().writeMailLog("[inbox]persistSingleFile, " + fileName);

        for (EmailAttachment emailAttachment : attachments) {
            String name = emailAttachment.getName();
            if (!fileName.equals(name)) {
                continue;
            }

            if (emailAttachment.getSize() > 0 && emailAttachment.getDataSource() != null) {
                File targetFile = new File(String.format(Locale.CHINA,
                        "%s/%s/%s/%d/%s", InboxModel.Attachment.BASE_PATH, addr, "inbox", email.getUid(),
                        name));
                File attachmentDir = new File(String.format(Locale.CHINA,
                        "%s/%s/%s/%d", InboxModel.Attachment.BASE_PATH, addr, "inbox", email.getUid()));
                if (!isInsideDir(attachmentDir, targetFile)) {
                    continue;
                }
                File parentDir = targetFile.getParentFile();
                if (parentDir.exists() || parentDir.mkdirs()) {
                    emailAttachment.writeToFile(targetFile);
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The appended separator keeps
     * a sibling such as .../42x from counting as inside .../42. If a path cannot be resolved, the
     * file counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Folder and name are joined by plain concatenation, so folderPath must end with a separator.
     * The folder and file are created if missing, and the File is returned even when creation
     * failed.
     */
    public static File createFile(String folderPath, String fileName) {
        ensureDir(folderPath);

        File target = null;
        String filePath = folderPath + fileName;

        try {
            target = new File(filePath);
            if (!target.exists()) {
                target.createNewFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return target;
    }

    /**
     * Uses mkdir, not mkdirs, so only the last level is created and the parent must already exist.
     * Errors are swallowed.
     */
    public static void ensureDir(String folder) {
        try {
            File f = new File(folder);
            if (!f.exists()) {
                f.mkdir();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inserts header-only rows for models whose address and uid are not stored yet. Each call
     * starts a new thread, and the whole batch shares one transaction. Existing rows, including
     * full ones from persistEmail, are left as they are.
     */
    public static void persistHeaders(final List<InboxModel> models) {
        if (models == null || models.size() <= 0) {
            System.out.println("[inbox]persistHeader, no uid");
            LogFileUtil.getInstance().writeMailLog("[inbox]persistHeader, no uid");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("[inbox]persistHeader, " + models.size() + " emails to inbox");
                LogFileUtil.getInstance().writeMailLog("[inbox]persistHeader, " + models.size() + " emails to inbox");

                DatabaseWrapper databaseWrapper = FlowManager.getWritableDatabase(MailDatabase.class);
                try {
                    databaseWrapper.beginTransaction();

                    for (InboxModel model : models) {
                        CursorWrapper cursorWrapper = SQLite.select(InboxModel_Table.uid)
                                .from(InboxModel.class)
                                .where(InboxModel_Table.addr.eq(model.addr))
                                .and(InboxModel_Table.uid.eq(model.uid))
                                .limit(1)
                                .query();

                        if (cursorWrapper == null) {
                            continue;
                        }

                        // The cursor is closed on both branches before any insert, so no cursor
                        // stays open across the loop.
                        if (cursorWrapper.moveToFirst()) {
                            System.out.println("[inbox]persistHeader, uid " + model.uid + " exists");
                            LogFileUtil.getInstance().writeMailLog("[inbox]persistHeader, uid " + model.uid + " exists");
                            cursorWrapper.close();
                        } else {
                            cursorWrapper.close();

                            System.out.println("[inbox]persistHeader, uid " + model.uid + " not exists, insert");
                            LogFileUtil.getInstance().writeMailLog("[inbox]persistHeader, uid " + model.uid + " not exists, insert");

                            SQLite.insert(InboxModel.class)
                                    .columns(InboxModel_Table.headers,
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
                                            InboxModel_Table.unread)
                                    .values(InboxModel.mapToString(model.headers),
                                            model.addr,
                                            model.uid,
                                            InboxModel.EmailAddrToString(model.fromAddr),
                                            InboxModel.EmailAddrsToString(model.toAddrs),
                                            InboxModel.EmailAddrsToString(model.ccAddrs),
                                            InboxModel.EmailAddrsToString(model.bccAddrs),
                                            model.size,
                                            model.subject,
                                            model.sendTime,
                                            model.recvTime,
                                            model.hasAttachment,
                                            model.unread).execute();
                        }
                    }

                    // Reached only when every model has been handled. An exception skips it, so
                    // endTransaction does not commit any of the batch.
                    databaseWrapper.setTransactionSuccessful();

                    System.out.println("[inbox]persistHeader, complete");
                    LogFileUtil.getInstance().writeMailLog("[inbox]persistHeader, complete");
                } catch (Exception e) {
                    e.printStackTrace();

                    System.out.println("[inbox]persistHeader, exception: " + e.getMessage());
                    LogFileUtil.getInstance().writeMailLog("[inbox]persistHeader, exception: " + e.getMessage());
                } finally {
                    databaseWrapper.endTransaction();
                }
            }
        }).start();
    }

    /**
     * Appends info plus CRLF at the end of the file and creates the folder and file as needed. The
     * rwd mode writes content synchronously to storage, the encoding is the platform default, and
     * any error is dropped.
     */
    public static void appendToFile(String info, String filePath, String fileName) {
        createFile(filePath, fileName);
        String fullPath = filePath + fileName; // 文件路径加文件名
        String changeLine = "\r\n";

        try {
            File file = new File(fullPath);

            if (!file.exists()) {
                File dir = file.getParentFile(); // 得到文件所在目录
                dir.mkdirs();
                file.createNewFile();
            }

            RandomAccessFile raf = new RandomAccessFile(file, "rwd");

            raf.seek(file.length());
            raf.write((info + changeLine).getBytes());

            raf.close();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes one message. The stored row is removed first; then, if all credentials are present,
     * the server copy is flagged SEEN and DELETED through receiveUID. The listener hears onDeleted
     * on completion, on no mail and on error alike, but not when uid is 0 or credentials are
     * missing.
     */
    public static void deleteEmail(final long uid, final String host, final int port, final String addr, final String password,
                                   final boolean ssl, final OnDeleteEvent listener) {
        if (uid == 0) {
            return;
        }

        SQLite.delete(InboxModel.class)
                .where(InboxModel_Table.addr.eq(addr))
                .and(InboxModel_Table.uid.eq(uid))
                .execute();

        System.out.println("[inbox]email " + uid + " deleted from database");
        LogFileUtil.getInstance().writeMailLog("[inbox]email " + uid + " deleted from database");

        if (host == null || host.isEmpty() ||
                port == 0 ||addr == null || addr.isEmpty() ||
                password == null || password.isEmpty()) {
            return;
        }

        ReceiveMailSession session;
        if (ssl) {
            session = ReceiveMailSession.createSSL(host, port, addr, password);
        } else {
            session = ReceiveMailSession.create(host, port, addr, password);
        }

        Flags deleteFlag = new Flags();
        deleteFlag.add(Flags.Flag.SEEN);
        deleteFlag.add(Flags.Flag.DELETED);

        session.receiveUID(uid,
                deleteFlag,
                false,
                false,
                new ReceiveMailSession.MailRecvListener() {
                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {

                    }

                    @Override
                    public void onPartReceived(ReceivedEmail email) {
                        System.out.println("[inbox]onPartReceived");
                        LogFileUtil.getInstance().writeMailLog("[inbox]onPartReceived");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("[inbox]onComplete");
                        LogFileUtil.getInstance().writeMailLog("[inbox]onComplete");

                        if (listener != null) {
                            listener.onDeleted();
                        }
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println("[inbox]onNoMail");
                        LogFileUtil.getInstance().writeMailLog("[inbox]onNoMail");

                        if (listener != null) {
                            listener.onDeleted();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        System.out.println("[inbox]onError: " + throwable.getMessage());
                        LogFileUtil.getInstance().writeMailLog("[inbox]onError: " + throwable.getMessage());

                        if (listener != null) {
                            listener.onDeleted();
                        }
                    }
                }
        );
    }

    /**
     * Returns a new list even for null or empty input, and skips null entries.
     */
    public static List<InboxModel> convertEmails(List<ReceivedEmail> emails, String addr) {
        if (emails == null || emails.isEmpty()) {
            return new ArrayList<>();
        }

        List<InboxModel> headers = new ArrayList<>(emails.size());
        for (ReceivedEmail email : emails) {
            InboxModel model = convertEmail(email, addr);
            if (model != null) {
                headers.add(model);
            }
        }

        return headers;
    }

    /**
     * Copies header fields only; persistEmail fills in body and attachments. A missing date
     * becomes 0, and the seen flag is inverted into unread, which is 1 for unseen mail.
     */
    public static InboxModel convertEmail(ReceivedEmail email, String addr) {
        if (email == null) {
            return null;
        }

        InboxModel model = new InboxModel();
        model.headers = email.getAllHeaders();
        model.addr = addr;
        model.uid = email.getUid();
        model.fromAddr = email.getFrom();
        model.toAddrs = email.getTo();
        model.ccAddrs = email.getCc();
        model.bccAddrs = email.getBcc();
        model.size = email.getSize();
        model.subject = email.getSubject();
        model.sendTime = email.getSentDate() == null ? 0 : email.getSentDate().getTime();
        model.recvTime = email.getReceiveDate() == null ? 0 : email.getReceiveDate().getTime();
        model.hasAttachment = email.hasAttachment() ? 1 : 0;
        model.unread = email.isSeen() ? 0 : 1;

        return model;
    }

    /**
     * Called without positions, so check mode starts with nothing selected.
     */
    public void toggleCheckMode() {
        if (adapter != null) {
            adapter.toggleMode();
        }
    }

    /**
     * Takes the checked rows out of the list, which also leaves check mode. It then deletes their
     * stored rows for this address in one IN query and, when credentials are present, flags them
     * SEEN and DELETED on the server. The server callbacks only log.
     */
    public void deleteSelected() {
        if (adapter != null) {
            List<InboxModel> models = adapter.takeSelected();
            if (models == null || models.isEmpty()) {
                return;
            }

            List<InboxModel> filtered = new ArrayList<>(models.size());
            for (InboxModel model : models) {
                if (model != null) {
                    filtered.add(model);
                }
            }

            // Example: rows with uids 7 and 12 give the array [7, 12] and a delete with uid IN (7,
            // 12).
            long[] uids = new long[filtered.size()];
            for (int i = 0; i < filtered.size(); i++) {
                uids[i] = filtered.get(i).uid;
            }

            List<Long> deletions = new ArrayList<>(uids.length);
            for (long uid : uids) {
                deletions.add(uid);
            }

            SQLite.delete(InboxModel.class)
                    .where(InboxModel_Table.addr.eq(mailAddr))
                    .and(InboxModel_Table.uid.in(deletions))
                    .execute();

            System.out.println("[inbox]delete " + uids.length + " email(s) from database");
            LogFileUtil.getInstance().writeMailLog("[inbox]delete " + uids.length + " email(s) from database");

            if (host == null || host.isEmpty() ||
                    port == 0 || mailAddr == null || mailAddr.isEmpty() ||
                    password == null || password.isEmpty()) {
                return;
            }

            ReceiveMailSession session;
            if (ssl) {
                session = ReceiveMailSession.createSSL(host, port, mailAddr, password);
            } else {
                session = ReceiveMailSession.create(host, port, mailAddr, password);
            }

            Flags deleteFlag = new Flags();
            deleteFlag.add(Flags.Flag.SEEN);
            deleteFlag.add(Flags.Flag.DELETED);

            session.receiveUID(uids,
                    deleteFlag,
                    false,
                    false,
                    new ReceiveMailSession.MailRecvListener() {
                        @Override
                        public void onHeaderReceived(ReceivedEmail email) {

                        }

                        @Override
                        public void onPartReceived(ReceivedEmail email) {
                            System.out.println("[inbox]onPartReceived");
                            LogFileUtil.getInstance().writeMailLog("[inbox]onPartReceived");
                        }

                        @Override
                        public void onComplete() {
                            System.out.println("[inbox]onComplete");
                            LogFileUtil.getInstance().writeMailLog("[inbox]onComplete");
                        }

                        @Override
                        public void onNoMail() {
                            System.out.println("[inbox]onNoMail");
                            LogFileUtil.getInstance().writeMailLog("[inbox]onNoMail");
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            System.out.println("[inbox]onError: " + throwable.getMessage());
                            LogFileUtil.getInstance().writeMailLog("[inbox]onError: " + throwable.getMessage());
                        }
                    }
            );
        }
    }

    /**
     * Rows are InboxModel entries in TreeSet order, followed by one null that renders as the
     * footer, and getItemViewType tells the two apart. Calls made off the UI thread are reposted.
     * The methods are synchronized on the adapter because pool threads and the UI thread both call
     * them.
     */
    @NBSInstrumented
    private class MailboxAdapter extends RecyclerView.Adapter<MailboxViewHolder> implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Ordered rows plus a trailing null footer whenever there are rows. After setData with
         * nothing to show, the list is empty and has no footer.
         */
        private List<InboxModel> items = new ArrayList<>();
        /**
         * Small store pages from loadMore waiting for the next merge. setData and addData take
         * them and then clear this list.
         */
        private List<InboxModel> pendingItems = new ArrayList<>();
        /**
         * Models picked in check mode. contains and remove match them through InboxModel's equals.
         */
        private List<InboxModel> selectedItems = new ArrayList<>();
        private boolean checkMode;
        /**
         * Footer text selector: 0 shows load more, 1 shows loading and 2 shows no more data.
         */
        private int loadMoreState;

        /**
         * Uses the personal name first, then the bare address, and otherwise a no-address
         * placeholder.
         */
        private String formatAddress(EmailAddress address) {
            if (address == null) {
                return "<无地址>";
            }

            String personalName = address.getPersonalName();
            if (personalName != null && !personalName.isEmpty()) {
                return personalName;
            }

            String addr = address.getEmail();
            if (addr != null && !addr.isEmpty()) {
                return addr;
            }

            return "<无地址>";
        }

        /**
         * Relative time from DateUtils. A leading zero-minute count becomes 1, so 0分钟前 is shown as
         * 1分钟前 in a Chinese locale.
         */
        private String formatTime(long timeMillis) {
            String time = DateUtils.getRelativeTimeSpanString(timeMillis).toString();
            if (time.startsWith("0分钟")) {
                time = "1" + time.substring(1);
            }
            return time;
        }

        /**
         * An empty or missing subject shows a placeholder, and any other subject gets a subject
         * label in front.
         */
        private String formatSubject(String subject) {
            if (subject == null || subject.isEmpty()) {
                return "<无主题>";
            }

            return "主题:" + subject;
        }

        /**
         * The position comes from the view tag set in onBindViewHolder. In check mode, any row
         * toggles its selection. The footer starts loadMore unless a chain is running. A mail row
         * is marked read on screen and in the store, then opened with request code 4, whose result
         * onActivityResult handles.
         */
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Object tag = v.getTag();
            if (tag == null) {
                System.out.println("[inbox]onClick, view tag is null");
                LogFileUtil.getInstance().writeMailLog("[inbox]onClick, view tag is null");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            int position = (int) tag;
            if (checkMode) {
                toggleChecked(position);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            int itemType = getItemViewType(position);
            if (itemType == 1) {
                if (loopLoading) {
                    System.out.println("[inbox]onClick, already loop loading");
                    LogFileUtil.getInstance().writeMailLog("[inbox]onClick, already loop loading");
                    setLoadMoreState(1);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                loadMore();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            final InboxModel model = items.get(position);
            if (model == null) {
                System.out.println("[inbox]onClick, model is null");
                LogFileUtil.getInstance().writeMailLog("[inbox]onClick, model is null");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            markAsRead(position);

            // Between onPause and onResume there is no pool, so the click ends here: the row is
            // shown as read, but the store is not updated and the mail is not opened.
            if (executor == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // The stored unread flag is cleared on the pool, behind any loads already queued.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    SQLite.update(InboxModel.class).set(InboxModel_Table.unread.eq(0))
                            .where(InboxModel_Table.addr.eq(model.addr))
                            .and(InboxModel_Table.uid.eq(model.uid))
                            .execute();
                }
            });

            Activity activity = getActivity();
            if (activity == null) {
                System.out.println("[inbox]onClick, getActivity() is null");
                LogFileUtil.getInstance().writeMailLog("[inbox]onClick, getActivity() is null");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // 4 is the request code that onActivityResult checks; the other two values go to
            // MailContentActivity as given.
            MailContentActivity.launch(MailInboxFragment.this, 4, 2, model.uid + "");
            NBSActionInstrumentation.onClickEventExit();
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press on a mail row flips check mode, selecting that row when entering it. On
            // the footer it is consumed and does nothing. Returning true consumes the long press,
            // so no click follows it.
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            Object tag = v.getTag();
            if (tag == null) {
                System.out.println("[inbox]onLongClick, view tag is null");
                LogFileUtil.getInstance().writeMailLog("[inbox]onLongClick, view tag is null");
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }

            int position = (int) tag;
            int type = getItemViewType(position);
            if (type == 1) {
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }

            toggleMode(position);
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }

        /**
         * A null row is the footer, type 1; every model row is type 0.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position) == null ? 1 : 0;
        }

        @Override
        public MailboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == 0) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_inbox, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_more, parent, false);
            }
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            return new MailboxViewHolder(itemView, viewType);
        }

        /**
         * The position is stored in the tag for the click handlers. A footer row takes only its
         * text from loadMoreState.
         */
        @Override
        public void onBindViewHolder(MailboxViewHolder holder, int position) {
            holder.itemView.setTag(position);

            int viewType = getItemViewType(position);

            if (viewType == 1) {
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
                }

                return;
            }

            InboxModel model = items.get(position);
            if (model == null) {
                holder.fromView.setText("<无地址>");
                holder.timeView.setText("<无时间>");
                holder.subjectView.setText("<无主题>");
                holder.checkBox.setVisibility(View.GONE);
                holder.unreadView.setVisibility(View.GONE);
                holder.attachmentView.setVisibility(View.GONE);
                return;
            }

            holder.fromView.setText(formatAddress(model.fromAddr));
            holder.timeView.setText(formatTime(model.recvTime));
            holder.subjectView.setText(formatSubject(model.subject));

            if (checkMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(isChecked(position));
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Unread mail shows a bold sender and the unread marker. Both are reset for read mail,
            // because holders are reused across rows.
            if (model.unread == 1) {
                holder.fromView.getPaint().setFakeBoldText(true);
                holder.unreadView.setVisibility(View.VISIBLE);
            } else {
                holder.fromView.getPaint().setFakeBoldText(false);
                holder.unreadView.setVisibility(View.GONE);
            }

            holder.attachmentView.setVisibility(model.hasAttachment == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Stores the state, and when the last row is the footer, redraws just that row on the UI
         * thread. Otherwise the new text appears the next time a footer is bound.
         */
        private synchronized void setLoadMoreState(int state) {
            System.out.println("[inbox]setLoadMoreState to " + state);
            LogFileUtil.getInstance().writeMailLog("[inbox]setLoadMoreState to " + state);

            loadMoreState = state;
            InboxModel last = items.get(items.size() - 1);
            if (last != null) {
                System.out.println("[inbox]setLoadMoreState, last item is not load more");
                LogFileUtil.getInstance().writeMailLog("[inbox]setLoadMoreState, last item is not load more");
                return;
            }

            notifyActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(items.size() - 1);
                }
            });
        }

        /**
         * Replaces the whole list with the pending rows plus models. A TreeSet orders them by
         * InboxModel's natural ordering and drops duplicates under that ordering. The footer is
         * added only when some rows remain.
         */
        public synchronized void setData(final List<InboxModel> models) {
            // The rows are rebuilt on the UI thread, where the RecyclerView reads them.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                notifyActivity(new Runnable() {
                    @Override
                    public void run() {
                        setData(models);
                    }
                });
                return;
            }
            System.out.println("[inbox]setData, " + (models == null ? 0 : models.size()) + ", " + items.size() + " before refresh");
            LogFileUtil.getInstance().writeMailLog("[inbox]setData, " + (models == null ? 0 : models.size()) + ", " + items.size() + " before refresh");

            dumpUids(items);

            // Pending rows are taken before the new models, so a page parked by loadMore shows up
            // in this rebuild.
            TreeSet<InboxModel> treeSet = new TreeSet<>();
            if (!pendingItems.isEmpty()) {
                treeSet.addAll(pendingItems);
                pendingItems.clear();
            }

            if (models != null && !models.isEmpty()) {
                treeSet.addAll(models);
            }

            items.clear();
            if (!treeSet.isEmpty()) {
                items.addAll(treeSet);
                items.add(null);
            }

            System.out.println("[inbox]setData, " + items.size() + " after refresh");
            LogFileUtil.getInstance().writeMailLog("[inbox]setData, " + items.size() + " after refresh");

            dumpUids(items);

            notifyActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Replaces rather than appends, so a second small page that arrives before a merge
         * overwrites the first. Empty input leaves what is pending.
         */
        public synchronized void setPending(List<InboxModel> models) {
            if (models == null || models.isEmpty()) {
                return;
            }

            pendingItems = models;
        }

        /**
         * With the footer alone left, 0 is returned.
         */
        public synchronized long getLastUid() {
            int size = items.size();

            InboxModel last = items.get(size - 1);
            if (last != null) {
                return last.uid;
            }

            if (size < 2) {
                return 0;
            }
            return items.get(size - 2).uid;
        }

        /**
         * Merges models and pending rows into the current rows. The footer is removed, the union
         * is ordered and deduplicated by a TreeSet, and the footer is put back. When both inputs
         * are empty, nothing changes.
         */
        public synchronized void addData(final List<InboxModel> models) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                notifyActivity(new Runnable() {
                    @Override
                    public void run() {
                        addData(models);
                    }
                });
                return;
            }
            if ((models == null || models.isEmpty()) && pendingItems.isEmpty()) {
                System.out.println("[inbox]addData, no data");
                LogFileUtil.getInstance().writeMailLog("[inbox]addData, no data");
                return;
            }

            System.out.println("[inbox]addData, " + (models == null ? 0 : models.size()) + ", " + items.size() + " before refresh");
            LogFileUtil.getInstance().writeMailLog("[inbox]addData, " + (models == null ? 0 : models.size()) + ", " + items.size() + " before refresh");

            dumpUids(items);

            int itemSize = items.size();
            if (itemSize > 0) {
                if (items.get(itemSize - 1) == null) {
                    items.remove(itemSize - 1);
                }
            }

            TreeSet<InboxModel> set = new TreeSet<>(items);
            if (!pendingItems.isEmpty()) {
                set.addAll(pendingItems);
                pendingItems.clear();
            }

            if (models != null && !models.isEmpty()) {
                set.addAll(models);
            }

            items.clear();
            items.addAll(set);
            items.add(null);

            System.out.println("[inbox]addData, " + items.size() + " after refresh");
            LogFileUtil.getInstance().writeMailLog("[inbox]addData, " + items.size() + " after refresh");

            dumpUids(items);

            notifyActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Removes the first row with that uid and animates the removal; the footer and other rows
         * keep their order. It is called from onActivityResult on the UI thread.
         */
        private void removeByUid(final long uid) {
            synchronized (this) {
                if (items.isEmpty()) {
                    System.out.println("[inbox]refreshDelete, data is empty");
                    LogFileUtil.getInstance().writeMailLog("[inbox]refreshDelete, data is empty");
                    return;
                }

                int position = -1;
                for (int i = 0; i < items.size(); i++) {
                    InboxModel model = items.get(i);
                    if (model != null && model.uid == uid) {
                        position = i;
                        break;
                    }
                }

                if (position == -1) {
                    System.out.println("[inbox]refreshDelete, uid " + uid + " not found");
                    LogFileUtil.getInstance().writeMailLog("[inbox]refreshDelete, uid " + uid + " not found");
                    return;
                }

                System.out.println("[inbox]refreshDelete for position " + position);
                LogFileUtil.getInstance().writeMailLog("[inbox]refreshDelete for position " + position);
                items.remove(position);
                final int p = position;
                notifyActivity(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRemoved(p);
                    }
                });
            }
        }

        /**
         * Works only in check mode and never on the footer. It adds or removes the model from the
         * selection and redraws that row.
         */
        private synchronized void toggleChecked(final int position) {
            if (!checkMode) {
                return;
            }

            InboxModel model = items.get(position);
            if (model == null) {
                return;
            }

            if (isChecked(position)) {
                System.out.println("[inbox]toggleChecked, uncheck position " + position);
                LogFileUtil.getInstance().writeMailLog("[inbox]toggleChecked, uncheck position " + position);
                selectedItems.remove(model);
            } else {
                System.out.println("[inbox]toggleChecked, check position " + position);
                LogFileUtil.getInstance().writeMailLog("[inbox]toggleChecked, check position " + position);
                selectedItems.add(model);
            }

            notifyActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }

        /**
         * Each call flips the mode and clears the selection. Entering with positions preselects
         * their model rows. The hosting activity is cast to MailMainActivity to switch its edit
         * mode, so check mode needs that activity as host.
         */
        private void toggleMode(int ...positions) {
           synchronized (this) {
                checkMode = !checkMode;
                System.out.println("[inbox]toggleMode, now is " + (checkMode ? "check" : "normal") + " mode");
                LogFileUtil.getInstance().writeMailLog("[inbox]toggleMode, now is " + (checkMode ? "check" : "normal") + " mode");

                selectedItems.clear();

                if (checkMode && positions != null && positions.length != 0) {
                    for (int position : positions) {
                        InboxModel model = items.get(position);
                        if (model != null) {
                            selectedItems.add(model);
                        }
                    }
                }

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((MailMainActivity) activity).setEditMode(checkMode);

                    notifyActivity(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        /**
         * Removes the selected rows from the list, returns a copy of them and leaves check mode.
         * Leaving check mode clears the selection and refreshes the whole list, which also shows
         * the removals.
         */
        private synchronized List<InboxModel> takeSelected() {
            for (InboxModel model : selectedItems) {
                items.remove(model);
            }

            ArrayList list = new ArrayList<>(selectedItems);
            toggleMode();
            return list;
        }

        private synchronized boolean isChecked(int position) {
            InboxModel model = items.get(position);
            return checkMode && (model != null && selectedItems.contains(model));
        }

        /**
         * Changes only the in-memory model and redraws its row; onClick updates the store
         * separately.
         */
        private synchronized void markAsRead(final int position) {
            System.out.println("[inbox]markAsRead for position " + position);
            LogFileUtil.getInstance().writeMailLog("[inbox]markAsRead for position " + position);

            InboxModel model = items.get(position);
            if (model == null) {
                System.out.println("[inbox]markAsRead, position " + position + " is null");
                LogFileUtil.getInstance().writeMailLog("[inbox]markAsRead, position " + position + " is null");
                return;
            }

            model.unread = 0;
            notifyActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Only the views for its own type are looked up, and the others stay null, so mail fields must
     * not be used on a footer holder.
     */
    private class MailboxViewHolder extends RecyclerView.ViewHolder {

        public TextView fromView;
        public TextView timeView;
        public TextView subjectView;
        private CheckedTextView checkBox;
        private ImageView unreadView;
        private ImageView attachmentView;
        private TextView loadMoreView;

        private MailboxViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == 0) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace starts before super.onCreate, and the end marker follows it.
        NBSTraceEngine.startTracingInFragment(MailInboxFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MailInboxFragment.class.getName());
    }

    @Override
    public void onStart() {
        // The session start and end markers bracket super.onStart for the instrumentation.
        NBSFragmentSession.getInstance().fragmentSessionStarted(MailInboxFragment.class.getName(), "com.bramero.vwechat.mail.fragment.MailInboxFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MailInboxFragment.class.getName(),"com.bramero.vwechat.mail.fragment.MailInboxFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported to the instrumentation before the base class records
        // it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MailInboxFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
