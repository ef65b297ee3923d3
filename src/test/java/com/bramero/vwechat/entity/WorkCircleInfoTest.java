/*
 * Checks how WorkCircleInfo and ReplyInfo behave together with HashSet and Collections.sort. Each
 * object is built with only a key and a send time, so the equality and ordering seen here come
 * from those two fields. The results are read back by key and by time.
 */
package com.bramero.vwechat.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class WorkCircleInfoTest {

    private static WorkCircleInfo post(String pk, String time) {
        WorkCircleInfo info = new WorkCircleInfo();
        info.setPk_message(pk);
        info.setSendtime(time);
        return info;
    }

    private static ReplyInfo reply(String pk, String time) {
        ReplyInfo info = new ReplyInfo();
        info.setPk_reply(pk);
        info.setSendTime(time);
        return info;
    }

    @Test
    public void postsDeduplicateByIdAndListNewestFirstWhileRepliesListOldestFirst() {
        // Two of the three posts share key "1" and a send time, so the HashSet keeps two. The sort
        // puts the later-dated post, key "2", at index 0, which shows posts order newest first.
        List<WorkCircleInfo> posts = new ArrayList<WorkCircleInfo>(new HashSet<WorkCircleInfo>(Arrays.asList(
                post("1", "2017-01-01 09:00"), post("2", "2017-01-03 09:00"), post("1", "2017-01-01 09:00"))));
        Collections.sort(posts);
        assertEquals(2, posts.size());
        assertEquals("2", posts.get(0).getPk_message());

        // Replies not yet numbered by the server are all kept.
        List<ReplyInfo> replies = new ArrayList<ReplyInfo>(new HashSet<ReplyInfo>(Arrays.asList(
                reply(null, "2017-01-02"), reply(null, "2017-01-01"), reply("r1", "2017-01-03"), reply("r1", "2017-01-03"))));
        // Of four replies, the two keyed "r1" collapse into one, while the two with a null key
        // both stay, giving three. Sorted oldest first, the earliest null-keyed reply comes first
        // and the latest-dated "r1" reply lands last, at index 2.
        Collections.sort(replies);
        assertEquals(3, replies.size());
        assertEquals("2017-01-01", replies.get(0).getSendTime());
        assertEquals("r1", replies.get(2).getPk_reply());
    }
}
