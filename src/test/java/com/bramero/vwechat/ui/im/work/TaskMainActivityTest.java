/*
 * Plays a task's whole round through the app's screens, with the server and login helpers
 * inherited from StandInJob: a sender creates a task with an attachment for two receivers, each
 * receiver looks for it under the received tab's filters, one replies, and the sender then sees
 * the reply as a chat row, a badge and an entry in the reply list. Every push the server sends is
 * recorded in pushes, so the test can check who was notified and under which head. A second case
 * long-presses the empty sent-task row.
 */
package com.bramero.vwechat.ui.im.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.start.StandInJob;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ReciverInfo;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

import companyserver.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** W11: a task from the start as seeded users, against the stand-in company server. */
@RunWith(RobolectricTestRunner.class)
public class TaskMainActivityTest extends StandInJob {

    /**
     * Each server push as "roleId head", in arrival order; every read and write takes the list's
     * own lock.
     */
    private final List<String> pushes = new ArrayList<>();

    /**
     * Unwraps a HeaderViewListAdapter so positions count only the data items, not header or footer
     * rows.
     */
    private static ListAdapter items(Activity screen, int listId) {
        ListAdapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Returns the first TaskInfo whose title matches, or null when the list has no adapter yet or
     * no such row; the await calls poll it until the load shows up.
     */
    private static TaskInfo task(Activity screen, int listId, String title) {
        ListAdapter adapter = items(screen, listId);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TaskInfo && title.equals(((TaskInfo) adapter.getItem(i)).getTitle())) {
                return (TaskInfo) adapter.getItem(i);
            }
        }
        return null;
    }

    /** The messages tab's row of the chat, as it shows: name, last message, unread count. */
    private static String chatRow(HomeTabHostAcitivity home, String listId) {
        // The messages tab is a child activity, found by class name in the home screen's
        // LocalActivityManager.
        ListView rows = (ListView) home.getLocalActivityManager().getActivity(MsgListActivity.class.getName()).findViewById(R.id.lv_list);
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            if (listId.equals(((ChatListInfo) rows.getAdapter().getItem(i)).getListID())) {
                // The row is built afresh from the adapter, so its texts are what it would show
                // now; a hidden unread badge leaves the last field empty.
                View row = rows.getAdapter().getView(i, null, rows);
                TextView unread = (TextView) row.findViewById(R.id.im_item_unread);
                return ((TextView) row.findViewById(R.id.im_item_name)).getText() + " " + ((TextView) row.findViewById(R.id.im_item_content)).getText()
                        + " " + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "");
            }
        }
        return null;
    }

    /**
     * Opens the task screen at position 0 and returns its tab child registered under the given id,
     * such as MyReciveTaskActivity.
     */
    private static Activity tab(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskMainActivity.class).putExtra("position", 0);
        TaskMainActivity main = Robolectric.buildActivity(TaskMainActivity.class, intent).setup().get();
        return main.getLocalActivityManager().getActivity(tab);
    }

    @Test
    public void aTaskWithAnAttachmentReachesTwoColleagues_oneRepliesAndTheSenderSeesIt() throws Exception {
        // The one-element array lets the lambda reach the Pusher that onPush returns, which is
        // only assigned after the lambda is built; each push is recorded and then forwarded
        // through it.
        CompanyServer.Pusher[] delivery = new CompanyServer.Pusher[1];
        delivery[0] = server.onPush((roleId, head, message) -> {
            synchronized (pushes) {
                pushes.add(roleId + " " + head);
            }
            delivery[0].push(roleId, head, message);
        });
        // The sender, whose id 20003 later receives the reply push.
        logIn("13800000003");
        NewCreateTaskActivity create = Robolectric.buildActivity(NewCreateTaskActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.task_title_et)).setText("周报");
        ((EditText) create.findViewById(R.id.task_content_et)).setText("请周五前提交本周周报");
        View type = create.findViewById(R.id.ll_new_task_type);   // the type, chosen where it shows
        assertTrue(type.isShown() && type.getHeight() > 0);
        type.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        // Row 1 of the type dialog was picked; both this label and the stored type "2" below
        // follow from that choice.
        assertEquals("周报", ((TextView) create.findViewById(R.id.task_tasktype_tv)).getText().toString());
        create.findViewById(R.id.send_btn).performClick();
        // Sending before any receiver is picked is refused with a toast asking for one.
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());

        // Receivers come back as name#phone#id# strings; only the ids, joined in order, become the
        // task's userGroup "20001,20002".
        create.onActivityResult(123, 4, new Intent().putStringArrayListExtra("sendNames", new ArrayList<>(Arrays.asList(
                "张伟#13800000001#20001#", "李娜#13800000002#20002#"))));
        File attachment = File.createTempFile("周报模板", ".txt");
        Files.write(attachment.toPath(), "本周完成：".getBytes("UTF-8"));
        // Picked files come back as absolutePath#length, while the stored attachmentName is the
        // file name alone.
        create.onActivityResult(1001, 1001, new Intent().putStringArrayListExtra("CHOICE_LIST", new ArrayList<>(Arrays.asList(
                attachment.getAbsolutePath() + "#" + attachment.length()))));
        create.findViewById(R.id.send_btn).performClick();
        // The server state is read only after the success toast shows.
        await("the task created", () -> "任务创建成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = server.state.find("tasks", "title", "周报");
        assertEquals("20001,20002", stored.getString("userGroup"));
        assertEquals("2", stored.getString("type"));
        assertEquals(attachment.getName(), stored.getString("attachmentName"));
        // attachementUrl, spelled as the server stores it, has to name an uploaded file with
        // content.
        assertTrue(server.state.file(stored.getString("attachementUrl")).length > 0);
        synchronized (pushes) {
            // One ImMissionAction push per receiver, in receiver order, and none to the sender.
            assertEquals("[20001 ImMissionAction, 20002 ImMissionAction]", pushes.toString());
        }

        logIn("13800000002");
        Activity received = tab("MyReciveTaskActivity");
        // the tabs, their filters and 新建 show their words where a person taps them
        TaskMainActivity main = (TaskMainActivity) received.getParent();
        TextView receivedTab = (TextView) main.findViewById(R.id.my_recive_tv_tag);
        View unread = received.findViewById(R.id.unread_tv_tag);
        assertTrue(receivedTab.isShown() && receivedTab.getHeight() > 0 && unread.isShown() && unread.getHeight() > 0);
        assertEquals("我收到的 未读", receivedTab.getText() + " " + ((TextView) unread).getText());
        View newTask = main.findViewById(R.id.ll_upadte_tv);
        assertTrue(newTask.isShown() && newTask.getHeight() > 0);
        ((View) newTask.getParent()).performClick();
        // nextScreen hands back the intent started when the area around the 新建 label, its parent,
        // was tapped.
        Intent toNew = nextScreen(main);
        assertEquals(NewCreateTaskActivity.class.getName(), toNew.getComponent().getClassName());
        NewCreateTaskActivity opened = Robolectric.buildActivity(NewCreateTaskActivity.class, toNew).setup().get();
        View back = opened.findViewById(R.id.back_btn), add = opened.findViewById(R.id.receiveMan_add_imagebtn);
        assertTrue(back.isShown() && back.getHeight() > 0 && SeededLogin.shows(back, "返回")
                && add.isShown() && ((android.widget.ImageButton) add).getDrawable() != null);   // 返回 and the receivers' add art
        add.performClick();   // the receivers' picker offers 选择群组, which lists the groups to pick from
        Activity picker = Robolectric.buildActivity(com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.class,
                nextScreen(opened)).setup().get();
        assertTrue(SeededLogin.tappable(picker.findViewById(R.id.group_entrance), "选择群组"));
        picker.findViewById(R.id.group_entrance).performClick();
        assertEquals(com.bramero.vwechat.contact.select.view.SelectChatOrGroupActivity.class.getName(),
                nextScreen(picker).getComponent().getClassName());
        // Backing out of the opened creation screen finishes it without sending anything.
        back.performClick();
        assertTrue(opened.isFinishing());
        await("the task in the colleague's received list", () -> task(received, R.id.my_recive_task_lv, "周报") != null);
        received.findViewById(R.id.done_tv_tag).performClick();   // 已完成: she has neither read nor answered it
        await("her finished tasks, without it", () -> task(received, R.id.my_recive_task_lv, "周报") == null);
        logIn("13800000001");
        Activity receivedToo = tab("MyReciveTaskActivity");
        await("the task in the other colleague's list", () -> task(receivedToo, R.id.my_recive_task_lv, "周报") != null);
        // Kept so the identity check after the filter switch below can tell a reloaded item from
        // this one.
        TaskInfo seen = task(receivedToo, R.id.my_recive_task_lv, "周报");
        assertEquals(attachment.getName(), seen.getAttachmentName());
        // The reply screen takes the task as the TaskInfo extra.
        Intent replyIntent = new Intent(RuntimeEnvironment.getApplication(), TaskReplyActivity.class).putExtra("TaskInfo", seen);
        TaskReplyActivity reply = Robolectric.buildActivity(TaskReplyActivity.class, replyIntent).setup().get();
        ((EditText) reply.findViewById(R.id.task_reply_content_et)).setText("收到，周五前提交");
        View send = reply.findViewById(R.id.ll_deletes);
        assertTrue(send.isShown() && send.getHeight() > 0 && SeededLogin.shows(send, "发送"));
        send.performClick();
        await("the reply sent", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (pushes) {
            // The reply's push goes to the sender's id 20003 and is the last one recorded.
            assertEquals("20003 BuinessPushAction", pushes.get(pushes.size() - 1));
        }
        receivedToo.findViewById(R.id.done_tv_tag).performClick();   // answered, it is one of his finished tasks
        // The second condition demands a freshly loaded TaskInfo rather than the one from the
        // unread list, so a stale adapter cannot satisfy it.
        await("his finished tasks, with it", () -> task(receivedToo, R.id.my_recive_task_lv, "周报") != null
                && task(receivedToo, R.id.my_recive_task_lv, "周报") != seen);

        // the sender, connected, gets the reply as a message from 张伟: its row, counted unread, and the tab's
        // badge (which also counts the article 王强's followed service number sends at his login)
        SeededLogin.logOut();
        HomeTabHostAcitivity home = logIn("13800000003");
        // The chat row can only name the replier once the address book resolves 20001, so the test
        // waits for that before connecting IM.
        await("the address book", () -> "张伟".equals(new WeixinService().getWeixinMenberNameByID("20001", home)));
        connectIm();
        TextView badge = (TextView) home.findViewById(R.id.home_tab_msg_badge);
        // The row reads "name reply 1": the reply counts as one unread message.
        await("the reply's row and badge", () -> "张伟 收到，周五前提交 1".equals(chatRow(home, "20001"))
                && badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        Activity sent = tab("MySendTaskActivity");
        await("the task in the sender's list", () -> task(sent, R.id.my_send_task_lv, "周报") != null);
        Intent situation = new Intent(RuntimeEnvironment.getApplication(), ReplySituationActivity.class)
                .putExtra("TaskInfo", task(sent, R.id.my_send_task_lv, "周报"));
        ReplySituationActivity replies = Robolectric.buildActivity(ReplySituationActivity.class, situation).setup().get();
        // One item per receiver; item 0 is the one who replied.
        await("the receivers' replies", () -> items(replies, R.id.reciver_list) != null && items(replies, R.id.reciver_list).getCount() == 2);
        ReciverInfo first = (ReciverInfo) items(replies, R.id.reciver_list).getItem(0);
        assertEquals("张伟", first.getmReciverName());
        assertEquals("收到，周五前提交", first.getmReplyContent());
        assertTrue(SeededLogin.above(replies, R.id.task_detail_title, R.id.send_task_time_tv)   // the task's title and time, then its receivers
                && SeededLogin.above(replies, R.id.send_task_time_tv, R.id.reciver_list));
    }

    /** A long press on the sent tasks' empty-list row offers nothing and leaves the screen as it was. */
    @Test
    public void aLongPressOnTheEmptyTaskListsRowLeavesTheScreen() throws Exception {
        logIn("13800000003");
        Activity sent = tab("MySendTaskActivity");
        ListView list = (ListView) sent.findViewById(R.id.my_send_task_lv);
        // The placeholder is the list's last child, so it is looked up by position once the load
        // has drawn it.
        await("the empty list's row", () -> list.getChildCount() > 0 && SeededLogin.tappable(list.getChildAt(list.getChildCount() - 1), "你还没创建新任务"));
        list.getChildAt(list.getChildCount() - 1).performLongClick();
        // The long press must neither finish the screen nor replace the placeholder text.
        assertTrue(!sent.isFinishing() && SeededLogin.shows(list, "你还没创建新任务"));
    }
}
