/*
 * End-to-end tests of the mail screens under Robolectric, run against a CompanyServer started
 * afresh for each test, whose MailPart exposes a GreenMail instance. Each test logs in through
 * SeededLogin and binds a mailbox, either in MailLoginActivity or through MailSetupActivity. It
 * then builds each following screen from the intent the previous one started. Results are checked
 * both in the app's views and directly in the GreenMail folders through the folder helper. setUp
 * resets CommonUtils before starting the server, and tearDown forgets settings, stops the server
 * and destroys FlowManager so no state reaches the next test.
 */
package com.bramero.vwechat.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.emailnotify.view.EmailNotifysActivity;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.mail.newmail.view.impl.MailMainActivity;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.screenpopup.presenter.ScreenJumpPresenterImpl;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.start.AppStart;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.raizlabs.android.dbflow.config.FlowManager;

import companyserver.CompanyServer;
import companyserver.MailPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Mail from the start as 13800000001 (张伟) against the stand-in and its GreenMail host: bind the
 * seeded mailbox (a wrong password refused), see the inbox, read a mail, send one to two colleagues
 * who find it in their inboxes, save a draft, search, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class MailFromTheStartTest {

    /**
     * Started in setUp and stopped in tearDown, so every test talks to its own server.
     */
    private CompanyServer server;
    /**
     * The GreenMail instance held by the server's MailPart; folder reads stored messages straight
     * from it, independent of what the app shows.
     */
    private GreenMail mail;

    @Before
    public void setUp() throws Exception {
        CommonUtils.init(); // the editor's double-tap guard keeps the last tap's time, of another test's clock
        // start() returns the server itself, so the started instance is what is kept and later
        // asked for its MailPart.
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        mail = server.part(MailPart.class).mail;
    }

    @After
    public void tearDown() {
        // Settings are forgotten before the server stops, and destroying FlowManager last releases
        // DBFlow's setup so it is not carried into the next test.
        AppStart.forgetSettings();
        server.stop();
        FlowManager.destroy();
    }

    /**
     * Resolves the GreenMail user by address and returns the messages of the named folder. This
     * lets the tests confirm that a send, a draft save or a delete really reached the mailbox.
     */
    private List<StoredMessage> folder(String address, String name) throws Exception {
        return mail.getManagers().getImapHostManager()
                .getFolder(mail.getUserManager().getUserByEmail(address), name).getMessages();
    }

    /**
     * Fills the login screen's address and password and taps submit. The address is fixed, so only
     * the password differs between the refused attempt and the accepted one.
     */
    private static void bind(MailLoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.mail_user_name)).setText("zhangwei@lanqiao.example");
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
    }

    @Test
    public void bindReadSendToTwoSaveADraftSearchAndDelete() throws Exception {
        // Each test logs in anew with the seeded phone number and password before any mail screen
        // is opened.
        HomeTabHostAcitivity home = SeededLogin.logIn(server, "13800000001", "abc12345");
        // the bench's mail tile opens the login screen
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class,
                new Intent(home, MailLoginActivity.class).putExtra("position", 0)).setup().get();
        assertTrue(SeededLogin.above(login, R.id.a_topbar_title_text, R.id.mail_user_name) && SeededLogin.above(login, R.id.user_pwd, R.id.login_submit));
        for (int page = 0; page < 3; page++) {   // a first visit's three help pages, each left by its 关闭
            // The latest dialog is fetched on each pass because closing one help page brings up
            // the next. The looper is idled before the tap check so anything posted for that page
            // has run.
            View close = ShadowDialog.getLatestDialog().findViewById(R.id.close);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(SeededLogin.tappable(close, "关闭"));
            close.performClick();
        }
        // After the third close, no help page is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        login.findViewById(R.id.mail_user_name).requestFocus();   // the address suggestions, one a row
        ((EditText) login.findViewById(R.id.mail_user_name)).setText("zhangwei@");
        // Typing an address up to the @ opens a list popup. Only its first row is rendered, and it
        // must be a TextView starting with the typed prefix.
        ListView suggested = shadowOf(login.getApplication()).getLatestListPopupWindow().getListView();
        View row = suggested.getAdapter().getView(0, null, suggested);
        assertTrue(row instanceof TextView && ((TextView) row).getText().toString().startsWith("zhangwei@"));
        // The wrong password must end in a MyAlertDialog. That dialog is dismissed before the
        // correct password is tried, so it does not stand in the way of the second attempt.
        bind(login, "wrong-password");
        SeededLogin.await("the credential warning", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof MyAlertDialog);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        bind(login, "mail12345");
        // A successful bind finishes the login screen and starts MailMainActivity. That exact
        // intent is reused to build the main screen below.
        SeededLogin.await("the bind", login::isFinishing);
        Intent mainScreen = shadowOf(login).getNextStartedActivity();
        assertEquals(MailMainActivity.class.getName(), mainScreen.getComponent().getClassName());

        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class, mainScreen).setup().get();
        RecyclerView inbox = (RecyclerView) main.findViewById(R.id.inbox_list);
        SeededLogin.await("the inbox", () -> inbox.getAdapter().getItemCount() == 3);   // two mails, the "more" row
        // The list is measured and laid out by hand at 480 by 1600 so that getChildAt returns real
        // rows for the long press and click later on.
        inbox.measure(0, 0);
        inbox.layout(0, 0, 480, 1600);
        assertTrue(SeededLogin.above(main, R.id.btn_edit, R.id.search_layout) && SeededLogin.above(main, R.id.search_layout, R.id.container));
        // a mail notification (the test stores it: nothing in the app does) opens as the messages tab's row does:
        // 返回, the title and 绑定邮箱 above the list that shows it
        ChatEntity notice = new ChatEntity();
        // The notice is stored under the notification list id and the logged-in member, which is
        // where jumping to that list id looks. Its content then has to show in the opened list.
        notice.setListId(EmailNotifyUtilModel.NOTIFY_LIST_ID);
        notice.setLoginNum(LoginUtil.getMemberID());
        notice.setName("李娜");
        notice.setContent("项目进度");
        notice.setTvInfoTime(String.valueOf(System.currentTimeMillis()));
        notice.setProtrait(1);
        MessageManager.getInstance().saveDetailInfos(notice);
        // Earlier started activities are cleared, so the next screen read from home is the one the
        // jump opens.
        shadowOf(home).clearNextStartedActivities();
        new ScreenJumpPresenterImpl(home).jumpToListId(EmailNotifyUtilModel.NOTIFY_LIST_ID);
        EmailNotifysActivity notices = Robolectric.buildActivity(EmailNotifysActivity.class, SeededLogin.nextScreen(home)).setup().get();
        assertTrue(SeededLogin.above(notices, R.id.toolbar_left, R.id.email_notifys) && SeededLogin.shows(notices.findViewById(R.id.toolbar_left), "返回")
                && SeededLogin.above(notices, R.id.toolbar_right, R.id.email_notifys) && SeededLogin.shows(notices.findViewById(R.id.email_notifys), "项目进度"));
        notices.findViewById(R.id.toolbar_right).performClick();   // 绑定邮箱 opens the bind screen
        assertEquals(MailLoginActivity.class.getName(), shadowOf(notices).getNextStartedActivity().getComponent().getClassName());
        View delete = main.findViewById(R.id.delete_textview);   // a long press's 取消/删除 show only in check mode, with room
        assertFalse(delete.isShown() || main.findViewById(R.id.cancel_textview).isShown());
        // A long press on the first row enters check mode. The await also requires non-zero
        // heights, so the buttons must really take room and not merely report themselves as shown.
        inbox.getChildAt(0).performLongClick();
        SeededLogin.await("check mode", () -> delete.isShown() && delete.getHeight() > 0 && main.findViewById(R.id.search_layout).getHeight() > 0);
        main.findViewById(R.id.cancel_textview).performClick();
        SeededLogin.await("check mode left", () -> !delete.isShown());
        // Once check mode is left, a plain click on the same first row starts the reading screen
        // for that mail.
        inbox.getChildAt(0).performClick();
        Intent reading = shadowOf(main).getNextStartedActivity();
        MailContentActivity content = Robolectric.buildActivity(MailContentActivity.class, reading).setup().get();
        // The WebView is the first child of the wv_mailcontent container, not the container
        // itself. The body is checked through the last loadDataWithBaseURL call that Robolectric
        // recorded.
        WebView body = (WebView) ((ViewGroup) content.findViewById(R.id.wv_mailcontent)).getChildAt(0);
        SeededLogin.await("the mail", () -> shadowOf(body).getLastLoadDataWithBaseURL() != null
                && shadowOf(body).getLastLoadDataWithBaseURL().data.contains("接口联调已完成"));
        assertEquals("项目进度", ((TextView) content.findViewById(R.id.tv_mailsubject)).getText().toString());
        View reply = content.findViewById(R.id.btn_reply);   // 返回/更多 above the mail, its actions in a row below it
        assertTrue(SeededLogin.above(content, R.id.btn_back, R.id.scrollView) && SeededLogin.above(content, R.id.scrollView, R.id.btn_reply)
                && SeededLogin.shows(reply, "回复") && content.findViewById(R.id.btn_foward).getHeight() > 0 && SeededLogin.shows(content.findViewById(R.id.btn_delete), "删除"));
        reply.performClick();
        // Reply opens a MailEditActivity whose subject is awaited to carry the reply prefix before
        // the original subject.
        MailEditActivity answer = Robolectric.buildActivity(MailEditActivity.class, SeededLogin.nextScreen(content)).setup().get();
        SeededLogin.await("the reply", () -> ((TextView) answer.findViewById(R.id.mail_topic)).getText().toString().equals("回复：项目进度"));

        // Tapping the main screen's search input starts EmailSearchActivity; a query matching one
        // seeded subject must leave exactly one result row.
        main.findViewById(R.id.common_search_input).performClick();
        EmailSearchActivity search = Robolectric.buildActivity(EmailSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(SeededLogin.above(search, R.id.toolbar_left, R.id.search_layout) && SeededLogin.above(search, R.id.search_layout, R.id.result));
        ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText("周会");
        SeededLogin.await("the search", () -> ((ListView) search.findViewById(R.id.result)).getAdapter().getCount() == 1);

        // The send is confirmed on the server: exactly one mail in each recipient's INBOX and one
        // in the sender's sent folder. The delivered copy's subject and sender are checked as
        // well.
        MailEditActivity editor = write("午餐", "lina@lanqiao.example", "wangqiang@lanqiao.example");
        editor.findViewById(R.id.btn_send).performClick();
        SeededLogin.await("the sent mail", () -> folder("lina@lanqiao.example", "INBOX").size() == 1
                && folder("wangqiang@lanqiao.example", "INBOX").size() == 1
                && folder("zhangwei@lanqiao.example", "已发送").size() == 1);
        assertEquals("午餐", folder("lina@lanqiao.example", "INBOX").get(0).getMimeMessage().getSubject());
        assertEquals("zhangwei@lanqiao.example", folder("wangqiang@lanqiao.example", "INBOX").get(0)
                .getMimeMessage().getFrom()[0].toString());

        // A second editor with a single recipient becomes the draft; the picker opened from it is
        // only inspected and never confirmed.
        MailEditActivity draft = write("周报草稿", "lina@lanqiao.example");
        assertTrue(SeededLogin.above(draft, R.id.btn_send, R.id.btn_mail_to) && SeededLogin.shows(draft.findViewById(R.id.add_lianxiren), "添加"));
        // Advancing the clock a second lets the editor's double-tap guard accept the tap on the
        // add-contact button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draft.findViewById(R.id.add_lianxiren).performClick();   // the recipient picker: 取消/添加 above its list, the company entry in it
        DailyContactsActivity picker = Robolectric.buildActivity(DailyContactsActivity.class, SeededLogin.nextScreen(draft)).setup().get();
        assertTrue(SeededLogin.above(picker, R.id.daily_confirm_btn, R.id.contacts_lv) && SeededLogin.shows(picker.findViewById(R.id.contacts_lv), "企业通讯录"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the editor takes no double tap
        // Backing out of the filled editor asks whether to save; the positive button saves it, and
        // the draft is then looked for in the server's draft folder.
        draft.findViewById(R.id.btn_back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SeededLogin.await("the draft", () -> folder("zhangwei@lanqiao.example", "草稿箱").size() == 1);
        assertEquals("周报草稿", folder("zhangwei@lanqiao.example", "草稿箱").get(0).getMimeMessage().getSubject());

        // This goes back to the reading screen opened earlier. Delete sits in its More popup, and
        // once confirmed the INBOX drops from two mails to one, leaving the other seeded mail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        content.findViewById(R.id.btn_more).performClick();
        content.popupWindow.getContentView().findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SeededLogin.await("the deletion", () -> folder("zhangwei@lanqiao.example", "INBOX").size() == 1);
        assertEquals("周会纪要", folder("zhangwei@lanqiao.example", "INBOX").get(0).getMimeMessage().getSubject());
    }

    @Test
    public void anotherMailboxIsBoundByItsServerSettingsAndItsMailArrives() throws Exception {
        // A mail is stored straight into a second domain's INBOX before login, so the mailbox
        // bound later through server settings already has one mail to list.
        server.part(MailPart.class).store("zhangwei@qingshi.example", "INBOX", "zhaomin@qingshi.example",
                "zhangwei@qingshi.example", "报价单", "请查收本月报价。");
        HomeTabHostAcitivity home = SeededLogin.logIn(server, "13800000001", "abc12345");
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class,
                new Intent(home, MailLoginActivity.class).putExtra("position", 0)).setup().get();
        bind(login, "wrong-password");   // refused: 确认 offers 139邮箱 and 其他邮箱
        SeededLogin.await("the credential warning", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof MyAlertDialog);
        // Confirming the warning opens MailBoundOtherActivity, whose left top-bar button is
        // expected not to sit above its title.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MailBoundOtherActivity chooser = Robolectric.buildActivity(MailBoundOtherActivity.class, SeededLogin.nextScreen(login)).setup().get();
        assertTrue(SeededLogin.above(chooser, R.id.a_topbar_title_text, R.id.mail_139) && !SeededLogin.above(chooser, R.id.a_topbar_left_btn, R.id.a_topbar_title_text));
        chooser.findViewById(R.id.mail_other).performClick();
        MailSetupActivity setup = Robolectric.buildActivity(MailSetupActivity.class, SeededLogin.nextScreen(chooser)).setup().get();
        // typed and fields are parallel tables. Row i pairs address with password, IMAP host with
        // port, and SMTP host with port, and column j picks the name or the value. The ports are
        // the ones the running GreenMail listens on, and SSL is switched off for both below.
        String[][] typed = {{"zhangwei@qingshi.example", "mail12345"}, {CompanyServer.HOST, String.valueOf(mail.getImap().getPort())},
                {CompanyServer.HOST, String.valueOf(mail.getSmtp().getPort())}};
        int[][] fields = {{R.id.mail_user_name, R.id.mail_password}, {R.id.imap_server_name, R.id.imap_port}, {R.id.smtp_server_name, R.id.smtp_port}};
        for (int i = 0; i < fields.length; i++) {
            for (int j = 0; j < 2; j++) {
                ((EditText) setup.findViewById(fields[i][j])).setText(typed[i][j]);
            }
        }
        ((CheckBox) setup.findViewById(R.id.imap_ssl)).setChecked(false);
        ((CheckBox) setup.findViewById(R.id.smtp_ssl)).setChecked(false);
        assertTrue(SeededLogin.above(setup, R.id.mail_password, R.id.imap_server_name) && SeededLogin.above(setup, R.id.imap_server_name, R.id.imap_port));
        View save = setup.findViewById(R.id.a_topbar_right_btn);   // 保存, tapped where it shows
        assertTrue(save.isShown() && save.getHeight() > 0 && SeededLogin.shows(save, "保存"));
        // Saving binds the mailbox with these settings and finishes the setup screen. Setup then
        // starts the main screen built next, which must list the stored mail.
        save.performClick();
        SeededLogin.await("the bind", setup::isFinishing);
        MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class, SeededLogin.nextScreen(setup)).setup().get();
        RecyclerView inbox = (RecyclerView) main.findViewById(R.id.inbox_list);
        SeededLogin.await("the bound mailbox's mail", () -> inbox.getAdapter().getItemCount() == 2);   // the mail, the "more" row
        inbox.measure(0, 0);
        inbox.layout(0, 0, 480, 1600);
        assertTrue(SeededLogin.shows(inbox, "报价单"));
    }

    /** A new mail with the recipients the picker returns. */
    private static MailEditActivity write(String subject, String... to) {
        // The editor is opened the same way for every mail written here, and recipients reach it
        // only through onActivityResult.
        MailEditActivity editor = Robolectric.buildActivity(MailEditActivity.class,
                new Intent().putExtra("type_flag_action", 0)).setup().get();
        ArrayList<DailyContactBean> picked = new ArrayList<>();
        for (String address : to) {
            DailyContactBean contact = new DailyContactBean();
            contact.setEmailAddr(address);
            picked.add(contact);
        }
        // This feeds the editor what the picker would return: request code 2, RESULT_OK and a
        // ContactList of DailyContactBean, each carrying only an address.
        editor.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("ContactList", picked));
        ((EditText) editor.findViewById(R.id.mail_topic)).setText(subject);
        ((EditText) editor.findViewById(R.id.content)).setText("中午一起吃饭。");
        return editor;
    }

    @Test
    public void aMistypedAddressIsRefusedAndADomainWithoutSettingsEndsInANotice() throws Exception {
        HomeTabHostAcitivity home = SeededLogin.logIn(server, "13800000001", "abc12345");
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class,
                new Intent(home, MailLoginActivity.class).putExtra("position", 0)).setup().get();
        // The three help pages are closed as in the first test, this time without checking each
        // close button.
        for (int page = 0; page < 3; page++) {
            View close = ShadowDialog.getLatestDialog().findViewById(R.id.close);
            shadowOf(Looper.getMainLooper()).idle();
            close.performClick();
        }
        View submit = login.findViewById(R.id.login_submit);
        assertTrue(SeededLogin.tappable(submit, null));
        ((EditText) login.findViewById(R.id.mail_user_name)).setText("zhangwei@");   // the domain not typed yet
        ((EditText) login.findViewById(R.id.user_pwd)).setText("mail12345");
        // An address that stops at the @ is refused on the spot: the toast is read straight after
        // the click, with no waiting.
        submit.performClick();
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.mail_user_name)).setText("zhangwei@163.com");   // the company has no settings for it
        // A full address whose domain the company has no settings for gets past that check. It
        // ends in a failure dialog only later, so it has to be awaited.
        submit.performClick();
        SeededLogin.await("the failure notice", () -> SeededLogin.dialogShows("连接邮箱服务器失败。"));
    }
}
