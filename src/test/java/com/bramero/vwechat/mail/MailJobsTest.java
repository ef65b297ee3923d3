package com.bramero.vwechat.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.control.SearchControlerInboxImpl;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailMainActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import android.support.v7.widget.RecyclerView;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.migushanpao.receive.ReceiveEmailReceive;
import com.bramero.vwechat.netty.hanlder.NotifyMessageHandler;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.util.LocalServer;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.migushanpao.service.MailInitService;
import com.bramero.vwechat.migushanpao.service.MailJobSchedulerService;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The mail jobs against FakeMailServer on 127.0.0.1: bind a mailbox, send and save a draft. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {
    private FakeMailServer server;

    @Before
    public void setUp() throws Exception {
        FlowManager.init(RuntimeEnvironment.getApplication());
        server = new FakeMailServer("me@example.com", "secret");
        MailConfig config = new MailConfig();
        config.setReceiveadderss("127.0.0.1");
        config.setReceiveport(String.valueOf(server.imapPort()));
        config.setSmtpaddress("127.0.0.1");
        config.setSmtpport(String.valueOf(server.smtpPort()));
        MailConfigModel.saveMailConfig(config);
        MailConfigModel.saveUserName("me@example.com");
        MailConfigModel.savePassword("secret");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        FlowManager.destroy();
    }

    /** Runs the main looper until done holds (the mail sessions report from their own threads). */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), done.call());
    }

    @Test
    public void bindingLooksUpTheServerTestsTheImapLoginAndSavesIt() throws Exception {
        MailConfigModel.clearLoginData();
        final String config = "{\\\"receiveadderss\\\":\\\"127.0.0.1\\\",\\\"receiveport\\\":\\\"" + server.imapPort()
                + "\\\",\\\"smtpaddress\\\":\\\"127.0.0.1\\\",\\\"smtpport\\\":\\\"" + server.smtpPort() + "\\\"}";
        ACache cache = ACache.create();
        try (LocalServer http = new LocalServer((path, fields, body) -> new Object[]{200,
                "{\"response_code\":\"0000\",\"response_body\":\"" + config + "\"}"})) {
            cache.put("sysUrl", http.url());
            cache.put("aesKey", "session-key");
            final MailLoginActivity activity = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.mail_user_name)).setText("me@example.com");
            ((EditText) activity.findViewById(R.id.user_pwd)).setText("wrong");
            activity.findViewById(R.id.login_submit).performClick();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() instanceof MyAlertDialog; // the credential warning
                }
            });
            assertTrue(!MailConfigModel.isLoggedIn());

            ((EditText) activity.findViewById(R.id.user_pwd)).setText("secret");
            activity.findViewById(R.id.login_submit).performClick();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return activity.isFinishing();
                }
            });
            assertEquals("2102", http.requests.poll().get("code"));
            assertTrue(MailConfigModel.isLoggedIn());
            assertEquals(String.valueOf(server.imapPort()), MailConfigModel.loadMailConfig().getReceiveport());
            assertEquals(MailMainActivity.class.getName(),
                    Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            cache.remove("sysUrl");
            cache.remove("aesKey");
        }
    }

    @Test
    public void inboxLoadsTheLatestMailIntoTheCacheAndList() throws Exception {
        server.inbox.add(FakeMailServer.mail("ann@example.com", "me@example.com", "First", "one"));
        server.inbox.add(FakeMailServer.mail("carl@example.com", "me@example.com", "Second", "two"));
        MailMainActivity activity = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.inbox_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3 // two mails and the "more" row
                        && SQLite.selectCountOf().from(InboxModel.class).count() == 2;
            }
        });
        InboxModel newest = SQLite.select().from(InboxModel.class).where(InboxModel_Table.uid.eq(2L)).querySingle();
        assertEquals("Second", newest.subject);
        assertEquals("carl@example.com", newest.fromAddr.getEmail());
    }

    @Test
    public void readingAMailFetchesItsBodyShowsItAndDeletes() throws Exception {
        server.inbox.add(FakeMailServer.mail("ann@example.com", "me@example.com", "Hello", "See you at noon"));
        InboxModel header = new InboxModel();
        header.addr = "me@example.com";
        header.uid = 1;
        header.subject = "Hello";
        header.save();
        final MailContentActivity activity = Robolectric.buildActivity(MailContentActivity.class, new Intent()
                .putExtra("type_flag_email", 2).putExtra("type_flage_email_uid", "1")).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                InboxModel read = SQLite.select().from(InboxModel.class).querySingle();
                return read.content != null && read.content.contains("See you at noon");
            }
        });
        assertEquals("Hello", ((TextView) activity.findViewById(R.id.tv_mailsubject)).getText().toString());
        WebView body = (WebView) ((ViewGroup) activity.findViewById(R.id.wv_mailcontent)).getChildAt(0);
        assertTrue(Shadows.shadowOf(body).getLastLoadDataWithBaseURL().data.contains("See you at noon"));

        activity.findViewById(R.id.btn_details).performClick();
        assertEquals("\u663e\u793a\u8be6\u60c5", ((TextView) activity.findViewById(R.id.btn_details)).getText().toString());
        activity.findViewById(R.id.btn_more).performClick();
        activity.popupWindow.getContentView().findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.imapCommands.toString().matches(".*STORE 1 \\+FLAGS \\(\\\\Deleted \\\\Seen\\).*")
                        && SQLite.selectCountOf().from(InboxModel.class).count() == 0;
            }
        });
    }

    private MailEditActivity writeMail() {
        ActivityController<MailEditActivity> controller = Robolectric.buildActivity(MailEditActivity.class,
                new Intent().putExtra("type_flag_action", 0)).setup();
        MailEditActivity activity = controller.get();
        DailyContactBean to = new DailyContactBean();
        to.setEmailAddr("bob@example.com");
        List<DailyContactBean> tos = new ArrayList<>();
        tos.add(to);
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("ContactList", (ArrayList<DailyContactBean>) tos));
        ((EditText) activity.findViewById(R.id.mail_topic)).setText("Lunch");
        ((EditText) activity.findViewById(R.id.content)).setText("At noon");
        return activity;
    }

    @Test
    public void sendingGoesOverSmtpAndIsCopiedToSent() throws Exception {
        final MailEditActivity activity = writeMail();
        activity.findViewById(R.id.btn_send).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.sent.size() == 1 && server.folder("\u5df2\u53d1\u9001").size() == 1 && activity.isFinishing();
            }
        });
        assertTrue(server.sent.get(0).contains("Subject: Lunch"));
        assertTrue(server.sent.get(0).contains("bob@example.com"));
        assertTrue(server.folder("\u5df2\u53d1\u9001").get(0).contains("Lunch"));
    }

    @Test
    public void aDraftIsSavedToTheServerAndListedInTheDraftBox() throws Exception {
        final MailEditActivity editor = writeMail();
        editor.findViewById(R.id.btn_back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final List<String> drafts = server.folder("\u8349\u7a3f\u7bb1");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return drafts.size() == 1 && editor.isFinishing();
            }
        });
        assertTrue(drafts.get(0).contains("Subject: Lunch"));

        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        main.showDraftbox();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.inbox_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SQLite.selectCountOf().from(DraftboxModel.class).count() == 1 && list.getAdapter().getItemCount() >= 1;
            }
        });
        assertEquals("Lunch", SQLite.select().from(DraftboxModel.class).querySingle().subject);
    }

    @Test
    public void newMailAboveTheCachedUidIsStoredAndAnnounced() throws Exception {
        server.inbox.add(FakeMailServer.mail("ann@example.com", "me@example.com", "Old", "seen"));
        server.inbox.add(FakeMailServer.mail("dan@example.com", "me@example.com", "Fresh", "news"));
        InboxModel cached = new InboxModel();
        cached.addr = "me@example.com";
        cached.uid = 1;
        cached.save();
        MailConfigModel.markLoggedIn();
        Application app = RuntimeEnvironment.getApplication();
        new ReceiveEmailReceive().onReceive(app, new Intent());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(MailJobSchedulerService.class.getName(),
                scheduler.getAllPendingJobs().get(0).getService().getClassName());

        final List<Intent> announced = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter(MailJobSchedulerService.ACTION_NEW_MAIL));
        Robolectric.buildService(MailJobSchedulerService.class).create().get().onStartJob(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return announced.size() == 1;
            }
        });
        String data = announced.get(0).getStringExtra("data");
        assertTrue(data, data.contains("Fresh") && data.contains("dan@example.com") && !data.contains("Old"));
        InboxModel fresh = SQLite.select().from(InboxModel.class).where(InboxModel_Table.uid.eq(2L)).querySingle();
        assertTrue(fresh.content.contains("news"));
    }

    @Test
    public void mailTheBackgroundCheckStoresIsListedInTheOpenInboxAndNotified() throws Exception {
        server.inbox.add(FakeMailServer.mail("ann@example.com", "me@example.com", "Old", "seen"));
        MailMainActivity activity = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.inbox_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2 && SQLite.selectCountOf().from(InboxModel.class).count() == 1;
            }
        });
        server.inbox.add(FakeMailServer.mail("dan@example.com", "me@example.com", "Fresh", "news"));
        VWeChatApplication app = (VWeChatApplication) RuntimeEnvironment.getApplication();
        app.setGoBack(true); // notifications show while the app is in the background
        ACache.create().put(LoginUtil.getLN() + "_ALLDAY_RELATIVE", "true"); // no quiet night hours
        // The handler keeps the settings cache it first opened; each test has its own directory.
        Field settings = NotifyMessageHandler.class.getDeclaredField("cache");
        settings.setAccessible(true);
        settings.set(NotifyMessageHandler.getInstance(), null);
        try {
            Robolectric.buildService(MailJobSchedulerService.class).create().get().onStartJob(null);
            final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getItemCount() == 3;
                }
            });
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the notification's debounce
            assertEquals(1, Shadows.shadowOf(notifications).size());
            assertEquals("Fresh", Shadows.shadowOf(Shadows.shadowOf(notifications).getAllNotifications().get(0))
                    .getContentText().toString());
        } finally {
            ACache.create().remove(LoginUtil.getLN() + "_ALLDAY_RELATIVE");
        }
    }

    @Test
    public void aBindStartsTheFirstDownloadOfSentAndDrafts() throws Exception {
        server.folder("\u5df2\u53d1\u9001").add(FakeMailServer.mail("me@example.com", "bob@example.com", "Sent one", "s"));
        server.folder("\u8349\u7a3f\u7bb1").add(FakeMailServer.mail("me@example.com", "bob@example.com", "Draft one", "d"));
        MailConfigModel.markLoggedIn();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(MailInitService.class.getName())) {
            started = Shadows.shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildService(MailInitService.class, started).create().startCommand(0, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SQLite.selectCountOf().from(OutboxModel.class).count() == 1
                        && SQLite.selectCountOf().from(DraftboxModel.class).count() == 1;
            }
        });
        assertEquals("Sent one", SQLite.select().from(OutboxModel.class).querySingle().subject);
        assertEquals("Draft one", SQLite.select().from(DraftboxModel.class).querySingle().subject);
    }

    @Test
    public void unbindingClosesTheMailboxAndClearsItsCacheAndPollingJob() throws Exception {
        InboxModel cached = new InboxModel();
        cached.addr = "me@example.com";
        cached.uid = 1;
        cached.subject = "Old";
        cached.save();
        MailConfigModel.markLoggedIn();
        Robolectric.buildService(RegularlyLoopService.class, new Intent().putExtra("key_type", 0)).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        final MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.inbox_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });

        ((ListView) main.findViewById(R.id.lv_drawer)).performItemClick(null, 5, 5); // 解除绑定
        Robolectric.buildActivity(MailSettingActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return main.isFinishing();
            }
        });
        assertEquals(0, SQLite.selectCountOf().from(InboxModel.class).count());
        assertEquals(0, scheduler.getAllPendingJobs().size());
        assertEquals("", MailConfigModel.getUserName());
    }

    @Test
    public void searchFindsCachedInboxMailBySubjectOrSender() {
        String[][] mails = {{"1", "Lunch plans", "ann@example.com"}, {"2", "Report", "lunchbox@example.com"}, {"3", "Report", "carl@example.com"}};
        for (String[] m : mails) {
            InboxModel model = new InboxModel();
            model.addr = "me@example.com";
            model.uid = Long.parseLong(m[0]);
            model.subject = m[1];
            model.fromAddr = new jodd.mail.EmailAddress(null, m[2]);
            model.save();
        }
        EmailSearchActivity activity = Robolectric.buildActivity(EmailSearchActivity.class, new Intent()
                .putExtra("controler", new SearchControlerInboxImpl())).setup().get();
        ((CommonSearchLayout) activity.findViewById(R.id.search_layout)).setText("lunch");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView result = (ListView) activity.findViewById(R.id.result);
        assertEquals(2, result.getAdapter().getCount());
    }
}
