/*
 * A Robolectric test of GroupDetailActivity for a stored group that the current user does not own.
 * It fills member_info and GroupDataBase and opens the page by group id. It then checks the name,
 * notice, member label and grid, that the add button is hidden, and that tapping the member label
 * opens GroupMembersActivity.
 */
package com.bramero.vwechat.chatgroup.info.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.members.view.GroupMembersActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The group's page: its name, notice and members, as the local group store holds them. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    @Test
    public void showsGroupWithItsMembers() {
        String[] names = {"张三", "李四", "王五"};
        for (int i = 0; i < names.length; i++) {
            // Three members m0 to m2; their ids match the group's member list below.
            VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                    "INSERT OR REPLACE INTO member_info (id, memberName, telNum) VALUES (?,?,?)",
                    new Object[]{"m" + i, names[i], "1380000000" + i});
        }
        GroupBean group = new GroupBean(GroupBean.TYPE_GROUP, "项目组");
        group.setGroupId("42");
        group.setRoleId("");
        // The owner is m0, not the current user, so the owner-only controls stay hidden.
        group.setCreateUserId("m0");
        group.setAnnouncement("周五开会");
        group.setGroupMembers("m0,m1,m2");
        GroupDataBase.insertGroup(group);

        Intent intent = new Intent(VWeChatApplication.getApplication(), GroupDetailActivity.class);
        intent.putExtra("group_id", "42");
        GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        // Runs work the page posted while loading, so the views hold the stored values.
        ShadowLooper.idleMainLooper();

        assertEquals("项目组", ((TextView) activity.findViewById(R.id.group_name)).getText().toString());
        assertEquals("周五开会", ((TextView) activity.findViewById(R.id.group_notice)).getText().toString());
        // The label holds the member count from the stored list "m0,m1,m2".
        assertEquals("群成员（3）", ((TextView) activity.findViewById(R.id.group_members_lable)).getText().toString());
        RecyclerView members = (RecyclerView) activity.findViewById(R.id.group_members);
        // One cell per member; this grid has no add or remove cells.
        assertEquals(3, members.getAdapter().getItemCount());
        // Not the owner: no adding or removing members.
        assertEquals(View.GONE, activity.findViewById(R.id.group_add_member).getVisibility());

        activity.findViewById(R.id.group_members_lable).performClick();
        // The tap starts an activity, and its component is checked below.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GroupMembersActivity.class.getName(), next.getComponent().getClassName());
    }
}
