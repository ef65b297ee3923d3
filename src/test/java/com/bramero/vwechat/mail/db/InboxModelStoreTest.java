/*
 * Tests the inbox table under Robolectric, with DBFlow's FlowManager initialized against the test
 * application before each test and destroyed after it. The mail helper builds a complete row,
 * including sender, receiver, header and attachment fields that cannot be plain SQLite columns.
 * The first test checks that those fields read back, that saving a loaded row updates it, and that
 * a repeated (addr, uid) is rejected. The second test checks that max, paging and delete queries
 * touch only the rows of the account named in addr.
 */
package com.bramero.vwechat.mail.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jodd.mail.EmailAddress;

/** The inbox table through its first-commit adapter InboxModel_Table, on the DBFlow replacement. */
@RunWith(RobolectricTestRunner.class)
public class InboxModelStoreTest {

    @Before
    public void setUp() {
        FlowManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        FlowManager.destroy();
    }

    /**
     * Only addr, uid and subject vary between calls; every other field holds the same fixed
     * values, so read-back checks compare against constants.
     */
    private static InboxModel mail(String addr, long uid, String subject) {
        InboxModel model = new InboxModel();
        model.addr = addr;
        model.uid = uid;
        model.subject = subject;
        model.fromAddr = new EmailAddress("Ann", "ann@example.com");
        model.toAddrs = new EmailAddress[]{new EmailAddress("Bob", "bob@example.com")};
        model.headers = Collections.singletonMap("X-Id", "7");
        InboxModel.Attachment attachment = new InboxModel.Attachment();
        attachment.name = "a.txt";
        attachment.size = 3;
        model.attachments = new InboxModel.Attachment[]{attachment};
        model.unread = 1;
        return model;
    }

    @Test
    public void savedMailReadsBackThroughConvertersAndUpdatesInPlace() {
        InboxModel model = mail("me@example.com", 42, "hello");
        assertTrue(model.save());
        // A successful save writes the generated row id back into _id, which the later queries use
        // to find this exact row.
        assertTrue(model._id > 0);

        // The row is fetched by its (addr, uid) pair, not by _id, so this also checks that those
        // two columns were stored as given.
        InboxModel read = SQLite.select().from(InboxModel.class)
                .where(InboxModel_Table.addr.eq("me@example.com"))
                .and(InboxModel_Table.uid.eq(42L)).querySingle();
        assertEquals("hello", read.subject);
        assertEquals(model._id, read._id);
        assertEquals("ann@example.com", read.fromAddr.getEmail());
        assertEquals("bob@example.com", read.toAddrs[0].getEmail());
        assertEquals("7", read.headers.get("X-Id"));
        assertEquals("a.txt", read.attachments[0].name);

        // read carries model's _id, so this save must update that row; a count above 1 would mean
        // it inserted a copy.
        read.unread = 0;
        assertTrue(read.save());
        assertEquals(1, SQLite.selectCountOf().from(InboxModel.class).count());
        // A bulk update that bypasses the model object; the row is then reloaded by _id so both
        // the model save and this statement are checked together.
        SQLite.update(InboxModel.class).set(InboxModel_Table.subject.eq("changed"))
                .where(InboxModel_Table.uid.eq(42L)).execute();
        InboxModel again = SQLite.select().from(InboxModel.class).where(InboxModel_Table._id.eq(model._id)).querySingle();
        assertEquals(0, again.unread);
        assertEquals("changed", again.subject);

        try {
            // insert() always issues an INSERT on a fresh model, so only the table's uniqueness on
            // (addr, uid) can make it throw.
            mail("me@example.com", 42, "duplicate").insert();
            fail("(addr, uid) is unique");
        } catch (RuntimeException expected) {
            // the table's UNIQUE(addr, uid) ON CONFLICT FAIL
        }
    }

    @Test
    public void maxUidOrderAndDeleteAreScopedToTheAccount() {
        // Rows uid 1 to 4 for one account plus uid 9 for another; because 9 is larger, a max of 4
        // shows the filter on addr applied.
        for (long uid = 1; uid <= 4; uid++) {
            mail("me@example.com", uid, "m" + uid).save();
        }
        mail("other@example.com", 9, "x").save();

        FlowCursor cursor = SQLite.select(Method.max(InboxModel_Table.uid)).from(InboxModel.class)
                .where(InboxModel_Table.addr.eq("me@example.com")).query();
        assertTrue(cursor.moveToFirst());
        assertEquals(4L, cursor.getLongOrDefault(0, 0L));
        cursor.close();

        // uid < 4 leaves 1, 2, 3; descending order with limit 2 gives 3 then 2. Only uid and
        // subject are selected, so other fields such as mime stay null.
        List<InboxModel> page = SQLite.select(InboxModel_Table.uid, InboxModel_Table.subject).from(InboxModel.class)
                .where(InboxModel_Table.addr.eq("me@example.com"))
                .and(InboxModel_Table.uid.lessThan(4L))
                .orderBy(InboxModel_Table.uid, false).limit(2).queryList();
        assertEquals(2, page.size());
        assertEquals(3L, page.get(0).uid);
        assertEquals(2L, page.get(1).uid);
        assertNull(page.get(0).mime);

        // The list includes 9, but that row belongs to the other account, so only 1 and 2 go,
        // leaving 3, 4 and 9.
        SQLite.delete(InboxModel.class).where(InboxModel_Table.addr.eq("me@example.com"))
                .and(InboxModel_Table.uid.in(Arrays.asList(1L, 2L, 9L))).execute();
        List<InboxModel> left = SQLite.select().from(InboxModel.class).orderBy(InboxModel_Table.uid, true).queryList();
        assertArrayEquals(new long[]{3, 4, 9}, new long[]{left.get(0).uid, left.get(1).uid, left.get(2).uid});
    }
}
