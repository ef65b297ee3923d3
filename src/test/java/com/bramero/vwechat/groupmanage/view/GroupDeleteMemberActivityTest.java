/*
 * Seeds the app's SQLite tables with one department and two members. It then opens
 * GroupDeleteMemberActivity with three member ids and a group id, and checks that the member
 * list's adapter counts only the ids found in member_info.
 */
package com.bramero.vwechat.groupmanage.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/** The member removal screen lists the group's members the address book knows. */
@RunWith(RobolectricTestRunner.class)
public class GroupDeleteMemberActivityTest {

    @Test
    public void listsTheMembersToChooseFrom() {
        // INSERT OR REPLACE keeps the seeding repeatable when rows with the same id already sit in
        // the application's shared database.
        VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                "INSERT OR REPLACE INTO enterprise_info (id, partName) VALUES (?,?)", new Object[]{"d1", "研发部"});
        String[][] members = {{"r1", "张三"}, {"r2", "李四"}};
        // Each member's phone number is a fixed prefix plus the id without its first letter, so
        // "r1" gets one ending in 1 and "r2" one ending in 2. The spell column simply repeats the
        // id.
        for (String[] m : members) {
            VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                    "INSERT OR REPLACE INTO member_info (id, orgNum, memberName, telNum, spell) VALUES (?,?,?,?,?)",
                    new Object[]{m[0], "d1", m[1], "1370000000" + m[0].substring(1), m[0]});
        }
        Intent intent = new Intent(VWeChatApplication.getApplication(), GroupDeleteMemberActivity.class);
        // The third id has no member_info row, and the final count of two shows it is left out
        // rather than listed.
        intent.putStringArrayListExtra("extra_members", new ArrayList<>(Arrays.asList("r1", "r2", "unknown")));
        intent.putExtra("extra_group_id", "88");
        GroupDeleteMemberActivity activity = Robolectric.buildActivity(GroupDeleteMemberActivity.class, intent).setup().get();
        // Idling the main looper lets any loading that the activity posted during setup finish
        // before the adapter is read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.group_members);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
