/*
 * Drives the card holder end to end under Robolectric against a local CompanyServer. The contacts
 * tab opens the holder, and a card passes through the edit screen and comes back as a result. The
 * list, the card's detail, a second save of the same card and the contacts search are then checked
 * in turn. Robolectric starts no activity by itself, so each next screen is built from the intent
 * the previous one recorded. Waits poll the looper, because saves and loads finish off the main
 * thread.
 */
package com.bramero.vwechat.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.wechat.library_cardholder.model.InterfaceService;
import com.bramero.wechat.library_cardholder.ui.activity.CardDetailActivity;
import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;
import com.bramero.wechat.library_cardholder.ui.activity.EditCardActivity;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The contacts tab's card holder: a card added there is kept by the stand-in server, listed and found by the contacts search; added again, it is refused as held. */
@RunWith(RobolectricTestRunner.class)
public class CardHolderEntryTest {

    /**
     * Runs after each test: drops InterfaceService's listener and the two ACache entries the test
     * wrote, so a later test does not find the address and key of a server that is already
     * stopped.
     */
    @After
    public void clear() {
        InterfaceService.setListener(null);
        ACache.create().remove("sysUrl");
        ACache.create().remove("aesKey");
    }

    @Test
    public void cardAddedInTheHolderIsListedAndFoundBySearch() throws Exception {
        AddressBookTest.seedAddressBook();
        // The server's url and the aesKey of a login made on it for 13800000001 go into ACache
        // under sysUrl and aesKey; the test then expects that same phone in the holder's extras.
        CompanyServer server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        ACache.create().put("sysUrl", server.url());
        ACache.create().put("aesKey", server.state.newLogin("13800000001").aesKey);
        try {
            AddressBookActivity tab = AddressBookTest.contactsTab();
            tab.findViewById(R.id.tv_card_holder).performClick();
            Intent open = shadowOf(tab).getNextStartedActivity();
            assertEquals(CardHolderMainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("13800000001", open.getStringExtra("userPhoneNum"));
            assertEquals("20001", open.getStringExtra("USER_ID"));
            // Built from the recorded intent, so the holder receives the same userPhoneNum and
            // USER_ID extras the tab sent.
            CardHolderMainActivity holder = Robolectric.buildActivity(CardHolderMainActivity.class, open).setup().get();

            // a card read from a photo goes to the edit screen, as the holder hands it on
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
            // A real 50 by 30 PNG in the cache folder gives the editor an existing file for
            // picFilePath.
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            CardModel read = new CardModel();
            read.setName("Kim");
            read.setTelNum1("13700000009");
            read.setTelType1("1");
            Intent edit = new Intent(holder, EditCardActivity.class).putExtra("sortModel", read)
                    .putExtra("picFilePath", photo.getPath());
            // The same edit Intent is later passed to receiveResult, which uses it to find the
            // request code 10004 that this call recorded.
            holder.startActivityForResult(edit, 10004);
            EditCardActivity editor = Robolectric.buildActivity(EditCardActivity.class,
                    shadowOf(holder).getNextStartedActivity()).setup().get();
            // one number read: the other numbers' fields stay in their hidden rows
            assertTrue(editor.findViewById(com.bramero.wechat.library_cardholder.R.id.et_phone0_num).isShown());
            assertFalse(editor.findViewById(com.bramero.wechat.library_cardholder.R.id.et_phone1_num).isShown());
            ((EditText) editor.findViewById(com.bramero.wechat.library_cardholder.R.id.et_org)).setText("Acme");
            editor.findViewById(com.bramero.wechat.library_cardholder.R.id.btn_edit).performClick();
            // Polls up to 200 times at 25 ms, about five seconds, idling the looper each round,
            // until the save has finished the editor.
            for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
                Thread.sleep(25);
                AddressBookTest.idle();
            }
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            // Hands the editor's result to the holder as its onActivityResult would receive it,
            // because Robolectric does not route results between activities built separately.
            shadowOf(holder).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

            ListView list = (ListView) holder.findViewById(com.bramero.wechat.library_cardholder.R.id.lv_cards);
            // The list fills only after the result is handled, so this waits, again for up to
            // about five seconds, for its first row.
            for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(25);
                AddressBookTest.idle();
            }
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Acme", ((CardModel) list.getAdapter().getItem(0)).getCompany());
            // its detail lists the number to call, with room
            list.getAdapter().getView(0, null, list).performClick();
            CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class,
                    shadowOf(holder).getNextStartedActivity()).setup().get();
            // Idling lets the detail's list lay out, so that its height and children can be
            // checked.
            AddressBookTest.idle();
            ListView numbers = (ListView) detail.findViewById(com.bramero.wechat.library_cardholder.R.id.lv_contacts);
            assertTrue(numbers.getHeight() > 0 && SeededLogin.shows(numbers, "13700000009"));
            for (ImageView control : new ImageView[]{(ImageView) detail.findViewById(com.bramero.wechat.library_cardholder.R.id.ib_topbar_back),
                    (ImageView) numbers.getChildAt(0).findViewById(com.bramero.wechat.library_cardholder.R.id.iv_info_call),
                    (ImageView) numbers.getChildAt(0).findViewById(com.bramero.wechat.library_cardholder.R.id.iv_info_sms)}) {
                assertTrue(control.isShown() && control.getDrawable() != null);   // back, call and SMS show their art
            }

            // the same card once more: the holder's own dialog for a card already held
            EditCardActivity again = Robolectric.buildActivity(EditCardActivity.class,
                    new Intent(holder, EditCardActivity.class).putExtra("sortModel", read).putExtra("picFilePath", photo.getPath())).setup().get();
            // A second editor is built directly with the same card and photo and is not started
            // for a result, so its outcome shows only as a dialog.
            again.findViewById(com.bramero.wechat.library_cardholder.R.id.btn_edit).performClick();
            // Waits until the latest dialog Robolectric saw is a MyAlertDialog, because other
            // dialogs may have been shown before it.
            for (int i = 0; i < 200 && !(ShadowAlertDialog.getLatestAlertDialog() instanceof MyAlertDialog); i++) {
                Thread.sleep(25);
                AddressBookTest.idle();
            }
            assertEquals("该名片已经在名片夹中，点击查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Still one row: the refused card was not added to the list.
            assertEquals(1, list.getAdapter().getCount());

            // the contacts search finds the card
            AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class).setup().get();
            ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText("Kim");
            RecyclerView results = (RecyclerView) search.findViewById(R.id.contact_list);
            // AddressBookTest.await is given the results list and 1; its first adapter item is the
            // hit for Kim, which must also be marked as a card through isIdCard.
            SearchContactItem hit = (SearchContactItem) AddressBookTest.await(results, 1).getAdapterItem(0);
            assertEquals("Kim", hit.data.getMemberName());
            assertTrue(hit.isIdCard());
        } finally {
            // Stopped in finally, so a failed assertion still stops the server.
            server.stop();
        }
    }
}
