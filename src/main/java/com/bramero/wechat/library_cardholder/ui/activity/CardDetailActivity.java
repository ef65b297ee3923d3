/*
 * Shows one saved business card, passed in as the serialized CardModel extra "sortModel", and lets
 * the user open it in EditCardActivity. refreshData fills the name, company, department and title
 * fields, builds CardInfo rows for up to five phone numbers and two emails behind their ListViews,
 * and shows the address and post code. When the edit screen returns RESULT_OK, this screen either
 * closes because the card was deleted, or rebuilds sortModel from the returned UpdBusiCardRespBody
 * and refreshes. The isDataChanged flag makes back() report RESULT_OK so the opener can reload.
 */
package com.bramero.wechat.library_cardholder.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.wechat.library_cardholder.R;
import com.bramero.wechat.library_cardholder.model.InterfaceService;
import com.bramero.wechat.library_cardholder.model.PhoneTypeTool;
import com.bramero.wechat.library_cardholder.model.to.resp.UpdBusiCardRespBody;
import com.bramero.wechat.library_cardholder.model.vo.CardInfo;
import com.bramero.wechat.library_cardholder.ui.adapter.CardInfoListAdapter;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;
import com.bramero.wechat.library_cardholder.util.TitleBarUtil;
import com.bramero.wechat.library_cardholder.util.ViewResetUtil;

import java.util.ArrayList;

@NBSInstrumented
public class CardDetailActivity extends Activity {
    /**
     * Public trace slot for the NBS instrumentation; no code in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;

    private ImageButton backIbtn;
    private TextView titleTxt;
    private Button editBtn;

    private TextView nameTxt;
    private TextView orgTxt;
    private TextView deptTxt;
    private TextView posiTxt;

    private TextView addrTxt;
    private TextView postTxt;

    private ListView contactsList;
    private CardInfoListAdapter contactAdapter;
    /**
     * The same list object given to contactAdapter; call and sendSms index it by row position.
     */
    private ArrayList<CardInfo> contactInfos;

    private ListView emailsList;
    private CardInfoListAdapter emailAdapter;
    /**
     * The same list object given to emailAdapter; sendEmail indexes it by row position.
     */
    private ArrayList<CardInfo> emailInfos;

    /**
     * The card on screen; it is replaced by a freshly built model after a successful edit and is
     * what the edit button passes on.
     */
    private CardModel sortModel;

    private final int REQ_CODE_EDIT = 10001;

    /**
     * Turns true once an edit or delete comes back; back() then returns RESULT_OK.
     */
    private boolean isDataChanged = false;


    /**
     * setResult has to run before finish for the caller to see it; with no change nothing is set,
     * and the caller gets the default RESULT_CANCELED.
     */
    private void back() {
        if (isDataChanged)
            setResult(RESULT_OK);
        finish();
    }

    /**
     * Looks the views up in the layout inflated by setContentView, so it must run after that call;
     * every later method uses these fields.
     */
    private void findView() {
        backIbtn = (ImageButton) findViewById(R.id.ib_topbar_back);
        titleTxt = (TextView) findViewById(R.id.tv_topbar_title);
        editBtn = (Button) findViewById(R.id.btn_edit);

        nameTxt = (TextView) findViewById(R.id.tv_name);
        orgTxt = (TextView) findViewById(R.id.tv_org);
        deptTxt = (TextView) findViewById(R.id.tv_dept);
        posiTxt = (TextView) findViewById(R.id.tv_posi);

        addrTxt = (TextView) findViewById(R.id.tv_addr);
        postTxt = (TextView) findViewById(R.id.tv_post);

        contactsList = (ListView) findViewById(R.id.lv_contacts);
        emailsList = (ListView) findViewById(R.id.lv_emails);

    }

    private void initAddrDataInfo() {
        addrTxt.setText(sortModel.getAddr());
        postTxt.setText(sortModel.getPostCode());
    }

    private void initBaseDataInfo() {
        String name = sortModel.getName();
        String org = sortModel.getCompany();
        String dept = sortModel.getDepartment();
        String posi = sortModel.getTitle();
        nameTxt.setText(name);
        orgTxt.setText(org);
        deptTxt.setText(dept);
        posiTxt.setText(posi);
    }

    /**
     * Checks the five phone slots in order and adds a row only when both type and number are
     * non-empty. The type is a decimal string parsed with Integer.parseInt, which throws
     * NumberFormatException on anything else, and PhoneTypeTool turns it into the row's label and
     * info type. Empty slots are skipped, so positions need not match slot numbers: with slot 1
     * empty, position 0 is slot 2.
     */
    private void initContactDataInfo() {
        contactInfos = new ArrayList<>();

        String telType1 = sortModel.getTelType1();
        if (telType1.length() > 0 && sortModel.getTelNum1().length() > 0) {
            int type = Integer.parseInt(telType1);
            CardInfo cardInfo = new CardInfo();
            cardInfo.setTitle(PhoneTypeTool.getTypeName(type));
            cardInfo.setCont(sortModel.getTelNum1());
            cardInfo.setInfoType(PhoneTypeTool.getInfoType(type));
            contactInfos.add(cardInfo);
        }


        String telType2 = sortModel.getTelType2();
        if (telType2.length() > 0 && sortModel.getTelNum2().length() > 0) {
            int type = Integer.parseInt(telType2);
            CardInfo cardInfo = new CardInfo();
            cardInfo.setTitle(PhoneTypeTool.getTypeName(type));
            cardInfo.setCont(sortModel.getTelNum2());
            cardInfo.setInfoType(PhoneTypeTool.getInfoType(type));
            contactInfos.add(cardInfo);
        }

        String telType3 = sortModel.getTelType3();
        if (telType3.length() > 0 && sortModel.getTelNum3().length() > 0) {
            int type = Integer.parseInt(telType3);
            CardInfo cardInfo = new CardInfo();
            cardInfo.setTitle(PhoneTypeTool.getTypeName(type));
            cardInfo.setCont(sortModel.getTelNum3());
            cardInfo.setInfoType(PhoneTypeTool.getInfoType(type));
            contactInfos.add(cardInfo);
        }

        String telType4 = sortModel.getTelType4();
        if (telType4.length() > 0 && sortModel.getTelNum4().length() > 0) {
            int type = Integer.parseInt(telType4);
            CardInfo cardInfo = new CardInfo();
            cardInfo.setTitle(PhoneTypeTool.getTypeName(type));
            cardInfo.setCont(sortModel.getTelNum4());
            cardInfo.setInfoType(PhoneTypeTool.getInfoType(type));
            contactInfos.add(cardInfo);
        }

        String telType5 = sortModel.getTelType5();
        if (telType5.length() > 0 && sortModel.getTelNum5().length() > 0) {
            int type = Integer.parseInt(telType5);
            CardInfo cardInfo = new CardInfo();
            cardInfo.setTitle(PhoneTypeTool.getTypeName(type));
            cardInfo.setCont(sortModel.getTelNum5());
            cardInfo.setInfoType(PhoneTypeTool.getInfoType(type));
            contactInfos.add(cardInfo);
        }

        // Each refresh builds a new adapter over the new list and then sets the list's height from
        // its rows.
        contactAdapter = new CardInfoListAdapter(this, contactInfos);
        contactsList.setAdapter(contactAdapter);
        ViewResetUtil.setListViewHeightBasedOnChildren(contactsList);
    }

    /**
     * Without the extra nothing is filled in, and the screen shows only its title.
     */
    private void initData() {
        sortModel = (CardModel) this.getIntent().getSerializableExtra("sortModel");
        if (sortModel == null)
            return;
        isDataChanged = false;
        refreshData();
    }

    /**
     * Adds a row labelled "邮箱" for each non-empty email slot, in slot order.
     */
    private void initEmailDataInfo() {
        emailInfos = new ArrayList<>();

        if (sortModel.getEmail1().length() > 0) {
            CardInfo cardInfo = new CardInfo();
            cardInfo.setTitle("邮箱");
            cardInfo.setCont(sortModel.getEmail1());
            cardInfo.setInfoType(CardInfo.InfoType.EMAIL);
            emailInfos.add(cardInfo);
        }

        if (sortModel.getEmail2().length() > 0) {
            CardInfo cardInfo = new CardInfo();
            cardInfo.setTitle("邮箱");
            cardInfo.setCont(sortModel.getEmail2());
            cardInfo.setInfoType(CardInfo.InfoType.EMAIL);
            emailInfos.add(cardInfo);
        }

        emailAdapter = new CardInfoListAdapter(this, emailInfos);
        emailsList.setAdapter(emailAdapter);
        ViewResetUtil.setListViewHeightBasedOnChildren(emailsList);
    }

    /**
     * findView must come before setListener, because the listeners attach to the views it finds.
     */
    private void initView() {
        TitleBarUtil titleBarUtil = new TitleBarUtil();
        titleBarUtil.getTitleBarColor(this, R.color.color_5da8de);

        findView();
        setListener();
        String title = "名片详情";
        titleTxt.setText(title);
    }

    /**
     * Each step reads only sortModel, so swapping sortModel and calling this once redraws the
     * whole card; the lists are rebuilt, not appended to.
     */
    private void refreshData() {
        initBaseDataInfo();
        initContactDataInfo();
        initEmailDataInfo();
        initAddrDataInfo();
    }

    private void setListener() {
        backIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                back();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                //编辑名片
                Intent intent = new Intent(CardDetailActivity.this, EditCardActivity.class);
                // Passes the current sortModel, which may already be an edited copy; the result
                // returns to onActivityResult under REQ_CODE_EDIT.
                Bundle bundle = new Bundle();
                bundle.putSerializable("sortModel", sortModel);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQ_CODE_EDIT);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Opens the dialer pre-filled with the number at this position in contactInfos; ACTION_DIAL
     * does not place the call itself.
     */
    public void call(int position) {
        String phoneNum = contactInfos.get(position).getCont();
        Uri uri = Uri.parse("tel:" + phoneNum);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the edit screen is handled, and data is read without a null check,
        // so that screen must send an Intent along with RESULT_OK.
        if (requestCode == REQ_CODE_EDIT) {
            //回刷当前页数据
            if (resultCode == RESULT_OK) {
                // A delete ends this screen at once, with isDataChanged set first so back() passes
                // RESULT_OK on.
                if (data.getBooleanExtra("delCardSuccess", false)) {
                    isDataChanged = true;
                    back();
                    return;
                }

                UpdBusiCardRespBody updBusiCardRespBody = (UpdBusiCardRespBody) data.getSerializableExtra("updBusiCardRespBody");
                // Without an update body, the screen and isDataChanged stay as they were.
                if (updBusiCardRespBody == null)
                    return;

                // Every card field is copied from the response into a new model, and no value of
                // the old model carries over.
                CardModel cardModel = new CardModel();
                cardModel.setBusiCardId(updBusiCardRespBody.getBusiCardId());
                cardModel.setName(updBusiCardRespBody.getName());
                cardModel.setCompany(updBusiCardRespBody.getCompany());
                cardModel.setDepartment(updBusiCardRespBody.getDepartment());
                cardModel.setTitle(updBusiCardRespBody.getTitle());

                cardModel.setTelNum1(updBusiCardRespBody.getTelNum1());
                cardModel.setTelType1(updBusiCardRespBody.getTelType1());
                cardModel.setTelNum2(updBusiCardRespBody.getTelNum2());
                cardModel.setTelType2(updBusiCardRespBody.getTelType2());
                cardModel.setTelNum3(updBusiCardRespBody.getTelNum3());
                cardModel.setTelType3(updBusiCardRespBody.getTelType3());
                cardModel.setTelNum4(updBusiCardRespBody.getTelNum4());
                cardModel.setTelType4(updBusiCardRespBody.getTelType4());
                cardModel.setTelNum5(updBusiCardRespBody.getTelNum5());
                cardModel.setTelType5(updBusiCardRespBody.getTelType5());

                cardModel.setAddr(updBusiCardRespBody.getAddr());
                cardModel.setPostCode(updBusiCardRespBody.getPostCode());
                cardModel.setEmail1(updBusiCardRespBody.getEmail1());
                cardModel.setEmail2(updBusiCardRespBody.getEmail2());
                cardModel.setSpell(updBusiCardRespBody.getSpell());
                cardModel.setSpellFirst(updBusiCardRespBody.getSpellFirst());
                cardModel.setChangeDate(updBusiCardRespBody.getChangeDate());

                // The sort letter is the upper-cased first character of spell if it is A-Z,
                // otherwise "#": "zhang" gives "Z", "3m" gives "#"; substring(0, 1) needs a
                // non-empty spell.
                String sortLetters = updBusiCardRespBody.getSpell().substring(0, 1).toUpperCase();
                if (sortLetters.matches("[A-Z]")) {// 正则表达式判断首字母是否是英文字母
                    cardModel.setSortLetter(sortLetters.toUpperCase());
                } else {
                    cardModel.setSortLetter("#");
                }
                // The new model goes in before refreshData, since every init method reads
                // sortModel.
                sortModel = cardModel;

                refreshData();
                isDataChanged = true;
            }
        }
    }

    /**
     * setContentView, initView and initData must run in this order, so that the views are found
     * before the data fills them; the NBS calls bracket creation for tracing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CardDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);

        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back() sets the result and finishes, and the key event still reaches super
            // afterwards.
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    //发送邮件
    public void sendEmail(int position) {
        // Sending is handed to the listener from InterfaceService.getListener(), with this
        // activity and the address at this position in emailInfos.
        String emailAddr = emailInfos.get(position).getCont();
        //发送邮件
        InterfaceService.getListener().sendEmail(this,emailAddr);
    }

    //发送短信
    public void sendSms(int position) {
        // Uses the same contactInfos positions as call; the smsto: URI opens a messaging app
        // addressed to that number, with an empty "sms_body".
        String smsReceiverTel = contactInfos.get(position).getCont();
        Uri uri = Uri.parse("smsto:" + smsReceiverTel);

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }

    @Override
    public void onRestart() {
        // This and the lifecycle overrides below only wrap the super calls with NBS monitor calls
        // and add no screen logic.
        NBSAppInstrumentation.activityRestartBeginIns(CardDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CardDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CardDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CardDetailActivity.class.getName());
        super.onStop();
    }
}
