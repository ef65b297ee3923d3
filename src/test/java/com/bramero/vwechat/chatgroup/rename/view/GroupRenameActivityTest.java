/*
 * Stores a group named 项目组 under id 5 in the local group database, opens the rename screen for
 * that id, and checks that the name field starts with the stored name. It then clears the field
 * with the delete icon and presses ok. The empty name must give a toast, the screen must stay
 * open, and the stored name must stay as it was.
 */
package com.bramero.vwechat.chatgroup.rename.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Renaming a group: the stored name is offered, and an empty name is refused before sending. */
@RunWith(RobolectricTestRunner.class)
public class GroupRenameActivityTest {

    @Test
    public void showsStoredNameAndRefusesAnEmptyOne() {
        GroupBean group = new GroupBean(GroupBean.TYPE_GROUP, "项目组");
        group.setGroupId("5");
        // The empty role id is the one the final lookup getGroup("", "5") uses, so that check
        // reads back this same row.
        group.setRoleId("");
        group.setCreateUserId("");
        group.setGroupMembers("a,b,c");
        GroupDataBase.insertGroup(group);

        Intent intent = new Intent(VWeChatApplication.getApplication(), GroupRenameActivity.class);
        // The id extra must equal the inserted group id, or the screen would find no row to take
        // the name from.
        intent.putExtra("groupId", "5");
        GroupRenameActivity activity = Robolectric.buildActivity(GroupRenameActivity.class, intent).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.groupNameEditText);
        assertEquals("项目组", name.getText().toString());

        activity.findViewById(R.id.iv_change_group_name_at_delete).performClick();
        assertEquals("", name.getText().toString());
        activity.findViewById(R.id.ok).performClick();
        assertEquals("群聊名称不能为空", ShadowToast.getTextOfLatestToast());
        // The screen stays open, so the empty name stopped the rename before anything was sent.
        assertFalse(activity.isFinishing());
        // The stored row still has the old name, so the refused rename changed nothing locally
        // either.
        assertEquals("项目组", GroupDataBase.getGroup("", "5").getGroupName());
    }
}
