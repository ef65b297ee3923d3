/*
 * Tests the sent and draft tables under Robolectric, with FlowManager initialized before each test
 * and destroyed after it, using the same query forms the box screens use. One test stores sent
 * rows for two accounts and lists one account's rows, highest uid first. The other saves a draft
 * twice, checks that the row was updated in place, then deletes it by uid.
 */
package com.bramero.vwechat.mail.db;

import static org.junit.Assert.assertEquals;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jodd.mail.EmailAddress;

/** The sent and draft box caches through OutboxModel_Table and DraftboxModel_Table, as the box fragments query them. */
@RunWith(RobolectricTestRunner.class)
public class SentAndDraftStoreTest {

    @Before
    public void setUp() {
        FlowManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        FlowManager.destroy();
    }

    @Test
    public void sentMailIsListedPerAccountNewestFirstWithItsReceivers() {
        for (long uid = 1; uid <= 3; uid++) {
            OutboxModel model = new OutboxModel();
            // uid 2 goes to the other account, so this account holds uids 1 and 3; descending
            // order puts 3 first and 1 second.
            model.addr = uid == 2 ? "other@example.com" : "me@example.com";
            model.uid = uid;
            model.subject = "s" + uid;
            model.toAddrs = new EmailAddress[]{new EmailAddress("Bob", "bob@example.com")};
            model.save();
        }
        List<OutboxModel> sent = SQLite.select().from(OutboxModel.class)
                .where(OutboxModel_Table.addr.eq("me@example.com"))
                .orderBy(OutboxModel_Table.uid, false).queryList();
        assertEquals(2, sent.size());
        assertEquals(3, sent.get(0).uid);
        // Index 1 is the uid 1 row, so this checks that the receiver array stored with an older
        // row reads back too.
        assertEquals("bob@example.com", sent.get(1).toAddrs[0].getEmail());
    }

    @Test
    public void draftIsUpdatedInPlaceAndDeletedByUid() {
        DraftboxModel draft = new DraftboxModel();
        draft.addr = "me@example.com";
        draft.uid = 9;
        draft.subject = "first";
        draft.save();
        draft.subject = "second";
        // The second save on the same object updates its row, so the query by uid finds one draft
        // whose subject is "second".
        draft.save();
        DraftboxModel read = SQLite.select().from(DraftboxModel.class)
                .where(DraftboxModel_Table.uid.eq(9L)).querySingle();
        assertEquals("second", read.subject);
        SQLite.delete(DraftboxModel.class).where(DraftboxModel_Table.uid.eq(9L)).execute();
        // The table is expected to be empty after the delete, so no other row with uid 9 or
        // otherwise may remain.
        assertEquals(0, SQLite.select().from(DraftboxModel.class).queryList().size());
    }
}
