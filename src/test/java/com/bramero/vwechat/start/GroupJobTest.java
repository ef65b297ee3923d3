/*
 * Drives the app's group features end to end under Robolectric, against a CompanyServer running in
 * the same process. Before each test the server is started and two groups are written straight
 * into its state. The app then logs in as 20001 and waits until both groups reach its local
 * GroupDataBase; after each test the IM connection logs out and the server stops. Tests act
 * through the screens, or by calling the pickers' callbacks and GroupOp directly, then check what
 * an ImPeer connected as another colleague receives, what server.state holds, and what the app
 * stored or shows. Helpers such as tap, rows, shownIn and drawn find views through SeededLogin,
 * read pulls private or static fields by reflection, and every access to server.state sits inside
 * synchronized (server.state).
 */
package com.bramero.vwechat.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.create.view.CreateGroupActivity;
import com.bramero.vwechat.chatgroup.icon.GroupHeadsetFragment;
import com.bramero.vwechat.chatgroup.info.view.GroupDetailActivity;
import com.bramero.vwechat.chatgroup.rename.view.GroupRenameActivity;
import com.bramero.vwechat.androidrn.RNReceiveActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactsActivity;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.im.ChangeGroupNameActivity;
import com.bramero.vwechat.ui.im.FindChatActivity;
import com.bramero.vwechat.ui.im.SetChatBgActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.setting.qrcode.AboutActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The group jobs from the app's start against the stand-in company server started in-process: the
 * seeded administrator 张伟 (20001) logs in and owns the group 项目组 (20001, 20002, 20003) that the
 * server keeps; 李娜 (20002) is connected beside the app and sees each change as a push.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {

    /**
     * Created and started fresh in logIn and stopped in logOut, so each test begins with only the
     * groups that logIn seeds.
     */
    private CompanyServer server;
    /**
     * Drives the app for the tests: launching it, logging in, starting screens and waiting on
     * conditions. What it prints goes to printed.
     */
    private AppStart start;
    /**
     * Collects the app's printed output, which becomes the failure message when the login does not
     * reach the tab host.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The id of 项目组, seeded with 20001 as creator and members 20001,20002,20003, so the logged-in
     * account owns it.
     */
    private String groupId;
    /** 李娜's group 销售群 (20002, 20001, 20004). */
    private String theirs;
    /**
     * The tab host of whichever account is logged in. Relogins such as the one in herGroupChat
     * replace it, so rows and groupChatWith read the current account's tabs.
     */
    private Activity home;

    @Before
    public void logIn() throws Exception {
        // The server must be running before anything is seeded, because keptGroup writes into its
        // state and the login talks to it.
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        // Both groups are written to the server before the app logs in, so they are already kept
        // when the app fetches its groups; the wait at the end of this method holds until both
        // appear locally.
        groupId = keptGroup("项目组", "20001", "20001,20002,20003");
        // This group is created by 20002, so 20001 is only a plain member of it; the quit test
        // relies on this to show a member leaving rather than an owner dissolving.
        theirs = keptGroup("销售群", "20002", "20002,20001,20004");
        // The stream flushes on every print and encodes UTF-8, which is why
        // printed.toString("UTF-8") reads the Chinese text back intact.
        start = new AppStart(new PrintStream(printed, true, "UTF-8"));
        start.useSettings(server.appSettings());
        // Both first-run markers are set before launch, so they are already in place when the app
        // starts.
        start.guideSeen();
        ACache.get().put("firstInstall", "false");
        // Logs in as 13800000001; server.state::captcha is passed as a supplier, so the login
        // reads the captcha from the server's state when it needs it.
        home = start.logIn(start.launch(4), "13800000001", "abc12345", server.state::captcha);
        assertTrue(printed.toString("UTF-8"), home instanceof HomeTabHostAcitivity);
        // members returns null until a group is stored, so this waits, with a limit of 20, for
        // both seeded groups; tests can then read members(groupId) without racing the sync.
        start.await("the groups the server keeps", 20, () -> members(groupId) != null && members(theirs) != null);
    }

    @After
    public void logOut() {
        // The IM connection is logged out while the server is still running, and only then is the
        // server stopped.
        ChatConnection.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /** A group as the server keeps it (what an earlier creation left). */
    private String keptGroup(String name, String owner, String members) {
        // server.state is shared with the server's own threads, so taking an id and adding the
        // group happen under its monitor, as every other access in these tests does.
        synchronized (server.state) {
            // The true argument makes fastjson keep the keys in insertion order.
            JSONObject group = new JSONObject(true);
            // Takes the next free groupId of the groups section, so two groups seeded one after
            // another get different ids.
            group.put("groupId", server.state.nextId("groups", "groupId"));
            group.put("groupName", name);
            // Members are one comma-separated string with the creator first. The tests compare
            // exact strings, for example 20001,20002,20003 becoming 20001,20002,20003,20004 after
            // an addition.
            group.put("groupMembers", members);
            group.put("createUserId", owner);
            group.put("announcement", "");
            group.put("avatar", "");
            group.put("deptId", "");
            // A kept group starts as not dissolved; the dissolve tests later read destroy as 1
            // from the push.
            group.put("destroy", 0);
            group.put("serverTime", System.currentTimeMillis());
            server.state.section("groups").add(group);
            // The id is returned as a string, the form used for the group_id extra and as the
            // GroupDataBase key.
            return group.getString("groupId");
        }
    }

    /**
     * Looks the group up in 20001's local database and returns its members string, or null when no
     * row exists; null is how the tests see that a group was dissolved or left. The lookup stays
     * on 20001 even after a relogin as 20002.
     */
    private static String members(String groupId) {
        GroupBean group = GroupDataBase.getGroup("20001", groupId);
        return group == null ? null : group.getGroupMembers();
    }

    private ContactCallback picker() throws Exception {
        // With a null owner, read fetches a static field: the ContactsBuilder of the general
        // picker opened last, whose callback receives the picked people. Tests call that callback
        // directly instead of ticking rows, so a picker must have been opened first.
        return ((ContactsBuilder) read(ContactWithGeneralActivity.class, null, "contactsBuilder")).callback;
    }

    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aGroupOfThreeFromThePickerReachesEachMemberAndItsMessagesToo() throws Exception {
        // Only 20002 is connected beside the app in this block. 20003 connects after the block
        // closes, so its group and message must come from what the server kept.
        try (ImPeer lina = new ImPeer(server, "13800000002")) {
            // 通讯录 → 群组 → 创建群组: 返回, the title and 下一步 above the name
            Activity create = start.start(tap(myGroups(), R.id.tv_my_group_create, "创建群组"));
            EditText name = (EditText) create.findViewById(R.id.group_name);
            name.setText("周会");
            assertTrue(SeededLogin.above(create, R.id.next_step, R.id.group_name));
            // the clear beside the name shows the search boxes' clear art and empties the box
            ImageView clear = (ImageView) create.findViewById(R.id.clear);
            // The wait lets the clear control become tappable after the name is typed, before its
            // drawable is checked.
            start.await("the clear shown", 5, () -> SeededLogin.tappable(clear, null));
            assertTrue(clear.getDrawable() != null
                    && shadowOf(clear.getDrawable()).getCreatedFromResId() == R.drawable.common_search_clear_icon);
            clear.performClick();
            assertEquals("", name.getText().toString());
            // The name is typed again after clearing, so the group is created as 周会 once the
            // picker returns.
            name.setText("周会");
            // the picker: 常用联系人's header folds its list, the company's row reads its name
            Activity general = start.start(tap(create, R.id.next_step, "下一步"));
            View head = general.findViewById(R.id.contact_head_layout), common = general.findViewById(R.id.general_members);
            ExpandableListView companies = (ExpandableListView) general.findViewById(R.id.expandablelistview);
            assertTrue(SeededLogin.tappable(head, "常用联系人") && SeededLogin.tappable(companies.getChildAt(0)
                    .findViewById(R.id.allLayout), "蓝桥科技") && SeededLogin.above(general, R.id.search_layout, R.id.expandablelistview));
            // The header tap hides the common list and a second tap shows it again, so both states
            // are checked.
            head.performClick();
            assertEquals(View.GONE, common.getVisibility());
            head.performClick();
            assertEquals(View.VISIBLE, common.getVisibility());
            // The pick holds 20002 and 20003; with the owner that makes three members, the least
            // the app accepts, as the too-few test shows with a pick of one.
            picker().onPickResult2(people("20002", "20003"), new CountDownLatch(1), create);
            // The push to 20002 lists the owner first, then the picked members in pick order.
            VWTProtocol.MyGroup created = lina.group(1);
            assertEquals("周会", created.getGroupName());
            assertEquals("20001,20002,20003", created.getGroupMembers());
            String id = String.valueOf(created.getGroupId());
            // All three must hold at once: the group stored locally, the create screen finishing,
            // and the 创建成功 toast.
            start.await("the new group in the app", 20, () -> members(id) != null && create.isFinishing()
                    && "创建成功".equals(ShadowToast.getTextOfLatestToast()));

            Intent detail = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("group_id", id);
            Activity screen = start.start(detail);
            // Each control must be on screen with a nonzero height; its resource entry name labels
            // a failure.
            for (int control : new int[]{R.id.group_add_member, R.id.group_notice_lable, R.id.group_chat, R.id.exit_group}) {
                View shown = screen.findViewById(control);
                assertTrue(screen.getResources().getResourceEntryName(control), shown.isShown() && shown.getHeight() > 0);
            }
            assertTrue(SeededLogin.above(screen, R.id.toolbar_left, R.id.group_members_lable));
            screen.findViewById(R.id.group_chat).performClick();
            // The chat screen is built from the intent that the detail screen fired.
            Activity chat = start.start(shadowOf(screen).getNextStartedActivity());
            // its 聊天设置: 返回 and the title, then 群成员 above its grid; 返回 leaves
            Activity settings = start.start(tap(chat, R.id.ll_more, null));
            assertTrue(SeededLogin.above(settings, R.id.toolbar_left, R.id.group_members_lable)
                    && SeededLogin.above(settings, R.id.group_members_lable, R.id.group_members));
            // 置顶聊天 shows the switch off; a tap pins the chat and shows it on, as 聊天设置 opened again does
            android.widget.CheckedTextView pin = (android.widget.CheckedTextView) settings.findViewById(R.id.top_chat);
            assertTrue(SeededLogin.tappable(pin, "置顶聊天") && !pin.isChecked() && pin.getCheckMarkDrawable() != null
                    && shadowOf(pin.getCheckMarkDrawable().getCurrent()).getCreatedFromResId() == R.drawable.off);
            pin.performClick();
            assertTrue(pin.isChecked() && shadowOf(pin.getCheckMarkDrawable().getCurrent()).getCreatedFromResId() == R.drawable.on);
            tap(settings, R.id.toolbar_left, "返回");
            assertTrue(settings.isFinishing());
            // The pin is read again from a settings screen reopened from the chat, so the pinned
            // state must outlive the screen that set it.
            pin = (android.widget.CheckedTextView) start.start(tap(chat, R.id.ll_more, null)).findViewById(R.id.top_chat);
            assertTrue(pin.isChecked() && shadowOf(pin.getCheckMarkDrawable().getCurrent()).getCreatedFromResId() == R.drawable.on);
            start.say(chat, "周会改到三点");
            // an @ opens the member picker: its 搜索 shows the box above the list, 返回 closes it, a row is mentioned
            addressBook("20002", "20003");
            ((EditText) chat.findViewById(R.id.msg_content)).setText("@");
            org.robolectric.shadows.ShadowActivity.IntentForResult mention = shadowOf(chat).getNextStartedActivityForResult();
            Activity at = start.start(mention.intent);
            View search = at.findViewById(R.id.ll_topsearch), back = at.findViewById(R.id.btn_edit);
            assertTrue(SeededLogin.tappable(back, "返回") && SeededLogin.tappable(search, "搜索"));
            search.performClick();
            ((EditText) at.findViewById(R.id.search_text)).setText("同事20003");
            ListView found = (ListView) at.findViewById(R.id.lv_list);
            assertEquals(1, found.getAdapter().getCount());
            start.await("the box above the list", 5, () -> SeededLogin.above(at, R.id.search_text, R.id.lv_list));
            back.performClick();
            // After 返回 the search is closed and both rows are listed again.
            assertTrue(SeededLogin.tappable(search, "搜索") && found.getAdapter().getCount() == 2);
            // Position 1 is the row for 同事20003; clicking it sets the picker's result, which the
            // text assertion below confirms.
            found.getAdapter().getView(1, null, found).performClick();
            // Robolectric does not pass a result back on its own, so the picker's result code and
            // intent are handed to the chat explicitly.
            shadowOf(chat).receiveResult(mention.intent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
            assertTrue(((EditText) chat.findViewById(R.id.msg_content)).getText().toString().contains("同事20003"));
            // The message 20002 receives carries the group's id as its taskId, as the next
            // assertion checks.
            VWTProtocol.ImMessage got = VWTProtocol.ImMessage.parseFrom(lina.next(VWTProtocol.Packet.Head.ImMessage));
            assertEquals("周会改到三点", got.getContent());
            assertEquals(created.getGroupId(), got.getTaskId());
            // 消息回执 from "+": the next text asks for receipts, and its count opens who has not read it (王强, named 同事20003 by the book above)
            chat.findViewById(R.id.msg_add).performClick();
            // Waits until the extra panel lists 消息回执, then takes the choice icon from that item's
            // parent.
            start.awaitOnClock("the panel", 20, () -> MessageJobTest.panelItem(chat.findViewById(R.id.gridviewpager), "消息回执") != null);
            View receipt = ((View) MessageJobTest.panelItem(chat.findViewById(R.id.gridviewpager), "消息回执").getParent())
                    .findViewById(R.id.iv_function_choice);
            assertTrue(SeededLogin.tappable(receipt, null));
            receipt.performClick();
            start.say(chat, "收到请回复");
            // Reads 20002's copy of the receipt message, so the next read in this block does not
            // return it.
            lina.next(VWTProtocol.Packet.Head.ImMessage);
            start.awaitOnClock("the receipt count", 20, () -> drawnIn(chat, R.id.tv_msg_state) != null);
            drawnIn(chat, R.id.tv_msg_state).performClick();
            Activity receipts = start.start(shadowOf(chat).getNextStartedActivity());
            // Waits until the unread tab names 同事20003 and the unread total reads 2.
            start.await("who has not read it", 20, () -> SeededLogin.shows(receipts.findViewById(R.id.viewpager), "同事20003")
                    && "2".equals(((TextView) receipts.findViewById(R.id.tv_weidu)).getText().toString()));
            View leave = receipts.findViewById(R.id.a_topbar_left_btn);
            assertTrue(SeededLogin.tappable(receipts.findViewById(R.id.ll_tab_2), "已读") && SeededLogin.tappable(leave, "返回")
                    && SeededLogin.above(receipts, R.id.a_topbar_left_btn, R.id.viewpager));
            leave.performClick();
            assertTrue(receipts.isFinishing());
        }
        // 王强 was not connected: the group and the message wait for his next login
        try (ImPeer wang = new ImPeer(server, "13800000003")) {
            // The fresh login as 13800000003 gets the group and the earlier message inside an
            // ImMessageList, since it was offline when both were sent.
            assertEquals("周会", wang.group(1).getGroupName());
            VWTProtocol.ImMessageList kept = VWTProtocol.ImMessageList.parseFrom(wang.next(VWTProtocol.Packet.Head.ImMessageList));
            assertEquals("周会改到三点", kept.getImMessages(0).getContent());
        }
    }

    @Test
    public void tooFewMembersOrNoNameGetTheAppsOwnMessages() throws Exception {
        // This screen is built directly with Robolectric rather than through start, and the picker
        // is opened by its next_step tap.
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.group_name)).setText("小组");
        create.findViewById(R.id.next_step).performClick();
        // the picker's 返回 closes it and leaves the new group's screen
        Activity general = start.start(shadowOf(create).getNextStartedActivity());
        assertTrue(SeededLogin.tappable(general.findViewById(R.id.btn_edit), "返回"));
        general.findViewById(R.id.btn_edit).performClick();
        // Closing the picker must leave the create screen open, so that a later pick can still be
        // handed to it.
        start.await("the picker closed", 5, general::isFinishing);
        assertTrue(!create.isFinishing());
        // One pick plus the owner makes two members, below three, so the app refuses with its own
        // toast.
        picker().onPickResult2(people("20002"), new CountDownLatch(1), create);
        start.await("the too-few message", 5, () -> "本群人数不足3人，无法创建".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) create.findViewById(R.id.group_name)).setText("");
        create.findViewById(R.id.next_step).performClick();
        picker().onPickResult2(people("20002", "20003"), new CountDownLatch(1), create);
        start.await("the failure message", 20, () -> "创建失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!create.isFinishing());
    }

    @Test
    public void aRenameReachesEveryMember() throws Exception {
        try (ImPeer lina = new ImPeer(server, "13800000002")) {
            // The rename screen takes the id under the key groupId, unlike the detail screen's
            // group_id.
            Intent intent = new Intent(VWeChatApplication.getApplication(), GroupRenameActivity.class).putExtra("groupId", groupId);
            Activity screen = start.start(intent);
            ((EditText) screen.findViewById(R.id.groupNameEditText)).setText("新项目组");
            screen.findViewById(R.id.ok).performClick();
            // The new name reaches 20002 as a group push and then the app's own stored copy of the
            // group.
            assertEquals("新项目组", lina.group(2).getGroupName());
            start.await("the new name in the app", 20,
                    () -> "新项目组".equals(GroupDataBase.getGroup("20001", groupId).getGroupName()));
        }
    }

    @Test
    public void theOwnersNewAvatarIsStoredServedAndPushed() throws Exception {
        try (ImPeer lina = new ImPeer(server, "13800000002")) {
            // 通讯录 → 群组 → 项目组: 返回 and the title above the members, 群头像 where it shows
            Activity groups = myGroups();
            ListView list = (ListView) groups.findViewById(R.id.lv_my_groups);
            // Walks the drawn rows until one shows 项目组. The loop has no bound, so the row must be
            // among the drawn children.
            int row = 0;
            while (!SeededLogin.tappable(list.getChildAt(row), "项目组")) {
                row++;
            }
            // The row's index serves as both the position and the id of the item click.
            list.performItemClick(list.getChildAt(row), row, row);
            Activity screen = start.start(shadowOf(groups).getNextStartedActivity());
            assertTrue(SeededLogin.above(screen, R.id.toolbar_left, R.id.group_members_lable)
                    && SeededLogin.above(screen, R.id.group_name_lable, R.id.group_icon_lable));
            tap(screen, R.id.group_icon_lable, "群头像");
            // Running the main looper lets the 群头像 tap add its sheet, which is then found with the
            // group id as its tag.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            GroupHeadsetFragment sheet = (GroupHeadsetFragment) screen.getFragmentManager().findFragmentByTag(groupId);
            // the crop tool hands back the cropped picture
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff3366cc);
            sheet.onActivityResult(9993, Activity.RESULT_OK, new Intent().putExtra("data", picture));
            // The avatar pushed to 20002 is a storage path, checked to begin with group1/.
            String avatar = lina.group(6).getAvatar();
            assertTrue(avatar, avatar.startsWith("group1/"));
            synchronized (server.state) {
                // The pushed path must equal the avatar the server stored for the group.
                assertEquals(avatar, server.state.find("groups", "groupId", groupId).getString("avatar"));
            }
            // avatarPath is the sheet's local file for the new avatar; its bytes must equal what
            // the server serves at its file URL plus the stored path.
            byte[] sent = Files.readAllBytes(Paths.get((String) read(GroupHeadsetFragment.class, sheet, "avatarPath")));
            try (InputStream in = new URL(server.fileUrl() + avatar).openStream()) {
                assertArrayEquals(sent, in.readAllBytes());
            }
        }
    }

    @Test
    public void theOwnerAddsAndRemovesMembersUntilTooFewDissolveTheGroup() throws Exception {
        try (ImPeer lina = new ImPeer(server, "13800000002")) {
            Activity screen = start.start(new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                    .putExtra("group_id", groupId));
            screen.findViewById(R.id.group_add_member).performClick();
            // Adding 20004 through the detail screen's picker gives four members, pushed to 20002
            // in that order.
            picker().onPickResult2(people("20004"), new CountDownLatch(1), screen);
            assertEquals("20001,20002,20003,20004", lina.group(4).getGroupMembers());
            start.await("the added member in the app", 20, () -> "20001,20002,20003,20004".equals(members(groupId)));

            // The removal picker shows book names, so the three remaining colleagues are written
            // first.
            addressBook("20002", "20003", "20004");
            screen.findViewById(R.id.group_delete_member).performClick();
            // The removal picker keeps its presenter in a static field of ContactsActivity; the
            // callback is a field of the presenter's own class, found by read along its
            // superclasses.
            Object pickerPresenter = read(ContactsActivity.class, null, "presenter");
            ((ContactCallback) read(pickerPresenter.getClass(), pickerPresenter, "callback"))
                    .onPickResult2(people("20003"), new CountDownLatch(1), screen);
            // Removing 20003 leaves 20001,20002,20004 in the push and then in the app.
            assertEquals("20001,20002,20004", lina.group(5).getGroupMembers());
            start.await("the removed member gone in the app", 20, () -> "20001,20002,20004".equals(members(groupId)));

            // one more would leave two: the app warns and asks, and the group is dissolved everywhere
            screen.findViewById(R.id.group_delete_member).performClick();
            // Opening the removal picker again sets a new presenter, so it is read afresh rather
            // than reused.
            Object again = read(ContactsActivity.class, null, "presenter");
            ContactCallback remove = (ContactCallback) read(again.getClass(), again, "callback");
            // Ticking 20004 with three members left would leave two, so the app warns at the tick
            // itself, before the pick is confirmed.
            remove.onPick(new WeixinInfo("20004"), people("20004"));
            assertEquals("本群人数不足3人，将被解散", ShadowToast.getTextOfLatestToast());
            // Confirming the same pick raises a question before removing and dissolving; its
            // message is compared as a string.
            remove.onPickResult2(people("20004"), new CountDownLatch(1), screen);
            start.await("the question", 5, () -> ShadowAlertDialog.getLatestAlertDialog() != null && "请确认是否删除人员并解散本群"
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            confirm();
            // 20002 receives a push with destroy set to 1 and from set to -3010.
            VWTProtocol.MyGroup dissolved = lina.group(3);
            assertEquals(1, dissolved.getDestroy());
            assertEquals("-3010", dissolved.getFrom());
            // Both the local row and the open detail screen must go.
            start.await("the dissolved group gone in the app", 20, () -> members(groupId) == null && screen.isFinishing());
            Activity chat = start.start(new Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity.class)
                    .putExtra("taskId", "" + com.bramero.vwechat.ui.im.model.IMGroupUtil.encodeGroupId(groupId)).putExtra("type", "3"));
            start.awaitOnClock("the owner's notice", 20, () -> drawn(chat, "您已解散群组") != null);
            // two members are left: 恢复群聊 is refused with the app's own words
            tap(chat, R.id.group_chat_recovery, "恢复群聊");
            confirm();
            start.await("the refusal", 20, () -> "群成员已移除，请重新创建".equals(ShadowToast.getTextOfLatestToast()));
        }
        try (ImPeer wang = new ImPeer(server, "13800000003")) {
            // 13800000003, removed before the dissolve, still receives a push for this group's id
            // on its next login.
            assertEquals(Long.parseLong(groupId), wang.group(8).getGroupId());
        }
        try (ImPeer liu = new ImPeer(server, "13800000004")) {
            // 20004 was still a member at the dissolve, so its next login receives the push with
            // destroy 1.
            assertEquals(1, liu.group(3).getDestroy());
        }
    }

    @Test
    public void aRefusedAdditionLeavesTheMembers() throws Exception {
        Activity screen = start.start(new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                .putExtra("group_id", groupId));
        // someone the company no longer has: refused, the stored members stay
        screen.findViewById(R.id.group_add_member).performClick();
        // 29999 is not among the company's members, so the addition is refused and the stored
        // members stay 20001,20002,20003.
        picker().onPickResult2(people("29999"), new CountDownLatch(1), screen);
        start.await("the refusal", 20, () -> "添加人员失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20001,20002,20003", members(groupId));
    }

    @Test
    public void aMemberQuitsAndTheOwnerDissolves() throws Exception {
        try (ImPeer lina = new ImPeer(server, "13800000002")) {
            Activity screen = start.start(new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                    .putExtra("group_id", theirs));
            // In the group created by 20002, 20001 is a plain member: exiting removes only it,
            // leaving 20002,20004, and the group leaves 20001's database.
            screen.findViewById(R.id.exit_group).performClick();
            confirm();
            assertEquals("20002,20004", lina.group(5).getGroupMembers());
            start.await("the group gone in the app", 20, () -> members(theirs) == null);

            screen = start.start(new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                    .putExtra("group_id", groupId));
            // In its own group the owner's exit dissolves the group instead, with destroy 1 pushed
            // to 20002.
            screen.findViewById(R.id.exit_group).performClick();
            confirm();
            VWTProtocol.MyGroup dissolved = lina.group(3);
            assertEquals(1, dissolved.getDestroy());
            assertEquals("-3010", dissolved.getFrom());
            start.await("the dissolved group gone in the app", 20, () -> members(groupId) == null);
        }
    }

    @Test
    public void aColleagueWhoScansTheGroupsCardAsksToJoinAndTheOwnerApproves() throws Exception {
        // 张伟 shows 项目组's card from its settings, the group's detail open under it; 李娜 quits 项目组 on
        // her phone, then scans it (read as the pure code it is: the detector's finder search misses some of them)
        String four = keptGroup("四人组", "20001", "20001,20002,20003,20004");
        // The detail screen is started first so that it stays open under the card screen.
        start.start(new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("group_id", groupId));
        Activity card = start.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
                .putExtra("is_from_group", true).putExtra("group_id_", groupId));
        assertEquals("群二维码", ((TextView) card.findViewById(R.id.tv_qrcode_title)).getText().toString());
        assertEquals("扫一扫上面的二维码，申请加入该群", ((TextView) card.findViewById(R.id.tv_qrcode_hint)).getText().toString());
        // The card's drawable is read back as a bitmap, and its ARGB pixels are fed to ZXing as a
        // luminance source.
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_my_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        try (ImPeer lina = new ImPeer(server, "13800000002")) {
            // 20002 leaves on its own connection with a MyGroup packet of type 5 naming itself;
            // the app's copy drops to 20001,20003.
            lina.send(VWTProtocol.Packet.Head.MyGroup, VWTProtocol.MyGroup.newBuilder().setRequestId("q").setFrom("20002")
                    .setType(5).setGroupId(Long.parseLong(groupId)).setOperationMembers("20002").build().toByteString());
            start.await("her quit on his phone", 20, () -> "20001,20003".equals(members(groupId)));
        }
        // Both the IM connection and the app login end before logging in as 13800000002.
        ChatConnection.getInstance().logout(RuntimeEnvironment.getApplication());
        LoginUtil.logout("no");
        Activity scannerHome = start.logIn(start.launch(4), "13800000002", "abc12345", server.state::captcha);
        // Only with the connection up, login state 1 and the four-member group stored under 20002
        // is the new account ready for the next steps.
        start.await("the IM login", 20, () -> ChatConnection.getInstance().isConnected()
                && VWeChatApplication.getInstance().getLoginState() == 1 && GroupDataBase.getGroup("20002", four) != null);
        // 李娜 keeps 四人组's detail open while 张伟 removes 刘洋 on his phone: her phone drops him too
        start.start(new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("group_id", four));
        try (ImPeer zhang = new ImPeer(server, "13800000001")) {
            // The owner's own connection sends a type 5 packet naming 20004 for the four-member
            // group; 20002's stored copy must drop to 20001,20002,20003.
            zhang.send(VWTProtocol.Packet.Head.MyGroup, VWTProtocol.MyGroup.newBuilder().setRequestId("r").setFrom("20001")
                    .setType(5).setGroupId(Long.parseLong(four)).setOperationMembers("20004").build().toByteString());
            start.await("the removal on her phone", 20,
                    () -> "20001,20002,20003".equals(GroupDataBase.getGroup("20002", four).getGroupMembers()));
        }
        // the scanner hands its result to the messages tab
        ReflectionHelpers.callInstanceMethod(((HomeTabHostAcitivity) scannerHome).getLocalActivityManager().getCurrentActivity(),
                "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("result", scanned)));
        start.await("the app's answer to the join", 20,
                () -> "申请已提交,请等待群主审核通过".equals(ShadowToast.getTextOfLatestToast()));

        // 张伟 is told in the group's chat; 去确认 and his approval put 李娜 back in the group
        ChatConnection.getInstance().logout(RuntimeEnvironment.getApplication());
        LoginUtil.logout("no");
        start.logIn(start.launch(4), "13800000001", "abc12345", server.state::captcha);
        Activity screen = start.start(new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                .putExtra("group_id", groupId));
        screen.findViewById(R.id.group_chat).performClick();
        Activity chat = start.start(shadowOf(screen).getNextStartedActivity());
        // A one-element array lets the lambda keep the notice it found for the tap that follows.
        TextView[] notice = new TextView[1];
        start.awaitOnClock("the owner's notice", 20, () -> (notice[0] = drawn(chat, "邀请1位朋友加入群组 去确认")) != null);
        notice[0].performClick();
        Activity invite = start.start(shadowOf(chat).getNextStartedActivity());
        invite.findViewById(R.id.btn_ok).performClick();
        // The approved member is appended at the end, so the members read 20001,20003,20002.
        start.await("the approval", 20, () -> invite.isFinishing() && "20001,20003,20002".equals(members(groupId)));
        try (ImPeer lina = new ImPeer(server, "13800000002")) {
            assertEquals("20001,20003,20002", lina.group(4).getGroupMembers());
        }
    }

    @Test
    public void aMemberRemovedOrWhoseGroupIsDissolvedLosesItsRowAndIsTold() throws Exception {
        // The book name 同事20002 is what the dissolve dialog shows later in this test.
        addressBook("20002");
        try (ImPeer lina = new ImPeer(server, "13800000002")) {
            // 20002 creates a group with a MyGroup packet of type 1; its id comes from the
            // server's response to that request.
            lina.send(VWTProtocol.Packet.Head.MyGroup, VWTProtocol.MyGroup.newBuilder().setRequestId("c").setFrom("20002")
                    .setType(1).setGroupName("周报组").setOperationMembers("20001,20003,20004").build().toByteString());
            String four = VWTProtocol.MyGroup.parseFrom(VWTProtocol.Response.parseFrom(lina.next(VWTProtocol.Packet.Head.MyGroup))
                    .getResponseContent()).getGroupId() + "";
            start.await("the group in the app", 20, () -> members(four) != null);
            // One message in each group gives both a row on the messages tab, each text carrying
            // its group's id.
            for (String id : new String[]{four, theirs}) {
                lina.send(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId("g" + id)
                        .setMsgId("g" + id).setFrom("20002").setFromName("李娜").setTaskId(Long.parseLong(id))
                        .setDestinationType(3).setType(1).setContent("周五交" + id).build().toByteString());
            }
            start.awaitOnClock("the groups' rows", 20, () -> rows().contains("周五交" + four) && rows().contains("周五交" + theirs));
            // The creator 20002 removes 20001 with a type 5 packet; the app loses the group and
            // its row.
            lina.send(VWTProtocol.Packet.Head.MyGroup, VWTProtocol.MyGroup.newBuilder().setRequestId("r").setFrom("20002")
                    .setType(5).setGroupId(Long.parseLong(four)).setOperationMembers("20001").build().toByteString());
            start.awaitOnClock("the removed group's row gone", 20, () -> members(four) == null && !rows().contains("周五交" + four));

            // The detail screen of the second group stays open while its owner dissolves it with a
            // type 3 packet.
            Activity screen = start.start(new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                    .putExtra("group_id", theirs));
            lina.send(VWTProtocol.Packet.Head.MyGroup, VWTProtocol.MyGroup.newBuilder().setRequestId("d").setFrom("20002")
                    .setType(3).setGroupId(Long.parseLong(theirs)).build().toByteString());
            start.awaitOnClock("the app's notice", 20, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "同事20002已解散群组".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            confirm();
            // After the confirm, the detail screen closes and the group's row goes.
            start.awaitOnClock("the dissolved group's row gone", 20, () -> screen.isFinishing() && !rows().contains("周五交" + theirs));
        }
    }

    @Test
    public void aGroupChatsSettingsShowEachRowWhereItIsTappedAndEachDoesItsJob() throws Exception {
        // the messages tab's + → 发起群聊 with 李娜 and 王强 opens the new group's chat
        Activity chat = groupChatWith("20002", "20003");
        // The chat's taskId extra is the key MessageManager uses for this chat's messages.
        String listId = chat.getIntent().getStringExtra("taskId");
        start.say(chat, "周会改到三点");
        Activity settings = start.start(tap(chat, R.id.ll_more, null));
        // each row of its settings shows its word where it is tapped, under 返回 and the title
        assertTrue(SeededLogin.shows(settings.findViewById(R.id.title), "聊天信息(3人)")
                && SeededLogin.above(settings, R.id.btn_edit, R.id.senderGroupLinear));
        ImageView pin = (ImageView) settings.findViewById(R.id.topChatImg);
        assertTrue(SeededLogin.tappable(pin, null) && SeededLogin.shows(settings.findViewById(R.id.topChatRelative), "置顶聊天"));
        pin.performClick();
        assertEquals(R.drawable.on, shadowOf(pin.getBackground()).getCreatedFromResId());
        // Taps that open other screens are checked only by the class of the intent they start.
        assertEquals(ChangeGroupNameActivity.class.getName(), tap(settings, R.id.changeGroupNameRelative, "群名称").getComponent().getClassName());
        assertEquals(FindChatActivity.class.getName(), tap(settings, R.id.findChatItemRelative, "查找聊天记录").getComponent().getClassName());
        assertEquals(RNReceiveActivity.class.getName(), tap(settings, R.id.detailComplainRelative, "举报").getComponent().getClassName());
        // 群二维码: the group's code shows, 更多 → 保存图片 saves it, 返回 leaves
        Activity card = start.start(tap(settings, R.id.twoDimRelative, "群二维码"));
        assertTrue(SeededLogin.shows(card.findViewById(R.id.a_topbar_title_text), "群二维码"));
        start.await("the group's code", 20, () -> SeededLogin.tappable(card.findViewById(R.id.twoDimImageView), null));
        tap(card, R.id.ll_qr_code_more, "更多");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The more menu is a dialog; its save item writes the code under DCIM/Camera, named after
        // the group.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_persona_code_save), "保存图片");
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment
                .DIRECTORY_DCIM), "Camera/" + card.getIntent().getStringExtra("groupName") + ".jpg");
        // The file must exist with some content.
        assertTrue(saved.getPath(), saved.length() > 0);
        tap(card, R.id.a_topbar_left_btn, "返回");
        assertTrue(card.isFinishing());
        // the card of a group where only she remains opens too
        Activity alone = start.start(new Intent(card.getIntent()).putStringArrayListExtra("members", new ArrayList<>(java.util.Arrays.asList("20001"))));
        assertTrue(SeededLogin.shows(alone.findViewById(R.id.groupNameTextView), card.getIntent().getStringExtra("groupName")));
        // 群设置: its rows and switches under 返回 and its title; 清空聊天记录 empties the chat
        Activity detail = start.start(tap(settings, R.id.detailSettingRelative, "群设置"));
        assertTrue(SeededLogin.above(detail, R.id.btn_edit, R.id.isShutMsgAlertRelative) && SeededLogin.shows(detail.findViewById(R.id.title), "群设置"));
        // Each pair is a row and its switch image; tapping the row must turn the image to
        // group_selected.
        for (int[] row : new int[][]{{R.id.isShutMsgAlertRelative, R.id.isShutMsgAlertImageView}, {R.id.notShowUnReadCountRelative, R.id.notShowUnReadCountImageView}}) {
            ImageView toggle = (ImageView) detail.findViewById(row[1]);
            assertTrue(SeededLogin.tappable(toggle, null));
            tap(detail, row[0], row[0] == R.id.isShutMsgAlertRelative ? "消息免打扰" : "不显示未读消息数");
            assertEquals(R.drawable.group_selected, shadowOf(toggle.getBackground()).getCreatedFromResId());
        }
        assertEquals(SetChatBgActivity.class.getName(), tap(detail, R.id.setChatBg, "设置聊天背景").getComponent().getClassName());
        // The chat must hold messages before clearing, so the emptying below is observable.
        assertFalse(MessageManager.getInstance().getDetailInfos(listId, "20001", 1, 9).isEmpty());
        tap(detail, R.id.clearChatItemRelative, "清空聊天记录");
        confirm();
        start.await("the chat emptied", 5, () -> MessageManager.getInstance().getDetailInfos(listId, "20001", 1, 9).isEmpty());
        tap(detail, R.id.btn_edit, "返回");
        assertTrue(detail.isFinishing());
        // 群设置 reopened shows both switches on, as they were left
        Activity again = start.start(tap(settings, R.id.detailSettingRelative, "群设置"));
        // Both switches keep their state after 群设置 is reopened.
        for (int id : new int[]{R.id.isShutMsgAlertImageView, R.id.notShowUnReadCountImageView}) {
            assertEquals(R.drawable.group_selected, shadowOf(again.findViewById(id).getBackground()).getCreatedFromResId());
        }
        // on 李娜's phone the new group's row reads its name, and its 聊天设置 its members
        ChatConnection.getInstance().logout(RuntimeEnvironment.getApplication());
        LoginUtil.logout("no");
        home = start.logIn(start.launch(4), "13800000002", "abc12345", server.state::captcha);
        // rows joins name and text with a colon; the group's name is its members' names joined.
        start.awaitOnClock("her row of the group", 20, () -> rows().contains("张伟、李娜、王强: 周会改到三点"));
        Activity messages = ((HomeTabHostAcitivity) home).getLocalActivityManager().getActivity(MsgListActivity.class.getName());
        ListView rows = (ListView) messages.findViewById(R.id.lv_list);
        int at = 0;
        // Walks the adapter's rows until one shows the group's name, then clicks a freshly built
        // view of that row.
        while (!SeededLogin.shows(rows.getAdapter().getView(at, null, rows), "张伟、李娜、王强")) {
            at++;
        }
        rows.getAdapter().getView(at, null, rows).performClick();
        // nextScreen takes the chat that the row's tap started.
        Activity hers = start.start(SeededLogin.nextScreen(messages, home));
        Activity herSettings = start.start(tap(hers, R.id.ll_more, null));
        assertTrue(SeededLogin.shows(herSettings.findViewById(R.id.title), "聊天信息(3人)"));
        for (String name : new String[]{"张伟", "李娜", "王强"}) {
            assertTrue(name, SeededLogin.shows(herSettings.findViewById(R.id.senderGroupLinear), name));
        }
        // her messages tab's search, its box where she types: a member's name finds the group's row, a word with no hit reads 无结果
        EditText box = (EditText) messages.findViewById(R.id.common_search_input);
        assertTrue(SeededLogin.tappable(box, null));
        box.setText("王强");
        // A member's name finds exactly one row, the group's.
        start.awaitOnClock("the group found", 20, () -> rows().startsWith("张伟、李娜、王强: ") && rows.getAdapter().getCount() == 1);
        box.setText("赵六");
        start.awaitOnClock("无结果", 20, () -> rows.getAdapter().getCount() == 0
                && SeededLogin.tappable(messages.findViewById(R.id.tv_noresult), "无结果"));
    }

    @Test
    public void theOwnerRemovesAMemberFromATaskGroupsChatSettingsOnBothPhones() throws Exception {
        // the messages tab's + → 发起群聊 with 李娜, 王强 and 刘洋: an older task group and its chat
        Activity chat = groupChatWith("20002", "20003", "20004");
        start.say(chat, "周会改到三点");
        Activity settings = start.start(tap(chat, R.id.ll_more, null));
        ViewGroup grid = (ViewGroup) settings.findViewById(R.id.senderGroupLinear);
        assertTrue(SeededLogin.shows(settings.findViewById(R.id.title), "聊天信息(4人)") && SeededLogin.shows(grid, "王强"));
        // its − cell, tapped where it shows, lists the others: 王强 picked, 删除; the grid drops him
        View minus = null;
        for (int row = 0; row < grid.getChildCount(); row++) {
            ViewGroup cells = (ViewGroup) grid.getChildAt(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                View cell = cells.getChildAt(i) instanceof ViewGroup ? ((ViewGroup) cells.getChildAt(i)).getChildAt(0) : null;
                minus = cell != null && cell.getBackground() != null
                        && shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.group_minus_member ? cell : minus;
            }
        }
        assertTrue(minus != null && SeededLogin.tappable(minus, null));
        minus.performClick();
        Activity picker = start.start(shadowOf(settings).getNextStartedActivity());
        View[] wang = new View[1];
        // A one-element array carries the row found inside the wait out to the click.
        start.await("王强 among them", 20, () -> (wang[0] = shownIn(picker.findViewById(R.id.contact_list), "王强")) != null);
        wang[0].performClick();
        // 删除 sends the removal; the settings title and grid must then drop to three members.
        tap(picker, R.id.btn_confirm, "删除");
        start.await("王强 off the grid", 20, () -> SeededLogin.shows(settings.findViewById(R.id.title), "聊天信息(3人)")
                && !SeededLogin.shows(grid, "王强") && SeededLogin.shows(grid, "刘洋"));

        // on 李娜's phone the group's row opens its chat, which tells the removal, and its grid has no 王强
        Activity hers = herGroupChat();
        start.awaitOnClock("the removal told", 20, () -> drawn(hers, "张伟将王强移出了群聊") != null);
        Activity her = start.start(tap(hers, R.id.ll_more, null));
        View herGrid = her.findViewById(R.id.senderGroupLinear);
        assertTrue(SeededLogin.shows(her.findViewById(R.id.title), "聊天信息(3人)") && SeededLogin.shows(herGrid, "张伟")
                && SeededLogin.shows(herGrid, "刘洋") && !SeededLogin.shows(herGrid, "王强"));
    }

    @Test
    public void aRemovalReachesAMemberWhoseTaskGroupChatIsOpen() throws Exception {
        Activity chat = groupChatWith("20002", "20003", "20004");
        start.say(chat, "周会改到三点");
        // The chat's task id addresses the packet that the owner's connection sends next.
        long taskId = Long.parseLong(chat.getIntent().getStringExtra("taskId"));
        // 李娜's phone: the group's row opens its chat of four
        Activity hers = herGroupChat();
        // The header reads four members before the removal.
        assertTrue(SeededLogin.shows(hers.findViewById(R.id.txt_member_number), "(4人)"));
        // meanwhile 张伟's 聊天设置 removes 王强: his phone sends what GroupOp.removeGroupMembers sends
        try (ImPeer zhang = new ImPeer(server, "13800000001")) {
            zhang.send(VWTProtocol.Packet.Head.TaskGroup, VWTProtocol.TaskGroup.newBuilder().setTaskId(taskId)
                    .setDestinationType(1).setType(8).setRequestId("remove").setCreateUserTel("20001")
                    .setTaskMembers("20003").build().toByteString());
            start.awaitOnClock("the removal told", 20, () -> drawn(hers, "张伟将王强移出了群聊") != null);
        }
        // her header and 聊天设置 drop 王强, also once she closes the chat and opens it again
        for (int open = 0; open < 2; open++) {
            Activity now = open == 0 ? hers : theGroupsRowOpened();
            start.awaitOnClock("the header of three", 20, () -> SeededLogin.shows(now.findViewById(R.id.txt_member_number), "(3人)"));
            Activity her = start.start(tap(now, R.id.ll_more, null));
            View herGrid = her.findViewById(R.id.senderGroupLinear);
            assertTrue(SeededLogin.shows(her.findViewById(R.id.title), "聊天信息(3人)") && SeededLogin.shows(herGrid, "刘洋")
                    && !SeededLogin.shows(herGrid, "王强"));
            // Finishes the settings screen so the back key reaches the chat.
            her.finish();
            // the phone's back key (返回 sends it through a shell)
            now.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            now.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            assertTrue(now.isFinishing());
        }
    }

    @Test
    public void theUnreadCountSheHidesInGroupSettingsLeavesHerGroupsRow() throws Exception {
        Activity chat = groupChatWith("20002", "20003");
        long taskId = Long.parseLong(chat.getIntent().getStringExtra("taskId"));
        start.say(chat, "周会改到三点");
        Activity hers = herGroupChat();
        View rows = ((HomeTabHostAcitivity) home).getLocalActivityManager().getActivity(MsgListActivity.class.getName())
                .findViewById(R.id.lv_list);
        try (ImPeer zhang = new ImPeer(server, "13800000001")) {
            // Each entry is one round: two lines while the count is hidden, then one line after it
            // is shown again.
            for (String[] lines : new String[][]{{"带上周报", "三点见"}, {"改到四点"}}) {
                // her 聊天设置 → 群设置 → 不显示未读消息数: on the first time, off the second; back to her messages tab
                Activity settings = start.start(tap(hers, R.id.ll_more, null));
                Activity detail = start.start(tap(settings, R.id.detailSettingRelative, "群设置"));
                // Each tap toggles the setting: on in the first round, off in the second.
                tap(detail, R.id.notShowUnReadCountRelative, "不显示未读消息数");
                tap(detail, R.id.btn_edit, "返回");
                tap(settings, R.id.btn_edit, "返回");
                hers.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                hers.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                // the system ends the closed chat (Robolectric leaves it listening)
                start.cover(hers);
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(hers);
                // 张伟 says the lines in the group: her row shows no count while it is hidden, the count once it is not
                for (String line : lines) {
                    // Each line is sent by the owner's connection as a group message addressed by
                    // the task id.
                    zhang.send(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId(line).setMsgId(line)
                            .setFrom("20001").setFromName("张伟").setTaskId(taskId).setDestinationType(2).setType(1)
                            .setContent(line).build().toByteString());
                }
                String last = lines[lines.length - 1];
                View[] row = new View[1];
                start.awaitOnClock("her row", 20, () -> (row[0] = shownIn(rows, last)) != null);
                TextView count = (TextView) row[0].findViewById(R.id.im_item_unread);
                // Worked case: the first round sends two lines while hidden, so no count shows and
                // the expected value is null; the second round sends one line after the chat was
                // opened, so the count reads 1.
                assertEquals(last, lines.length == 1 ? "1" : null, count.isShown() ? count.getText().toString() : null);
                // the row opens the chat with the lines
                Activity opened = start.start(tap(row[0], last));
                start.awaitOnClock("the lines", 20, () -> SeededLogin.shows(opened.findViewById(R.id.im_message_list), lines[0])
                        && SeededLogin.shows(opened.findViewById(R.id.im_message_list), last));
                // The next round opens its settings from this chat, since the previous one was
                // destroyed.
                hers = opened;
            }
        }
    }

    /** 李娜's phone, logged in after the group's line 周会改到三点: its row on her messages tab opens its chat. */
    private Activity herGroupChat() throws Exception {
        // Ends both the IM session and the app login before logging 20002 in, so the connection
        // and local data belong to that account.
        ChatConnection.getInstance().logout(RuntimeEnvironment.getApplication());
        LoginUtil.logout("no");
        home = start.logIn(start.launch(4), "13800000002", "abc12345", server.state::captcha);
        return theGroupsRowOpened();
    }

    /**
     * Waits for a drawn row on the current account's messages tab showing 周会改到三点, then opens it.
     */
    private Activity theGroupsRowOpened() throws Exception {
        View rows = ((HomeTabHostAcitivity) home).getLocalActivityManager().getActivity(MsgListActivity.class.getName())
                .findViewById(R.id.lv_list);
        View[] row = new View[1];
        start.awaitOnClock("the group's row", 20, () -> (row[0] = shownIn(rows, "周会改到三点")) != null);
        return start.start(tap(row[0], "周会改到三点"));
    }

    /** The list's row a person can tap that shows the text, or null. */
    private static View shownIn(View list, String text) {
        // Only drawn children are searched, so rows scrolled out of view are not found.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (SeededLogin.tappable(((ViewGroup) list).getChildAt(i), text)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        return null;
    }

    /** The first drawn view of the open chat's rows with the id, or null. */
    private static View drawnIn(Activity chat, int id) {
        // Only a tappable match counts, so rows where the view is hidden are skipped.
        ListView messages = (ListView) chat.findViewById(R.id.im_message_list);
        for (int i = 0; i < messages.getChildCount(); i++) {
            View view = messages.getChildAt(i).findViewById(id);
            if (view != null && SeededLogin.tappable(view, null)) {
                return view;
            }
        }
        return null;
    }

    /** The notice of the open chat whose drawn text holds the words, or null. */
    private static TextView drawn(Activity chat, String words) {
        ListView messages = (ListView) chat.findViewById(R.id.im_message_list);
        for (int i = 0; i < messages.getChildCount(); i++) {
            // Rows without this notice view, or with it hidden, are skipped.
            TextView text = (TextView) messages.getChildAt(i).findViewById(R.id.tv_desc_something);
            if (text != null && text.getVisibility() == View.VISIBLE && text.getText().toString().contains(words)) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void anOlderTaskGroupIsCreatedRenamedThinnedOutAndQuit() throws Exception {
        long taskId;
        try (ImPeer lina = new ImPeer(server, "13800000002")) {
            GroupOp op = GroupOp.getInstance(RuntimeEnvironment.getApplication());
            String[] answer = new String[1];
            // Both outcomes fill answer, so each wait ends on success or error; an error then
            // shows up when the result is parsed.
            GroupOp.ResultCallback callback = new GroupOp.ResultCallback() {
                @Override
                public void onSuccess(String result, long timestamp) {
                    answer[0] = result;
                }

                @Override
                public void onError(int code, String result) {
                    answer[0] = "error " + code + " " + result;
                }
            };
            // Creates a task group directly through GroupOp, bypassing the screens.
            op.createGroup("20001", "20001,20002,20003", callback);
            start.await("the new task group", 20, () -> answer[0] != null);
            // The success result is JSON carrying the new taskId.
            taskId = com.alibaba.fastjson.JSON.parseObject(answer[0]).getLongValue("taskId");
            VWTProtocol.TaskGroup pushed = VWTProtocol.TaskGroup.parseFrom(lina.next(VWTProtocol.Packet.Head.TaskGroup));
            assertEquals("20001,20002,20003", pushed.getTaskMembers());
            // The unnamed task group is named by its members' names joined with 、.
            assertEquals("张伟、李娜、王强", pushed.getTaskName());

            // answer is reset before each call so the wait sees only the new result.
            answer[0] = null;
            op.renameGroup(taskId, "20001", "周报组", callback);
            start.await("the rename", 20, () -> answer[0] != null);
            assertEquals("周报组", VWTProtocol.TaskGroup.parseFrom(lina.next(VWTProtocol.Packet.Head.TaskGroup)).getTaskName());

            answer[0] = null;
            // The member list goes with a trailing comma; the push still lists 20001,20002.
            op.removeGroupMembers(taskId, "20001", "20003,", callback);
            start.await("the removal", 20, () -> answer[0] != null);
            VWTProtocol.TaskGroup removed = VWTProtocol.TaskGroup.parseFrom(lina.next(VWTProtocol.Packet.Head.TaskGroup));
            // The removal push has type 8, the same type the open-chat removal test sends by hand.
            assertEquals(8, removed.getType());
            assertEquals("20001,20002", removed.getTaskMembers());

            // a message in it lists it on the messages tab; quitting from its chat's settings takes it off
            lina.send(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId("t1").setMsgId("t1")
                    .setFrom("20002").setFromName("李娜").setTaskId(taskId).setDestinationType(2).setType(1)
                    .setContent("周报今天交").build().toByteString());
            start.awaitOnClock("the group's row", 20, () -> rows().contains("周报今天交"));
            // the chat covers the tab host until the quit closes it
            start.cover(home);
            Activity chat = start.start(new Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity.class)
                    .putExtra("taskId", String.valueOf(taskId)).putExtra("taskName", "周报组").putExtra("type", "2"));
            chat.findViewById(R.id.ll_more).performClick();
            Activity settings = start.start(shadowOf(chat).getNextStartedActivity());
            settings.findViewById(R.id.quitGroupButton).performClick();
            // Quitting closes both the settings screen and the chat.
            start.await("the chat closed", 20, () -> settings.isFinishing() && chat.isFinishing());
            // 20002 receives a TaskGroup push of type 5 for the quit.
            assertEquals(5, VWTProtocol.TaskGroup.parseFrom(lina.next(VWTProtocol.Packet.Head.TaskGroup)).getType());
            start.backTo(home);
            start.awaitOnClock("the group off the messages tab", 20, () -> !rows().contains("周报今天交"));
        }
        // on 李娜's phone the group's chat tells his quit as a quit, the owner's removal of 王强 as a removal
        ChatConnection.getInstance().logout(RuntimeEnvironment.getApplication());
        LoginUtil.logout("no");
        start.logIn(start.launch(4), "13800000002", "abc12345", server.state::captcha);
        Activity chat = start.start(new Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity.class)
                .putExtra("taskId", String.valueOf(taskId)).putExtra("taskName", "周报组").putExtra("type", "2"));
        start.awaitOnClock("the notices", 20, () -> drawn(chat, "张伟退出了群聊") != null && drawn(chat, "张伟将王强移出了群聊") != null);
    }

    /** 通讯录 → 群组: 我的群组 as a person opens it. */
    /** The messages tab's + → 发起群聊 with these members: the new group's chat. */
    private Activity groupChatWith(String... ids) throws Exception {
        Activity list = ((HomeTabHostAcitivity) home).getLocalActivityManager().getActivity(MsgListActivity.class.getName());
        // The + tap shows a popup window; after the looper runs, its 发起群聊 item is tapped through
        // the application's latest popup.
        tap(list, R.id.ll_fasong, "+");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CallMemPickAndStartActivity pick = (CallMemPickAndStartActivity) start.start(tap(shadowOf(RuntimeEnvironment
                .getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_function2), "发起群聊"));
        // The members are handed straight to the pick screen instead of being ticked.
        pick.startChatWithMembers(people(ids));
        return start.start(SeededLogin.nextScreen(pick));
    }

    private Activity myGroups() {
        ((HomeTabHostAcitivity) home).selectTab(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return start.start(tap(((HomeTabHostAcitivity) home).getLocalActivityManager()
                .getActivity(com.bramero.vwechat.ui.contact.AddressBookActivity.class.getName()), R.id.toolbar_group, "群组"));
    }

    /** Taps the control where it shows with its word; the screen it opens, or null. */
    private static Intent tap(View control, String word) {
        // Reads the next activity from the application's shadow, since a bare view has no screen
        // to ask; unlike the screen version, it does not clear earlier starts first.
        assertTrue(word, SeededLogin.tappable(control, word));
        control.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent tap(Activity screen, int id, String word) {
        // Clearing first makes the return value the screen this tap started, or null when none.
        shadowOf(screen).clearNextStartedActivities();
        View control = screen.findViewById(id);
        assertTrue(word, SeededLogin.tappable(control, word));
        control.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The messages tab's rows as the person sees them, their names and texts. */
    private String rows() {
        ListView rows = (ListView) ((HomeTabHostAcitivity) home).getLocalActivityManager()
                .getActivity(MsgListActivity.class.getName()).findViewById(R.id.lv_list);
        StringBuilder shown = new StringBuilder();
        // Builds a fresh view for every adapter item, so rows out of view count too; with no
        // adapter yet the result is empty.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.append(((TextView) row.findViewById(R.id.im_item_name)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.im_item_content)).getText()).append("\n");
        }
        return shown.toString();
    }

    /** The colleagues' rows as the contacts sync (5001-5003) keeps them. */
    private static void addressBook(String... ids) {
        for (String id : ids) {
            // INSERT OR REPLACE lets tests write the same id twice. For 20003, charAt(4) is 3,
            // giving 13800000003 as its number and 同事20003 as its name.
            VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                    "INSERT OR REPLACE INTO member_info (id, memberName, telNum) VALUES (?,?,?)",
                    new Object[]{id, "同事" + id, "1380000000" + id.charAt(4)});
        }
    }

    /**
     * Wraps each id in a WeixinInfo, in the given order, as the pickers' callbacks take them.
     */
    private static List<WeixinInfo> people(String... ids) {
        List<WeixinInfo> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new WeixinInfo(id));
        }
        return list;
    }

    private static Object read(Class<?> type, Object owner, String name) throws Exception {
        // Climbs from type through its superclasses until one declares the field, then makes it
        // accessible and reads it from owner; a null owner reads a static field. If none declares
        // it, the exception names the field.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void theRemovalScreensDeleteButtonRemovesTheChosenMember() throws Exception {
        String taskId;
        // The task group is written straight into server.state under its lock, the same way
        // keptGroup writes groups.
        synchronized (server.state) {
            JSONObject group = new JSONObject(true);
            taskId = server.state.nextId("taskGroups", "taskId");
            group.put("taskId", taskId);
            group.put("taskName", "周报组");
            group.put("taskMembers", "20001,20002,20003");
            group.put("createUserTel", "20001");
            group.put("token", "t");
            group.put("serverTime", System.currentTimeMillis());
            server.state.section("taskGroups").add(group);
        }
        addressBook("20002", "20003");
        // The screen is given the members it may remove and the task group's id.
        Activity screen = start.start(new Intent(RuntimeEnvironment.getApplication(),
                com.bramero.vwechat.groupmanage.view.GroupDeleteMemberActivity.class)
                .putStringArrayListExtra("extra_members", new ArrayList<>(java.util.Arrays.asList("20002", "20003")))
                .putExtra("extra_group_id", taskId));
        View list = screen.findViewById(R.id.group_members);
        View[] row = new View[1];
        start.await("王强's row", 5, () -> (row[0] = shownIn(list, "同事20003")) != null);
        row[0].performClick();
        // 删除（1）: the chosen member leaves the group on the server, and the screen hands back who is left
        tap(screen, R.id.commit_Btn, "删除（1）");
        start.await("王强 removed", 20, () -> screen.isFinishing());
        synchronized (server.state) {
            // The server's task group drops 20003, leaving 20001,20002.
            assertEquals("20001,20002", server.state.find("taskGroups", "taskId", taskId).getString("taskMembers"));
        }
        // The screen's result hands back the remaining members as one string.
        assertEquals("20001,20002", shadowOf(screen).getResultIntent().getStringExtra("extra_members"));
    }
}
