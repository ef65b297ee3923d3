/*
 * Fills the address book with three members of 研发部. Before starting SelectMembersActivity, each
 * test hands it a new ContactsBuilder through the static setContactsBuilder and passes the three
 * ids as the "members" extra. The first test checks that all three are listed and that typing 李
 * leaves one. The second passes an empty "ids2" list. It checks that the toolbar's select-all item
 * is visible, that a tap turns its label from 全选 to 取消, and that all three members land in the
 * picked bar.
 */
package com.bramero.vwechat.contact.select.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.contact.ContactsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The member picker of a chat or group: it lists the given members and filters them by name. */
@RunWith(RobolectricTestRunner.class)
public class SelectMembersActivityTest {

    /** 研发部 with 张三, 李四 and 王五 (m1, m2, m3) in the address book. */
    private static void threeMembers() {
        VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                "INSERT OR REPLACE INTO enterprise_info (id, partName) VALUES (?,?)", new Object[]{"d1", "研发部"});
        // Each row is an id, a name and the name's spelling, the latter written into member_info's
        // spell column.
        String[][] members = {{"m1", "张三", "zhangsan"}, {"m2", "李四", "lisi"}, {"m3", "王五", "wangwu"}};
        for (String[] m : members) {
            VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                    "INSERT OR REPLACE INTO member_info (id, orgNum, memberName, telNum, spell) VALUES (?,?,?,?,?)",
                    new Object[]{m[0], "d1", m[1], "1380000000" + m[0].substring(1), m[2]});
        }
    }

    @Test
    public void listsTheGroupsMembersAndFiltersByName() {
        threeMembers();
        // The caller hands the picker its builder before starting it.
        SelectMembersActivity.setContactsBuilder(new ContactsBuilder());
        Intent intent = new Intent(VWeChatApplication.getApplication(), SelectMembersActivity.class);
        intent.putExtra("members", "m1,m2,m3");
        SelectMembersActivity activity = Robolectric.buildActivity(SelectMembersActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.members);
        assertEquals(3, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.search)).setText("李");
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void selectAllBeforeAnyPickSelectsEveryMember() {
        threeMembers();
        SelectMembersActivity.setContactsBuilder(new ContactsBuilder());
        // As the chat or group picker opens it when nobody is picked yet: an empty second id list.
        Intent intent = new Intent(VWeChatApplication.getApplication(), SelectMembersActivity.class);
        intent.putExtra("members", "m1,m2,m3");
        // An empty list is passed rather than no extra, which is the case the comment above
        // describes.
        intent.putExtra("ids2", new ArrayList<String>());
        SelectMembersActivity activity = Robolectric.buildActivity(SelectMembersActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        TextView selectAll = (TextView) activity.findViewById(R.id.tv_at_member_toolbar_right);
        // The item must be laid out with a width as well as visible, so that the click acts on a
        // control a user could see.
        assertTrue(selectAll.isShown() && selectAll.getWidth() > 0);
        assertEquals("全选", selectAll.getText().toString());
        selectAll.performClick();
        ShadowLooper.idleMainLooper();

        // After select-all the label offers to undo it.
        assertEquals("取消", selectAll.getText().toString());
        RecyclerView picked = (RecyclerView) activity.findViewById(R.id.selected_members);
        assertEquals(3, picked.getAdapter().getItemCount());
    }
}
