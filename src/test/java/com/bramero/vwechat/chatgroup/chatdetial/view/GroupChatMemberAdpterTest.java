/*
 * A Robolectric test of GroupChatMemberAdpter outside any RecyclerView. It builds a member cell
 * from a GroupMemberInfoBean and a cell of type 2, and creates and binds a holder for each by
 * hand. It checks that the name is shown only for the member, and that tapping a cell passes that
 * cell's bean to the OnItemClick listener.
 */
package com.bramero.vwechat.chatgroup.chatdetial.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.chatdetial.bean.GroupChatMemberBean;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.migushanpao.view.OnItemClick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The group chat settings' member grid: member cells show the name, button cells don't. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatMemberAdpterTest {

    @Test
    public void memberAndButtonCellsAndTheTappedCell() {
        GroupMemberInfoBean member = new GroupMemberInfoBean();
        member.setMemberId("m1");
        member.setMemberName("张三");
        member.setTelNum("13800000001");
        // A member cell wraps the member bean; the no-argument constructor below makes a cell with
        // no member.
        GroupChatMemberBean memberCell = new GroupChatMemberBean(member);
        GroupChatMemberBean addCell = new GroupChatMemberBean();
        // Type 2 marks the cell as a button cell; below, its name view is hidden.
        addCell.setType(2);

        GroupChatMemberAdpter adapter = new GroupChatMemberAdpter();
        adapter.setItems(Arrays.asList(memberCell, addCell));
        // A one-slot array, so the listener can record the tapped object from inside the anonymous
        // class.
        final Object[] tapped = new Object[1];
        adapter.setOnItemClickListener(new OnItemClick() {
            @Override
            public void onItemClick(Object object) {
                tapped[0] = object;
            }
        });
        FrameLayout parent = new FrameLayout(VWeChatApplication.getApplication());

        // View type 0 is used for both positions; binding alone decides how each cell looks.
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        TextView name = (TextView) first.itemView.findViewById(R.id.name);
        assertEquals("张三", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());

        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(second, 1);
        assertEquals(View.GONE, second.itemView.findViewById(R.id.name).getVisibility());
        // A click on the cell's whole item view reaches the listener.
        second.itemView.performClick();
        // The listener gets the very bean that was bound, not a copy.
        assertSame(addCell, tapped[0]);
    }
}
