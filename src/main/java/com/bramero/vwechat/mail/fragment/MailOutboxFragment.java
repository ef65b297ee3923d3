/*
 * Shows the outbox mail list for one account. It reads cached OutboxModel rows from the local
 * database, then asks the server's 已发送 folder for headers with newer UIDs and merges them into a
 * RecyclerView adapter. Database and network work runs on a single-thread executor, created in
 * onCreateView or onResume and shut down in onPause, while the adapter re-posts list changes to
 * the UI thread. Two AtomicBoolean flags allow one refresh and one load-more at a time; server
 * listener callbacks clear them and send a result code to the host activity. Static helpers
 * convert received mail, store headers, bodies and attachment files, and delete mail locally and
 * on the server.
 */
package com.bramero.vwechat.mail.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
import com.bramero.vwechat.mail.MailContentActivity;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.MailDatabase;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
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
 * Implements OnRefreshListener, so a pull-to-refresh gesture on the layout calls onRefresh. The
 * NBS calls in the lifecycle methods wrap the standard Fragment callbacks and take no part in the
 * mail logic.
 */
@NBSInstrumented
public class MailOutboxFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener {

    /**
     * Account settings that validateArgs copies from the fragment arguments. Every server session
     * in this class is built from these fields, so they must be set before initData, onRefresh,
     * loadMore or deleteSelected runs.
     */
    private String mailHost;

    private int mailPort;

    private String mailAddr;

    private String mailPassword;

    private boolean useSsl;

    /**
     * Worker with one thread and an unbounded queue, so tasks run one at a time in the order they
     * were submitted. It is null between onPause and the next onResume. loadUidRange and onClick
     * skip their work when it is null, while onRefresh and loadMore create it again.
     */
    private ExecutorService workExecutor;

    /**
     * ThreadPoolExecutor passes a task here instead of running it, for example when execute
     * reaches an executor already stopped by shutdownNow. The task is logged and then dropped.
     */
    private RejectedExecutionHandler rejectedHandler = new RejectedExecutionHandler() {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            System.out.println("[outbox]task submit, but rejected");
            LogFileUtil.getInstance().writeMailLog("[outbox]task submit, but rejected");
        }

    };

    private RecyclerRefreshLayout refreshLayout;
    /**
     * Owns the list rows, the load-more footer state and the check-mode selection; created in
     * onCreateView.
     */
    private MailboxAdapter mailboxAdapter;

    /**
     * True while a full refresh from initData or onRefresh is running. It is set before the work
     * starts and cleared only on a completion path, so a second pull during that time returns
     * early. onResume forces it back to false.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);

    /**
     * True from a footer tap until the database page is handled or the server walk for that tap
     * ends; it keeps a second tap from starting a parallel load.
     */
    private AtomicBoolean loadingMore = new AtomicBoolean(false);
    /**
     * True while loadMore's server walk keeps chaining loadUidRange calls toward older UIDs. A
     * footer tap during the walk only redraws the loading text. The walk clears it when it stops
     * or fails, and onPause clears it too.
     */
    private boolean loopLoading;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("[outbox]onActivityResult");
        LogFileUtil.getInstance().writeMailLog("[outbox]onActivityResult");
        // Request code 4 is the one onClick passes to MailContentActivity.launch. A RESULT_OK
        // reply with a nonzero uid extra removes that row from the list; no database change is
        // made here.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing extra reads as 0, and then no row is removed.
                    long uid = data.getLongExtra("uid", 0);
                    if (uid != 0) {
                        mailboxAdapter.removeByUid(uid);
                    }
                }
            }
        }
    }

    /**
     * Copies the account settings from the arguments into fields and reports whether host, port,
     * address and password are all present. The defaults of an empty string and 0 make a missing
     * key fail the check. A missing mail_ssl key only means a plain connection.
     */
    private boolean validateArgs() {
        System.out.println("[outbox]validateArgs");
        LogFileUtil.getInstance().writeMailLog("[outbox]validateArgs");
        mailHost = getArguments().getString("mail_host", "");
        mailPort = getArguments().getInt("mail_port", 0);
        mailAddr = getArguments().getString("mail_addr", "");
        mailPassword = getArguments().getString("mail_password", "");
        useSsl = getArguments().getBoolean("mail_ssl", false);

        return !mailHost.isEmpty() && mailPort != 0 && !mailAddr.isEmpty() && !mailPassword.isEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MailOutboxFragment.class.getName(),
                "com.bramero.vwechat.mail.fragment.MailOutboxFragment", container);
        // With invalid settings the fragment returns no view and starts no work. The
        // instrumentation end call still runs before this early return, so the begin call above
        // stays paired.
        if (!validateArgs()) {
            System.out.println("[outbox]onCreateView, args invalid");
            LogFileUtil.getInstance().writeMailLog("[outbox]onCreateView, args invalid");
            NBSFragmentSession.fragmentOnCreateViewEnd(MailOutboxFragment.class.getName(),
                    "com.bramero.vwechat.mail.fragment.MailOutboxFragment");
            return null;
        }

        System.out.println("[outbox]onCreateView");
        LogFileUtil.getInstance().writeMailLog("[outbox]onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fr_mail_inbox, container, false);

        refreshLayout = (RecyclerRefreshLayout) view.findViewById(R.id.inbox_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.NORMAL);
        // Drag resistance is scaled to the screen height of the hosting activity.
        refreshLayout.setDragDistanceConverter(new ResistanceDragDistanceConvert(RoyaUtils.getScreenHeight(getActivity())));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.inbox_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds a light grey separator between rows.
        recyclerView.addItemDecoration(new RecyclerViewDivider(getActivity())
                .setColor(Color.parseColor("#DDDDDD")).setSize(16));

        mailboxAdapter = new MailboxAdapter();
        recyclerView.setAdapter(mailboxAdapter);

        // Creates the worker before the first task. With one core thread and one maximum thread,
        // initData and every later task run strictly in turn, so the database read in initData
        // finishes before any queued refresh or load-more begins.
        workExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectedHandler);
        // initData reads the database and may open a server session, so it runs on the worker and
        // not on the UI thread.
        workExecutor.execute(new Runnable() {

            @Override
            public void run() {
                initData();
            }

        });

        NBSFragmentSession.fragmentOnCreateViewEnd(MailOutboxFragment.class.getName(),
                "com.bramero.vwechat.mail.fragment.MailOutboxFragment");
        return view;
    }

    /**
     * Fills the list from the cache, then pulls newer mail. An empty cache with a network calls
     * loadLast(15, 0), and an empty cache offline finishes at once. Cached rows are filtered and
     * shown first; then offline it finishes, and online it fetches the UIDs above the cached
     * maximum. On the fetch paths refreshing stays true until a listener callback clears it.
     */
    private void initData() {
        // A refresh already in progress wins; this call does nothing.
        if (refreshing.get()) {
            System.out.println("[outbox]initData, already refreshing");
            LogFileUtil.getInstance().writeMailLog("[outbox]initData, already refreshing");
            return;
        }

        System.out.println("[outbox]initData");
        LogFileUtil.getInstance().writeMailLog("[outbox]initData");
        refreshing.set(true);
        notifyRefreshStart();

        // Loads every cached row for this account, newest UID first. Only header columns are
        // selected, so content and attachments are not read here.
        List<OutboxModel> results = SQLite.select(OutboxModel_Table._id, OutboxModel_Table.addr, OutboxModel_Table.uid, OutboxModel_Table.from_addr,
                OutboxModel_Table.to_addrs, OutboxModel_Table.cc_addrs, OutboxModel_Table.bcc_addrs, OutboxModel_Table.size, OutboxModel_Table.subject,
                OutboxModel_Table.send_time, OutboxModel_Table.recv_time, OutboxModel_Table.has_attachment, OutboxModel_Table.mime, OutboxModel_Table.unread)
                .from(OutboxModel.class).where(OutboxModel_Table.addr.eq(mailAddr))
                .orderBy(OutboxModel_Table.uid, false).queryList();

        System.out.println("[outbox]initData, load " + results.size() + " results from database");
        LogFileUtil.getInstance().writeMailLog("[outbox]initData, load " + results.size() + " results from database");

        // Nothing is cached for this account, so the most recent fifteen headers are fetched from
        // the server instead.
        if (results.isEmpty()) {
            if (checkNetwork()) {
                loadLast(15, 0);
            } else {
                refreshing.set(false);
                notifyRefreshComplete(0);
            }
            return;
        }

        // drop rows that lack an id, uid, subject or address
        Iterator<OutboxModel> iterator = results.iterator();
        // Counts the dropped rows for the log line below.
        int empty = 0;
        while (iterator.hasNext()) {
            OutboxModel item = iterator.next();
            // An exception while checking one row is swallowed and that row stays in the list, so
            // one bad row does not stop the load.
            try {
                if (item == null || item._id == 0 || item.uid == 0 || Nulls.empty(item.subject) || Nulls.empty(item.addr)) {
                    iterator.remove();
                    empty++;
                }
            } catch (Exception e) {
            }
        }
        System.out.println("[outbox]initData, load " + empty + " empty data");
        LogFileUtil.getInstance().writeMailLog("[outbox]initData, load " + empty + " empty data");

        // The cached rows are shown before any network call, so the list appears even if the fetch
        // below fails.
        mailboxAdapter.setData(results);

        // Offline after the cache is shown: the refresh ends with state 0 and no server call.
        if (!checkNetwork()) {
            refreshing.set(false);
            notifyRefreshComplete(0);
            return;
        }

        FlowCursor cursor = null;
        try {
            // Asks SQLite for MAX(uid) over this account's rows. A NULL result reads as 0 through
            // getLongOrDefault and leads to finishing the refresh below.
            cursor = SQLite.select(Method.max(OutboxModel_Table.uid)).from(OutboxModel.class)
                    .where(OutboxModel_Table.addr.eq(mailAddr)).query();
            if (cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0) {
                long max = cursor.getLongOrDefault(0, 0L);
                System.out.println("[outbox]initData, max uid in database is " + max);
                LogFileUtil.getInstance().writeMailLog("[outbox]initData, max uid in database is " + max);
                // Fetches everything above the cached maximum. With max 230 the range is 231 to
                // 4294967295, the largest unsigned 32-bit value, so any higher UID is included.
                // The return skips the finish below because the loadUidRange listener clears
                // refreshing.
                loadUidRange(max + 1, 4294967295L, false);
                return;
            } else {
                System.out.println("[outbox]initData, no max uid found in database");
                LogFileUtil.getInstance().writeMailLog("[outbox]initData, no max uid found in database");
            }
        } catch (Exception e) {
            // A query error ends the refresh below with state 0, the same as when there is no new
            // mail.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached when no maximum UID was found or the query failed.
        refreshing.set(false);
        notifyRefreshComplete(0);
    }

    /**
     * Asks the host activity to show its loading state. The call is posted to the UI thread
     * because initData calls this from the worker. Nothing happens when the fragment is detached
     * or the activity does not implement OnRefreshEvent.
     */
    private void notifyRefreshStart() {
        System.out.println("[outbox]notifyRefreshStart");
        LogFileUtil.getInstance().writeMailLog("[outbox]notifyRefreshStart");
        final Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[outbox]notifyRefreshStart, getActivity() is null");
            LogFileUtil.getInstance().writeMailLog("[outbox]notifyRefreshStart, getActivity() is null");
            return;
        }

        // Only activities that implement OnRefreshEvent receive loading or result events.
        if (activity instanceof OnRefreshEvent) {
            final OnRefreshEvent event = (OnRefreshEvent) activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    event.showLoading();
                }
            });
        }
    }

    /**
     * Posts adapter work to the UI thread. When the fragment is detached the action is dropped.
     */
    private void notifyActivity(Runnable action) {
        // runOnUiThread runs the action at once when already on the UI thread and queues it
        // otherwise, so callers can use this from either thread.
        System.out.println("[outbox]notifyActivity");
        LogFileUtil.getInstance().writeMailLog("[outbox]notifyActivity");
        Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[outbox]notifyActivity, getActivity() is null");
            LogFileUtil.getInstance().writeMailLog("[outbox]notifyActivity, getActivity() is null");
            return;
        }

        activity.runOnUiThread(action);
    }

    /**
     * Passes loginState to the activity's onLoginResult on the UI thread. Callers pass 0 for a
     * normal finish and getErrorType's code after a server error.
     */
    private void notifyRefreshComplete(final int loginState) {
        System.out.println("[outbox]notifyRefreshComplete");
        LogFileUtil.getInstance().writeMailLog("[outbox]notifyRefreshComplete");
        final Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[outbox]notifyRefreshComplete, getActivity() is null");
            LogFileUtil.getInstance().writeMailLog("[outbox]notifyRefreshComplete, getActivity() is null");
            return;
        }

        if (activity instanceof OnRefreshEvent) {
            final OnRefreshEvent event = (OnRefreshEvent) activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    event.onLoginResult(loginState);
                }
            });
        }
    }

    /**
     * Maps a server error to the code sent to onLoginResult. null gives 0, a message containing
     * timeout in any case gives 3, AuthenticationFailedException gives 1, any other
     * MessagingException gives 2, any other Exception gives -1, and a Throwable that is not an
     * Exception gives 0. The timeout test comes first, so an AuthenticationFailedException whose
     * message mentions a timeout yields 3.
     */
    private int getErrorType(Throwable error) {
        if (error == null) {
            return 0;
        }

        if (error.getMessage() != null && error.getMessage().toLowerCase().contains("timeout")) {
            return 3;   //请求超时
        }

        // AuthenticationFailedException extends javax.mail's MessagingException, so it must be
        // tested before the broader branch or it would map to 2.
        if (error instanceof AuthenticationFailedException) {
            return 1;   //认证失败
        } else if (error instanceof MessagingException) {
            return 2;
        } else if (error instanceof Exception) {
            return -1;  //其他
        }

        return 0;
    }

    /**
     * Fetches the num most recent headers from the 已发送 folder with a new session, used when the
     * cache holds nothing for this account. Each closing callback clears refreshing, never
     * loadingMore. It does not track UIDs, so older mail is later reached through loadMore.
     */
    private void loadLast(int num, int timeout) {
        System.out.println("[outbox]loadLast");
        LogFileUtil.getInstance().writeMailLog("[outbox]loadLast");

        // A new session is built for every fetch from the stored settings, with SSL chosen by the
        // mail_ssl argument.
        ReceiveMailSession session = useSsl ?
                ReceiveMailSession.createSSL(mailHost, mailPort, mailAddr, mailPassword) :
                ReceiveMailSession.create(mailHost, mailPort, mailAddr, mailPassword);

        session.folder("已发送").receiveLast(num, timeout, null, false, false,
                new ReceiveMailSession.MailRecvListener() {

                    // Headers are collected as they arrive; nothing is shown until onComplete
                    // converts the whole batch.
                    private List<ReceivedEmail> emails = new ArrayList<>();

                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {
                        emails.add(email);
                    }

                    @Override
                    public void onPartReceived(ReceivedEmail email) {
                        System.out.println("[outbox]onPartReceived");
                        LogFileUtil.getInstance().writeMailLog("[outbox]onPartReceived");
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println("[outbox]onNoMail");
                        LogFileUtil.getInstance().writeMailLog("[outbox]onNoMail");
                        // Clearing drops any headers gathered before the end or the failure, so a
                        // partial batch is never shown or stored.
                        emails.clear();

                        refreshing.set(false);
                        notifyRefreshComplete(0);
                    }

                    @Override
                    public void onError(Throwable error) {
                        System.out.println("[outbox]onError: " + error.getMessage());
                        LogFileUtil.getInstance().writeMailLog("[outbox]onError: " + error.getMessage());
                        emails.clear();

                        refreshing.set(false);
                        notifyRefreshComplete(getErrorType(error));
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("[outbox]onComplete");
                        LogFileUtil.getInstance().writeMailLog("[outbox]onComplete");
                        // Converted rows go to the adapter, which merges them into its ordered
                        // set. persistHeaders stores them on its own thread. An empty batch is
                        // skipped here, and persistHeaders only logs it.
                        List<OutboxModel> converted = convertEmails(emails, mailAddr);
                        if (converted.size() > 0) {
                            mailboxAdapter.addData(converted);
                        }

                        persistHeaders(converted);

                        refreshing.set(false);
                        notifyRefreshComplete(0);
                    }

                });
    }

    /**
     * Fetches headers for UIDs start through end from the 已发送 folder. With loadMore false it ends
     * a refresh. With loadMore true it is one step of the walk toward older mail, and after a step
     * it queues the next fifteen UIDs below the smallest one seen. The walk stops on no mail, on
     * an error, when the smallest UID is 1 or less, or when the worker is gone.
     */
    private void loadUidRange(long start, long end, final boolean loadMore) {
        System.out.println("[outbox]loadUidRange " + start + "~" + end);
        LogFileUtil.getInstance().writeMailLog("[outbox]loadUidRange " + start + "~" + end);

        ReceiveMailSession session = useSsl ?
                ReceiveMailSession.createSSL(mailHost, mailPort, mailAddr, mailPassword) :
                ReceiveMailSession.create(mailHost, mailPort, mailAddr, mailPassword);

        session.folder("已发送").receiveUID(start, end, null, false, false,
                new ReceiveMailSession.MailRecvListener() {

                    private List<ReceivedEmail> emails = new ArrayList<>();
                    // Smallest UID in this batch; 0 means no header has arrived yet, which is why
                    // the first header sets it directly. With headers 140, 133 and 137 it ends at
                    // 133.
                    private long minUid;

                    @Override
                    public void onHeaderReceived(ReceivedEmail email) {
                        long uid = email.getUid();

                        if (minUid == 0) {
                            minUid = uid;
                        } else {
                            if (minUid > uid) {
                                minUid = uid;
                            }
                        }

                        emails.add(email);
                    }

                    @Override
                    public void onPartReceived(ReceivedEmail email) {
                        System.out.println("[outbox]onPartReceived");
                        LogFileUtil.getInstance().writeMailLog("[outbox]onPartReceived");
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println("[outbox]onNoMail");
                        LogFileUtil.getInstance().writeMailLog("[outbox]onNoMail");
                        emails.clear();

                        // In load-more mode an empty range ends the whole walk and resets the
                        // footer; the refresh state is left alone.
                        if (loadMore) {
                            loopLoading = false;

                            loadingMore.set(false);
                            mailboxAdapter.setLoadMoreState(MailboxAdapter.LOAD_MORE_STATE_DEFAULT);
                        } else {
                            refreshing.set(false);
                            notifyRefreshComplete(0);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        System.out.println("[outbox]onError: " + error.getMessage());
                        LogFileUtil.getInstance().writeMailLog("[outbox]onError: " + error.getMessage());
                        emails.clear();

                        // Errors while loading more are not reported to the activity; only the
                        // footer and the load flags are reset.
                        if (loadMore) {
                            loopLoading = false;

                            loadingMore.set(false);
                            mailboxAdapter.setLoadMoreState(MailboxAdapter.LOAD_MORE_STATE_DEFAULT);
                        } else {
                            refreshing.set(false);
                            notifyRefreshComplete(getErrorType(error));
                        }
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("[outbox]onComplete");
                        LogFileUtil.getInstance().writeMailLog("[outbox]onComplete");
                        // The same merge-and-store as in loadLast, for both refresh and load-more
                        // batches.
                        List<OutboxModel> converted = convertEmails(emails, mailAddr);
                        if (converted.size() > 0) {
                            mailboxAdapter.addData(converted);
                        }

                        persistHeaders(converted);

                        if (loadMore) {
                            loadingMore.set(false);
                            mailboxAdapter.setLoadMoreState(MailboxAdapter.LOAD_MORE_STATE_DEFAULT);
                            // notifyRefreshComplete(0) is also sent after each load-more step, so
                            // the activity sees a normal finish even though refreshing is not
                            // touched here.
                            notifyRefreshComplete(0);

                            // UID 1 is the lowest possible and 0 means no header arrived, so there
                            // is nothing older to request.
                            if (minUid <= 1) {
                                loopLoading = false;
                                return;
                            }

                            // The next window is the fifteen UIDs just below the smallest one
                            // seen: minUid 133 gives 118 to 132. Near the bottom the clamps apply,
                            // so minUid 10 gives 0 to 9 and minUid 2 gives 0 to 1.
                            long newStart = minUid - 15;
                            long newEnd = minUid - 1;
                            if (newStart < 0) {
                                newStart = 0;
                            }
                            if (newEnd < 1) {
                                newEnd = 1;
                            }

                            // The next step is queued, not run inline, so it waits behind any task
                            // already on the single worker. After onPause the field is null and
                            // the walk stops here.
                            if (workExecutor != null) {
                                try {
                                    final long finalStart = newStart;
                                    final long finalEnd = newEnd;
                                    workExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadUidRange(finalStart, finalEnd, true);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            return;
                        }

                        // Refresh path only: the batch has been shown and stored, so the refresh
                        // is over.
                        refreshing.set(false);
                        notifyRefreshComplete(0);
                    }

                });
    }

    @Override
    public void onRefresh() {
        if (!checkNetwork()) {
            return;
        }

        if (refreshing.get()) {
            System.out.println("[outbox]onRefresh, already refreshing");
            LogFileUtil.getInstance().writeMailLog("[outbox]onRefresh, already refreshing");
            return;
        }

        System.out.println("[outbox]onRefresh");
        LogFileUtil.getInstance().writeMailLog("[outbox]onRefresh");

        refreshing.set(true);
        notifyRefreshStart();

        // The worker is null after onPause, so it is created here before the task below is queued.
        if (workExecutor == null) {
            workExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectedHandler);

            refreshing.set(false);
            notifyRefreshComplete(0);
        }

        workExecutor.execute(new Runnable() {

            @Override
            public void run() {
                FlowCursor cursor = null;
                try {
                    cursor = SQLite.select(Method.max(OutboxModel_Table.uid)).from(OutboxModel.class)
                            .where(OutboxModel_Table.addr.eq(mailAddr)).query();
                    // Same MAX(uid) lookup as initData: 230 gives the range 231 to 4294967295.
                    if (cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0) {
                        long lastUid = cursor.getLongOrDefault(0, 0L);
                        System.out.println("[outbox]onRefresh, max uid in database is " + lastUid);
                        LogFileUtil.getInstance().writeMailLog("[outbox]onRefresh, max uid in database is " + lastUid);
                        loadUidRange(lastUid + 1, 4294967295L, false);
                        return;
                    } else {
                        System.out.println("[outbox]onRefresh, no max uid found in database");
                        LogFileUtil.getInstance().writeMailLog("[outbox]onRefresh, no max uid found in database");
                        // With no cached UID, the newest fifteen headers are fetched instead; that
                        // listener ends the refresh.
                        loadLast(15, 0);
                    }
                } catch (Exception e) {
                    // A query failure ends the refresh with state 0.
                    e.printStackTrace();

                    refreshing.set(false);
                    notifyRefreshComplete(0);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }

        });
    }

    /**
     * Returns true when the fragment is detached, so callers go ahead without a Context to check.
     * When the device is offline it posts a short toast on the UI thread and returns false.
     */
    private boolean checkNetwork() {
        final Activity activity = getActivity();
        if (activity == null) {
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
     * Handles a footer tap for older mail. It first serves up to fifteen cached rows below the
     * last shown UID. Whatever the cache cannot supply is requested from the server through
     * loadUidRange with loadMore true, which keeps walking down fifteen UIDs at a time.
     */
    private void loadMore() {
        if (!checkNetwork()) {
            return;
        }

        // Overlapping taps return here while a load is running.
        if (loadingMore.get()) {
            System.out.println("[outbox]onLoadMore, already loading");
            LogFileUtil.getInstance().writeMailLog("[outbox]onLoadMore, already loading");
            return;
        }

        System.out.println("[outbox]onLoadMore");
        LogFileUtil.getInstance().writeMailLog("[outbox]onLoadMore");

        loadingMore.set(true);
        // setLoadMoreState is synchronized on the adapter and posts its own redraw, so it can be
        // called here and from the worker.
        mailboxAdapter.setLoadMoreState(MailboxAdapter.LOAD_MORE_STATE_LOADING);

        if (workExecutor == null) {
            workExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectedHandler);

            loadingMore.set(false);
            mailboxAdapter.setLoadMoreState(MailboxAdapter.LOAD_MORE_STATE_DEFAULT);
        }

        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the last real UID from the adapter on the worker; the database page below
                // starts strictly under it.
                long uid = mailboxAdapter.getLastUid();

                // At most fifteen cached rows for this account below that UID, highest first.
                List<OutboxModel> results = SQLite.select(OutboxModel_Table._id, OutboxModel_Table.addr, OutboxModel_Table.uid, OutboxModel_Table.from_addr,
                        OutboxModel_Table.to_addrs, OutboxModel_Table.cc_addrs, OutboxModel_Table.bcc_addrs, OutboxModel_Table.size, OutboxModel_Table.subject,
                        OutboxModel_Table.send_time, OutboxModel_Table.recv_time, OutboxModel_Table.has_attachment, OutboxModel_Table.mime, OutboxModel_Table.unread)
                        .from(OutboxModel.class).where(OutboxModel_Table.addr.eq(mailAddr))
                        .and(OutboxModel_Table.uid.lessThan(uid))
                        .orderBy(OutboxModel_Table.uid, false).limit(15).queryList();

                int size = results.size();
                System.out.println("[outbox]onLoadMore, load " + size + " results from database");
                LogFileUtil.getInstance().writeMailLog("[outbox]onLoadMore, load " + size + " results from database");

                // A short page of fewer than seven rows is parked in pendingItems instead of being
                // shown; the next setData or addData call merges it in. Seven or more rows are
                // shown now. Example: a page of 4 rows waits, a page of 12 rows is added at once.
                if (size < 7) {
                    mailboxAdapter.setPendingItems(results);
                } else {
                    mailboxAdapter.addData(results);
                }

                // diff is how many of the fifteen the cache could not supply: 4 rows give 11, and
                // a full page of 15 gives 0, which ends the load here.
                int diff = 15 - size;
                System.out.println("[outbox]onLoadMore, diff is " + diff);
                LogFileUtil.getInstance().writeMailLog("[outbox]onLoadMore, diff is " + diff);

                if (diff <= 0) {
                    loadingMore.set(false);
                    mailboxAdapter.setLoadMoreState(MailboxAdapter.LOAD_MORE_STATE_DEFAULT);
                    return;
                }

                // Set before any server step, so a footer tap from now on only redraws the loading
                // text.
                loopLoading = true;

                long min;
                // No cached row lies below the last shown one, so the walk starts below the
                // smallest cached UID of the account. With a minimum of 50 the first range is 35
                // to 49.
                if (size == 0) {
                    FlowCursor cursor = null;
                    try {
                        cursor = SQLite.select(Method.min(OutboxModel_Table.uid)).from(OutboxModel.class)
                                .where(OutboxModel_Table.addr.eq(mailAddr)).query();
                        if (cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0) {
                            min = cursor.getLongOrDefault(0, 0L);
                            System.out.println("[outbox]onLoadMore, min uid in database is " + min);
                            LogFileUtil.getInstance().writeMailLog("[outbox]onLoadMore, min uid in database is " + min);
                            loadUidRange(Math.max(0L, min - 15), min - 1, true);
                            return;
                        } else {
                            System.out.println("[outbox]onLoadMore, no min uid found in database");
                            LogFileUtil.getInstance().writeMailLog("[outbox]onLoadMore, no min uid found in database");
                            // With no cached minimum there is no point to walk down from, so the
                            // load ends without a server call.
                            loopLoading = false;
                            loadingMore.set(false);
                            mailboxAdapter.setLoadMoreState(MailboxAdapter.LOAD_MORE_STATE_DEFAULT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        loopLoading = false;
                        loadingMore.set(false);
                        mailboxAdapter.setLoadMoreState(MailboxAdapter.LOAD_MORE_STATE_DEFAULT);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    return;
                }

                // Starts from the last row and scans every row for the smallest UID. Rows 90, 88
                // and 85 give 85 and the server range 70 to 84.
                min = results.get(size - 1).uid;
                for (OutboxModel item : results) {
                    long itemUid = item.uid;
                    if (itemUid < min) {
                        min = itemUid;
                    }
                }

                System.out.println("[outbox]onLoadMore, min uid in list is " + min);
                LogFileUtil.getInstance().writeMailLog("[outbox]onLoadMore, min uid in list is " + min);

                // Math.max keeps the start at 0 or above when min is below 15.
                loadUidRange(Math.max(0L, min - 15), min - 1, true);
            }
        });
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MailOutboxFragment.class.getName(),
                "com.bramero.vwechat.mail.fragment.MailOutboxFragment");
        System.out.println("[outbox]onResume");
        LogFileUtil.getInstance().writeMailLog("[outbox]onResume");
        super.onResume();
        // Work cut off by onPause never reached its clearing callback, so both flags are reset
        // here. The worker is created again if onPause released it.
        loadingMore.set(false);
        refreshing.set(false);
        if (workExecutor == null) {
            workExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectedHandler);
        }
        NBSFragmentSession.fragmentSessionResumeEnd(MailOutboxFragment.class.getName(),
                "com.bramero.vwechat.mail.fragment.MailOutboxFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MailOutboxFragment.class.getName(), isVisible());
        System.out.println("[outbox]onPause");
        LogFileUtil.getInstance().writeMailLog("[outbox]onPause");
        super.onPause();
        // Ends any loadMore walk, and shutdownNow interrupts the running task and discards the
        // queued ones. Setting the field to null is what loadUidRange and onClick test before
        // doing more work.
        loopLoading = false;
        if (workExecutor != null) {
            workExecutor.shutdownNow();
            workExecutor = null;
        }
    }

    /**
     * Keeps the rows in OutboxModel's natural order, with one null entry at the end that acts as
     * the load-more footer (view type 1). Methods that change the list are synchronized on the
     * adapter because the worker and the UI thread both call them. setData and addData also move
     * to the UI thread before changing the list that RecyclerView reads.
     */
    @NBSInstrumented
    private class MailboxAdapter extends RecyclerView.Adapter<MailboxViewHolder> implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Footer states read in onBindViewHolder, each mapped to its own footer text.
         */
        private static final int LOAD_MORE_STATE_DEFAULT = 0;
        private static final int LOAD_MORE_STATE_LOADING = 1;
        private static final int LOAD_MORE_STATE_NULL = 2;

        private List<OutboxModel> items;
        /**
         * Rows waiting to be merged by the next setData or addData call. loadMore fills it with
         * short database pages, and a merge empties it.
         */
        private List<OutboxModel> pendingItems;
        /**
         * Rows picked in check mode; emptied whenever the mode toggles.
         */
        private List<OutboxModel> selectedItems;
        private boolean checkMode;

        private int loadMoreState;

        public MailboxAdapter() {
            this.items = new ArrayList<>();
            this.pendingItems = new ArrayList<>();
            this.selectedItems = new ArrayList<>();
        }

        /**
         * Replaces the pending list instead of appending to it, and ignores null or empty input.
         */
        public synchronized void setPendingItems(List<OutboxModel> items) {
            if (items != null && !items.isEmpty()) {
                this.pendingItems = items;
            }
        }

        /**
         * Replaces the whole list. Pending rows and results are merged through a TreeSet, which
         * orders them and drops rows that compare equal. A footer is appended only when at least
         * one row exists. Called off the UI thread, it only re-posts itself and returns.
         */
        public synchronized void setData(final List<OutboxModel> results) {
            // The rows are rebuilt on the UI thread, where the RecyclerView reads them.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                notifyActivity(new Runnable() {
                    @Override
                    public void run() {
                        setData(results);
                    }
                });
                return;
            }
            System.out.println("[outbox]setData, " + (results == null ? 0 : results.size()) + ", " + this.items.size() + " before refresh");
            LogFileUtil.getInstance().writeMailLog("[outbox]setData, " + (results == null ? 0 : results.size()) + ", " + this.items.size() + " before refresh");
            dumpList(this.items);

            TreeSet<OutboxModel> set = new TreeSet<>();

            if (!pendingItems.isEmpty()) {
                set.addAll(pendingItems);
                pendingItems.clear();
            }

            if (results != null && !results.isEmpty()) {
                set.addAll(results);
            }

            this.items.clear();
            if (!set.isEmpty()) {
                this.items.addAll(set);
                // The trailing null is the load-more footer. An empty list gets no footer, so the
                // RecyclerView shows nothing at all.
                this.items.add(null);
            }
            System.out.println("[outbox]setData, " + this.items.size() + " after refresh");
            LogFileUtil.getInstance().writeMailLog("[outbox]setData, " + this.items.size() + " after refresh");
            dumpList(this.items);

            notifyActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns the UID of the last real row: rows 120 and 110 plus the footer give 110, and a
         * list with only the footer gives 0. The list must hold at least one entry.
         */
        public synchronized long getLastUid() {
            int size = this.items.size();
            OutboxModel last = this.items.get(size - 1);
            if (last != null) {
                return last.uid;
            }

            if (size < 2) {
                return 0;
            }
            return this.items.get(size - 2).uid;
        }

        /**
         * Merges new rows into the current ones. The footer is removed, then the existing rows,
         * pending rows and results go through one TreeSet, and one footer is appended again. It
         * also runs for empty results when pending rows exist, which is how a parked short page
         * gets shown.
         */
        public synchronized void addData(final List<OutboxModel> results) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                notifyActivity(new Runnable() {
                    @Override
                    public void run() {
                        addData(results);
                    }
                });
                return;
            }
            if ((results == null || results.isEmpty()) && pendingItems.isEmpty()) {
                System.out.println("[outbox]addData, no data");
                LogFileUtil.getInstance().writeMailLog("[outbox]addData, no data");
                return;
            }

            System.out.println("[outbox]addData, " + (results == null ? 0 : results.size()) + ", " + this.items.size() + " before refresh");
            LogFileUtil.getInstance().writeMailLog("[outbox]addData, " + (results == null ? 0 : results.size()) + ", " + this.items.size() + " before refresh");
            dumpList(this.items);

            int last = this.items.size();
            // Removing the footer first keeps the null out of the TreeSet, which cannot order a
            // null element.
            if (last > 0) {
                if (this.items.get(last - 1) == null) {
                    this.items.remove(last - 1);
                }
            }

            TreeSet<OutboxModel> set = new TreeSet<>(this.items);

            if (!pendingItems.isEmpty()) {
                set.addAll(pendingItems);
                pendingItems.clear();
            }

            if (results != null && !results.isEmpty()) {
                set.addAll(results);
            }

            this.items.clear();
            this.items.addAll(set);
            this.items.add(null);

            System.out.println("[outbox]addData, " + this.items.size() + " after refresh");
            LogFileUtil.getInstance().writeMailLog("[outbox]addData, " + this.items.size() + " after refresh");
            dumpList(this.items);

            notifyActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public MailboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // View type 0 is a mail row and anything else is the footer. The adapter itself
            // listens for clicks and finds the row through the view tag.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_inbox, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_more, parent, false);
            }

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            return new MailboxViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(MailboxViewHolder holder, final int position) {
            // onClick and onLongClick find the row by this position tag, so it is set again on
            // every bind.
            holder.itemView.setTag(position);

            // Footer row: only the text that matches loadMoreState is set.
            if (getItemViewType(position) == 1) {
                switch (loadMoreState) {
                    case LOAD_MORE_STATE_DEFAULT:
                        holder.loadMoreView.setText("加载更多");
                        break;
                    case LOAD_MORE_STATE_LOADING:
                        holder.loadMoreView.setText("正在加载...");
                        break;
                    case LOAD_MORE_STATE_NULL:
                        holder.loadMoreView.setText("没有数据了");
                        break;
                }
                return;
            }

            final OutboxModel item = this.items.get(position);
            // A null entry bound as a mail row gets placeholder text with its icons hidden.
            if (item == null) {
                holder.fromView.setText("<无地址>");
                holder.timeView.setText("<无时间>");
                holder.subjectView.setText("<无主题>");

                holder.checkBox.setVisibility(View.GONE);
                holder.unreadIcon.setVisibility(View.GONE);
                holder.attachmentIcon.setVisibility(View.GONE);

                return;
            }

            // The row shows the sender's display form, the receive time relative to now and the
            // prefixed subject.
            holder.fromView.setText(formatAddress(item.fromAddr));
            holder.timeView.setText(formatRelativeTime(item.recvTime));
            holder.subjectView.setText(formatSubject(item.subject));

            // The checkbox is visible only in check mode, and its state comes from selectedItems.
            if (checkMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(isChecked(position));
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // unread is stored as 1 for unread and 0 for read; unread rows get a bold sender and
            // the unread icon.
            if (item.unread == 1) {
                holder.fromView.getPaint().setFakeBoldText(true);
                holder.unreadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.fromView.getPaint().setFakeBoldText(false);
                holder.unreadIcon.setVisibility(View.GONE);
            }

            holder.attachmentIcon.setVisibility(item.hasAttachment == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return this.items.get(position) == null ? 1 : 0;
        }

        /**
         * The order of the checks matters. In check mode every tap toggles a selection. Otherwise
         * the footer starts loadMore unless a server walk is running, and only then does a mail
         * row open. Each return path calls onClickEventExit to pair with the enter call.
         */
        @Override
        public void onClick(final View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Object tag = v.getTag();
            if (tag == null) {
                System.out.println("[outbox]onClick, view tag is null");
                LogFileUtil.getInstance().writeMailLog("[outbox]onClick, view tag is null");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // The tag is the Integer set in onBindViewHolder and is unboxed here.
            final int position = (int) tag;
            if (checkMode) {
                toggleChecked(position);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            if (getItemViewType(position) == 1) {
                // A walk to older UIDs is already chaining; the footer only shows the loading
                // state again.
                if (loopLoading) {
                    System.out.println("[outbox]onClick, already loop loading");
                    LogFileUtil.getInstance().writeMailLog("[outbox]onClick, already loop loading");
                    setLoadMoreState(LOAD_MORE_STATE_LOADING);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                loadMore();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            final OutboxModel model = this.items.get(position);
            if (model == null) {
                System.out.println("[outbox]onClick, model is null");
                LogFileUtil.getInstance().writeMailLog("[outbox]onClick, model is null");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // The row is marked read in memory and redrawn first, and the database update runs on
            // the worker. When the worker is gone after onPause, neither the update nor the detail
            // screen happens.
            markAsRead(position);
            if (workExecutor == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            workExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The row is matched by account address and UID, the same key used to insert
                    // it.
                    SQLite.update(OutboxModel.class).set(OutboxModel_Table.unread.eq(0))
                            .where(OutboxModel_Table.addr.eq(model.addr))
                            .and(OutboxModel_Table.uid.eq(model.uid)).execute();
                }
            });

            Activity activity = getActivity();
            if (activity == null) {
                System.out.println("[outbox]onClick, getActivity() is null");
                LogFileUtil.getInstance().writeMailLog("[outbox]onClick, getActivity() is null");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // Request code 4 sends the result back to onActivityResult, where a returned uid
            // removes the row.
            MailContentActivity.launch(MailOutboxFragment.this, 4, 3,
                    String.valueOf(model.uid));
            NBSActionInstrumentation.onClickEventExit();
        }

        @Override
        public boolean onLongClick(View v) {
            // Always returns true, so the long press is consumed. A long press on the footer does
            // nothing; on a mail row it flips check mode and preselects that row when entering it.
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            Object tag = v.getTag();
            if (tag == null) {
                System.out.println("[outbox]onLongClick, view tag is null");
                LogFileUtil.getInstance().writeMailLog("[outbox]onLongClick, view tag is null");
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }

            int position = (int) tag;
            if (getItemViewType(position) == 1) {
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }

            toggleMode(position);
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }

        /**
         * Prefers the personal name, then the bare address, and otherwise shows a placeholder for
         * a null or empty address.
         */
        private String formatAddress(EmailAddress addr) {
            if (addr == null) {
                return "<无地址>";
            }

            String personalName = addr.getPersonalName();
            if (personalName == null || personalName.isEmpty()) {
                String email = addr.getEmail();

                if (email == null || email.isEmpty()) {
                    return "<无地址>";
                } else {
                    return email;
                }
            }

            return personalName;
        }

        /**
         * An empty or null subject shows a placeholder with no prefix.
         */
        private String formatSubject(String subject) {
            if (subject == null || subject.isEmpty()) {
                return "<无主题>";
            }

            return "主题:" + subject;
        }

        /**
         * Formats the time relative to now with DateUtils. A result that starts with 0分钟 is
         * changed to 1分钟, so mail under a minute old never shows a zero count.
         */
        private String formatRelativeTime(long time) {
            String s = DateUtils.getRelativeTimeSpanString(time).toString();
            return s.replaceFirst("^0分钟", "1分钟");
        }

        /**
         * Changes only the in-memory row and redraws it; the caller updates the database.
         */
        private synchronized void markAsRead(final int position) {
            System.out.println("[outbox]markAsRead for position " + position);
            LogFileUtil.getInstance().writeMailLog("[outbox]markAsRead for position " + position);
            OutboxModel item = this.items.get(position);
            if (item == null) {
                System.out.println("[outbox]markAsRead, position " + position + " is null");
                LogFileUtil.getInstance().writeMailLog("[outbox]markAsRead, position " + position + " is null");
                return;
            }

            item.unread = 0;

            notifyActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }


        /**
         * Writes the UIDs in list order to both logs, with <NULL> for the footer.
         */
        private void dumpList(List<OutboxModel> items) {
            StringBuilder builder = new StringBuilder();
            for (OutboxModel item : items) {
                if (item == null) {
                    builder.append("<NULL>").append(",");
                } else {
                    builder.append(item.uid).append(",");
                }
            }

            System.out.println("[outbox]dump, " + builder.toString());
            LogFileUtil.getInstance().writeMailLog("[outbox]dump, " + builder.toString());
        }

        /**
         * Always stores the new state but redraws only when the last entry is the footer; without
         * a footer the state is used at the next bind.
         */
        private synchronized void setLoadMoreState(int loadMoreState) {
            System.out.println("[outbox]setLoadMoreState to " + loadMoreState);
            LogFileUtil.getInstance().writeMailLog("[outbox]setLoadMoreState to " + loadMoreState);
            this.loadMoreState = loadMoreState;

            OutboxModel model = items.get(items.size() - 1);
            if (model != null) {
                System.out.println("[outbox]setLoadMoreState, last item is not load more");
                LogFileUtil.getInstance().writeMailLog("[outbox]setLoadMoreState, last item is not load more");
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
         * Depends on selectedItems.contains, so matching follows OutboxModel's equals.
         */
        private synchronized boolean isChecked(int position) {
            OutboxModel model = this.items.get(position);
            return this.checkMode && model != null && this.selectedItems.contains(model);
        }

        /**
         * Does nothing outside check mode or on the footer; otherwise it adds or removes the row
         * from the selection and redraws it.
         */
        private synchronized void toggleChecked(final int position) {
            if (!this.checkMode) {
                return;
            }

            OutboxModel model = this.items.get(position);
            if (model == null) {
                return;
            }

            if (isChecked(position)) {
                System.out.println("[outbox]toggleChecked, uncheck position " + position);
                LogFileUtil.getInstance().writeMailLog("[outbox]toggleChecked, uncheck position " + position);
                this.selectedItems.remove(model);
            } else {
                System.out.println("[outbox]toggleChecked, check position " + position);
                LogFileUtil.getInstance().writeMailLog("[outbox]toggleChecked, check position " + position);
                this.selectedItems.add(model);
            }

            notifyActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }

        /**
         * Flips check mode and always clears the selection. When entering, the given positions
         * that hold rows are preselected. With no arguments it is a plain toggle, as used by
         * takeSelected and toggleCheckMode. The host activity is cast to MailMainActivity to
         * update its edit mode; when detached, neither the activity nor the list is updated.
         */
        private void toggleMode(final int... postions) {
            synchronized (this) {
                this.checkMode = !this.checkMode;
                System.out.println("[outbox]toggleMode, now is " + (this.checkMode ? "check" : "normal") + " mode");
                LogFileUtil.getInstance().writeMailLog("[outbox]toggleMode, now is " + (this.checkMode ? "check" : "normal") + " mode");
                selectedItems.clear();
                if (this.checkMode && postions != null && postions.length != 0)
                {
                    for (int position : postions) {
                        OutboxModel model = this.items.get(position);
                        if (model != null) {
                            this.selectedItems.add(model);
                        }
                    }
                }

                Activity activity = getActivity();
                if (null != activity) {
                    ((MailMainActivity) activity).setEditMode(this.checkMode);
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
         * Removes the selected rows from the list and returns a copy of them. The copy must be
         * made before toggleMode, because toggleMode clears selectedItems; the list is then
         * redrawn through toggleMode's dataset change.
         */
        private List<OutboxModel> takeSelected() {
            List<OutboxModel> selected;
            synchronized (this) {
                for (OutboxModel item : selectedItems) {
                    items.remove(item);
                }
                selected = new ArrayList<>(selectedItems);
                toggleMode();
            }

            return selected;
        }

        /**
         * Removes the first row whose UID matches, skipping the footer, and animates that removal;
         * an unknown UID or an empty list only logs.
         */
        private void removeByUid(long uid) {
            synchronized (this) {
                if (!items.isEmpty()) {
                    int position = -1;
                    for (int i = 0; i < items.size(); i++) {
                        OutboxModel item = items.get(i);
                        if (item == null) {
                            continue;
                        }

                        if (item.uid == uid) {
                            position = i;
                            break;
                        }
                    }

                    if (position == -1) {
                        System.out.println("[outbox]refreshDelete, uid " + uid + " not found");
                        LogFileUtil.getInstance().writeMailLog("[outbox]refreshDelete, uid " + uid + " not found");
                        return;
                    }

                    System.out.println("[outbox]refreshDelete for position " + position);
                    LogFileUtil.getInstance().writeMailLog("[outbox]refreshDelete for position " + position);
                    items.remove(position);

                    final int finalPosition = position;
                    notifyActivity(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemRemoved(finalPosition);
                        }
                    });
                } else {
                    System.out.println("[outbox]refreshDelete, data is empty");
                    LogFileUtil.getInstance().writeMailLog("[outbox]refreshDelete, data is empty");
                }
            }
        }

    }

    /**
     * Holds the views of one row. For view type 0 the mail fields are looked up; for any other
     * type only the footer text is. Fields of the other type stay null.
     */
    private class MailboxViewHolder extends RecyclerView.ViewHolder {

        public TextView fromView;
        public TextView subjectView;
        public TextView timeView;

        private CheckedTextView checkBox;
        private ImageView unreadIcon;
        private ImageView attachmentIcon;

        private TextView loadMoreView;

        private MailboxViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == 0) {
                fromView = (TextView) itemView.findViewById(R.id.from_tv);
                timeView = (TextView) itemView.findViewById(R.id.time_tv);
                subjectView = (TextView) itemView.findViewById(R.id.subject_tv);

                checkBox = (CheckedTextView) itemView.findViewById(R.id.checkbox);

                unreadIcon = (ImageView) itemView.findViewById(R.id.unread_img);
                attachmentIcon = (ImageView) itemView.findViewById(R.id.attachment_img);
            } else {
                loadMoreView = (TextView) itemView.findViewById(R.id.inbox_load_more);
            }
        }

    }

    /**
     * Stores a fully downloaded mail. It converts the headers, adds the MIME, the attachment
     * records and files and the body, then in one transaction updates the existing row for (addr,
     * uid) or inserts a complete one. A mail with no messages, or with no text/html and no
     * text/plain part, is not written at all.
     */
    public static void persistEmail(final ReceivedEmail e, final String addr) {
        if (e == null || e.getUid() == 0) {
            System.out.println("[outbox]persist, no uid");
            LogFileUtil.getInstance().writeMailLog("[outbox]persist, no uid");
            return;
        }

        System.out.println("[outbox]persist for " + e.getUid());
        LogFileUtil.getInstance().writeMailLog("[outbox]persist for " + e.getUid());
        OutboxModel item = convertEmail(e, addr);
        if (item == null || item.uid == 0) {
            System.out.println("[outbox]persist, convert no uid");
            LogFileUtil.getInstance().writeMailLog("[outbox]persist, convert no uid");
            return;
        }

        // The MIME is taken from the received mail, since convertEmail leaves it unset.
        item.mime = e.getMIME();

        List<EmailAttachment> attachments = e.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            System.out.println("[outbox]persist, " + attachments.size() + " attachment(s)");
            LogFileUtil.getInstance().writeMailLog("[outbox]persist, " + attachments.size() + " attachment(s)");

            OutboxModel.Attachment[] list = new OutboxModel.Attachment[attachments.size()];
            for (int i = 0; i < list.length; i++) {
                EmailAttachment attachment = attachments.get(i);

                OutboxModel.Attachment nattachment = new OutboxModel.Attachment();
                // A content id such as <abc@x> becomes abc@x, so it matches the cid: references in
                // the HTML body below.
                String cid = attachment.getContentId();
                if (cid != null) {
                    if (StringUtil.startsWithChar(cid, '<') && StringUtil.endsWithChar(cid, '>')) {
                        cid = cid.substring(1, cid.length() - 1);
                    }
                }

                nattachment.cid = cid;
                nattachment.name = attachment.getName();
                nattachment.size = attachment.getSize();
                // Each file goes under BASE_PATH/addr/outbox/uid/name, so UID 42 with name a.pdf
                // maps to BASE_PATH/addr/outbox/42/a.pdf.
                nattachment.path = String.format(Locale.CHINA, "%s/%s/%s/%d/%s", OutboxModel.Attachment.BASE_PATH, addr,
                        "outbox", e.getUid(), nattachment.name);
                // The record stays in the list even when its file is not written below.
                list[i] = nattachment;

                // Only attachments with bytes and a data source are written. The canonical-path
                // check skips any name that resolves outside this mail's folder, such as one
                // containing ../.
                if (attachment.getSize() > 0 && attachment.getDataSource() != null) {
                    File f = new File(nattachment.path);
                    File baseDir = new File(String.format(Locale.CHINA, "%s/%s/%s/%d", OutboxModel.Attachment.BASE_PATH, addr,
                            "outbox", e.getUid()));
                    if (!isWithin(baseDir, f)) {
                        continue;
                    }
                    File dirs = f.getParentFile();
                    // The per-mail folder is created on first use; if mkdirs fails, that file is
                    // skipped.
                    if (!dirs.exists()) {
                        if (!dirs.mkdirs()) {
                            continue;
                        }
                    }

                    attachment.writeToFile(f);
                }
            }

            item.attachments = list;
        }

        List<EmailMessage> msgs = e.getAllMessages();
        if (msgs != null && !msgs.isEmpty()) {

            System.out.println("[outbox]persist, " + msgs.size() + " message(s)");
            LogFileUtil.getInstance().writeMailLog("[outbox]persist, " + msgs.size() + " message(s)");

            int textIndex = -1;
            int htmlIndex = -1;

            // When several parts share a type, the loop keeps the index of the last one.
            for (int i = 0; i < msgs.size(); i++) {
                EmailMessage msg = msgs.get(i);
                String mimeType = msg.getMimeType();

                if (mimeType != null && !mimeType.isEmpty()) {
                    if ("text/plain".equalsIgnoreCase(mimeType)) {
                        textIndex = i;
                    } else if ("text/html".equalsIgnoreCase(mimeType)) {
                        htmlIndex = i;
                    }
                }
            }

            // HTML wins over plain text when both are present.
            if (htmlIndex != -1) {
                System.out.println("[outbox]persist, mime type is html");
                LogFileUtil.getInstance().writeMailLog("[outbox]persist, mime type is html");

                String content = msgs.get(htmlIndex).getContent();

                // point inline images at the saved attachment files
                if (item.attachments != null) {
                    for (int j = 0; j < item.attachments.length; j++) {
                        OutboxModel.Attachment attachment = item.attachments[j];
                        String cid = attachment.cid;

                        if (cid != null && !cid.isEmpty()) {
                            content = content.replace("cid:" + attachment.cid, "file://" + attachment.path);
                        }
                    }
                }

                item.content = content;
            } else if (textIndex != -1) {
                System.out.println("[outbox]persist, mime type is text");
                LogFileUtil.getInstance().writeMailLog("[outbox]persist, mime type is text");
                item.content = msgs.get(textIndex).getContent();
            } else {
                System.out.println("[outbox]persist, no mime type found");
                LogFileUtil.getInstance().writeMailLog("[outbox]persist, no mime type found");
                return;
            }

            System.out.println("[outbox]persist, content length is" + item.content.length());
            LogFileUtil.getInstance().writeMailLog("[outbox]persist, content length is" + item.content.length());
        } else {
            System.out.println("[outbox]persist, no messages");
            LogFileUtil.getInstance().writeMailLog("[outbox]persist, no messages");
            return;
        }

        // The existence check and the write share one transaction, so together they commit or roll
        // back.
        DatabaseWrapper db = FlowManager.getWritableDatabase(MailDatabase.class);
        FlowCursor cursor = null;
        try {
            db.beginTransaction();
            cursor = SQLite.select(OutboxModel_Table.uid).from(OutboxModel.class)
                    .where(OutboxModel_Table.addr.eq(addr)).and(OutboxModel_Table.uid.eq(item.uid))
                    .limit(1).query();
            if (cursor != null) {
                // A row for this account and UID exists, most likely from persistHeaders, so only
                // the body columns are filled in.
                if (cursor.moveToFirst()) {
                    System.out.println("[outbox]persist, will update content");
                    LogFileUtil.getInstance().writeMailLog("[outbox]persist, will update content");
                    SQLite.update(OutboxModel.class).set(OutboxModel_Table.mime.eq(item.mime), OutboxModel_Table.content.eq(item.content),
                            OutboxModel_Table.attachments.eq(item.attachments))
                            .where(OutboxModel_Table.addr.eq(addr))
                            .and(OutboxModel_Table.uid.eq(item.uid))
                            .execute();
                } else {
                    System.out.println("[outbox]persist, no email found with " + item.uid + ", will insert");
                    LogFileUtil.getInstance().writeMailLog("[outbox]persist, no email found with " + item.uid + ", will insert");
                    SQLite.insert(OutboxModel.class)
                            .columns(
                                    OutboxModel_Table.headers, OutboxModel_Table.addr, OutboxModel_Table.uid, OutboxModel_Table.from_addr,
                                    OutboxModel_Table.to_addrs, OutboxModel_Table.cc_addrs, OutboxModel_Table.bcc_addrs, OutboxModel_Table.size,
                                    OutboxModel_Table.subject, OutboxModel_Table.send_time, OutboxModel_Table.recv_time, OutboxModel_Table.has_attachment,
                                    OutboxModel_Table.mime, OutboxModel_Table.content, OutboxModel_Table.attachments,
                                    OutboxModel_Table.unread
                            )
                            .values(
                                    OutboxModel.mapToString(item.headers), item.addr, item.uid, OutboxModel.EmailAddrToString(item.fromAddr),
                                    OutboxModel.EmailAddrsToString(item.toAddrs), OutboxModel.EmailAddrsToString(item.ccAddrs),
                                    OutboxModel.EmailAddrsToString(item.bccAddrs), item.size,
                                    item.subject, item.sendTime, item.recvTime, item.hasAttachment, item.mime, item.content,
                                    OutboxModel.attachmentsToString(item.attachments),
                                    item.unread
                            )
                            .execute();
                }
                cursor.close();
                db.setTransactionSuccessful();
                System.out.println("[outbox]persist, complete");
                LogFileUtil.getInstance().writeMailLog("[outbox]persist, complete");
                return;
            }
            // When the query returns no cursor, the transaction commits with nothing changed.
            db.setTransactionSuccessful();
        } catch (Exception e2) {
            // Any exception leaves the transaction unmarked, so endTransaction rolls it back.
            e2.printStackTrace();
            System.out.println("[outbox]persistHeader, exception: " + e2.getMessage());
            LogFileUtil.getInstance().writeMailLog("[outbox]persistHeader, exception: " + e2.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Writes only the attachment whose name equals filename, to
     * InboxModel.Attachment.BASE_PATH/addr/outbox/uid/name. It applies the same size, data-source
     * and containment checks as persistEmail and changes no database row. filename must not be
     * null.
     */
    public static void persistSingleFile(final ReceivedEmail e, final String addr, String filename) {
        if (e == null || e.getUid() == 0) {
            System.out.println("[outbox]persistSingleFile, no uid");
            LogFileUtil.getInstance().writeMailLog("[outbox]persistSingleFile no uid");
            return;
        }

        List<EmailAttachment> attachments = e.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        System.out.println("[outbox]persistSingleFile, " + filename);
        LogFileUtil.getInstance().writeMailLog("[outbox]persistSingleFile, " + filename);
        for (EmailAttachment attachment : attachments) {
            String name = attachment.getName();
            if (filename.equals(name)) {
                if (attachment.getSize() > 0 && attachment.getDataSource() != null) {
                    File f = new File(String.format(Locale.CHINA, "%s/%s/%s/%d/%s", InboxModel.Attachment.BASE_PATH, addr,
                            "outbox", e.getUid(), name));
                    File baseDir = new File(String.format(Locale.CHINA, "%s/%s/%s/%d", InboxModel.Attachment.BASE_PATH, addr,
                            "outbox", e.getUid()));
                    if (!isWithin(baseDir, f)) {
                        continue;
                    }
                    File dirs = f.getParentFile();
                    if (!dirs.exists()) {
                        if (!dirs.mkdirs()) {
                            continue;
                        }
                    }

                    attachment.writeToFile(f);
                }
            }
        }
    }

    /**
     * Compares canonical paths after adding a separator, so base /a/b accepts /a/b/c.txt but
     * rejects /a/bc/x and /a/b itself. An IOException while resolving counts as outside.
     */
    private static boolean isWithin(File baseDir, File f) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = f.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Saves header rows on a new thread in one transaction, inserting only those whose (addr, uid)
     * is not stored yet. Existing rows are left alone, so bodies saved by persistEmail are kept.
     * Any exception rolls back the whole batch.
     */
    public static void persistHeaders(final List<OutboxModel> items) {
        if (items == null || items.size() <= 0) {
            System.out.println("[outbox]persistHeader, no uid");
            LogFileUtil.getInstance().writeMailLog("[outbox]persistHeader, no uid");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("[outbox]persistHeader, " + items.size() + " emails to outbox");
                    LogFileUtil.getInstance().writeMailLog("[outbox]persistHeader, " + items.size() + " emails to outbox");
                    DatabaseWrapper db = FlowManager.getWritableDatabase(MailDatabase.class);
                    try {
                        db.beginTransaction();
                        for (OutboxModel item : items) {
                            FlowCursor cursor = SQLite.select(OutboxModel_Table.uid).from(OutboxModel.class).where(OutboxModel_Table.addr.eq(item.addr))
                                    .and(OutboxModel_Table.uid.eq(item.uid))
                                    .limit(1).query();
                            // With no cursor the item is skipped without an insert.
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    System.out.println("[outbox]persistHeader, uid " + item.uid + " exists");
                                    LogFileUtil.getInstance().writeMailLog("[outbox]persistHeader, uid " + item.uid + " exists");
                                    cursor.close();
                                } else {
                                    cursor.close();
                                    System.out.println("[outbox]persistHeader, uid " + item.uid + " not exists, insert");
                                    LogFileUtil.getInstance().writeMailLog("[outbox]persistHeader, uid " + item.uid + " not exists, insert");
                                    SQLite.insert(OutboxModel.class)
                                            .columns(
                                                    OutboxModel_Table.headers, OutboxModel_Table.addr, OutboxModel_Table.uid, OutboxModel_Table.from_addr,
                                                    OutboxModel_Table.to_addrs, OutboxModel_Table.cc_addrs, OutboxModel_Table.bcc_addrs, OutboxModel_Table.size,
                                                    OutboxModel_Table.subject, OutboxModel_Table.send_time, OutboxModel_Table.recv_time, OutboxModel_Table.has_attachment,
                                                    OutboxModel_Table.unread
                                            )
                                            .values(
                                                    OutboxModel.mapToString(item.headers), item.addr, item.uid, OutboxModel.EmailAddrToString(item.fromAddr),
                                                    OutboxModel.EmailAddrsToString(item.toAddrs), OutboxModel.EmailAddrsToString(item.ccAddrs),
                                                    OutboxModel.EmailAddrsToString(item.bccAddrs), item.size,
                                                    item.subject, item.sendTime, item.recvTime, item.hasAttachment,
                                                    item.unread
                                            )
                                            .execute();
                                }
                            }
                        }
                        // Committed only after every item was checked or inserted.
                        db.setTransactionSuccessful();
                        System.out.println("[outbox]persistHeader, complete");
                        LogFileUtil.getInstance().writeMailLog("[outbox]persistHeader, complete");
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("[outbox]persistHeader, exception: " + e.getMessage());
                        LogFileUtil.getInstance().writeMailLog("[outbox]persistHeader, exception: " + e.getMessage());
                    } finally {
                        db.endTransaction();
                    }
                }
            }).start();
        }
    }

    /**
     * Deletes one mail for an account. A uid of 0 does nothing. The local row goes first, and
     * then, when every server setting is present, the UID is requested from the 已发送 folder with a
     * flag set of SEEN and DELETED.
     */
    public static void deleteEmail(long uid, String host, int port, String addr, String password, boolean ssl, final OnDeleteEvent listener) {
        if (uid == 0) {
            return;
        }

        // The local row is deleted first and in every case, so it is gone even when the server
        // step is skipped or fails.
        SQLite.delete(OutboxModel.class).where(OutboxModel_Table.addr.eq(addr))
                .and(OutboxModel_Table.uid.eq(uid)).execute();

        System.out.println("[outbox]email " + uid + " deleted from database");
        LogFileUtil.getInstance().writeMailLog("[outbox]email " + uid + " deleted from database");

        if (host == null || host.isEmpty() || port == 0 || addr == null || addr.isEmpty() || password == null || password.isEmpty()) {
            return;
        }

        ReceiveMailSession session = ssl ?
                ReceiveMailSession.createSSL(host, port, addr, password) :
                ReceiveMailSession.create(host, port, addr, password);

        // The flag set passed with the UID request holds SEEN and DELETED.
        Flags flags = new Flags();
        flags.add(Flags.Flag.SEEN);
        flags.add(Flags.Flag.DELETED);

        session.folder("已发送").receiveUID(uid, flags, false, false, new ReceiveMailSession.MailRecvListener() {
            @Override
            public void onHeaderReceived(ReceivedEmail email) {

            }

            @Override
            public void onPartReceived(ReceivedEmail email) {
                System.out.println("[outbox]onPartReceived");
                LogFileUtil.getInstance().writeMailLog("[outbox]onPartReceived");
            }

            @Override
            public void onComplete() {
                System.out.println("[outbox]onComplete");
                LogFileUtil.getInstance().writeMailLog("[outbox]onComplete");
                // The listener gets onDeleted on completion, on no mail and on error alike; it
                // cannot tell which happened.
                if (listener != null) {
                    listener.onDeleted();
                }
            }

            @Override
            public void onNoMail() {
                System.out.println("[outbox]onNoMail");
                LogFileUtil.getInstance().writeMailLog("[outbox]onNoMail");
                if (listener != null) {
                    listener.onDeleted();
                }
            }

            @Override
            public void onError(Throwable error) {
                System.out.println("[outbox]onError: " + error.getMessage());
                LogFileUtil.getInstance().writeMailLog("[outbox]onError: " + error.getMessage());
                if (listener != null) {
                    listener.onDeleted();
                }
            }
        });
    }

    /**
     * Converts each received mail and drops null results; null or empty input gives a new empty
     * list.
     */
    public static List<OutboxModel> convertEmails(List<ReceivedEmail> emails, String addr) {
        if (emails == null || emails.isEmpty()) {
            return new ArrayList<>();
        }

        List<OutboxModel> converted = new ArrayList<>(emails.size());
        for (ReceivedEmail email : emails) {
            OutboxModel model = convertEmail(email, addr);
            if (model != null) {
                converted.add(model);
            }
        }

        return converted;
    }

    /**
     * Copies only headers and metadata; MIME, content and attachments stay unset here, and
     * persistEmail fills them later. A missing sent or receive date is stored as 0.
     */
    public static OutboxModel convertEmail(ReceivedEmail email, String addr) {
        if (email == null) {
            return null;
        }

        OutboxModel model = new OutboxModel();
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
        model.hasAttachment = (email.hasAttachment() ? 1 : 0);
        // unread is the inverse of the server's seen flag: 1 for unseen and 0 for seen.
        model.unread = (email.isSeen() ? 0 : 1);

        return model;
    }

    /**
     * Lets the host flip check mode with nothing preselected; it does nothing before onCreateView
     * has built the adapter.
     */
    public void toggleCheckMode() {
        if (mailboxAdapter != null) {
            mailboxAdapter.toggleMode();
        }
    }

    /**
     * Deletes the checked rows. takeSelected removes them from the list and leaves check mode,
     * then their UIDs are deleted from the database for this account. When every server setting is
     * present, the same UIDs are requested from the 已发送 folder with SEEN and DELETED flags. The
     * server callbacks only log.
     */
    public void deleteSelected() {
        if (mailboxAdapter == null) {
            return;
        }

        List<OutboxModel> selected = mailboxAdapter.takeSelected();
        if (selected == null || selected.isEmpty()) {
            return;
        }

        // Null entries are dropped before the UIDs are collected.
        List<OutboxModel> filtered = new ArrayList<>(selected.size());
        for (OutboxModel item : selected) {
            if (null != item) {
                filtered.add(item);
            }
        }

        long[] uids = new long[filtered.size()];
        for (int i = 0; i < filtered.size(); i++) {
            uids[i] = filtered.get(i).uid;
        }

        // The UIDs are boxed into a list for the SQL IN condition; the primitive array goes to the
        // server request.
        List<Long> bundle = new ArrayList<>(uids.length);
        for (long uid : uids) {
            bundle.add(uid);
        }

        SQLite.delete(OutboxModel.class).where(OutboxModel_Table.addr.eq(mailAddr))
                .and(OutboxModel_Table.uid.in(bundle)).execute();

        System.out.println("[outbox]delete " + uids.length + " email(s) from database");
        LogFileUtil.getInstance().writeMailLog("[outbox]delete " + uids.length + " email(s) from database");

        if (mailHost == null || mailHost.isEmpty() || mailPort == 0 || mailAddr == null || mailAddr.isEmpty() || mailPassword == null || mailPassword.isEmpty()) {
            return;
        }

        ReceiveMailSession session = useSsl ?
                ReceiveMailSession.createSSL(mailHost, mailPort, mailAddr, mailPassword) :
                ReceiveMailSession.create(mailHost, mailPort, mailAddr, mailPassword);

        Flags flags = new Flags();
        flags.add(Flags.Flag.SEEN);
        flags.add(Flags.Flag.DELETED);

        session.folder("已发送").receiveUID(uids, flags, false, false, new ReceiveMailSession.MailRecvListener() {
            @Override
            public void onHeaderReceived(ReceivedEmail email) {

            }

            @Override
            public void onPartReceived(ReceivedEmail email) {
                System.out.println("[outbox]onPartReceived");
                LogFileUtil.getInstance().writeMailLog("[outbox]onPartReceived");
            }

            @Override
            public void onComplete() {
                System.out.println("[outbox]onComplete");
                LogFileUtil.getInstance().writeMailLog("[outbox]onComplete");
            }

            @Override
            public void onNoMail() {
                System.out.println("[outbox]onNoMail");
                LogFileUtil.getInstance().writeMailLog("[outbox]onNoMail");
            }

            @Override
            public void onError(Throwable error) {
                System.out.println("[outbox]onError: " + error.getMessage());
                LogFileUtil.getInstance().writeMailLog("[outbox]onError: " + error.getMessage());
            }
        });
    }

    /**
     * Wraps the superclass call with instrumentation begin and end calls and adds no behaviour of
     * its own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        NBSTraceEngine.startTracingInFragment(MailOutboxFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MailOutboxFragment.class.getName());
    }

    /**
     * Same wrapping as onCreate, around onStart.
     */
    @Override
    public void onStart()
    {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MailOutboxFragment.class.getName(), "com.bramero.vwechat.mail.fragment.MailOutboxFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MailOutboxFragment.class.getName(), "com.bramero.vwechat.mail.fragment.MailOutboxFragment");
    }

    /**
     * Passes the visibility hint to the instrumentation before the superclass call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MailOutboxFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
