/*
 * Seeds the local group database and opens MyGroupActivity, then reads its ListView adapter. The
 * helper group(...) stores a TYPE_GROUP row under the empty role id with a given creator and
 * server time. Groups whose creator is that same empty id are listed first, newest server time
 * first, ahead of a group created by someone else. Tapping a row starts GroupDetailActivity. The
 * second test logs in as member 20001 in department d1 and stores a department group that does not
 * list that member. Tapping it starts CreateGroupActivity instead.
 */
package com.bramero.vwechat.contact.chatgroup.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.create.view.CreateGroupActivity;
import com.bramero.vwechat.chatgroup.info.view.GroupDetailActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** "My groups": the groups created come before those joined, and a tap opens the group's page. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupActivityTest {

    /**
     * The server time only decides order among the created groups: 200 before 100.
     */
    private static void group(String id, String name, String creator, long time) {
        GroupBean group = new GroupBean(GroupBean.TYPE_GROUP, name);
        group.setGroupId(id);
        // Nobody is logged in here, so the logged-in member id is "".
        group.setRoleId("");
        group.setCreateUserId(creator);
        group.setGroupMembers("a,b,c");
        group.setServerTime(time);
        GroupDataBase.insertGroup(group);
    }

    @Test
    public void listsCreatedThenJoinedGroupsAndOpensOne() {
        group("1", "别人的群", "x", 300);
        group("2", "我的老群", "", 100);
        group("3", "我的新群", "", 200);

        MyGroupActivity activity = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        // Runs the work posted to the main looper so the list is filled before its adapter is
        // read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.lv_my_groups);
        assertEquals(3, list.getAdapter().getCount());
        // Order check: group 3 (creator "", time 200), then group 2 (creator "", time 100), then
        // group 1 (creator x). Group 1 comes last even though its time, 300, is the largest.
        assertEquals("我的新群", ((GroupBean) list.getAdapter().getItem(0)).getGroupName());
        assertEquals("我的老群", ((GroupBean) list.getAdapter().getItem(1)).getGroupName());
        assertEquals("别人的群", ((GroupBean) list.getAdapter().getItem(2)).getGroupName());
        assertEquals("我的群组", ((TextView) activity.findViewById(R.id.tv_my_group_title)).getText().toString());

        // Position 2 is the group created by someone else. A group only joined still opens the
        // detail page.
        list.performItemClick(null, 2, 2);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GroupDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void departmentGroupWithoutMeOffersToCreateOne() {
        ACache.get().put("CURRENT_USER", "13800000000");
        // Gives the logged-in user, under the cached phone number, member id 20001 in corp c1. The
        // department group's role id uses the same id.
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"20001\",\"roleAuth\":0}]"));
        // Puts member 20001 in department d1, the department id given to the group below.
        VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                "INSERT OR REPLACE INTO member_info (id, orgNum, memberName) VALUES (?,?,?)", new Object[]{"20001", "d1", "张伟"});
        // My department's group, whose members do not include me; one member's id ends in my id.
        GroupBean dept = new GroupBean(GroupBean.TYPE_MIN_GROUP, "研发部");
        dept.setGroupId("9");
        dept.setRoleId("20001");
        dept.setCreateUserId("20002");
        dept.setDeptId("d1");
        // The test expects CreateGroupActivity, so membership is decided by whole ids: 120001 does
        // not count as 20001.
        dept.setGroupMembers("120001,20002,20003");
        GroupDataBase.insertGroup(dept);

        MyGroupActivity activity = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.lv_my_groups);
        assertEquals("研发部", ((GroupBean) list.getAdapter().getItem(0)).getGroupName());

        list.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CreateGroupActivity.class.getName(), next.getComponent().getClassName());
    }
}
