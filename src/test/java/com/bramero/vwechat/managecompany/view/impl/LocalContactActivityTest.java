/*
 * Registers PhoneContacts under the contacts authority, opens LocalContactActivity and reads back
 * each row its list adapter shows. Rows of view type 0 are headers, read from the alpha view;
 * every other row is a contact, read from the name view. The expected order is each letter
 * followed by its contact, in letter order. The test also checks the search box's width and the
 * back button's text.
 */
package com.bramero.vwechat.managecompany.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.model.impl.ContactModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** C7: the phone's contacts list under letter headers. */
@RunWith(RobolectricTestRunner.class)
public class LocalContactActivityTest {

    /** The phone's contacts, as the system's contacts provider answers. */
    public static class PhoneContacts extends com.bramero.vwechat.start.PhoneContacts {
        /**
         * Ignores the uri, projection, selection and order, so every query gets the same two rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are ContactModel.PROJECTION, so the activity's cursor reads find their
            // columns. Each row holds an id, a name, a spelling in capitals whose first letter
            // becomes the header (L for LI SI, Z for ZHANG SAN), and a null fourth value.
            MatrixCursor cursor = new MatrixCursor(ContactModel.PROJECTION);
            cursor.addRow(new Object[]{"1", "李四", "LI SI", null});
            cursor.addRow(new Object[]{"2", "张三", "ZHANG SAN", null});
            return cursor;
        }
    }

    @Test
    public void listsThePhonesContactsUnderTheirLetters() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        LocalContactActivity screen = Robolectric.buildActivity(LocalContactActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.contact_list);
        // Waits up to 100 rounds of 50 ms until the adapter holds four rows: two headers and two
        // contacts.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 4; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The row's view type decides which view holds its text: the header letter or the
            // contact's name.
            TextView label = (TextView) adapter.getView(i, null, list).findViewById(
                    adapter.getItemViewType(i) == 0 ? R.id.alpha : R.id.contast_name);
            shown.add(label.getText().toString());
        }
        // The row listed first by the provider is not the deciding factor; the headers sort the
        // rows L before Z.
        assertEquals("[L, 李四, Z, 张三]", shown.toString());
        // the search box has room to type in, and the back button says what it does
        assertTrue(screen.findViewById(R.id.common_search_input).getWidth() > list.getWidth() / 2);
        assertEquals("返回", ((TextView) screen.findViewById(R.id.a_topbar_left_btn)).getText().toString());
    }
}
