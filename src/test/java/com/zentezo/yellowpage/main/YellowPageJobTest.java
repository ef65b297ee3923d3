/*
 * Robolectric tests that log in with a seeded account, open the yellow pages from the home screen
 * and drive their screens (home fragment, search, results, city picker, category pages, balance
 * check, dialer) against a local server, asserting on lists, layout and started intents. Each test
 * gets a new server in setUp, and the module's static singletons are cleared by reflection before
 * the server starts and again after it stops, so no test sees another's tables or city.
 * Robolectric starts no activity by itself, so each step takes the next started intent from a
 * shadow and builds that activity from it. Small helpers find views by exact text, map rows to
 * names, check size and stacking, read the page an H5Activity loads, locate a service row and add
 * categories to the server's state.
 */
package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.start.AppStart;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.zentezo.yellowpage.InitUtil;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.database.CatalogDao;
import com.zentezo.yellowpage.database.CityDao;
import com.zentezo.yellowpage.database.DbHelper;
import com.zentezo.yellowpage.database.FileStorage;
import com.zentezo.yellowpage.database.NumberDao;
import com.zentezo.yellowpage.database.ProvinceDao;
import com.zentezo.yellowpage.database.ServiceDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The yellow pages from the start as 13800000001 against the stand-in's JSON-RPC server: the home
 * shows the seeded categories and the city's services, a search finds a service's page, and a
 * picked city (深圳) brings that city's services; the hits, services and 话费查询 open their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class YellowPageJobTest {

    /**
     * A new server per test; tests edit its state sections directly (accounts, categories, pages)
     * before logging in or between steps.
     */
    private CompanyServer server;

    /**
     * The module's singletons (its database and tables, files, preferences, the entry's set-up)
     * keep the first application they met, so another test's tables and chosen city would show
     * here: they start afresh with this test's application.
     */
    private static void resetModule() throws Exception {
        // Pairs of class and static field name: ServiceDao's field is "dao" and
        // YellowPageSharePreferences has two fields, so each row names its field. A singleton left
        // out of this table keeps its state across tests.
        Object[][] singletons = {{CatalogDao.class, "instance"}, {CityDao.class, "instance"}, {DbHelper.class, "instance"},
                {FileStorage.class, "instance"}, {NumberDao.class, "instance"}, {ProvinceDao.class, "instance"},
                {ServiceDao.class, "dao"}, {YellowPageSharePreferences.class, "instance"},
                {YellowPageSharePreferences.class, "preferences"}};
        for (Object[] singleton : singletons) {
            // getDeclaredField throws NoSuchFieldException if a field is renamed, so setUp fails
            // loudly instead of leaving stale state.
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            // The target object is null because these fields are static.
            field.set(null, null);
        }
        Field initialized = InitUtil.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Cleared together with the singletons so the entry's set-up runs again for this test's
        // application.
        initialized.set(null, false);
    }

    @Before
    public void setUp() throws Exception {
        // Reset before the server starts and before any login, so nothing built here can see an
        // earlier test's objects.
        resetModule();
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        // Granted on the application's shadow before any activity is built; CALL_PHONE is not
        // among them and is granted only in the test that dials.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        AppStart.forgetSettings();
        server.stop();
        // Reset again afterwards so a later test class that does not call resetModule also starts
        // with empty singletons.
        resetModule();
    }

    /**
     * Maps catalog or service rows to their names; any row that is not a CatalogEntity is cast to
     * ServiceEntity, so a third type throws ClassCastException. Three catalogs print as "[生活服务,
     * 交通出行, 通信运营]".
     */
    private static List<String> names(List<?> rows) {
        List<String> names = new ArrayList<>();
        // A null list gives an empty result, so the polls on fragment.svcList can run before the
        // list is set without a NullPointerException.
        for (Object row : rows == null ? new ArrayList<>() : rows) {
            names.add(row instanceof CatalogEntity ? ((CatalogEntity) row).getName() : ((ServiceEntity) row).getName());
        }
        return names;
    }

    /**
     * Depth-first, parent before children: returns the first TextView whose text equals the string
     * exactly (contentEquals compares characters, not the CharSequence type), or null. Buttons are
     * TextViews, so a button's label matches too.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The instanceof test sits in the loop condition, so a plain View skips the loop and
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theHomeShowsTheSeededCategories_aSearchFindsAService_aCityCanBePicked() throws Exception {
        HomeTabHostAcitivity home = SeededLogin.logIn(server, "13800000001", "abc12345");
        InitUtil.openYellowPages(home);   // the address book's yellow-pages entry
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken once.
        YellowPageActivity pages = Robolectric.buildActivity(YellowPageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Takes the first fragment of the support manager to be the home fragment.
        MainFragment fragment = (MainFragment) pages.getSupportFragmentManager().getFragments().get(0);
        // the index is read on a worker thread; the home is drawn from it in the main looper's post
        SeededLogin.await("the categories", () -> find(fragment.getView(), "交通出行") != null);
        assertEquals("[生活服务, 交通出行, 通信运营]", names(fragment.catalogList).toString());
        assertEquals("[话费查询, 快递查询, 广州地铁]", names(fragment.svcList).toString());
        // the city, the search bar and the services grid can be seen and tapped
        for (int control : new int[] {R.id.layout_city_press, R.id.rl_main_search_click, R.id.slideShowView_svcs}) {
            // shown also needs a non-zero size, so a control that is visible but laid out at zero
            // width or height fails here.
            assertTrue(shown(fragment.getView().findViewById(control)));
        }

        fragment.getView().findViewById(R.id.rl_main_search_click).performClick();
        // Kept so a second SearchActivity can be built from the same intent to check the history.
        Intent searchScreen = shadowOf(pages).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchScreen).setup().get();
        assertTrue(shown(search.findViewById(R.id.iv_search)) && shown(search.findViewById(R.id.iv_back)));
        ((EditText) search.findViewById(R.id.et_search_input)).setText("快递");
        search.findViewById(R.id.iv_search).performClick();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        SeededLogin.await("the results", () -> results.listAdapter != null);
        assertTrue(shown(results.findViewById(R.id.iv_back)));
        // The hit is at index 0: a platform page has no header row in front of it.
        assertEquals("顺丰速运", results.results.get(0).getName());   // a platform page: no header row
        // An adapter does not mean drawn rows, so the list's children are awaited separately.
        SeededLogin.await("the hit drawn", () -> results.listView.getChildCount() > 0);
        assertTrue(below(results.listView.getChildAt(0), R.id.tv_name, R.id.tv_detail));   // its name, then its number
        // A null view and id 0 are enough for the click listener here; position 0 is the first
        // hit.
        results.listView.performItemClick(null, 0, 0);
        assertTrue(page(shadowOf(results).getNextStartedActivity()).contains("95338"));

        // the next search lists the last one, and its clear row empties the history
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, searchScreen).setup().get();
        // find is called twice because the lambda must return one boolean: the row must exist and
        // also be shown.
        SeededLogin.await("the history", () -> find(again.findViewById(R.id.ll_search_history), "快递") != null
                && shown(find(again.findViewById(R.id.ll_search_history), "快递")));
        ((View) find(again.getWindow().getDecorView(), "清除搜索历史").getParent()).performClick();
        // The history block hides once it is emptied.
        SeededLogin.await("the history cleared", () -> !again.findViewById(R.id.ll_search_history).isShown());

        fragment.getView().findViewById(R.id.layout_city_press).performClick();
        // The picker is started for a result, so its intent is read from the for-result queue and
        // kept for receiveResult below.
        Intent choose = shadowOf(pages).getNextStartedActivityForResult().intent;
        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, choose).setup().get();
        ListView provinces = (ListView) cities.findViewById(R.id.lv_city_list);
        // the provinces scroll with the municipalities above them, so a long list can be reached
        assertTrue(cities.findViewById(R.id.sv_provinces).findViewById(R.id.lv_city_list) == provinces);
        // A real row view from the adapter is clicked at position 0, the first province, which
        // opens a dialog of its cities.
        provinces.performItemClick(provinces.getAdapter().getView(0, null, provinces), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), "深圳").performClick();
        // Robolectric delivers no result by itself: the picker's result code and intent are handed
        // back to the yellow pages, which then load 深圳's services.
        shadowOf(pages).receiveResult(choose, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        SeededLogin.await("深圳's services", () -> names(fragment.svcList).contains("深圳通充值"));
        assertEquals("深圳", ((TextView) fragment.getView().findViewById(R.id.tv_city_name)).getText().toString());
        // The old city's service is gone, so the list was replaced rather than appended to.
        assertTrue(!names(fragment.svcList).contains("广州地铁"));
    }

    /** Seen, with room to be tapped. */
    private static boolean shown(View view) {
        // isShown also needs every ancestor visible and the view attached; the size test rules out
        // zero-size layouts.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** Whether the row's second view stands below its first. */
    private static boolean below(View row, int first, int second) {
        // getBottom and getTop are each relative to the view's own parent, so the check holds only
        // for views with the same parent; touching edges count as below.
        return row.findViewById(first).getBottom() <= row.findViewById(second).getTop();
    }

    /** The page an H5Activity opens, as the stand-in serves it. */
    private static String page(Intent opened) throws Exception {
        // The intent must name H5Activity before that activity is built from it.
        assertEquals(H5Activity.class.getName(), opened.getComponent().getClassName());
        H5Activity screen = Robolectric.buildActivity(H5Activity.class, opened).setup().get();
        // The URL the web view's shadow last loaded is opened over HTTP, and its body is read as
        // UTF-8; try-with-resources closes the stream.
        try (InputStream in = new URL(shadowOf(screen.webView).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Gives the index of the first row of type 0 whose service has the given name; other row
     * types, such as headers, are skipped, so the index accounts for them. No match throws
     * AssertionError naming the service.
     */
    private static int row(NumSvcPageFragment rows, String service) {
        for (int i = 0; i < rows.svcList.size(); i++) {
            if (rows.svcList.get(i).getType() == 0 && service.equals(rows.svcList.get(i).getServiceEntity().getName())) {
                return i;
            }
        }
        throw new AssertionError(service + " not listed");
    }

    @Test
    public void aServiceOpensItsPage_theBalanceCheckShowsTheNumbersBalance_aNumberGoesToTheDialer() throws Exception {
        HomeTabHostAcitivity home = SeededLogin.logIn(server, "13800000001", "abc12345");
        InitUtil.openYellowPages(home);
        YellowPageActivity pages = Robolectric.buildActivity(YellowPageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MainFragment fragment = (MainFragment) pages.getSupportFragmentManager().getFragments().get(0);
        SeededLogin.await("the categories", () -> find(fragment.getView(), "通信运营") != null);
        // The pager is the slideshow container's first child; instantiateItem on a detached
        // FrameLayout builds page 0's grid without laying it out.
        ViewPager services = (ViewPager) ((ViewGroup) fragment.getView().findViewById(R.id.slideShowView_svcs)).getChildAt(0);
        GridView grid = (GridView) services.getAdapter().instantiateItem(new FrameLayout(pages), 0);
        // The icon inside the cell takes the click, not the cell.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_icon).performClick();   // 快递查询
        assertTrue(page(shadowOf(pages).getNextStartedActivity()).contains("查询快递物流进度"));

        find(fragment.getView(), "通信运营").performClick();
        NumSvcPageActivity catalog = Robolectric.buildActivity(NumSvcPageActivity.class,
                shadowOf(pages).getNextStartedActivity()).setup().get();
        // The category's fragments appear later, so both the fragment and its view are awaited.
        SeededLogin.await("the catalog's rows", () -> catalog.fragments[0] != null && catalog.fragments[0].getView() != null);
        NumSvcPageFragment rows = (NumSvcPageFragment) catalog.fragments[0];
        ListView list = (ListView) rows.getView().findViewById(R.id.lv_num_svc);
        // The position is looked up, because header rows shift where 话费查询 sits.
        list.performItemClick(null, row(rows, "话费查询"), 0);
        StartFeiXinCheckActivity ask = Robolectric.buildActivity(StartFeiXinCheckActivity.class,
                shadowOf(catalog).getNextStartedActivity()).setup().get();
        ask.phoneInput.setText("13800000001");
        find(ask.getWindow().getDecorView(), "查询").performClick();
        FeiXinCheckActivity balance = Robolectric.buildActivity(FeiXinCheckActivity.class,
                shadowOf(ask).getNextStartedActivity()).setup().get();
        // 58.60 is the balance the server's state holds for the logged-in number.
        SeededLogin.await("the balance", () -> "58.60".equals(balance.balanceView.getText().toString()));
        assertEquals("账户余额", balance.balanceNameView.getText().toString());
        assertTrue(!balance.findViewById(R.id.bt_check_fail).isShown());
        assertTrue(balance.balanceView.isShown() && !balance.findViewById(R.id.tv_dataPackageSum).isShown());

        // a number the server keeps no account of: the app's failure, whose retry asks again
        list.performItemClick(null, row(rows, "话费查询"), 0);
        StartFeiXinCheckActivity other = Robolectric.buildActivity(StartFeiXinCheckActivity.class,
                shadowOf(catalog).getNextStartedActivity()).setup().get();
        other.phoneInput.setText("13800000002");
        find(other.getWindow().getDecorView(), "查询").performClick();
        FeiXinCheckActivity refused = Robolectric.buildActivity(FeiXinCheckActivity.class,
                shadowOf(other).getNextStartedActivity()).setup().get();
        TextView retry = (TextView) refused.findViewById(R.id.bt_check_fail);
        // The retry must be both shown and laid out with height before it can be clicked.
        SeededLogin.await("the failure", () -> retry.isShown() && retry.getHeight() > 0);
        assertEquals("重新查询", retry.getText().toString());
        assertTrue(!refused.balanceView.isShown());
        // The account is added after the failure, so only the retry, which asks the server again,
        // can find it; 12.00 is what it then shows.
        server.state.section("ypAccounts").add(JSONObject.parseObject("{\"mobile\": \"13800000002\", \"balance\": \"12.00\"}"));
        retry.performClick();
        SeededLogin.await("the balance on a retry", () -> "12.00".equals(refused.balanceView.getText().toString()));
        assertTrue(!retry.isShown());

        // a category's number: its call icon hands the number to the phone's dialer (the start's stand-in)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        find(fragment.getView(), "生活服务").performClick();
        NumSvcPageActivity life = Robolectric.buildActivity(NumSvcPageActivity.class,
                shadowOf(pages).getNextStartedActivity()).setup().get();
        SeededLogin.await("the category's numbers", () -> find(life.getWindow().getDecorView(), "95338") != null);
        View number = find(life.getWindow().getDecorView(), "95338");
        // Climbs from the number's TextView to the first ancestor holding the call icon, taken to
        // be the row.
        while (number.findViewById(R.id.asp_yp_iv_into_photo) == null) {
            number = (View) number.getParent();
        }
        assertTrue(below(number, R.id.tv_phone, R.id.asp_yp_iv_into_photo)
                && shown(number.findViewById(R.id.asp_yp_iv_into_photo)));   // the call icon follows the number
        number.findViewById(R.id.asp_yp_iv_into_photo).performClick();
        Intent dial = shadowOf(life).getNextStartedActivity();
        assertEquals("tel:95338", dial.getDataString());
        // resolveActivity with flags 0 must name the same class the intent targets, so some
        // activity is registered to take the dial.
        assertEquals(dial.getComponent().getClassName(), life.getPackageManager().resolveActivity(dial, 0).activityInfo.name);
        assertTrue(find(new AppStart(System.out).start(dial).getWindow().getDecorView(), "95338") != null);
    }

    /** A category (parent "0" for the home's table) added to the stand-in, with a page of one number unless none. */
    private void category(String id, String name, String parent, String number) {
        // fastjson accepts unquoted keys and single quotes; id and name are pasted in raw, so a
        // quote inside them would break the parse.
        server.state.section("ypCatalogs").add(JSONObject.parseObject("{catalogId: '" + id + "', name: '" + name
                + "', pId: '" + parent + "', logo: '', sort: '" + id + "', remark: ''}"));
        if (number != null) {
            // Serialising and reparsing gives a separate object, so the puts below leave p2 as it
            // is.
            JSONObject page = JSONObject.parseObject(server.state.find("ypPages", "pageId", "p2").toJSONString());
            page.put("pageId", "p" + id);
            page.put("catalogIds", JSONArray.parseArray("['" + id + "']"));
            page.put("name", name + "中心");
            page.put("numbers", JSONArray.parseArray("[{number: '" + number + "', desc: '', sourse: '', type: '1', ranking: '1', tag: ''}]"));
            server.state.section("ypPages").add(page);
        }
    }

    @Test
    public void aCategoryWithoutPartsListsItsNumbers_aPartWithoutNumbersTakesNoTab() throws Exception {
        // Catalog 13 has its own page; 14 has four parts, of which 142 has no page and should take
        // no tab.
        category("13", "便民电话", "0", "12345");
        category("14", "政务服务", "0", null);
        category("141", "社保", "14", "12333");
        category("142", "公积金", "14", null);
        category("143", "医保", "14", "12393");
        category("144", "户政", "14", "12367");
        HomeTabHostAcitivity home = SeededLogin.logIn(server, "13800000001", "abc12345");
        InitUtil.openYellowPages(home);
        YellowPageActivity pages = Robolectric.buildActivity(YellowPageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MainFragment fragment = (MainFragment) pages.getSupportFragmentManager().getFragments().get(0);
        SeededLogin.await("the categories", () -> find(fragment.getView(), "便民电话") != null);
        // nothing stored yet: the numbers are fetched, though the page has its "常用号码" header
        find(fragment.getView(), "便民电话").performClick();
        NumSvcPageActivity own = Robolectric.buildActivity(NumSvcPageActivity.class,
                shadowOf(pages).getNextStartedActivity()).setup().get();
        SeededLogin.await("its number", () -> find(own.getWindow().getDecorView(), "12345") != null);

        find(fragment.getView(), "政务服务").performClick();
        NumSvcPageActivity parts = Robolectric.buildActivity(NumSvcPageActivity.class,
                shadowOf(pages).getNextStartedActivity()).setup().get();
        // The third tab's width must be non-zero before its position can be compared with the
        // cursor's.
        SeededLogin.await("its tabs", () -> parts.fragments[0] != null && parts.titleView3.getWidth() > 0);
        // 公积金 has no numbers and takes no tab, so the three tabs are 社保, 医保 and 户政, in id order.
        assertEquals("社保 医保 户政", parts.titleView1.getText() + " " + parts.titleView2.getText() + " " + parts.titleView3.getText());
        // the third tab's cursor moves two tabs along, under it
        parts.titleView3.performClick();
        Animation move = parts.cursor1.getAnimation();
        Transformation end = new Transformation();
        // Sizes of zero suffice because the expected move is in pixels; the first
        // getTransformation call at time 0 sets the start, the second asks for the state 1000 ms
        // later.
        move.initialize(0, 0, 0, 0);
        move.getTransformation(0, end);
        move.getTransformation(1000, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // MTRANS_X is the horizontal translation, expected to equal the distance between the third
        // and first tabs' left edges within 2 pixels, e.g. 480 for tabs at 0 and 480.
        assertEquals(parts.titleView3.getLeft() - parts.titleView1.getLeft(), values[Matrix.MTRANS_X], 2);
    }
}
