/*
 * Drives GroupMemberToDeleteAdapter directly, without an activity. It creates a view holder inside
 * a plain FrameLayout parent, binds it to a position and taps the item view. The
 * IGroupDeletedCancle listener must then receive exactly the member object at that position.
 */
package com.bramero.vwechat.groupmanage.view;

import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The strip of members picked for removal: tapping one asks to take it back out. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberToDeleteAdapterTest {

    @Test
    public void tappedIconReportsItsMember() {
        WeixinInfo first = new WeixinInfo("m1");
        first.setMemberName("张三");
        WeixinInfo second = new WeixinInfo("m2");
        second.setMemberName("李四");
        GroupMemberToDeleteAdapter adapter = new GroupMemberToDeleteAdapter();
        adapter.setMembers(Arrays.asList(first, second));
        final WeixinInfo[] canceled = new WeixinInfo[1];
        adapter.setListener(new IGroupDeletedCancle() {
            @Override
            public void onDeleteCanceled(WeixinInfo member) {
                canceled[0] = member;
            }
        });
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(VWeChatApplication.getApplication()), 0);
        // Binding position 1 rather than 0 gives assertSame its point: a listener handed the first
        // member, or a copy of the second, would fail.
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertSame(second, canceled[0]);
    }
}
