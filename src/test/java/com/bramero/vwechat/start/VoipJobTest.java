package com.bramero.vwechat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.contact.ContactsActivity;
import com.bramero.vwechat.ui.contact.GenericContactItem;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.voip.VoipMainActivity;
import com.bramero.vwechat.ui.voip.search.view.VoipSearchActivity;
import com.bramero.vwechat.ui.voip.vo.CallLog;
import com.bramero.vwechat.ui.voip.voipselect.view.impl.VoipSelectActivity;
import com.bramero.vwechat.ui.voip.voipselect.view.impl.VoipSelectSearchActivity;
import com.bramero.vwechat.work.beach.view.WorkBeachActivity;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.bramero.vwechat.util.VoipUseUtil;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A VoIP call from the start, as a seeded user, against the stand-in's VoIP server (voipServerUrl). */
@RunWith(RobolectricTestRunner.class)
public class VoipJobTest extends StandInJob {

    @After
    public void tearDown() {
        VoipUseUtil.init(RuntimeEnvironment.getApplication(), "");
    }

    /** Taps the dial pad's key with the text. */
    private static void tap(View view, String key) {
        // Walks the view tree depth first and clicks every Button whose text equals the key; a key
        // no button carries clicks nothing and raises no error.
        if (view instanceof Button && key.contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), key);
            }
        }
    }

    @Test
    public void aCallDialledToAColleagueReachesTheVoipServerAndIsInTheCallLog() throws Exception {
        // The user is logged in through this test's own start, and the bench tile at index 3 is
        // opened.
        CallMemPickAndStartActivity check = tile(SeededLogin.logIn(server, start, "13800000001", "abc12345"), 3);   // IP电话
        ActivityController<VoipMainActivity> controller = Robolectric.buildActivity(VoipMainActivity.class, nextScreen(check)).setup();
        View keyboard = controller.get().findViewById(R.id.keyboard);
        // One tap per digit, eleven in all, then the call key.
        for (char digit : "13800000003".toCharArray()) {
            tap(keyboard, String.valueOf(digit));
        }
        tap(keyboard, "呼叫");

        await("the call on the VoIP server", () -> !server.state.section("voipCalls").isEmpty());
        JSONObject call = server.state.section("voipCalls").getJSONObject(0);
        // The VoIP account is the caller's phone number with _w appended.
        assertEquals("13800000001_w", call.getString("account"));
        assertEquals("13800000003", call.getString("to"));
        // The dialler is paused and resumed before its call log is read, and the dialled number is
        // expected at position 0.
        controller.pause().resume();
        ListView log = (ListView) controller.get().findViewById(R.id.lv_calllogs);
        assertEquals("13800000003", ((CallLog) log.getAdapter().getItem(0)).getPhone());
    }

    /** The dialler's search (its local contacts read from the phone's address book too) finds a colleague by name. */
    @Test
    public void theDiallersSearchFindsAColleagueByName() throws Exception {
        CallMemPickAndStartActivity check = tile(SeededLogin.logIn(server, start, "13800000001", "abc12345"), 3);   // IP电话
        VoipMainActivity dialler = Robolectric.buildActivity(VoipMainActivity.class, nextScreen(check)).setup().get();
        View searchIcon = dialler.findViewById(R.id.toolbar_right);   // the code's search art
        assertTrue(SeededLogin.tappable(searchIcon, null));
        searchIcon.performClick();
        VoipSearchActivity search = Robolectric.buildActivity(VoipSearchActivity.class,
                shadowOf(dialler).getNextStartedActivity()).setup().get();
        ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText("李娜");
        // Typing sets off the search; the wait lasts until some view in the results shows her
        // number.
        await("李娜 found", () -> SeededLogin.shows(search.findViewById(R.id.search_result), "13800000002"));
        View hit = row((ViewGroup) search.findViewById(R.id.search_result), "13800000002");   // her avatar beside her name
        assertTrue(ContactsJobTest.beside(hit.findViewById(R.id.contast_icon), hit.findViewById(R.id.contast_name)));
    }

    /** Taps the bench's function tile at the index and opens the screen it starts. */
    private CallMemPickAndStartActivity tile(HomeTabHostAcitivity home, int index) throws Exception {
        // Tab 2 is the bench; its activity is fetched from the tab host by class name.
        home.selectTab(2);
        WorkBeachActivity bench = (WorkBeachActivity) home.getLocalActivityManager()
                .getActivity(WorkBeachActivity.class.getName());
        ViewPager tiles = (ViewPager) bench.findViewById(R.id.top_app_pager);
        // The pager's adapter has no pages until the tiles are loaded, so instantiating page 0
        // before that would fail.
        await("the function tiles", () -> tiles.getAdapter().getCount() > 0);
        // Builds the first page into a throwaway FrameLayout instead of letting the pager lay it
        // out; the page must be a GridView.
        GridView page = (GridView) tiles.getAdapter().instantiateItem(new FrameLayout(bench), 0);
        // getView with no view to reuse builds the tile afresh, and its container takes the click.
        page.getAdapter().getView(index, null, page).findViewById(R.id.ll_contaniner).performClick();
        // The screen is taken from whichever of the bench or its tab host started one.
        return Robolectric.buildActivity(CallMemPickAndStartActivity.class, nextScreen(bench, home)).setup().get();
    }

    /** The row at a position of a list, once it is laid out. */
    private static View row(RecyclerView list, int position) {
        // Measured 1080 wide and at most 1920 high, then laid out, so only positions that fit on
        // that height get a view holder; any other gives null and the call fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list's row that shows the text. */
    private static View row(ViewGroup list, String text) {
        // Only children currently attached are checked; the first one showing the text wins, and
        // null means none does.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SeededLogin.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * 电话会议 on the bench: a colleague found by the search, a typed number and one picked in the
     * company tree (研发部 → 张伟 → 确定) stand in the strip of picks, one is taken out there, and the
     * meeting on the VoIP server calls the others.
     */
    @Test
    public void aPhoneMeetingsPicksStandInTheStripAndTheMeetingCallsThem() throws Exception {
        // This time 13800000002 logs in and opens the tile at index 4.
        CallMemPickAndStartActivity check = tile(SeededLogin.logIn(server, start, "13800000002", "abc12345"), 4);   // 电话会议
        ActivityController<VoipSelectActivity> screen = Robolectric.buildActivity(VoipSelectActivity.class,
                nextScreen(check)).setup();
        VoipSelectActivity picker = screen.get();

        picker.findViewById(R.id.voip_select_search).performClick();
        VoipSelectSearchActivity search = Robolectric.buildActivity(VoipSelectSearchActivity.class,
                nextScreen(picker)).setup().get();
        ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText("刘洋");
        RecyclerView found = (RecyclerView) search.findViewById(R.id.search_result);
        await("刘洋 found", () -> SeededLogin.shows(found, "13800000004"));
        // The strip is later expected to hold three picks, so this click on the title row must not
        // add one.
        row(found, 0).performClick();   // the title 单位 is no one to call
        row(found, "13800000004").performClick();
        search.findViewById(R.id.toolbar_left).performClick();

        ((ViewPager) picker.findViewById(R.id.voip_select_pager)).setCurrentItem(2);
        // The number field is looked up only after the pager's third page has created it.
        await("the number page", () -> picker.findViewById(R.id.PhoneNumEdittext) != null);
        ((EditText) picker.findViewById(R.id.PhoneNumEdittext)).setText("13912345678");
        picker.findViewById(R.id.CustomAddButton).performClick();

        ((ViewPager) picker.findViewById(R.id.voip_select_pager)).setCurrentItem(0);
        ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.expandablelistview);
        await("研发部 in the company tree", () -> row(tree, "研发部") != null);
        // the tree is as high as all its rows (the company, its departments), none cut off
        assertTrue(tree.getChildCount() == tree.getCount() && tree.getHeight() >= tree.getCount() * row(tree, "研发部").getHeight());
        row(tree, "研发部").performClick();
        ContactsActivity department = Robolectric.buildActivity(ContactsActivity.class, nextScreen(picker)).setup().get();
        RecyclerView people = (RecyclerView) department.findViewById(R.id.member_list);
        // A one-element array, because the lambda can only capture effectively final locals; it
        // keeps the last index whose item is a GenericContactItem named 张伟, and -1 while there is
        // none.
        int[] zhang = {-1};
        await("张伟 in 研发部", () -> {
            // The null check covers a list whose adapter is not set yet.
            for (int i = 0; people.getAdapter() != null && i < people.getAdapter().getItemCount(); i++) {
                Object item = ((FastItemAdapter<?>) people.getAdapter()).getAdapterItem(i);
                zhang[0] = item instanceof GenericContactItem
                        && "张伟".equals(((GenericContactItem) item).data.getMemberName()) ? i : zhang[0];
            }
            return zhang[0] >= 0;
        });
        row(people, zhang[0]).performClick();
        department.findViewById(R.id.btn_confirm).performClick();

        RecyclerView strip = (RecyclerView) picker.findViewById(R.id.voip_selected_members);
        // The three picks are 刘洋 from the search, the typed number and 张伟 from the tree.
        await("the three picks in the strip", () -> strip.getAdapter().getItemCount() == 3);
        assertEquals("发起(3/8)", ((TextView) picker.findViewById(R.id.voip_select_confirm)).getText().toString());
        // the typed number, after the company's member, is taken out by a tap on its head
        row(strip, 1).findViewById(R.id.member_icon).performClick();
        // After the tap the strip holds only the two members.
        await("the number out of the strip", () -> strip.getAdapter().getItemCount() == 2);

        // The confirm is clicked only once the VoIP side has logged in.
        await("the VoIP login", VoipUseUtil::isLoggedIn);
        picker.findViewById(R.id.voip_select_confirm).performClick();
        await("the meeting on the VoIP server", () -> !server.state.section("voipCalls").isEmpty());
        JSONObject meeting = server.state.section("voipCalls").getJSONObject(0);
        assertEquals("meeting", meeting.getString("type"));
        // Each callee is written as name#phone followed by a comma, trailing comma included; the
        // removed number is not among them.
        assertEquals("张伟#13800000001,刘洋#13800000004,", meeting.getString("to"));
        // the picker gone, the screen under it is its dark background, which a tap closes
        View background = check.findViewById(R.id.callRl);
        assertTrue(picker.isFinishing() && SeededLogin.tappable(background, null));
        background.performClick();
        assertTrue(check.isFinishing());
        // The picker's controller is taken through pause, stop and destroy at the end.
        screen.pause().stop().destroy();
    }
}
