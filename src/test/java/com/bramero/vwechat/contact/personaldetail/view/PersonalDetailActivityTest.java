/*
 * Writes a department and a member into the local address book, opens PersonalDetailActivity with
 * that member's id, and checks that the shown name comes from the member_info row.
 */
package com.bramero.vwechat.contact.personaldetail.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A person's detail page, opened from a group's member list by member id. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailActivityTest {

    @Test
    public void showsTheMemberOfTheAddressBook() {
        // Department d1 is the one the member's orgNum points to below.
        VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                "INSERT OR REPLACE INTO enterprise_info (id, partName) VALUES (?,?)", new Object[]{"d1", "研发部"});
        VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                "INSERT OR REPLACE INTO member_info (id, orgNum, memberName, telNum, email, duty) VALUES (?,?,?,?,?,?)",
                new Object[]{"m7", "d1", "张三", "13800000007", "z@x.cn", "经理"});
        Intent intent = new Intent(VWeChatApplication.getApplication(), PersonalDetailActivity.class);
        // The extra is keyed "memberId", and m7 is the id of the row just inserted.
        intent.putExtra("memberId", "m7");
        PersonalDetailActivity activity = Robolectric.buildActivity(PersonalDetailActivity.class, intent).setup().get();
        // Lets loading posted to the main looper finish before the name view is read.
        ShadowLooper.idleMainLooper();
        assertEquals("张三", ((TextView) activity.findViewById(R.id.detail_name_TV)).getText().toString());
    }
}
