/*
 * Checks ContactItem rows by binding them into a GenericContactItem.ViewHolder under a plain
 * FrameLayout. The provider's row and a row built directly are bound and their views read, and
 * rows built from full members or from ids alone are compared. Pick state comes from the PickMode
 * given at construction and can be changed with setPicked before binding again.
 */
package com.bramero.vwechat.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The picker's rows (C4): the default provider's row shows a member with its pick state, and a
 * row built from an id alone finds the row of that id, as the picker's tree lookup needs.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactItemTest {

    /**
     * Builds a person-type WeixinInfo with the name, phone and duty that the rows display.
     */
    private static WeixinInfo member(String id, String name, String tel, String duty) {
        WeixinInfo info = new WeixinInfo(id);
        info.setType(WeixinInfo.TYPE_PERSON);
        info.setMemberName(name);
        info.setTelNum(tel);
        info.setDuty(duty);
        return info;
    }

    /**
     * Creates a holder under a throwaway parent and binds it with an empty payload list, the same
     * steps a list adapter takes for a full bind.
     */
    private static GenericContactItem.ViewHolder bind(GenericContactItem item) {
        FrameLayout parent = new FrameLayout(VWeChatApplication.getApplication());
        GenericContactItem.ViewHolder holder = item.getViewHolder(parent);
        item.bindView(holder, new ArrayList<Object>());
        return holder;
    }

    @Test
    public void providerRowShowsMemberAndPickState() {
        // With this PickMode the row starts picked and shows its box, as the assertions below
        // require.
        PickMode multi = new PickMode(true, false, true, false, true);
        ContactItem item = new ContactsItemProviderImpl().provideContactItem(
                member("m1", "张三", "13800000001", "经理"), multi);

        GenericContactItem.ViewHolder holder = bind(item);

        assertEquals("张三", holder.nameView.getText().toString());
        assertEquals("13800000001", holder.telView.getText().toString());
        assertEquals("经理", holder.detailView.getText().toString());
        assertEquals(View.VISIBLE, holder.checkBox.getVisibility());
        assertTrue(holder.checkBox.isChecked());

        // Unpicking flips the row's own pick state.
        item.setPicked(false);
        // A new holder is bound, so the unchecked box comes from the item's own state and not from
        // the earlier view.
        assertFalse(bind(item).checkBox.isChecked());
    }

    @Test
    public void singlePickHidesBoxAndEmptyDutyHidesDetail() {
        PickMode single = new PickMode(true, true, false, false, false);
        ContactItem item = new ContactItem(member("m2", "李四", "13800000002", ""), single);

        GenericContactItem.ViewHolder holder = bind(item);

        assertEquals(View.GONE, holder.checkBox.getVisibility());
        // An empty duty string hides the detail view instead of showing it blank.
        assertEquals(View.GONE, holder.detailView.getVisibility());
    }

    @Test
    public void rowsAreEqualByContactId() {
        ContactItem full = new ContactItem(member("m1", "张三", "1", "d"), null);
        // A null PickMode is accepted here, and only the id is set on this member.
        ContactItem byId = new ContactsItemProviderImpl().provideContactItem(new WeixinInfo("m1"), null);

        assertEquals(full, byId);
        assertEquals(full.hashCode(), byId.hashCode());
        assertNotEquals(full, new ContactItem(new WeixinInfo("m2"), null));
    }
}
