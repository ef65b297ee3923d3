/*
 * Exercises the card holder library through its ModelInterface hook: Host answers card queries and
 * deletes from an in-memory list of JSON cards. Three tests install a host with
 * InterfaceService.setListener before building an activity. Two of them open
 * CardHolderMainActivity, wait for the sorted list, delete a card with a long press, and check the
 * host's deleted ids and CardCacheDataMgr's cache. The third opens EditCardActivity against a
 * delete reply that is not JSON and expects a failure toast, and the last feeds JsonParser
 * card-recognition replies in several shapes.
 */
package com.bramero.wechat.library_cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bramero.wechat.library_cardholder.model.CardCacheDataMgr;
import com.bramero.wechat.library_cardholder.model.InterfaceService;
import com.bramero.wechat.library_cardholder.model.ModelInterface;
import com.bramero.wechat.library_cardholder.model.to.req.DelBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.QryBusiCardListReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.UpdBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.AliYunCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.DataValue;
import com.bramero.wechat.library_cardholder.net.aliyun.JsonParser;
import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;
import com.bramero.wechat.library_cardholder.ui.activity.EditCardActivity;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardHolderTest {

    /**
     * Cards are written with single quotes; reply turns them into escaped double quotes when they
     * are embedded in a reply.
     */
    private static final String ZHANG = "{'busiCardId':'c1','name':'Zhang','company':'Acme','telNum1':'13800000001',"
            + "'telType1':'1','telNum2':'','telNum3':'','telNum4':'','telNum5':'','spell':'zhang'}";
    private static final String LI = "{'busiCardId':'c2','name':'Li','company':'Beta','telNum1':'13900000002',"
            + "'telType1':'1','telNum2':'','telNum3':'','telNum4':'','telNum5':'','spell':'li'}";

    /** The host app's side, as the card holder calls it: a card service holding a list of cards. */
    static class Host implements ModelInterface {
        /**
         * cards holds the JSON of the cards the service currently has; deleted records each id the
         * card holder asked to delete, in order.
         */
        final List<String> cards = new ArrayList<String>();
        final List<String> deleted = new ArrayList<String>();

        /**
         * Wraps a body in the success envelope as a JSON string: each single quote becomes an
         * escaped double quote, so {'a':'1'} is sent inside response_body as {\"a\":\"1\"}.
         */
        static String reply(String body) {
            return "{\"response_code\":\"0000\",\"response_desc\":\"\",\"response_body\":\""
                    + body.replace("'", "\\\"") + "\"}";
        }

        @Override
        public synchronized String queryBusiCardList(String code, QryBusiCardListReqBody reqBody) {
            StringBuilder items = new StringBuilder();
            // Joins the cards with commas and puts no comma before the first, so an empty list
            // gives items:[].
            for (String card : cards) {
                items.append(items.length() == 0 ? "" : ",").append(card);
            }
            return reply("{'swithFlag':'1','items':[" + items + "]}");
        }

        @Override
        public synchronized String deleteBusiCard(String code, DelBusiCardReqBody reqBody) {
            deleted.add(reqBody.getBusiCardId());
            // Only the two fixed cards are known: c1 removes ZHANG and any other id removes LI.
            cards.remove(reqBody.getBusiCardId().equals("c1") ? ZHANG : LI);
            return reply("{}");
        }

        /**
         * Calls these tests never reach are answered with null or do nothing.
         */
        @Override public String addBusiCard(String code, UpdBusiCardReqBody reqBody) { return null; }
        @Override public String updateBusiCard(String code, UpdBusiCardReqBody reqBody) { return null; }
        @Override public void scanPic(Activity activity, int choicePicCode, int takePhotoCode) { }
        @Override public void searchContact(List<CardModel> cards) { }
        @Override public void sendEmail(Activity activity, String address) { }
        @Override public void showAlertDlg(Context context, String message, String okText, AlertDlgOkBtnOnClickListener listener) { }
        /**
         * Confirms at once, as if the user had accepted the delete prompt.
         */
        @Override public void deleteCard(Activity activity, AlertDlgOkBtnOnClickListener listener) { listener.onClick(); }
        @Override public String getAcacheData(String key) { return null; }
    }

    /**
     * Idles the main looper and sleeps 20 ms in rounds for up to 5 s until the adapter holds count
     * items. The do-while checks at least once, and on timeout the method returns quietly so the
     * caller's assertion reports the actual count.
     */
    private static void waitForList(ListView list, int count) {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter().getCount() == count) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    @Test
    public void browseSortedCardsThenDeleteOneKeepsTheCacheReadable() {
        Host host = new Host();
        host.cards.add(ZHANG);
        host.cards.add(LI);
        // Set before the activity is built, so whatever the activity asks of the card service from
        // its first moment goes to this host.
        InterfaceService.setListener(host);

        CardHolderMainActivity activity = Robolectric.buildActivity(CardHolderMainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_cards);
        waitForList(list, 2);
        assertEquals(2, list.getAdapter().getCount());
        // Sorted by the spelling's first letter: L before Z.
        assertEquals("Li", ((CardModel) list.getAdapter().getItem(0)).getName());
        // The cache answers a lookup by ZHANG's first number with that card.
        assertEquals("Zhang", CardCacheDataMgr.getInstance().queryCardInfo(activity, "13800000001").getName());

        // A long press asks the host, which confirms; the card goes at the service and in the cache.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at 480 by 800 makes the ListView create its row views, so
        // getChildAt(0) is the first row, LI with id c2.
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performLongClick();
        waitForList(list, 1);
        // The long press goes through the host's deleteCard confirmation to deleteBusiCard, for c2
        // only.
        assertEquals("[c2]", host.deleted.toString());
        List<CardModel> cached = CardCacheDataMgr.getInstance().getCacheCardList(activity);
        assertEquals(1, cached.size());
        assertEquals("c1", cached.get(0).getBusiCardId());
        // The cache now holds only c1, and LI's number is no longer found.
        assertNull(CardCacheDataMgr.getInstance().queryCardInfo(activity, "13900000002"));
    }

    @Test
    public void aCardWithOneNumberIsLookedUpAndDeletingTheLastCardEmptiesTheList() {
        // This host empties its whole list on any delete, so the next query returns no items.
        Host host = new Host() {
            @Override
            public synchronized String deleteBusiCard(String code, DelBusiCardReqBody reqBody) {
                deleted.add(reqBody.getBusiCardId());
                cards.clear();
                return reply("{}");
            }
        };
        // A card with no company and only telNum1, whose other number fields are absent instead of
        // empty.
        host.cards.add("{'busiCardId':'c3','name':'Wang','telNum1':'13700000003','telType1':'1','spell':'wang'}");
        InterfaceService.setListener(host);

        CardHolderMainActivity activity = Robolectric.buildActivity(CardHolderMainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_cards);
        waitForList(list, 1);
        // the card's other numbers are absent: another number is simply not found
        assertNull(CardCacheDataMgr.getInstance().queryCardInfo(activity, "13900000002"));

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The only row, c3, is long-pressed; the list must fall to zero rows instead of keeping a
        // stale one.
        list.getChildAt(0).performLongClick();
        waitForList(list, 0);
        assertEquals("[c3]", host.deleted.toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aDeleteReplyThatIsNotJsonIsToldAsAFailure() throws Exception {
        // Every delete is answered with HTML, so the reply cannot be read as the JSON envelope.
        InterfaceService.setListener(new Host() {
            @Override
            public synchronized String deleteBusiCard(String code, DelBusiCardReqBody reqBody) {
                return "<html>busy</html>";
            }
        });
        CardModel card = new CardModel();
        card.setBusiCardId("c1");
        card.setName("Zhang");
        card.setTelNum1("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCardActivity.class).putExtra("sortModel", card);
        // The card to edit arrives as the sortModel extra; visible() attaches the window so that
        // isShown can be true.
        EditCardActivity edit = Robolectric.buildActivity(EditCardActivity.class, intent).setup().visible().get();
        View delete = edit.findViewById(R.id.btn_del_card);
        assertTrue(delete.isShown());
        delete.performClick();
        // Clicks rl_clear_rec in the latest dialog, the one the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_clear_rec).performClick();
        // Polls for up to 5 s, sleeping 20 ms and idling the main looper each round, until the
        // latest toast reads 删除失败.
        long end = System.currentTimeMillis() + 5000;
        while (!"删除失败".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        // A failed delete leaves the edit screen open.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void ocrReplyIsReadWithItsFieldsAsTextOrObject() {
        String fields = "{\"name\":\"Wang\",\"company\":[\"Acme\",\"Ltd\"],\"tel_cell\":[\"13700000000\"]}";
        // First shape: dataValue is a string holding escaped JSON, which the parser reads into a
        // DataValue whose list fields, such as tel_cell, become arrays.
        AliYunCardResp asText = JsonParser.parseAliyunCardResult("{\"outputs\":[{\"outputValue\":{\"dataValue\":\""
                + fields.replace("\"", "\\\"") + "\"}}]}");
        DataValue value = asText.getOutputs().get(0).getOutputValue().getDataValue();
        assertEquals("Wang", value.getName());
        assertEquals("13700000000", value.getTel_cell()[0]);

        // Second shape: dataValue as a nested object gives the same fields, here checked through
        // the second company entry.
        AliYunCardResp asObject = JsonParser.parseAliyunCardResult(
                "{\"outputs\":[{\"outputValue\":{\"dataValue\":" + fields + "}}]}");
        assertEquals("Ltd", asObject.getOutputs().get(0).getOutputValue().getDataValue().getCompany()[1]);

        // A null reply, a reply that is not JSON, and JSON without outputs all yield null instead
        // of throwing.
        assertNull(JsonParser.parseAliyunCardResult(null));
        assertNull(JsonParser.parseAliyunCardResult("<html>busy</html>"));
        assertNull(JsonParser.parseAliyunCardResult("{\"error\":1}"));
    }
}
