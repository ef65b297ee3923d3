/*
 * Shows the user's saved business cards as a list sorted by pinyin initial, with a letter index
 * bar, pull-to-refresh, deletion and a scan button that turns a card photo into a new card.
 * Network calls run on plain worker threads and post their reply string to one of two Handlers,
 * which run on the main thread. loadDataHandler parses the list reply and falls back to the
 * locally cached list body on any failure. refresh() fills srcData, the list the adapter shares,
 * and updates the index bar. Results from the camera, gallery, detail and edit screens come back
 * through onActivityResult, where scans go to recognition and saved edits trigger a reload.
 */
package com.bramero.wechat.library_cardholder.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.wechat.library_cardholder.R;
import com.bramero.wechat.library_cardholder.model.CardCacheDataMgr;
import com.bramero.wechat.library_cardholder.model.Common;
import com.bramero.wechat.library_cardholder.model.Image_Util;
import com.bramero.wechat.library_cardholder.model.InterfaceService;
import com.bramero.wechat.library_cardholder.model.StringTool;
import com.bramero.wechat.library_cardholder.model.to.req.DelBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.QryBusiCardListReqBody;
import com.bramero.wechat.library_cardholder.model.to.resp.DelBusiCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardItem;
import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardRespBody;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.AliYunCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.DataValue;
import com.bramero.wechat.library_cardholder.net.aliyun.QueryCardInfoTask;
import com.bramero.wechat.library_cardholder.ui.view.CustomLoadingDialog;
import com.bramero.wechat.library_cardholder.ui.view.Toaster;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CharacterParser;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.PinyinComparator;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.SideBar;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.SortAdapter;
import com.bramero.wechat.library_cardholder.util.PicFileUtil;
import com.bramero.wechat.library_cardholder.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @Description:我的名片夹主页面
 */
@NBSInstrumented
public class CardHolderMainActivity extends Activity {

    public NBSTraceUnit _nbs_trace;

    private Context ctx;

    private ListView cardsList;
    private TextView titleTxt;
    private ImageButton backIbtn, scanIbtn;
    private RelativeLayout emptLayout;
    private RelativeLayout searchLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomLoadingDialog loadingDialog;
    //请求码
    private final int REQ_CODE_TAKE_PHOTO = 10001;
    private final int REQ_CODE_CHOICE_PIC = 10002;
    private final int REQ_CODE_CARD_DETAIL = 10003;
    private final int REQ_CODE_ADD_EDIT = 10004;

    /**
     * The sideBar receives its letters from refresh() and stays hidden until the first successful
     * list load; dialog is the overlay TextView it shows while a letter is touched.
     */
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * srcData is the same list object the SortAdapter was built with in initData, so refresh()
     * must clear and refill it in place and then notify the adapter, never replace it.
     */
    private List<CardModel> srcData;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * This code is passed to requestPermissions when the camera or audio permission is missing.
     */
    public static int RIGHTS_QERUEST_CODE = 1008611;

    /**
     * Returns true when scanning may go ahead. From Android M upward, both CAMERA and RECORD_AUDIO
     * must already be granted. If either is missing, it requests both together and returns false
     * so the caller does nothing now. Below M, permissions are granted at install time, so it
     * returns true.
     */
    public static boolean isGetCameraRight(Activity act) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 获取相机权限
            boolean needsPermission = ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(act,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;

            if (needsPermission) {
                act.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, RIGHTS_QERUEST_CODE);
                return false;
            }

            return true;
        } else {
            return true;
        }

    }

    /**
     * 点击返回的回调
     */
    private void back() {
        finish();
    }

    /**
     * picPath travels with the request only so the edit screen can show the original image. The
     * listener dismisses the loading dialog that the caller in onActivityResult created and showed
     * before this call, so that dialog must exist by then.
     */
    private void queryCardInfo(final String picPath, String base64) {
        QueryCardInfoTask task = new QueryCardInfoTask();
        //异步获取名片信息: the listener is set before the task starts, whose worker calls it
        task.addLoadListener(new QueryCardInfoTask.LoadListener() {

            @Override
            public void onCompleted(AliYunCardResp entity) {
                loadingDialog.dismiss();
                dealOnCompleted(picPath, entity);
            }
        });
        task.execute(base64);
    }

    /**
     * The completion callback may arrive off the main thread, so the toasts and the screen change
     * are posted with runOnUiThread. A null response and a response with no outputs both count as
     * a failed recognition.
     */
    private void dealOnCompleted(final String picPath, final AliYunCardResp aliYunCard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (aliYunCard == null) {
                    Toaster.show(ctx, "名片识别异常，请稍后重试");
                    return;
                }
                if (aliYunCard.getOutputs() == null || aliYunCard.getOutputs().size() == 0) {
                    Toaster.show(ctx, "名片识别异常，请稍后重试");
                    return;
                }
                gotoEditActivity(picPath, aliYunCard);
            }
        });
    }

    /**
     * 扫一扫图片
     */
    private void scanPic() {
        // The result is true when permission is already granted, so the scan-or-pick flow starts
        // only then; the listener is handed both request codes so either image source reports back
        // here.
        boolean needsPermission = isGetCameraRight(this);

        if (needsPermission) {
            InterfaceService.getListener().scanPic(this, REQ_CODE_CHOICE_PIC, REQ_CODE_TAKE_PHOTO);
        }
    }

    /**
     * 去名片编辑页
     *
     * @param picFilePath 原图路径
     * @param aliYunCard  识别名片响应数据
     */
    private void gotoEditActivity(String picFilePath, AliYunCardResp aliYunCard) {
        // Builds a new, unsaved card from the first recognition output only. The null busiCardId
        // marks it as not yet stored on the server.
        Intent intent = new Intent(ctx, EditCardActivity.class);
        Bundle bundle = new Bundle();

        QryBusiCardItem card = new CardModel();

        DataValue dataValue = aliYunCard.getOutputs().get(0).getOutputValue().getDataValue();

        card.setBusiCardId(null);
        card.setName(dataValue.getName());
        // Recognized fields come back as arrays, and StringTool.arrToStr folds each into one
        // string. The mobile number is tagged type "1" and the work number type "2"; slots 3 to 5
        // stay empty.
        card.setCompany(StringTool.arrToStr(dataValue.getCompany()));
        card.setDepartment(StringTool.arrToStr(dataValue.getDepartment()));
        card.setTitle(StringTool.arrToStr(dataValue.getTitle()));
        card.setTelNum1(StringTool.arrToStr(dataValue.getTel_cell()));
        card.setTelType1("1");
        card.setTelNum2(StringTool.arrToStr(dataValue.getTel_work()));
        card.setTelType2("2");
        card.setTelNum3(null);
        card.setTelType3(null);
        card.setTelNum4(null);
        card.setTelType4(null);
        card.setTelNum5(null);
        card.setTelType5(null);
        card.setAddr(StringTool.arrToStr(dataValue.getAddr()));
        card.setPostCode(null);
        card.setEmail1(StringTool.arrToStr(dataValue.getEmail()));
        card.setEmail2(null);
        card.setSpell(null);
        card.setSpellFirst(null);
        card.setChangeDate(null);
        //引入序列化
        bundle.putSerializable("sortModel",card);

        bundle.putString("picFilePath", picFilePath);
        intent.putExtras(bundle);

        // REQ_CODE_ADD_EDIT makes an OK result from the edit screen reload the list.
        startActivityForResult(intent, REQ_CODE_ADD_EDIT);
    }

    /**
     * 初始化视图
     */
    private void initView() {

        // findView must run before setListener, because the listeners are attached to the views it
        // looks up.
        TitleBarUtil tb = new TitleBarUtil();
        tb.getTitleBarColor(this, R.color.color_5da8de);
        findView();

        //设置监听
        setListener();

        String titleText = "名片夹";
        titleTxt.setText(titleText);

        // The empty tip and the index bar start hidden; refresh() or the handlers decide which to
        // show once the first load answers.
        emptLayout.setVisibility(View.GONE);
        sideBar.setVisibility(View.GONE);
    }

    private void findView() {
        backIbtn = (ImageButton) findViewById(R.id.ib_topbar_back);
        titleTxt = (TextView) findViewById(R.id.tv_topbar_title);
        scanIbtn = (ImageButton) findViewById(R.id.ib_topbar_right);
        cardsList = (ListView) findViewById(R.id.lv_cards);

        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        emptLayout = (RelativeLayout) findViewById(R.id.rl_empt_tip);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search_input);
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * can touch views. msg.obj is the raw reply string from refreshData and may be null. Returning
     * false on every path only lets the Handler's own empty handleMessage run as well.
     */
    private Handler loadDataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The cache is read before the reply is parsed so that every failure path can fall
            // back to the last saved list. Those paths are no reply, a reply that does not parse or
            // yields null, and a code other than "0000".
            String cashStr = CardCacheDataMgr.getInstance().pickCacheData(ctx);

            Gson gson = new GsonBuilder().create();
            String data = (String) msg.obj;
            // This condition reduces to "not null and not empty"; an empty or null reply takes the
            // else branch.
            if (data != null && (data == null || data.length() != 0)) {
                QryBusiCardResp resp = null;
                try {
                    resp = NBSGsonInstrumentation.fromJson(gson, data, QryBusiCardResp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resp == null) {    //数据异常
                    if (cashStr != null && cashStr.length() != 0) {
                        refresh(gson, cashStr);
                        return false;
                    }
                    Toaster.show(ctx, "加载失败");
                    emptLayout.setVisibility(View.VISIBLE);
                    return false;
                }
                // Only code "0000" counts as success. Any other code shows cached cards if there
                // are any; otherwise it shows the server's description and the empty tip.
                if (!resp.getResponse_code().equals("0000")) {    //错误码
                    if (cashStr != null && cashStr.length() != 0) {
                        refresh(gson, cashStr);
                        return false;
                    }
                    Toaster.show(ctx, resp.getResponse_desc());
                    emptLayout.setVisibility(View.VISIBLE);
                    return false;
                }
                String body = resp.getResponse_body();
                refresh(gson, body);
                return false;
            } else {
                if (cashStr != null && cashStr.length() != 0) {
                    refresh(gson, cashStr);
                    return false;
                }
                Toaster.show(ctx, "加载失败");
                emptLayout.setVisibility(View.VISIBLE);
                return false;
            }
        }
    });

    private Handler delHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is dismissed first, so every outcome below ends with it closed.
            final String data = (String) msg.obj;
            loadingDialog.dismiss();
            // For a non-empty reply the list is always reloaded, whether or not it parsed. The
            // cached entry is removed whenever the reply parses, without looking at its response
            // code. The card id comes from the message's data bundle, because the reply itself is
            // not read for it.
            if (data != null && (data == null || data.length() != 0)) {
                Gson gson = new GsonBuilder().create();
                DelBusiCardResp resp = null;
                try {
                    resp = NBSGsonInstrumentation.fromJson(gson, data, DelBusiCardResp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resp == null) {
                    Toaster.show(ctx, "删除失败");
                }else {
                    Bundle bundle = msg.getData();
                    if (StringUtils.isNotEmpty(bundle.getString("cardId"))){
                        CardCacheDataMgr.getInstance().deleteCacheData(ctx,bundle.getString("cardId"));
                    }
                }
                refreshData();
            } else {
                Toaster.show(ctx, "删除失败");
            }
            return false;
        }

    });

    /**
     * body is either a fresh server response body or the cached copy. Gson must yield a non-null
     * object from it, since getItems is called on the result straight away.
     */
    private void refresh(Gson gson, String body) {
        QryBusiCardRespBody resp = NBSGsonInstrumentation.fromJson(gson, body, QryBusiCardRespBody.class);

        // This local cardsList holds the items and shadows the ListView field of the same name for
        // the rest of the method.
        List<QryBusiCardItem> cardsList = resp.getItems();
        String swithFlag = resp.getSwithFlag();
        String swithFlagTip = resp.getSwithFlagTip();

        //加载开关
        if (swithFlag != null) {
            // Any flag other than "1" closes the feature. The scan button and empty tip are
            // hidden, the optional tip is toasted and the spinner is stopped. The method then
            // returns without touching srcData, so whatever list was shown before stays. A null
            // flag leaves the scan button as it was and carries on.
            if (!swithFlag.equals("1")) {    //关闭状态
                scanIbtn.setVisibility(View.GONE);
                emptLayout.setVisibility(View.GONE);
                if (swithFlagTip != null && swithFlagTip.length() > 0) {
                    Toaster.show(ctx, swithFlagTip);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                return;
            } else {
                scanIbtn.setVisibility(View.VISIBLE);
            }
        }

        // An empty list shows the tip and clears srcData and the adapter, so no cards from an
        // earlier load stay listed.
        if (cardsList == null || (cardsList != null && cardsList.size() == 0)) {    //无名片
            emptLayout.setVisibility(View.VISIBLE);
            srcData.clear();
            adapter.notifyDataSetChanged();
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        //将获取到的名片直接存入缓存
        CardCacheDataMgr.getInstance().saveCacheData(ctx, body);
        emptLayout.setVisibility(View.GONE);
        srcData.clear();

        for (QryBusiCardItem item : cardsList) {
            CardModel card = new CardModel();
            card.setBusiCardId(item.getBusiCardId());
            card.setName(item.getName());
            card.setCompany(item.getCompany());
            card.setDepartment(item.getDepartment());
            card.setTitle(item.getTitle());
            card.setTelNum1(item.getTelNum1());
            card.setTelType1(item.getTelType1());
            card.setTelNum2(item.getTelNum2());
            card.setTelType2(item.getTelType2());
            card.setTelNum3(item.getTelNum3());
            card.setTelType3(item.getTelType3());
            card.setTelNum4(item.getTelNum4());
            card.setTelType4(item.getTelType4());
            card.setTelNum5(item.getTelNum5());
            card.setTelType5(item.getTelType5());
            card.setAddr(item.getAddr());
            card.setPostCode(item.getPostCode());
            card.setEmail1(item.getEmail1());
            card.setEmail2(item.getEmail2());
            card.setSpell(item.getSpell());
            card.setSpellFirst(item.getSpellFirst());
            card.setChangeDate(item.getChangeDate());

            //取拼音首字母
            String pinyin = item.getSpell();
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                card.setSortLetter(sortString.toUpperCase());
            } else {
                card.setSortLetter("#");
            }

            srcData.add(card);
        }
        // 根据a-z进行排序源数据
        Collections.sort(srcData, pinyinComparator);

        // Collects each distinct letter once, keeping first-seen order. Cards sorted as A, A, C,
        // C, # give the letters A, C, #.
        List<String> cardSort = new ArrayList<>();
        for (CardModel cardModel : srcData) {
            if (!cardSort.contains(cardModel.getSortLetter())) {
                cardSort.add(cardModel.getSortLetter());
            }
        }

        if (cardSort.size() != 0) {
            String[] b = new String[cardSort.size()];
            for (int i = 0; i < cardSort.size(); i++) {
                b[i] = cardSort.get(i);
            }
            //设置右侧索引字母
            sideBar.setLetters(b);
        }

        sideBar.setTextView(dialog);
        sideBar.setVisibility(View.VISIBLE);

        //刷新列表
        adapter.notifyDataSetChanged();

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 查询名片列表
     */
    private void refreshData() {
        // The spinner is turned on here and turned off only inside refresh(). A worker thread
        // makes the blocking list call, and its reply, possibly null, goes to loadDataHandler in a
        // new Message.
        swipeRefreshLayout.setRefreshing(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                QryBusiCardListReqBody reqBody = new QryBusiCardListReqBody();
                String unm = InterfaceService.getListener().queryBusiCardList("10011", reqBody);
                Message msg = new Message();
                msg.obj = unm;
                loadDataHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The phone number and member id arrive as intent extras and are kept in Common's static
        // fields; delCard later reads userPhoneNum as the service number.
        String phoneNum = getIntent().getStringExtra("userPhoneNum");
        String USER_ID = getIntent().getStringExtra("USER_ID");
        Common.userPhoneNum = phoneNum;
        Common.userMemberId = USER_ID;
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // 设置数据
        srcData = new ArrayList<>();
        adapter = new SortAdapter(this, srcData);
        cardsList.setAdapter(adapter);
        // 自动刷新一次,加载名片数据
        refreshData();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    cardsList.setSelection(position);
                }
            }
        });

        backIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                back();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        scanIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scanPic();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The listener receives the live srcData list, so it sees the cards in their
                // current sorted order.
                InterfaceService.getListener().searchContact(srcData);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 跳转名片详情页
     *
     * @param pos 索引
     */
    public void gotoDetailActivity(int pos) {
        //直接查看名片详情
        Intent intent = new Intent(this, CardDetailActivity.class);
        // pos indexes srcData directly; this matches the adapter's rows because the adapter
        // displays that same sorted list.
        CardModel card = srcData.get(pos);
        Bundle bundle = new Bundle();

        //引入序列化
        bundle.putSerializable("sortModel",card);
        intent.putExtras(bundle);

        // An OK result from the detail screen reloads the list.
        startActivityForResult(intent, REQ_CODE_CARD_DETAIL);
    }

    public void delCard(final String cardId) {
        // A new dialog replaces the field each time, and delHandler dismisses it when the reply
        // arrives.
        loadingDialog = new CustomLoadingDialog(ctx, R.style.dialogNeed, "正在删除数据...");
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DelBusiCardReqBody reqBody = new DelBusiCardReqBody();
                reqBody.setBusiCardId(cardId);
                // Common.userPhoneNum is set in initData, so delCard relies on onCreate having
                // run.
                reqBody.setServiceNum(Common.userPhoneNum);

                String unm = InterfaceService.getListener().deleteBusiCard("10013", reqBody);
                Message msg = new Message();
                msg.obj = unm;
                Bundle bundle = new Bundle();
                // The card id travels in the message's data bundle so delHandler can drop that
                // card from the cache.
                bundle.putString("cardId",cardId);
                msg.setData(bundle);
                delHandler.sendMessage(msg);
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {    //获取摄像头照片
            case REQ_CODE_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {

                    // For a photo, the dialog is shown before the image is saved. The image is
                    // read from the cache entry "theLargeThumb" through the listener. If saving or
                    // encoding throws, the dialog is dismissed and the recognition error is shown.
                    loadingDialog = new CustomLoadingDialog(ctx, R.style.dialogNeed, "正在解析...");
                    loadingDialog.show();
                    String savedPath = null;
                    savedPath = Image_Util.savePic(InterfaceService.getListener().getAcacheData("theLargeThumb"), true);

                    try {
                        String base64 = PicFileUtil.encodeBase64File(savedPath);
                        queryCardInfo(savedPath, base64);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        Toaster.show(ctx, "名片识别异常，请稍后重试");
                    }
                }
                break;
            case REQ_CODE_CHOICE_PIC://获取图片库照片
                if (resultCode == RESULT_OK) {

                    // For a picked image, the content Uri is turned into a file path and a copy is
                    // saved first. The dialog appears only once base64 encoding succeeds, so a
                    // failure here shows nothing to the user.
                    String picPath = PicFileUtil.getPath(ctx, intent.getData());

                    String savedPath = Image_Util.savePic(picPath, true);

                    try {

                        String base64 = PicFileUtil.encodeBase64File(savedPath);

                        //获取加载圈
                        loadingDialog = new CustomLoadingDialog(ctx, R.style.dialogNeed, "正在解析...");
                        loadingDialog.show();
                        queryCardInfo(savedPath, base64);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQ_CODE_CARD_DETAIL:
            // Both the detail screen and the edit screen reload the list only when they return
            // RESULT_OK.
            case REQ_CODE_ADD_EDIT:
                if (resultCode == RESULT_OK) {
                    refreshData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracing(CardHolderMainActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_holder);

        // ctx must be set before initView and initData, because the toasts, handlers and dialogs
        // all use it.
        ctx = this;
        initView();

        // initData runs after initView because it attaches the adapter to the ListView that
        // findView looked up, and then starts the first load.
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity as soon as the key goes down, and the event is still
            // passed on to super.
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onRestart() {
        // Each lifecycle override below only wraps the matching super call in tracing begin and
        // end calls, so the tracing calls must stay around super.
        NBSAppInstrumentation.activityRestartBeginIns(CardHolderMainActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CardHolderMainActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told about start and stop so it can follow when the app moves to
        // the foreground or background.
        NBSApplicationStateMonitor.getInstance().activityStarted(CardHolderMainActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CardHolderMainActivity.class.getName());
        super.onStop();
    }
}
