/*
 * Exercises the mail features under Robolectric with a mailbox already configured. setUp starts
 * DBFlow and a CompanyServer, then writes the IMAP and SMTP host and ports of its GreenMail into
 * MailConfigModel along with the user name and password, so screens and services connect without a
 * bind step. Tests then drive activities, services and broadcast receivers directly. await polls
 * the main looper until a condition holds, because mail work reports from other threads. Several
 * tests reset static state by reflection, either the instance fields of the mail database services
 * or fields of NotifyMessageHandler, so those singletons do not carry data from one test into the
 * next.
 */
package com.bramero.vwechat.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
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
import com.bramero.vwechat.mail.db.DatabaseContactService;
import com.bramero.vwechat.mail.db.DatabaseOutBookService;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.mail.newmail.view.impl.MailMainActivity;
import com.bramero.vwechat.mail.view.ReceiverDialog;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import android.support.v7.widget.RecyclerView;
import com.bramero.vwechat.migushanpao.receive.ReceiveEmailReceive;
import com.bramero.vwechat.netty.hanlder.NotifyMessageHandler;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.migushanpao.service.MailInitService;
import com.bramero.vwechat.migushanpao.service.MailJobSchedulerService;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;
import com.icegreen.greenmail.store.StoredMessage;
import com.raizlabs.android.dbflow.config.FlowManager;

import companyserver.CompanyServer;
import companyserver.MailPart;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The mail jobs beside the one from the start (MailFromTheStartTest), with the seeded mailbox
 * zhangwei@lanqiao.example bound on the stand-in's GreenMail host (its inbox: 周会纪要, 项目进度).
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {
    /**
     * The configured account; folder reads this user's folders on the server, and cached
     * InboxModel rows are tied to it through addr.
     */
    private static final String ME = "zhangwei@lanqiao.example";
    private CompanyServer server;
    private MailPart mail;

    @Before
    public void setUp() throws Exception {
        // DBFlow is initialised here and destroyed in tearDown, bracketing each test's database
        // use.
        FlowManager.init(RuntimeEnvironment.getApplication());
        CommonUtils.init(); // the editor's double-tap guard keeps the last tap's time, of another test's clock
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        mail = server.part(MailPart.class);
        // Both receiving and sending point at CompanyServer.HOST with the ports GreenMail actually
        // bound. The ports are stored as strings, which the last test relies on when it swaps the
        // receive port.
        MailConfig config = new MailConfig();
        config.setReceiveadderss(CompanyServer.HOST);
        config.setReceiveport(String.valueOf(mail.mail.getImap().getPort()));
        config.setSmtpaddress(CompanyServer.HOST);
        config.setSmtpport(String.valueOf(mail.mail.getSmtp().getPort()));
        MailConfigModel.saveMailConfig(config);
        MailConfigModel.saveUserName(ME);
        MailConfigModel.savePassword("mail12345");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        FlowManager.destroy();
    }

    /**
     * Same server-side lookup as in the first mail test, fixed to the configured account.
     */
    private List<StoredMessage> folder(String name) throws Exception {
        return mail.mail.getManagers().getImapHostManager()
                .getFolder(mail.mail.getUserManager().getUserByEmail(ME), name).getMessages();
    }

    /** Runs the main looper until done holds (the mail sessions report from their own threads). */
    static void await(Callable<Boolean> done) throws Exception {
        // Runs up to 200 rounds of idling the looper and sleeping 25 ms, about five seconds in
        // all, and stops early once done holds. The looper is then idled once more and done is
        // asserted, with the latest toast text as the failure message so a failed wait shows what
        // the app last reported.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), done.call());
    }

    /**
     * Builds a new-mail editor with one picked recipient, a subject and a body, fed the way the
     * picker's result arrives: request code 2, RESULT_OK and a ContactList extra.
     */
    private MailEditActivity writeMail() {
        ActivityController<MailEditActivity> controller = Robolectric.buildActivity(MailEditActivity.class,
                new Intent().putExtra("type_flag_action", 0)).setup();
        MailEditActivity activity = controller.get();
        DailyContactBean to = new DailyContactBean();
        to.setEmailAddr("lina@lanqiao.example");
        List<DailyContactBean> tos = new ArrayList<>();
        tos.add(to);
        // The cast is needed because tos is declared as a List, and the Serializable overload of
        // putExtra only accepts it as an ArrayList.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("ContactList", (ArrayList<DailyContactBean>) tos));
        ((EditText) activity.findViewById(R.id.mail_topic)).setText("Lunch");
        ((EditText) activity.findViewById(R.id.content)).setText("At noon");
        return activity;
    }

    @Test
    public void aSentMailsReceiverIsOfferedWhenTypingInTheWriterAgain() throws Exception {
        final MailEditActivity sender = writeMail();
        sender.findViewById(R.id.btn_send).performClick();
        // The send counts as done only when the editor has finished and the server folder checked
        // holds exactly one message.
        await(() -> sender.isFinishing() && folder("\u5df2\u53d1\u9001").size() == 1);
        try {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no double tap
            MailEditActivity writer = Robolectric.buildActivity(MailEditActivity.class).setup().get();
            android.widget.Button to = (android.widget.Button) writer.findViewById(R.id.btn_mail_to);
            // An empty ContactList leaves no recipient, and the button must still read its label,
            // taken either from its text or from its hint.
            writer.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("ContactList", new ArrayList<DailyContactBean>()));
            assertEquals("收件人", to.getText().length() > 0 ? to.getText().toString() : String.valueOf(to.getHint()));   // none picked: it still shows its word
            to.performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The dialog is looked up by its fragment tag only after idling, because a fragment
            // transaction is committed asynchronously.
            View picker = ((ReceiverDialog) writer.getFragmentManager().findFragmentByTag("tag")).getView();
            ((EditText) picker.findViewById(R.id.edt_receiver)).setText("li");
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the typing debounce
            ListView suggestions = (ListView) picker.findViewById(R.id.lv_index_contact);
            // The address mailed a moment ago is the only match for the typed letters, so the
            // suggestion list holds one entry.
            assertEquals(1, suggestions.getAdapter().getCount());
            assertTrue(suggestions.isShown() && !picker.findViewById(R.id.lv_email).isShown());   // the hits stand in place of the picked
            assertEquals("lina@lanqiao.example", ((DailyContactBean) suggestions.getAdapter().getItem(0)).getEmailAddr());
        } finally { // the tap guard's time and the mail database services are static: the next test starts its own
            CommonUtils.init();
            // Each service class keeps a static field named instance, and setting it to null by
            // reflection drops the object this test used.
            for (Class<?> service : new Class<?>[]{DatabaseService.class, DatabaseOutBookService.class}) {
                Field instance = service.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        }
    }

    @Test
    public void aDraftIsSavedToTheServerAndListedInTheDraftBox() throws Exception {
        final MailEditActivity editor = writeMail();
        // Back on a filled editor asks about keeping the mail. The positive button saves it as a
        // draft, and both the server's draft folder and the editor finishing are awaited.
        editor.findViewById(R.id.btn_back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return folder("\u8349\u7a3f\u7bb1").size() == 1 && editor.isFinishing();
            }
        });
        assertEquals("Lunch", folder("\u8349\u7a3f\u7bb1").get(0).getMimeMessage().getSubject());

        // A fresh main screen switches to the draft box, and the draft must also land in the local
        // DraftboxModel table and in the list.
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
        // A cached inbox row with uid 1 marks the first server mail as known, so only uid 2 counts
        // as new. The announcement must therefore name the second mail and its sender, but not the
        // first mail's subject.
        InboxModel cached = new InboxModel();
        cached.addr = ME;
        cached.uid = 1;
        cached.save();
        // After markLoggedIn, the receiver schedules the polling job, and the first pending job
        // must target MailJobSchedulerService.
        MailConfigModel.markLoggedIn();
        Application app = RuntimeEnvironment.getApplication();
        new ReceiveEmailReceive().onReceive(app, new Intent());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(MailJobSchedulerService.class.getName(),
                scheduler.getAllPendingJobs().get(0).getService().getClassName());

        // The listener is registered before the job starts so that no broadcast is missed.
        final List<Intent> announced = newMailAnnounced(app);
        // onStartJob is called directly, with null parameters, on a service Robolectric created,
        // instead of waiting for the scheduler.
        Robolectric.buildService(MailJobSchedulerService.class).create().get().onStartJob(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return announced.size() == 1;
            }
        });
        String data = announced.get(0).getStringExtra("data");
        assertTrue(data, data.contains("项目进度") && data.contains("wangqiang@lanqiao.example") && !data.contains("周会纪要"));
        // The new mail's body is stored in its InboxModel row under uid 2.
        InboxModel fresh = SQLite.select().from(InboxModel.class).where(InboxModel_Table.uid.eq(2L)).querySingle();
        assertTrue(fresh.content.contains("接口联调"));
    }

    @Test
    public void mailTheBackgroundCheckStoresIsListedInTheOpenInboxAndNotified() throws Exception {
        // The open inbox first loads the two seeded mails: three adapter items counting the "more"
        // row, and two InboxModel rows.
        MailMainActivity activity = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.inbox_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3 && SQLite.selectCountOf().from(InboxModel.class).count() == 2;
            }
        });
        // The third mail reaches the server only after the first load, so only the later job run
        // can bring it in and raise the list to four items.
        mail.store(ME, "INBOX", "liuyang@lanqiao.example", ME, "Fresh", "news");
        VWeChatApplication app = (VWeChatApplication) RuntimeEnvironment.getApplication();
        app.setGoBack(true); // notifications show while the app is in the background
        ACache.create().put(LoginUtil.getLN() + "_ALLDAY_RELATIVE", "true"); // no quiet night hours
        // The handler keeps the settings cache it first opened; each test has its own directory.
        Field settings = NotifyMessageHandler.class.getDeclaredField("cache");
        settings.setAccessible(true);
        settings.set(NotifyMessageHandler.getInstance(), null);
        Field lastSounded = NotifyMessageHandler.class.getDeclaredField("lastNotifyTime"); // nor one sounded in another test
        lastSounded.setAccessible(true);
        lastSounded.set(NotifyMessageHandler.getInstance(), 0L);
        try {
            Robolectric.buildService(MailJobSchedulerService.class).create().get().onStartJob(null);
            final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getItemCount() == 4;
                }
            });
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the notification's debounce
            // Exactly one notification is posted, and its content text is the new mail's subject.
            assertEquals(1, Shadows.shadowOf(notifications).size());
            assertEquals("Fresh", Shadows.shadowOf(Shadows.shadowOf(notifications).getAllNotifications().get(0))
                    .getContentText().toString());
            // the ring and vibrate settings are on (unset): it goes out on a channel that rings and vibrates
            NotificationChannel channel = notifications.getNotificationChannel(Shadows.shadowOf(notifications).getAllNotifications().get(0).getChannelId());
            assertTrue(channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && channel.shouldVibrate());
        } finally {
            // The all-day flag is removed even when an assertion fails, so it does not stay in the
            // cache.
            ACache.create().remove(LoginUtil.getLN() + "_ALLDAY_RELATIVE");
        }
    }

    @Test
    public void aBindStartsTheFirstDownloadOfSentAndDrafts() throws Exception {
        // One mail each goes into the sent and draft folders before markLoggedIn, which must start
        // MailInitService.
        mail.store(ME, "\u5df2\u53d1\u9001", ME, "lina@lanqiao.example", "Sent one", "s");
        mail.store(ME, "\u8349\u7a3f\u7bb1", ME, "lina@lanqiao.example", "Draft one", "d");
        MailConfigModel.markLoggedIn();
        Application app = RuntimeEnvironment.getApplication();
        // The started-service queue is drained until MailInitService turns up; other services
        // started on login are skipped.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(MailInitService.class.getName())) {
            started = Shadows.shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        // The service is created from the found intent and given one start command, with flags 0
        // and start id 1.
        MailInitService service = Robolectric.buildService(MailInitService.class, started).create().startCommand(0, 1).get();
        // a phone refuses a foreground notification without an icon: the app names none to put in
        assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification().getSmallIcon());
        // The first download fills the local OutboxModel and DraftboxModel tables with one row
        // each.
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
        // A cached inbox row, plus a polling job started through RegularlyLoopService, give the
        // unbind something to clear.
        InboxModel cached = new InboxModel();
        cached.addr = ME;
        cached.uid = 1;
        cached.subject = "Old";
        cached.save();
        MailConfigModel.markLoggedIn();
        Robolectric.buildService(RegularlyLoopService.class, new Intent().putExtra("key_type", 0)).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one pending job exists before unbinding, and the same count must be zero
        // afterwards.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        final MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.inbox_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3; // the two mails and the "more" row
            }
        });

        ((ListView) main.findViewById(R.id.lv_drawer)).performItemClick(null, 5, 5); // 解除绑定
        // The drawer item at position 5 starts MailSettingActivity, and building it brings up a
        // confirmation whose positive button unbinds.
        Robolectric.buildActivity(MailSettingActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main screen finishing marks the end of the unbind, after which the cache, the job
        // and the stored user name must all be empty.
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
    public void theOtherMailboxChooserOffersBothWays() {
        MailBoundOtherActivity chooser = Robolectric.buildActivity(MailBoundOtherActivity.class).setup().get();
        View other = chooser.findViewById(R.id.mail_other);
        assertTrue(other.isShown() && other.getHeight() > 0 && chooser.findViewById(R.id.mail_139).getHeight() > 0);
        other.performClick();
        assertEquals(MailSetupActivity.class.getName(), Shadows.shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMailGuideTurnsAPageOnEachTapAndClosesAfterTheLast() {
        MailFirstActivity guide = Robolectric.buildActivity(MailFirstActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewPager);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Three down/up taps at the pager's centre. The first two move to pages 1 and 2; the third
        // lands on the last page, so the index stays at 2 (Math.min) and the guide finishes.
        for (int page = 1; page <= 3; page++) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pager.getWidth() / 2f, pager.getHeight() / 2f, 0));
            }
            assertEquals(Math.min(page, 2), pager.getCurrentItem());
        }
        assertTrue(guide.isFinishing());
    }

    @Test
    public void searchFindsCachedInboxMailBySubjectOrSender() {
        // The query "lunch" is matched against subject or sender, ignoring case. Row 1 matches by
        // its capitalised subject, row 2 by its sender address, and row 3 by neither, so the
        // result is two.
        String[][] mails = {{"1", "Lunch plans", "ann@example.com"}, {"2", "Report", "lunchbox@example.com"}, {"3", "Report", "carl@example.com"}};
        for (String[] m : mails) {
            InboxModel model = new InboxModel();
            model.addr = ME;
            model.uid = Long.parseLong(m[0]);
            model.subject = m[1];
            model.fromAddr = new jodd.mail.EmailAddress(null, m[2]);
            model.save();
        }
        // The intent carries a SearchControlerInboxImpl, which points the search at the cached
        // inbox rows seeded above.
        EmailSearchActivity activity = Robolectric.buildActivity(EmailSearchActivity.class, new Intent()
                .putExtra("controler", new SearchControlerInboxImpl())).setup().get();
        ((CommonSearchLayout) activity.findViewById(R.id.search_layout)).setText("lunch");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView result = (ListView) activity.findViewById(R.id.result);
        assertEquals(2, result.getAdapter().getCount());
    }

    @Test
    public void aRecipientNamedWithAnAccentStaysInThePickerWithTheOthers() throws Exception {
        forgetMailDatabases(); // the services are static: this test's mail database starts empty
        try {
            final MailEditActivity sender = writeMail();
            // A second recipient whose name holds a non-ASCII accented letter. After the send, the
            // picker must offer both addresses, the one from writeMail and this one.
            DailyContactBean zoe = new DailyContactBean();
            zoe.setEmailAddr("wangqiang@lanqiao.example");
            zoe.setContactName("Zo\u00eb");
            ArrayList<DailyContactBean> picked = new ArrayList<>();
            picked.add(zoe);
            sender.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("ContactList", picked));
            sender.findViewById(R.id.btn_send).performClick();
            await(() -> sender.isFinishing() && folder("\u5df2\u53d1\u9001").size() == 1);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no double tap
            MailEditActivity writer = Robolectric.buildActivity(MailEditActivity.class).setup().get();
            writer.findViewById(R.id.add_lianxiren).performClick();
            DailyContactsActivity picker = Robolectric.buildActivity(DailyContactsActivity.class,
                    Shadows.shadowOf(writer).getNextStartedActivity()).setup().get();
            ListView contacts = (ListView) picker.findViewById(R.id.contacts_lv);
            List<String> offered = new ArrayList<>();
            // Only DailyContactBean rows are collected, so other row types the adapter mixes in do
            // not enter the list.
            for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
                Object row = contacts.getAdapter().getItem(i);
                if (row instanceof DailyContactBean) {
                    offered.add(((DailyContactBean) row).getEmailAddr());
                }
            }
            assertTrue(offered.toString(), offered.contains("lina@lanqiao.example") && offered.contains("wangqiang@lanqiao.example"));
        } finally { // the tap guard's time and the mail database services are static: the next test starts its own
            CommonUtils.init();
            forgetMailDatabases();
        }
    }

    /** The new-mail broadcasts (ACTION_NEW_MAIL) the app will send, as they come. */
    private static List<Intent> newMailAnnounced(Application app) {
        // The list fills as ACTION_NEW_MAIL broadcasts arrive. The receiver is never unregistered,
        // so it keeps listening for the rest of the test.
        final List<Intent> announced = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter(MailJobSchedulerService.ACTION_NEW_MAIL));
        return announced;
    }

    /**
     * Clears the static instance field of three mail database services, one more than the cleanup
     * in the first test: the contact service as well.
     */
    private static void forgetMailDatabases() throws Exception {
        for (Class<?> service : new Class<?>[]{DatabaseService.class, DatabaseOutBookService.class, DatabaseContactService.class}) {
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void aFailedSaveInTheServerSetupKeepsTheBoundMailboxAndABadPortIsTold() throws Exception {
        // The setup screen opens with the stored settings, and only the password is replaced
        // before saving.
        MailSetupActivity setup = Robolectric.buildActivity(MailSetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.mail_password)).setText("wrong-password");
        // The dialog showing before the tap is kept so the await can tell a new MyAlertDialog from
        // an earlier one.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        setup.findViewById(R.id.a_topbar_right_btn).performClick();   // 保存
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof MyAlertDialog
                && ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // A second setup screen still shows the stored password, so the refused save left the
        // bound mailbox as it was.
        MailSetupActivity again = Robolectric.buildActivity(MailSetupActivity.class).setup().get();
        assertEquals("mail12345", ((EditText) again.findViewById(R.id.mail_password)).getText().toString());

        ((EditText) again.findViewById(R.id.imap_port)).setText("99x");
        // A port that is not a number must also end in a new MyAlertDialog.
        final AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.a_topbar_right_btn).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof MyAlertDialog
                && ShadowAlertDialog.getLatestAlertDialog() != refused && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void replyAllToAMailWithNoCcCopiesItsOtherReceivers() {
        // A received mail from one sender to the user and one other address, with no cc. Reply-all
        // must put the sender in To and the other receiver in Cc.
        InboxModel received = new InboxModel();
        received.addr = ME;
        received.uid = 7;
        received.subject = "Plan";
        received.content = "";
        received.fromAddr = new jodd.mail.EmailAddress(null, "wangqiang@lanqiao.example");
        received.toAddrs = new jodd.mail.EmailAddress[]{new jodd.mail.EmailAddress(null, ME),
                new jodd.mail.EmailAddress(null, "lina@lanqiao.example")};
        received.save();
        // The uid extra is the string "7", naming the cached row saved just above.
        MailEditActivity reply = Robolectric.buildActivity(MailEditActivity.class, new Intent().putExtra("type_flag_email", 2)
                .putExtra("type_flage_email_uid", "7").putExtra("type_flag_action", 3)).setup().get();   // 回复全部
        assertEquals("wangqiang@lanqiao.example", ((TextView) reply.findViewById(R.id.btn_mail_to)).getText().toString());
        assertTrue(((TextView) reply.findViewById(R.id.btn_mail_cc)).getText().toString().contains("lina@lanqiao.example"));
    }

    @Test
    public void aListedMailGoneFromTheServerIsToldAndItsLoadingEnds() throws Exception {
        InboxModel listed = new InboxModel();
        listed.addr = ME;
        listed.uid = 99;   // the server's inbox holds uids 1 and 2
        listed.subject = "Gone";
        listed.fromAddr = new jodd.mail.EmailAddress(null, "wangqiang@lanqiao.example");
        listed.toAddrs = new jodd.mail.EmailAddress[]{new jodd.mail.EmailAddress(null, ME)};
        listed.save();
        // Opening a uid the server does not hold must end in a failure toast, with no dialog left
        // showing.
        Robolectric.buildActivity(MailContentActivity.class, new Intent().putExtra("type_flag_email", 2)
                .putExtra("type_flage_email_uid", "99")).setup();
        await(() -> "邮件加载失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadingMoreDraftsWhenNoneAreOlderEndsAndOffersItAgain() throws Exception {
        // Two drafts exist on the server, so the draft box lists both plus the "more" row. Asking
        // for more finds nothing older, and the row returns to its load-more label with the count
        // still at three.
        mail.store(ME, "\u8349\u7a3f\u7bb1", ME, "lina@lanqiao.example", "Draft one", "d");
        mail.store(ME, "\u8349\u7a3f\u7bb1", ME, "lina@lanqiao.example", "Draft two", "d");
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.lv_drawer)).performItemClick(null, 4, 4); // 草稿箱
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.inbox_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3; // the two drafts and the "more" row
            }
        });
        // Measuring and laying out makes getChildAt(2) return the third row, which is the "more"
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        android.widget.TextView more = (android.widget.TextView) list.getChildAt(2);
        assertTrue(more.isShown() && more.getHeight() > 0 && "加载更多".equals(more.getText().toString()));
        more.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the row shows 正在加载...
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Layout is redone on each check so that the row being read reflects its latest
                // binding.
                list.measure(0, 0);
                list.layout(0, 0, 480, 1600);
                return "加载更多".equals(((android.widget.TextView) list.getChildAt(2)).getText().toString())
                        && list.getAdapter().getItemCount() == 3;
            }
        });
    }

    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.bramero.vwechat.migushanpao.service") // runs on the phone's clock
    public void mailIsFetchedAgainAfterTheMailServerWasDownForAWhile() throws Exception {
        // Uid 1 is cached, so once fetching works again only the second mail is announced.
        InboxModel cached = new InboxModel();
        cached.addr = ME;
        cached.uid = 1;
        cached.save();
        final Application app = RuntimeEnvironment.getApplication();
        final List<Intent> announced = newMailAnnounced(app);
        MailConfig config = MailConfigModel.loadMailConfig();
        String imapPort = config.getReceiveport();
        // Binding a ServerSocket to port 0 and closing it yields a local port with nothing
        // listening, which makes the IMAP side unreachable.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        config.setReceiveport(String.valueOf(closed.getLocalPort()));   // the mail server is down
        MailConfigModel.saveMailConfig(config);
        // Four runs, each after advancing the clock six minutes. Each run must raise job_failed in
        // the mail preferences by one, from 1 up to 4.
        for (int run = 1; run <= 4; run++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
            Robolectric.buildService(MailJobSchedulerService.class).create().get().onStartJob(null);
            final int failed = run;
            await(() -> app.getSharedPreferences("mail", Context.MODE_PRIVATE).getInt("job_failed", 0) == failed);
        }

        config.setReceiveport(imapPort);   // and up again
        MailConfigModel.saveMailConfig(config);
        // With the real port restored, up to two more runs are tried until a new-mail broadcast
        // arrives. Each run sleeps 500 ms for the worker and then idles the looper.
        for (int run = 0; run < 2 && announced.isEmpty(); run++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
            Robolectric.buildService(MailJobSchedulerService.class).create().get().onStartJob(null);
            Thread.sleep(500);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> announced.size() == 1);
        assertTrue(announced.get(0).getStringExtra("data").contains("项目进度"));
    }
}
