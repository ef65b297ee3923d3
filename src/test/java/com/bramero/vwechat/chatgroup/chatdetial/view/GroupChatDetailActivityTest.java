/*
 * A Robolectric test of GroupChatDetailActivity opened for a stored group owned by the current
 * user. It fills member_info and GroupDataBase, opens the screen with the plain and encoded group
 * ids, and checks the name, the member grid size and the exit button's label.
 */
package com.bramero.vwechat.chatgroup.chatdetial.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The group settings opened from a group chat: the owner's member grid ends with the add and
 * remove buttons, and leaving becomes dissolving.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatDetailActivityTest {

    @Test
    public void ownerSeesMembersWithAddAndRemoveCells() {
        String[] names = {"张三", "李四", "王五"};
        for (int i = 0; i < names.length; i++) {
            // Three members c0 to c2, with names and phone numbers ending in 0 to 2.
            VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                    "INSERT OR REPLACE INTO member_info (id, memberName, telNum) VALUES (?,?,?)",
                    new Object[]{"c" + i, names[i], "1390000000" + i});
        }
        GroupBean group = new GroupBean(GroupBean.TYPE_GROUP, "周会");
        group.setGroupId("77");
        // An empty role id, as used for a group stored while no one is logged in.
        group.setRoleId("");
        // Nobody is logged in here, so the owner id "" is the user's own.
        group.setCreateUserId("");
        group.setGroupMembers("c0,c1,c2");
        GroupDataBase.insertGroup(group);

        Intent intent = new Intent(VWeChatApplication.getApplication(), GroupChatDetailActivity.class);
        intent.putExtra("group_id", "77");
        // The screen is given the group id both as stored and in the form
        // IMGroupUtil.encodeGroupId produces.
        intent.putExtra("group_id_", IMGroupUtil.encodeGroupId("77"));
        GroupChatDetailActivity activity = Robolectric.buildActivity(GroupChatDetailActivity.class, intent).setup().get();
        // Runs work the screen posted while loading, before the views are read.
        ShadowLooper.idleMainLooper();

        assertEquals("周会", ((TextView) activity.findViewById(R.id.group_name)).getText().toString());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.group_members);
        // The three members plus an add cell and a remove cell make five.
        assertEquals(5, grid.getAdapter().getItemCount());
        // As owner, the user's exit button reads delete_dissolve.
        assertEquals(activity.getString(R.string.delete_dissolve),
                ((TextView) activity.findViewById(R.id.exit_group)).getText().toString());
    }
}
