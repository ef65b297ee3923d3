package com.bramero.vwechat.contact.select.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.contact.ContactsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The member picker of a chat or group: it lists the given members and filters them by name. */
@RunWith(RobolectricTestRunner.class)
public class SelectMembersActivityTest {

    @Test
    public void listsTheGroupsMembersAndFiltersByName() {
        VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                "INSERT OR REPLACE INTO enterprise_info (id, partName) VALUES (?,?)", new Object[]{"d1", "研发部"});
        String[][] members = {{"m1", "张三", "zhangsan"}, {"m2", "李四", "lisi"}, {"m3", "王五", "wangwu"}};
        for (String[] m : members) {
            VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                    "INSERT OR REPLACE INTO member_info (id, orgNum, memberName, telNum, spell) VALUES (?,?,?,?,?)",
                    new Object[]{m[0], "d1", m[1], "1380000000" + m[0].substring(1), m[2]});
        }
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
}
