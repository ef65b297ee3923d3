package com.bramero.vwechat.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * A chat message from the app's start against the stand-in company server started in-process: a
 * seeded user logs in (LoginActivity, the tab host, the IM connection its services open) and sends a
 * text and an original picture from the chat screen to a colleague who is offline; the colleague
 * gets both at its next login (the picture from newFileUrl), and a text sent while it is connected
 * arrives at once, read in the chat the colleague has open (no count left on the messages tab). The
 * face key deletes a face whole; a burn-after-reading text shows on neither phone's chat row and opens
 * on a tap. The chat screen's message list takes the room above the input; "+" and the voice key open
 * their panels, each emoji tab is tapped, the file picker goes up a folder; a file sent reaches the colleague, who downloads it; a voice plays on both phones;
 * a received picture's original opens by 查看原图, a location and a video open and are left by 返回; a long press on a text offers its actions (copy, recall); the settings entry finds a text in the chat and sets a preset background.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

    private CompanyServer server;
    private AppStart start;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        start = new AppStart(new PrintStream(printed, true, "UTF-8"));
        start.useSettings(server.appSettings());
        start.guideSeen();
        ACache.get(app).put("firstInstall", "false");
    }

    @After
    public void tearDown() {
        ChatConnection.getInstance().logout(app);
        server.stop();
    }

    private Activity logIn(String telNum) throws Exception {
        Activity home = start.logIn(start.launch(4), telNum, "abc12345", server.state::captcha);
        assertTrue(printed.toString("UTF-8"), home instanceof HomeTabHostAcitivity);
        start.await("the IM login", 20, () -> ChatConnection.getInstance().isConnected()
                && VWeChatApplication.getInstance().getLoginState() == 1);
        return home;
    }

    private static List<ChatEntity> chat(String with, String me) {
        return MessageManager.getInstance(RuntimeEnvironment.getApplication()).getDetailInfos(with, me, 1, 20);
    }

    @Test
    public void aTextAndAPictureReachTheColleagueAtItsNextLoginAndATextLiveWhileConnected() throws Exception {
        Activity mine = logIn("13800000001");
        start.cover(mine);
        MsgDetailActivity chat = start.openChat("20002", "李娜");
        assertFalse(chat.findViewById(R.id.EmViewLayout).isShown());   // the emoji panel waits for the face button
        assertFalse(chat.findViewById(R.id.ll_button_ok).isShown());   // the dictation panel's send waits in it
        // the face panel's delete key takes a face before the cursor whole
        EditText field = (EditText) chat.findViewById(R.id.msg_content);
        field.setText("下[色]午好");
        field.setSelection(4);
        GridView faces = (GridView) ((ViewGroup) chat.findViewById(R.id.EmViewLayout)).getChildAt(0);
        faces.getAdapter().getView(faces.getAdapter().getCount() - 1, null, faces).performClick();
        assertEquals("下午好", field.getText().toString());
        // the message list takes the room between the title and the input; "+" shows the 图片/视频
        // panel, the voice key 按住说话
        ListView messages = (ListView) chat.findViewById(R.id.im_message_list);
        start.awaitOnClock("the chat laid out", 20, () -> messages.getHeight() > 0);
        assertEquals(chat.findViewById(R.id.btn_back).getBottom(), messages.getTop());
        assertEquals(chat.findViewById(R.id.llbottom).getTop(), messages.getBottom());
        // the partner's name stands in the title row beside 返回, above the messages
        assertTrue(drawn(chat.findViewById(R.id.txt_sender), "李娜")
                && SeededLogin.above(chat, R.id.txt_sender, R.id.im_message_list));
        assertFalse(drawn(chat.findViewById(R.id.msg_yuyin), "按住说话"));
        // the face key opens the panel: each tab shows whole on the screen and is tapped, 收藏 the collected faces
        chat.findViewById(R.id.msg_emoji).performClick();
        android.support.v7.widget.RecyclerView tabs = (android.support.v7.widget.RecyclerView) ((ViewGroup) chat.findViewById(R.id.EmViewLayout)).getChildAt(1);
        start.awaitOnClock("the tabs", 20, () -> tabs.isShown() && tabs.getChildCount() == 2);
        Object preset = faces.getAdapter();
        for (int i = 1; i >= 0; i--) {
            View tab = tabs.getChildAt(i).findViewById(R.id.tablayout);
            android.graphics.Rect seen = new android.graphics.Rect();
            assertTrue(SeededLogin.tappable(tab, null) && tab.getGlobalVisibleRect(seen) && seen.width() == tab.getWidth());
            tab.performClick();
            assertEquals(i == 0, faces.getAdapter() == preset);
        }
        chat.findViewById(R.id.msg_add).performClick();
        View panel = chat.findViewById(R.id.gridviewpager);
        start.awaitOnClock("the panel", 20, () -> drawn(panel, "图片") && drawn(panel, "视频"));
        View photo = ((View) panelItem(panel, "图片").getParent()).findViewById(R.id.iv_function_choice);
        assertTrue(photo.isShown() && photo.getWidth() > 0 && photo.getHeight() > 0);
        photo.performClick();   // the item's icon takes the tap: the picker asks camera or album
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker != null && picker.isShowing());
        picker.dismiss();
        // 文件 opens the file picker; in a folder, its 上一级 takes the person back up
        // (in the picker's root, which the process fixed at its first use: an earlier test's phone in a suite)
        new File(com.bramero.vwechat.ui.im.file.FileSelectActivity.rootPath, "文档").mkdirs();
        Shadows.shadowOf(chat).clearNextStartedActivities();
        ((View) panelItem(panel, "文件").getParent()).findViewById(R.id.iv_function_choice).performClick();
        Activity files = start.start(Shadows.shadowOf(chat).getNextStartedActivity());
        ListView folders = (ListView) files.findViewById(R.id.lv_file_list);
        start.awaitOnClock("the folders", 20, () -> folders.getChildCount() > 0);
        for (int i = 0; i < folders.getChildCount(); i++) {
            if (drawn(folders.getChildAt(i), "文档")) {
                folders.performItemClick(folders.getChildAt(i), folders.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        View up = files.findViewById(R.id.btn_cancel);
        start.awaitOnClock("the folder", 20, () -> up.isShown() && up.getHeight() > 0 && drawn(up, "上一级"));
        up.performClick();
        start.awaitOnClock("the top folder", 20, () -> !files.findViewById(R.id.txt_cancel).isShown() && !files.isFinishing());
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.msg_express).performClick();
        start.awaitOnClock("the voice key", 20, () -> drawn(chat.findViewById(R.id.msg_yuyin), "按住说话") && !panel.isShown());
        start.say(chat, "你好，李娜");
        File picture = new File(app.getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start.sendPicture(chat, picture);
        // the picture goes out once uploaded; the secret is typed after it is sent, so it is the chat's last
        start.await("the picture sent", 20, () -> chat("20002", "20001").size() == 2
                && "200".equals(chat("20002", "20001").get(1).getReserve1()));
        ((EditText) chat.findViewById(R.id.fire_msg_content)).setText("口令是1234");
        chat.findViewById(R.id.msg_submit_fire).performClick();
        start.await("the messages sent", 20, () -> chat("20002", "20001").size() == 3
                && "200".equals(chat("20002", "20001").get(0).getReserve1())
                && "200".equals(chat("20002", "20001").get(1).getReserve1())
                && "200".equals(chat("20002", "20001").get(2).getReserve1()));
        // a long press on the sent text offers its actions; 复制 puts it on the clipboard
        View said = rowWith(chat, R.id.tv_content, "你好，李娜").findViewById(R.id.ll_tv_content);
        assertTrue(said.isShown() && said.getHeight() > 0);
        said.performLongClick();
        ListView actions = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("复制", actions.getItemAtPosition(0).toString());
        assertEquals("撤回", actions.getItemAtPosition(2).toString());
        actions.performItemClick(null, 0, 0);
        assertEquals("你好，李娜", ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        // the title bar's settings entry opens the chat's settings, whose 查找聊天记录 finds the text
        View settings = chat.findViewById(R.id.ll_more);
        assertTrue(settings.isShown() && settings.getHeight() > 0);
        Shadows.shadowOf(chat).clearNextStartedActivities();
        settings.performClick();
        Intent toConfig = Shadows.shadowOf(chat).getNextStartedActivity();
        Activity config = start.start(toConfig);
        View find = config.findViewById(R.id.findChatItemRelative);
        assertTrue(find.isShown() && find.getHeight() > 0 && drawn(find, "查找聊天记录"));
        assertFalse(config.findViewById(R.id.quitGroupButton).isShown());   // a one-to-one chat offers no 退出群组
        find.performClick();
        Activity finder = start.start(Shadows.shadowOf(config).getNextStartedActivity());
        assertFalse(finder.findViewById(R.id.searchWarnTextView).isShown());
        ((EditText) finder.findViewById(R.id.common_search_input)).setText("李娜");
        ListView hits = (ListView) finder.findViewById(R.id.searchChatListView);
        start.awaitOnClock("the hit", 20, () -> hits.isShown() && hits.getChildCount() == 1);
        // 设置聊天背景 → 选择背景图: the presets show in rows of three; the second row's first, tapped, is marked and becomes the chat's background
        config.findViewById(R.id.setChatBg).performClick();
        Intent toBackground = Shadows.shadowOf(config).getNextStartedActivity();
        Activity background = start.start(toBackground);
        background.findViewById(R.id.selectChatBackground).performClick();
        Intent toPresets = Shadows.shadowOf(background).getNextStartedActivity();
        Activity presets = start.start(toPresets);
        ViewGroup tile = (ViewGroup) ((ViewGroup) ((ViewGroup) presets.findViewById(R.id.containerLinearLayout)).getChildAt(1)).getChildAt(0);
        start.awaitOnClock("the presets", 20, () -> tile.getChildAt(0).getGlobalVisibleRect(new android.graphics.Rect())
                && ((android.widget.ImageView) tile.getChildAt(0)).getDrawable() != null);
        tile.performClick();
        assertTrue(tile.getChildAt(1).isShown() && tile.getChildAt(1).getHeight() > 0);
        start.awaitOnClock("the pick", 20, presets::isFinishing);
        Shadows.shadowOf(background).receiveResult(toPresets, Activity.RESULT_OK, Shadows.shadowOf(presets).getResultIntent());
        Shadows.shadowOf(config).receiveResult(toBackground, Activity.RESULT_OK, Shadows.shadowOf(background).getResultIntent());
        Shadows.shadowOf(chat).receiveResult(toConfig, Activity.RESULT_OK, Shadows.shadowOf(config).getResultIntent());
        assertEquals(R.drawable.im_backbg3, Shadows.shadowOf(chat.findViewById(R.id.rl_im_detail).getBackground()).getCreatedFromResId());
        // back on the messages tab, the burn-after-reading text stays off the chat's row
        start.backTo(mine);
        start.awaitOnClock("my row", 20, () -> "[阅后即焚]".equals(row(mine, "李娜")));
        // the tab reads top to bottom: its title with 全部/群组, the search box, the entry bar, then the chats
        Activity tab = ((HomeTabHostAcitivity) mine).getLocalActivityManager()
                .getActivity(MsgListActivity.class.getName());
        assertTrue(SeededLogin.above(tab, R.id.btn_all, R.id.search_layout)
                && SeededLogin.above(tab, R.id.im_main_title, R.id.search_layout)
                && SeededLogin.above(tab, R.id.search_layout, R.id.top_label)
                && SeededLogin.above(tab, R.id.top_label, R.id.lv_list));

        ChatConnection.getInstance().logout(app);
        LoginUtil.logout("no");
        Activity home = logIn("13800000002");
        start.awaitOnClock("the messages kept for the colleague", 20, () -> "[阅后即焚] 3".equals(row(home, "张伟")));
        List<ChatEntity> got = chat("20001", "20002");
        assertEquals("你好，李娜", got.get(0).getContent());
        assertEquals("2", got.get(1).getReserve3());
        try (InputStream in = new URL(server.fileUrl() + got.get(1).getContent()).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), readAll(in));
        }

        // a colleague who is connected gets a message at once, read in the chat she has open
        MsgDetailActivity open = start.openChat("20001", "张伟");
        // the burn-after-reading text waits behind 点击查看 until she taps it
        start.awaitOnClock("the secret's row", 20, () -> rowWith(open, R.id.tv_content_fire, "点击查看") != null);
        View secret = rowWith(open, R.id.tv_content_fire, "点击查看").findViewById(R.id.ll_tv_content_fire);
        assertTrue(secret.isShown() && secret.getHeight() > 0);
        secret.performClick();
        start.awaitOnClock("the secret shown", 20, () -> rowWith(open, R.id.tv_content_fire, "口令是1234") != null);
        // the picture's thumbnail opens the viewer, whose 查看原图 fetches the original
        View thumb = rowWith(open, R.id.ll_content, null).findViewById(R.id.ll_content);
        Shadows.shadowOf(open).clearNextStartedActivities();
        thumb.performClick();
        Activity viewer = start.start(Shadows.shadowOf(open).getNextStartedActivity());
        View original = viewer.findViewById(R.id.ll_show_original_drawing);
        start.awaitOnClock("查看原图", 20, () -> SeededLogin.tappable(original, "查看原图"));
        original.performClick();
        start.awaitOnClock("the original", 20, () -> SeededLogin.shows(original, "已完成") && viewer.findViewById(R.id.iv_image).isShown());
        try (ImPeer other = new ImPeer(server, "13800000001")) {
            other.send(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId("m3")
                    .setMsgId("m3").setFrom("20001").setFromName("张伟").setTo("20002").setDestinationType(1).setType(1)
                    .setContent("在线吗？").build().toByteString());
            start.awaitOnClock("the live message on screen", 20, () -> shown(open, "在线吗？"));
            // the tab's badge counts only the article that 李娜's followed service number sent at her login
            TextView badge = (TextView) home.findViewById(R.id.home_tab_msg_badge);
            start.awaitOnClock("the row without a count", 20, () -> "在线吗？".equals(row(home, "张伟"))
                    && badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
            // she recalls her answer from its long-press menu: her chat shows the notice, his phone is told
            start.say(open, "稍等");
            start.awaitOnClock("her answer sent", 20, () -> rowWith(open, R.id.tv_content, "稍等") != null
                    && "200".equals(chat("20001", "20002").get(chat("20001", "20002").size() - 1).getReserve1()));
            rowWith(open, R.id.tv_content, "稍等").findViewById(R.id.ll_tv_content).performLongClick();
            ListView herActions = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            for (int i = 0; i < herActions.getCount(); i++) {
                if ("撤回".equals(herActions.getItemAtPosition(i).toString())) {
                    herActions.performItemClick(null, i, i);
                }
            }
            start.awaitOnClock("the recall notice", 20, () -> rowWith(open, R.id.tv_desc_something, "你撤回了一条消息") != null
                    && rowWith(open, R.id.tv_content, "稍等") == null);
            assertEquals(2, VWTProtocol.MessageRelated.parseFrom(other.next(VWTProtocol.Packet.Head.MessageRelated)).getType());
            // a location and a video she is sent open on their screens, which 返回 at the top leaves
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            String small = android.util.Base64.encodeToString(Files.readAllBytes(picture.toPath()), android.util.Base64.NO_WRAP);
            other.send(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId("m4").setMsgId("m4").setFrom("20001")
                    .setFromName("张伟").setTo("20002").setDestinationType(1).setType(4).setContent("31.2#121.5#蓝桥大厦").setShowImage(small).build().toByteString());
            other.send(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId("m5").setMsgId("m5").setFrom("20001")
                    .setFromName("张伟").setTo("20002").setDestinationType(1).setType(5).setContent("temp").setAudioInfo(small).build().toByteString());
            for (int[] shown : new int[][]{{R.id.ll_map, R.id.bmapView}, {R.id.ll_vedio, R.id.progressPieView}}) {
                start.awaitOnClock("the message", 20, () -> rowWith(open, shown[0], null) != null);
                Shadows.shadowOf(open).clearNextStartedActivities();
                rowWith(open, shown[0], null).findViewById(shown[0]).performClick();
                Activity screen = start.start(Shadows.shadowOf(open).getNextStartedActivity());
                assertTrue(SeededLogin.tappable(screen.findViewById(R.id.btn_edit), "返回") && SeededLogin.above(screen, R.id.btn_edit, shown[1]));
                screen.findViewById(R.id.btn_edit).performClick();
                assertTrue(screen.isFinishing());
            }
            // a video already in her video folder opens from there
            File clip = new File(com.bramero.vwechat.Constant.filePath(), ".Video/clip.mp4");
            clip.getParentFile().mkdirs();
            Files.write(clip.toPath(), new byte[1]);
            ListView rows = (ListView) open.findViewById(R.id.im_message_list);
            int before = rows.getCount();
            other.send(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId("m6").setMsgId("m6").setFrom("20001")
                    .setFromName("张伟").setTo("20002").setDestinationType(1).setType(5).setContent("/video/clip.mp4").setAudioInfo(small).build().toByteString());
            start.awaitOnClock("the video", 20, () -> rows.getCount() > before);
            rows.setSelection(rows.getCount() - 1);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            View video = null;
            for (int i = rows.getChildCount() - 1; video == null; i--) {   // the newest video's row, at the foot
                View shown = rows.getChildAt(i).findViewById(R.id.ll_vedio);
                video = shown != null && shown.isShown() ? shown : null;
            }
            Shadows.shadowOf(open).clearNextStartedActivities();
            video.performClick();
            assertEquals(clip.getAbsolutePath(), Shadows.shadowOf(open).getNextStartedActivity().getData().getPath());
        }
    }

    @Test
    public void aFileAndAVoiceReachTheColleagueWhoOpensAndPlaysThem() throws Exception {
        // the phone's player plays a voice file that is there
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new File((String) org.robolectric.util.ReflectionHelpers
                .getField(source, "dataSource")).isFile() ? new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        logIn("13800000001");
        MsgDetailActivity chat = start.openChat("20004", "刘洋");
        File report = new File(android.os.Environment.getExternalStorageDirectory(), "report.txt");
        Files.write(report.toPath(), "季度报告".getBytes("UTF-8"));
        java.util.ArrayList<String> chosen = new java.util.ArrayList<>();
        chosen.add(report.getPath() + "#" + report.length());   // as the file picker hands it back
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(chat, "onActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1234),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1234),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putStringArrayListExtra("CHOICE_LIST", chosen)));
        start.awaitOnClock("the file sent", 20, () -> rowWith(chat, R.id.tv_file_state, "已发送") != null);
        // 按住说话 held over a second records a voice (the phone's microphone writes its file), sent on release
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.msg_express).performClick();
        View key = chat.findViewById(R.id.msg_yuyin);
        start.awaitOnClock("the voice key", 20, () -> SeededLogin.tappable(key, "按住说话"));
        key.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        Files.write(new File(((com.bramero.vwechat.ui.im.util.AudioRecorder) org.robolectric.util.ReflectionHelpers
                .getField(chat, "audioRecorder")).filePath).toPath(), "#!AMR\n".getBytes("UTF-8"));
        Thread.sleep(1500);
        key.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1500, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        start.awaitOnClock("the voice sent", 20, () -> rowWith(chat, R.id.ll_yuyin, null) != null
                && "200".equals(chat("20004", "20001").get(chat("20004", "20001").size() - 1).getReserve1()));
        plays(chat);
        // slid up before release, a recording is dropped: its file is not kept
        key.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 200, 0));
        File dropped = new File(((com.bramero.vwechat.ui.im.util.AudioRecorder) org.robolectric.util.ReflectionHelpers
                .getField(chat, "audioRecorder")).filePath);
        Files.write(dropped.toPath(), "#!AMR\n".getBytes("UTF-8"));
        key.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 10, 50, 0));
        key.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 50, 0));
        assertFalse(dropped.exists());

        ChatConnection.getInstance().logout(app);
        LoginUtil.logout("no");
        for (File recorded : new File(com.bramero.vwechat.Constant.filePath(), ".voice").listFiles()) {
            recorded.delete();   // his recording stays on his phone
        }
        logIn("13800000004");
        start.await("both kept for him", 20, () -> chat("20001", "20004").size() == 2);
        MsgDetailActivity open = start.openChat("20001", "张伟");
        // not yet on his phone: he downloads it on its page, then may open it
        start.awaitOnClock("the file's row", 20, () -> rowWith(open, R.id.tv_file_state, "未下载") != null);
        Shadows.shadowOf(open).clearNextStartedActivities();
        rowWith(open, R.id.tv_file_state, "未下载").findViewById(R.id.ll_file).performClick();
        Activity page = start.start(Shadows.shadowOf(open).getNextStartedActivity());
        assertFalse(page.findViewById(R.id.pb_download).isShown());
        TextView operate = (TextView) page.findViewById(R.id.btn_operate);
        assertEquals("下载原文件", operate.getText().toString());
        operate.performClick();
        start.awaitOnClock("the download", 20, () -> "用其他应用打开".equals(operate.getText().toString()));
        ChatEntity got = chat("20001", "20004").get(0);
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(got.getAudioInfo()).toPath()));
        // opened in another app through the app's file provider (a phone since Android 7 refuses a file:// address);
        // the phone's storage is the app's folder (fixed from the first test's phone), the provider's roots read afresh
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new File(com.bramero.vwechat.Constant.filePath()).getParentFile().toPath());
        java.util.Map<?, ?> roots = org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache");
        roots.clear();
        org.robolectric.util.ReflectionHelpers.callStaticMethod(android.os.StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            operate.performClick();
        } finally {
            org.robolectric.util.ReflectionHelpers.callStaticMethod(android.os.StrictMode.class, "disableDeathOnFileUriExposure");
            roots.clear();
        }
        assertEquals("com.bramero.ochat.fileProvider", Shadows.shadowOf(page).getNextStartedActivity().getData().getAuthority());
        plays(open);
    }

    @Test
    public void aFileWhoseNameEndsInUpperCasePartIsDownloaded() throws Exception {
        // a colleague's file named "….PART" downloads whole (saved without the suffix, as a ".part" one is)
        logIn("13800000004");
        byte[] bytes = "备份".getBytes("UTF-8");
        try (ImPeer other = new ImPeer(server, "13800000001")) {
            other.send(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId("f1").setMsgId("f1")
                    .setFrom("20001").setFromName("张伟").setTo("20004").setDestinationType(1).setType(6).setTvInfoDes("备份.PART")
                    .setShowImage(String.valueOf(bytes.length)).setContent(server.state.storeFile("备份.PART", bytes)).build().toByteString());
            TextView operate = filePageButton(start.openChat("20001", "张伟"));
            operate.performClick();
            start.awaitOnClock("the download", 20, () -> "用其他应用打开".equals(operate.getText().toString()));
            assertArrayEquals(bytes, Files.readAllBytes(new File(chat("20001", "20004").get(0).getAudioInfo()).toPath()));
        }
    }

    @Test
    public void aFileThatCannotBeSavedOrFetchedIsReportedAsNotDownloaded() throws Exception {
        // the page offers the download again: with no folder to save it in, then with the file host down
        logIn("13800000004");
        try (ImPeer other = new ImPeer(server, "13800000001");
                java.net.ServerSocket down = new java.net.ServerSocket(0)) {
            other.send(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId("f2").setMsgId("f2")
                    .setFrom("20001").setFromName("张伟").setTo("20004").setDestinationType(1).setType(6).setTvInfoDes("未存.txt")
                    .setShowImage("2").setContent(server.state.storeFile("未存.txt", new byte[2])).build().toByteString());
            ACache.get(app).put("newFileUrl", "http://127.0.0.1:" + down.getLocalPort() + "/");
            TextView operate = filePageButton(start.openChat("20001", "张伟"));
            File folder = new File(com.bramero.vwechat.Constant.filePath(), "fileDownload");
            com.rennodor.utils.FileUtils.deleteDirectory(folder);
            Files.write(folder.toPath(), new byte[0]);   // a file where the folder goes
            operate.performClick();
            start.awaitOnClock("the failure", 20, () -> operate.isShown() && "下载原文件".equals(operate.getText().toString()));
            folder.delete();
            down.close();
            operate.performClick();
            assertFalse(operate.isShown());
            start.awaitOnClock("the failure", 20, () -> operate.isShown() && "下载原文件".equals(operate.getText().toString()));
        }
    }

    /** Opens the page of the chat's file not yet downloaded; returns its download button. */
    private TextView filePageButton(MsgDetailActivity open) throws Exception {
        start.awaitOnClock("the file's row", 20, () -> rowWith(open, R.id.tv_file_state, "未下载") != null);
        Shadows.shadowOf(open).clearNextStartedActivities();
        rowWith(open, R.id.tv_file_state, "未下载").findViewById(R.id.ll_file).performClick();
        return (TextView) start.start(Shadows.shadowOf(open).getNextStartedActivity()).findViewById(R.id.btn_operate);
    }

    /** A tap on the chat's voice plays it, its icon animating. */
    private void plays(Activity chat) throws Exception {
        start.awaitOnClock("the voice", 20, () -> rowWith(chat, R.id.ll_yuyin, null) != null);
        View voice = rowWith(chat, R.id.ll_yuyin, null).findViewById(R.id.ll_yuyin);
        assertTrue(SeededLogin.tappable(voice, null));
        voice.performClick();
        assertTrue(((android.graphics.drawable.AnimationDrawable) voice.findViewById(R.id.iv_audio_anim).getBackground()).isRunning());
        assertTrue(((android.media.MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(chat, "chatAdapter"), "mediaPlayer")).isPlaying());
    }

    /** The messages tab's row of the chat as the person sees it: its text, and its unread count if any. */
    private static String row(Activity home, String name) {
        ListView rows = (ListView) ((HomeTabHostAcitivity) home).getLocalActivityManager()
                .getActivity(MsgListActivity.class.getName()).findViewById(R.id.lv_list);
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (name.equals(((TextView) row.findViewById(R.id.im_item_name)).getText().toString())) {
                TextView unread = (TextView) row.findViewById(R.id.im_item_unread);
                return ((TextView) row.findViewById(R.id.im_item_content)).getText()
                        + (unread.getVisibility() == View.VISIBLE ? " " + unread.getText() : "");
            }
        }
        return null;
    }

    /** The drawn row of the open chat whose view (by id) shows the text (any, if null), or null. */
    private static View rowWith(Activity chat, int id, String text) {
        ListView messages = (ListView) chat.findViewById(R.id.im_message_list);
        for (int at = messages.getCount() - 1; at >= 0; at--) {
            messages.setSelection(at);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int i = 0; i < messages.getChildCount(); i++) {
                View shown = messages.getChildAt(i).findViewById(id);
                if (shown != null && shown.isShown() && shown.getHeight() > 0
                        && (text == null || text.equals(((TextView) shown).getText().toString()))) {
                    return messages.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** The first view of the type in the tree. */
    private static View find(View view, Class<?> type) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? view : null;
    }

    /** Whether the view, or one inside it, is drawn on the screen with the text. */
    private static boolean drawn(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (drawn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return view instanceof TextView && view.isShown() && view.getHeight() > 0
                && text.equals(((TextView) view).getText().toString());
    }

    /** The panel's label with the text. */
    static View panelItem(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = panelItem(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
    }

    /** Whether the open chat draws a message with the text in its list on the screen. */
    private static boolean shown(Activity chat, String text) {
        ListView messages = (ListView) chat.findViewById(R.id.im_message_list);
        for (int i = 0; i < messages.getChildCount(); i++) {
            Object item = messages.getItemAtPosition(messages.getFirstVisiblePosition() + i);
            if (item instanceof ChatEntity && text.equals(((ChatEntity) item).getContent())
                    && messages.getChildAt(i).getHeight() > 0) {
                return true;
            }
        }
        return false;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }
}
