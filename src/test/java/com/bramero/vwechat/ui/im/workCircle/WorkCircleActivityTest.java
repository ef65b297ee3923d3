/*
 * Answers the work circle's requests from a LocalServer by request code, then drives
 * WorkCircleActivity: the first case loads one post, likes it and replies to it through the row's
 * popup, and the second checks that a destroyed activity's post keeps its reply after a removal
 * broadcast. The handler reads and writes names, likes and replies, so each post list it serves
 * reflects what the screen has already done. setUp points the app at the server and registers
 * member m1; tearDown closes the server and clears that address.
 */
package com.bramero.vwechat.ui.im.workCircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.util.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** W13: the work circle lists the company's posts; a colleague likes one and replies to it. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleActivityTest {

    /**
     * Member id to display name; likes and replies take the sender's name from here.
     */
    private final Map<String, String> names = new LinkedHashMap<>();
    /**
     * Replies the server has stored, returned whole with every post list and numbered from their
     * count.
     */
    private final JSONArray replies = new JSONArray();
    /**
     * Liker id to name in insertion order, so mapPhone and mapResult line up position by position;
     * a second like from the same id overwrites rather than duplicates.
     */
    private final Map<String, String> likes = new LinkedHashMap<>();
    private LocalServer server;

    /**
     * Wraps a body in the envelope with code "0000"; response_body carries the body serialized to
     * a JSON string, not as a nested object.
     */
    private static String ok(Object body) {
        JSONObject reply = new JSONObject();
        reply.put("response_code", "0000");
        reply.put("response_desc", "成功");
        reply.put("response_body", JSON.toJSONString(body));
        return reply.toJSONString();
    }

    @Before
    public void setUp() throws Exception {
        names.put("m1", "李四");
        names.put("m2", "张三");
        server = new LocalServer((path, fields, body) -> {
            // Each request carries its code and a JSON data field; any code without a case is
            // answered with "9999" and an empty body object.
            JSONObject data = JSON.parseObject(fields.get("data"));
            JSONObject answer = new JSONObject();
            switch (fields.get("code")) {
                // 1401 lists the single post p1 by m2, with the current likes and every stored
                // reply; refreshCount follows the content size, 1 here.
                case "1401":
                    JSONObject post = new JSONObject();
                    post.put("pk_message", "p1");
                    post.put("sender", names.get("m2"));
                    post.put("senderPhoneNumber", "m2");
                    post.put("content", "周报已交");
                    post.put("sendtype", "1");
                    post.put("sendtime", "1700000000000");
                    post.put("mapResult", String.join(",", likes.values()));
                    post.put("mapPhone", String.join(",", likes.keySet()));
                    JSONArray content = new JSONArray();
                    content.add(post);
                    answer.put("content", content);
                    answer.put("reply", replies);
                    answer.put("refreshCount", content.size());
                    return new Object[]{200, ok(answer)};
                // 1407 records the liker from the request and answers with all likers so far, so
                // m1 alone gives memberPhone "m1".
                case "1407":
                    String liker = data.getString("senderPhoneNumber");
                    likes.put(liker, names.get(liker));
                    answer.put("memberName", String.join(",", likes.values()));
                    answer.put("memberPhone", String.join(",", likes.keySet()));
                    return new Object[]{200, ok(answer)};
                // 1406 stores the reply under the next id, r1 for the first, and returns that id.
                case "1406":
                    JSONObject reply = new JSONObject();
                    reply.put("pk_reply", "r" + (replies.size() + 1));
                    reply.put("pk_message", data.getString("pk_message"));
                    reply.put("senderPhoneNumber", data.getString("senderPhoneNumber"));
                    reply.put("sender", names.get(data.getString("senderPhoneNumber")));
                    reply.put("content", data.getString("content"));
                    reply.put("sendType", "1");
                    replies.add(reply);
                    answer.put("pk_reply", reply.getString("pk_reply"));
                    return new Object[]{200, ok(answer)};
                default:
                    return new Object[]{200, "{\"response_code\":\"9999\",\"response_desc\":\"未知\",\"response_body\":{}}"};
            }
        });
        // The app sends its requests to sysUrl in ACache, so it has to be set before any screen
        // starts; tearDown removes it again.
        ACache.get().put("sysUrl", server.url() + "/");
        // Registers m1 as the member, so the like and reply made on screen carry m1.
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"m1\",\"memberName\":\"李四\",\"activateTime\":\"20160101\"}]"));
    }

    @After
    public void tearDown() {
        server.close();
        ACache.get().remove("sysUrl");
    }

    /**
     * Checks up to 200 times, idling the main looper and sleeping 25 ms between checks, about five
     * seconds in all, then fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsThePostsAndAColleagueLikesAndReplies() throws Exception {
        WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
        WorkCircleListView list = (WorkCircleListView) circle.findViewById(R.id.workCircleListView);
        // The list loads asynchronously, and all three must hold before the post can be read.
        waitFor(() -> list.getAdapter() != null && circle.workCircleList != null && circle.workCircleList.size() == 1);
        WorkCircleInfo post = circle.workCircleList.get(0);
        assertEquals("周报已交", post.getContent());

        ListAdapter adapter = list.getAdapter();
        // Position getHeaderViewsCount() is the first post, just past the list's header rows.
        View row = adapter.getView(list.getHeaderViewsCount(), null, list);
        assertEquals("周报已交", ((TextView) row.findViewById(R.id.textTextView)).getText().toString());

        row.findViewById(R.id.replyImageView).performClick();
        // The reply icon opens a popup, and its like icon sends the like.
        Shadows.shadowOf(circle.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.zan_icon_ImageView).performClick();
        // The like result lands in the same WorkCircleInfo the list holds, so the test polls that
        // object itself.
        waitFor(() -> "李四".equals(post.getMapResult()));
        assertEquals("m1", likes.keySet().iterator().next());

        // Reopening the popup and choosing comment brings up the input box, which is cleared once
        // the reply is stored.
        row.findViewById(R.id.replyImageView).performClick();
        Shadows.shadowOf(circle.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.coment_icon_ImageView).performClick();
        TextView edit = (TextView) circle.findViewById(R.id.msg_content);
        edit.setText("收到");
        circle.findViewById(R.id.msg_submit).performClick();
        waitFor(() -> replies.size() == 1 && edit.getText().length() == 0);
        assertEquals("收到", replies.getJSONObject(0).getString("content"));
        // The reply is tied to the post it was made on.
        assertEquals("p1", replies.getJSONObject(0).getString("pk_message"));
    }

    /** A closed work circle no longer hears the pushes: a reply deleted after it is gone stays in its list. */
    @Test
    public void aClosedCircleIgnoresTheReplyRemovals() throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("pk_reply", "r1");
        reply.put("pk_message", "p1");
        reply.put("senderPhoneNumber", "m2");
        reply.put("content", "好");
        reply.put("sendType", "1");
        replies.add(reply);
        // Kept as a controller so the activity can be taken through pause, stop and destroy.
        ActivityController<WorkCircleActivity> screen = Robolectric.buildActivity(WorkCircleActivity.class).setup();
        WorkCircleActivity circle = screen.get();
        waitFor(() -> circle.workCircleList != null && circle.workCircleList.size() == 1);
        // The preloaded reply r1 arrives with the post.
        assertEquals(1, circle.workCircleList.get(0).getReplyInfoList().size());
        screen.pause().stop().destroy();
        Intent removed = new Intent("com.bramero.vwechat.workCircleWarn").putExtra("WORK_TYPE", 20000)
                .putExtra("pk_message", "p1").putExtra("replyId", "r1");
        // The broadcast names post p1 and reply r1, the one just loaded.
        LocalBroadcastManager.getInstance(circle).sendBroadcast(removed);
        // Idling the main looper delivers the local broadcast to any receiver still registered, so
        // a count still at 1 shows none handled it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, circle.workCircleList.get(0).getReplyInfoList().size());
    }
}
