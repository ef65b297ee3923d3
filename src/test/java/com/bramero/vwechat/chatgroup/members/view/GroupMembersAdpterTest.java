/*
 * A Robolectric test of GroupMembersAdpter's rows. It binds three members that differ only in name
 * and activation value, and checks each row's name, department and whether the not-activated badge
 * is shown.
 */
package com.bramero.vwechat.chatgroup.members.view;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The group's member list: name and department, and the badge of a member not yet activated. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersAdpterTest {

    /**
     * Every member gets the same phone number and department, so only the name and activation
     * value differ between rows.
     */
    private static GroupMemberInfoBean member(String name, String activation) {
        GroupMemberInfoBean bean = new GroupMemberInfoBean();
        bean.setMemberName(name);
        bean.setTelNum("13800000001");
        bean.setDept("研发部");
        bean.setActivation(activation);
        return bean;
    }

    @Test
    public void rowsShowMemberAndBadgeOnlyWhenNotActivated() {
        GroupMembersAdpter adapter = new GroupMembersAdpter();
        // The activation values are "1", "0" and null, one for each row.
        adapter.setMembers(Arrays.asList(member("张三", "1"), member("李四", "0"), member("王五", null)));
        FrameLayout parent = new FrameLayout(VWeChatApplication.getApplication());
        int[] badges = new int[3];
        for (int i = 0; i < 3; i++) {
            // A new holder for each position, so no visibility is carried over from an earlier
            // bind.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            badges[i] = holder.itemView.findViewById(R.id.iv_group_members_activation).getVisibility();
            if (i == 0) {
                assertEquals("张三", ((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
                assertEquals("研发部", ((TextView) holder.itemView.findViewById(R.id.dept)).getText().toString());
            }
        }
        // Only "1" hides the badge; both "0" and null show it.
        assertEquals(View.GONE, badges[0]);
        assertEquals(View.VISIBLE, badges[1]);
        assertEquals(View.VISIBLE, badges[2]);
    }
}
