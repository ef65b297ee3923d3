/*
 * Watches phone calls and, when the number matches a directory member or a cached business card,
 * shows a draggable floating card over other apps. PhoneStateReceiver handles broadcasts: boot
 * only reconnects for a worked user, while call broadcasts send a wake broadcast, store the window
 * manager in a static field and create a single shared PhoneListener registered with
 * TelephonyManager. PhoneListener maps call states to actions: ringing, or offhook on an outgoing
 * call, looks the number up by short, mobile or landline form and shows the popup, and idle
 * removes it. The popup view and window manager are static, and showPopup removes any attached
 * view first, so one card is on screen at a time. The service starts the receiver on creation and
 * stays sticky, in the foreground on Android 8 and later.
 */
package com.bramero.vwechat.phonestate;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zentezo.strangecallssdk.data.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.keepalive.WakeService;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.model.ReserveField;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.strangediscern.model.StrangeDiscernModel;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.wechat.library_cardholder.model.CardCacheDataMgr;
import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardItem;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 通话监听service
 **/
public class PhoneAboutService extends Service {

    /**
     * Binding is not supported; returning null lets clients only start the service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shared by every receiver instance: created on the first call broadcast and reused
     * afterwards, with only its call type updated.
     */
    public static PhoneListener phoneListener;

    /**
     * Set by the receiver on each call broadcast and used by PhoneListener to add, move and remove
     * the popup; it is null until the first call broadcast arrives.
     */
    private static WindowManager windowManager;

    /**
     * Any action other than boot-completed or new-outgoing-call, including an intent with no
     * action, is handled as an incoming call.
     */
    public static class PhoneStateReceiver extends BroadcastReceiver {
        // 1: 来电, 2: 去电
        private int callType = 1;
        @Override
        public void onReceive(Context context, Intent intent) {

            // Boot returns before the listener is touched, so no call type is set and no wake
            // broadcast is sent.
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {

                if (LoginUtil.isWorkedUser(context)){
                    ConnUtil.startConnect(context);
                }
                return;

            } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                LogFileUtil.getInstance().writePhoneLog("去电广播");

                sendWakeBroadcast(context);
                callType = 2;
                // The window manager is refreshed from this context before the listener can show a
                // popup.
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            } else {
                LogFileUtil.getInstance().writePhoneLog("来电广播");
                sendWakeBroadcast(context);
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                callType = 1;
            }

            // An existing listener is kept and only given the new call type; a listener is created
            // and registered for call-state changes only while the static field is null.
            if (phoneListener!=null ){
                phoneListener.setCallType(callType);
            }
            if (phoneListener == null) {
                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
                phoneListener = new PhoneListener(context);
                phoneListener.setCallType(callType);
                tManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Sends an explicit broadcast to the WakeReceiver component in the package named by the
     * ComponentName, carrying a "from" extra, on every call broadcast.
     */
    private static void sendWakeBroadcast(Context context){
        LogFileUtil.getInstance().writeAddressLog("PhoneService received broadcast");
        Intent wakIntent = new Intent("com.bramero.vwechat.wake");
        wakIntent.putExtra("from", 98);
        wakIntent.setComponent(new ComponentName("com.bramero.ochat", "com.bramero.vwechat.keepalive.WakeReceiver"));
        context.sendBroadcast(wakIntent);
    }

    /**
     * Turns call-state changes into popup actions; holds the popup's views, window params and drag
     * state, all refreshed each time showPopup runs.
     */
    public static class PhoneListener extends PhoneStateListener {

        TextView nameView;
        TextView orgView;
        TextView dutyView;
        TextView enterpriseView;
        ImageView avatarView;
        ImageView iconView;
        LinearLayout clickLayout;
        private WindowManager.LayoutParams layoutParams;
        Context context;
        WeixinService weixinService;
        /**
         * Touch offset inside the popup recorded on ACTION_DOWN; subtracting it from the raw
         * screen position keeps the touched point under the finger while dragging.
         */
        private float touchDownX;
        private float touchDownY;
        /**
         * Last raw screen touch position, with 25 pixels already taken off y.
         */
        private float rawX;
        private float rawY;
        /**
         * Custom field definitions for the corp; cleared and refilled on each landline lookup.
         */
        List<ReserveField> reserveFields = new ArrayList<>();
        /**
         * Result of LoginUtil.getRuleInfo for the matched contact; the value 3 makes showPopup
         * hide the enterprise, duty and department views.
         */
        private int ruleMode=0;
        // 1: 来电, 2: 去电
        private int callType = 1;
        /**
         * Static, so it is shared by all listener instances; null means no popup is attached.
         */
        private static View popupView;

        /**
         * Bound to the looper of the thread that constructs the listener and used to schedule
         * keepAliveRunnable.
         */
        private Handler handler = new Handler();
        ACache cache;

        public PhoneListener(Context context) {
            this.context = context;
            weixinService = new WeixinService();
            cache = ACache.get(context);
        }

        /**
         * Builds wrap-content, non-focusable, transparent params placed at the top centre, 20
         * pixels down.
         */
        private void initLayoutParams() {

            layoutParams=new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 0x00000080 | 0x00000200 |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 0x00200000 | 0x00400000,
                    PixelFormat.TRANSPARENT);

            // The type passed to the constructor is overwritten here, so only this branch decides
            // the window type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else{
                layoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }

            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layoutParams.y=20;
        }

        /**
         * Must run after showPopup has set popupView and clickLayout; tapping the click layout
         * closes the popup and dragging the popup moves it.
         */
        private void setListeners(){
            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                }
            });
            popupView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try{
                        rawX = event.getRawX();
                        rawY = event.getRawY()-25;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchDownX = event.getX();
                                touchDownY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                float x = event.getX();
                                // Only horizontal travel is compared: down at x=100 and up at
                                // x=105 differ by 5, under 10, so the release counts as a tap and
                                // the window stays; up at x=120 moves it and clears the stored
                                // offsets.
                                if (Math.abs(touchDownX - x) < 10) {
                                    //视为点击，不移动窗口
                                } else {
                                    updateWindowPosition();
                                    touchDownX=0;
                                    touchDownY=0;
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                updateWindowPosition();
                                break;
                        }
                        // Consuming the event keeps the MOVE and UP events of the gesture coming;
                        // false is returned only when handling threw.
                        return true;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }

        /**
         * 判断弹屏权限
         */
        private boolean checkPopupPermission(){
            // A missing value or "true" allows the popup; any other value denies it and also
            // removes a popup already on screen.
            String namelaidain =  cache.getAsString("userNamelaidian");
            if(StringUtils.isEmpty(namelaidain) || "true".equals(namelaidain)){
                LogFileUtil.getInstance().writePhoneLog("拥有弹屏权限");
                return true;
            }else{
                LogFileUtil.getInstance().writePhoneLog("没有弹屏权限");
                if(popupView!=null){
                    windowManager.removeViewImmediate(popupView);
                    popupView=null;
                }
                return false;
            }

        }

        /**
         * Example: a touch at raw y 550 gives rawY 525; with an offset of (40, 20) and raw x 300
         * the window moves to x=260, y=505.
         */
        private void updateWindowPosition() {
            layoutParams.x = (int) (rawX - touchDownX);
            layoutParams.y = (int) (rawY - touchDownY);
            if (popupView != null){
                windowManager.updateViewLayout(popupView, layoutParams);
            }
        }

        /**
         * Ringing always triggers a lookup; offhook triggers one only for an outgoing call and
         * otherwise closes the popup once an incoming call is answered; idle and unknown states
         * close it.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    dismissPopup();

                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    // Both ids are resolved on every ringing event and may query the member record
                    // when the cache has no value.
                    handleIncomingNumber(incomingNumber,getCorpId(),getCliqueId());
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (callType == 2){
                        handleIncomingNumber(incomingNumber,getCorpId(),getCliqueId());
                    } else{
                        dismissPopup();
                    }
                    break;
                default:
                    dismissPopup();
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }

        /**
         * Removes the popup if attached and clears the static reference, so repeated calls do
         * nothing; removal errors are only printed.
         */
        private void dismissPopup(){
            try {
                if (popupView!=null){
                    windowManager.removeViewImmediate(popupView);
                    popupView = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the group id from the cache and, on a miss, loads the member record and caches its
         * clique; if the record is missing, the cached value is returned as it came.
         */
        public String getCliqueId(){
            String CLIQUE_ID = cache.getAsString("CLIQUE_ID");
            if(StringUtils.isEmpty(CLIQUE_ID)){
                WeixinInfo weixinInfo=weixinService.getMemberInfo(LoginUtil.getMemberID(),context);
                if(weixinInfo!=null){
                    CLIQUE_ID=weixinInfo.getClique();
                    cache.put("CLIQUE_ID",CLIQUE_ID);
                }
            }
            return CLIQUE_ID;
        }

        /**
         * Same cache-then-member lookup as getCliqueId, but the corp id is stored under the
         * ENTERPRISE_INFO key.
         */
        public String getCorpId(){
            String CORP_ID = cache.getAsString("ENTERPRISE_INFO");
            if(StringUtils.isEmpty(CORP_ID)){
                WeixinInfo weixinInfo=weixinService.getMemberInfo(LoginUtil.getMemberID(),context);
                if(weixinInfo!=null){
                    CORP_ID=weixinInfo.getCorpId();
                    cache.put("ENTERPRISE_INFO",CORP_ID);
                }
            }
            return CORP_ID;
        }

        public void setCallType(int callType) {
            this.callType = callType;
        }

        /**
         * Replaces any attached popup with a freshly inflated template filled from weixinInfo;
         * isCardInfo skips the avatar URL, since card records carry only name, department, duty
         * and company.
         */
        public void showPopup(final WeixinInfo weixinInfo, String number,String qiyeName,boolean isCardInfo) {
            try {
                // The old view must be detached before popupView is reassigned, or it would stay
                // on screen with no reference left to remove it.
                if (popupView!=null){
                    windowManager.removeViewImmediate(popupView);
                    popupView = null;
                }
                String name, dept;
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Params and template must be ready before the view lookups; a skin value that
                // inflates nothing leaves popupView null, the lookups throw, and the catch ends
                // with no popup.
                initLayoutParams();
                //初始化模板
                inflateTemplate(layoutInflater);
                nameView= (TextView)popupView.findViewById(R.id.concat_name);
                orgView= (TextView)popupView.findViewById(R.id.concat_org);
                dutyView = (TextView)popupView.findViewById(R.id.concat_duty);
                avatarView= (ImageView)popupView.findViewById(R.id.concat_img);
                clickLayout = (LinearLayout) popupView.findViewById(R.id.ll_lin3);
                enterpriseView = (TextView)popupView.findViewById(R.id.concat_qiye);
                iconView= (ImageView)popupView.findViewById(R.id.concat_icon);

                //加载企业图标
                String corpIcon_url = CorpCustomModel.getInstance().getCorpUrl(LoginUtil.getCorpID());
                if(StringUtils.isNotEmpty(corpIcon_url)){
                    HeadIconLoader.getInstance().loadIcon(corpIcon_url,iconView);
                }else{
                    iconView.setBackgroundResource(R.drawable.icon_v);//企业图标
                }
                // The default head is set first and is then replaced by the avatar URL for
                // directory records that have one.
                DefaultHeadUtil.getInstance().setDefaultHead(number,weixinInfo.getMemberName(),avatarView);
                if (!isCardInfo && StringUtils.isNotEmpty(weixinInfo.getAvatar())){
                    HeadIconLoader.getInstance().loadIcon(weixinInfo.getAvatar(),avatarView);
                }

                name = weixinInfo.getMemberName();
                dept = weixinInfo.getPartFullName();
                // Name, department and enterprise are filled only when a name is present;
                // otherwise the template's own text stays.
                if (name!=null) {
                    nameView.setText(name);
                    orgView.setText(dept);
                    if(qiyeName!=null){
                        enterpriseView.setText(qiyeName);
                    }

                }
                if (StringUtils.isEmpty(weixinInfo.getDuty())){
                    dutyView.setVisibility(View.INVISIBLE);
                } else {
                    dutyView.setVisibility(View.VISIBLE);
                    dutyView.setText(weixinInfo.getDuty());
                }
                if (ruleMode==3){
                    enterpriseView.setVisibility(View.INVISIBLE);
                    dutyView.setVisibility(View.INVISIBLE);
                    orgView.setVisibility(View.INVISIBLE);
                }
                setListeners();
                // Reached only if the template and params exist; otherwise nothing is logged or
                // added.
                if (popupView==null || layoutParams==null){
                    return;
                }

                CommonReq.getInstance(context).reqLogIntf("33");  //记录分析数据

                LogFileUtil.getInstance().writePhoneLog("弹屏");

                // Adding the view makes it visible over other apps; keepAliveRunnable re-checks it
                // three seconds later.
                windowManager.addView(popupView,layoutParams);
                handler.postDelayed(keepAliveRunnable,3000);

            }catch (Exception e){
                e.printStackTrace();
                popupView = null;
            }
        }

        /**
         * Three seconds after a popup is added, if it is still shown, removes and re-adds it with
         * the same params and schedules itself again; runCount, kept inside this one runnable,
         * caps how many times the re-add runs.
         */
        Runnable keepAliveRunnable = new Runnable() {
            int runCount=0;
            @Override
            public void run() {
                try {
                    if(popupView.isShown() && runCount<1){
                        runCount++;
                        //先移除view
                        windowManager.removeViewImmediate(popupView);
                        //再添加view
                        windowManager.addView(popupView,layoutParams);
                        handler.postDelayed(this,3000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        /**
         * Normalizes the number, picks a lookup by its form and shows the popup for the first
         * match; every lookup path falls back to the business-card cache, whose company then
         * replaces the enterprise name.
         */
        private void handleIncomingNumber(String incomingNumber,String corpId,String cliqueId ) {
            if (incomingNumber == null) {
                return;
            }

            //替换 空格 和 -
            String phone=incomingNumber.replace(" ","")
                    .replace("-","")
                    .replace("+86","");

            // Spaces, dashes and +86 are removed first, so "+86 138-0000-0000" becomes
            // "13800000000"; a number made only of those characters ends here.
            if (StringUtils.isEmpty(phone)){
                LogFileUtil.getInstance().writePhoneLog("号码为空");
                return;
            }
            //去除+86
            if (phone.contains("+86")) {
                phone = phone.substring(3, phone.length());
            }
            boolean isCardInfo = false;
            WeixinInfo weixinInfo = null;
            StrangeDiscernModel.getInstance().isDiscernEnabled();
            int length = phone.length();

            if(length == 0){
                return;
            }

            // The default enterprise name is the logged-in company; a card match overwrites it
            // with the card's company.
            EnterpriseInfo enterpriseInfo= LoginUtil.getEnterpriseInfo();
            String qiyeName=null;
            if(enterpriseInfo!=null){
                qiyeName=enterpriseInfo.getCompanyName();
            }
            // Example: "61234" has length 5 and takes this branch even though it starts with a
            // digit other than 1; "12345" would too, since length is checked before the leading 1;
            // without a group id it returns before the card lookup.
            if (length == 5 || length == 6){//短号
                LogFileUtil.getInstance().writePhoneLog("当前登陆用户的集团标识....."+"："+cliqueId);
                if(StringUtils.isEmpty(cliqueId)){
                    LogFileUtil.getInstance().writePhoneLog("短号没有集团标识");
                    return;
                }
                List<WeixinInfo> dhlist = new ArrayList<>();
                // A failed query leaves the list empty, so the card lookup still runs.
                try {
                    dhlist = weixinService.getWeixinAdressByDuanhaoByGao(
                            phone,
                            cliqueId,
                            corpId,
                            context);
                }catch (Exception e){
                    LogFileUtil.getInstance().writePhoneLog("短号查询集团标识出错....："+e.getMessage());
                }
                if (dhlist.size() > 0) {
                    weixinInfo = dhlist.get(0);
                } else {
                    weixinInfo = queryCardInfo2(context,phone);
                    if(weixinInfo!=null){
                        isCardInfo = true;
                        qiyeName=weixinInfo.getClique();
                    }
                }

            } else if (phone.startsWith("1")) {
                // Any number starting with 1 that is not 5 or 6 digits long lands here, including
                // lengths 1 to 4.
                LogFileUtil.getInstance().writePhoneLog("进入长号");

                List<WeixinInfo> phones = new ArrayList<>();
                try {
                    phones = weixinService.getWeixinAdressByNumByCorpId(phone,corpId,context);
                }catch (Exception e){
                    LogFileUtil.getInstance().writePhoneLog("长号查询出错....："+e.getMessage());
                }
                if (phones.size() > 0) {
                    weixinInfo = phones.get(0);
                } else {
                    weixinInfo = queryCardInfo2(context,phone);
                    if(weixinInfo!=null){
                        isCardInfo = true;
                        qiyeName=weixinInfo.getClique();
                    }
                }

            } else if (length > 6) {
                // Reached only by numbers longer than six that do not start with 1; shorter ones
                // match no branch and end with no popup.
                LogFileUtil.getInstance().writePhoneLog("进入固话");

                List<WeixinInfo> phones = new ArrayList<>();
                try {
                    // Without landline custom fields the condition is empty, no directory query
                    // runs, and only the card lookup can match.
                    String sql = buildCustomFieldSql(phone,corpId);
                    if(!Nulls.isEmpty(sql)){
                        phones = weixinService
                                .getWeixinAdressByNumByGuhua(corpId,
                                        sql);
                    }
                }catch (Exception e){
                    LogFileUtil.getInstance().writePhoneLog("固话查询出错....："+e.getMessage());
                }

                if (phones.size() > 0) {
                    weixinInfo = phones.get(0);
                } else {
                    weixinInfo = queryCardInfo2(context,phone);
                    if(weixinInfo!=null){
                        isCardInfo = true;
                        qiyeName=weixinInfo.getClique();
                    }
                }
            }
            if (weixinInfo==null){
                return;
            }

            // The rule mode is computed before showPopup because showPopup reads it to hide
            // fields.
            if (weixinInfo != null && checkPopupPermission()) {
                LogFileUtil.getInstance().writePhoneLog("准备弹屏");
                ruleMode=LoginUtil.getRuleInfo(getCorpId(),weixinInfo.getRoleAuth(),weixinInfo.getVisitAuth(), weixinInfo);
                showPopup(weixinInfo, phone,qiyeName,isCardInfo);
            }
        }

        /**
         * 构建自定义字段查询语句
         * @return 以 and 开头的查询条件，没有固话字段时为空串
         */
        private String buildCustomFieldSql(String phone,String corpId){
            // Example: landline fields F1 and F2 with phone 02012345678 give "and (F1 like
            // '%02012345678' or F2 like '%02012345678')", matching stored values that end with the
            // number; a JSON parse error yields the empty string.
            String fieldSql = "";
            reserveFields.clear();
            // Field definitions are stored as a JSON array keyed by corp id in the CUSTOM_FIELD
            // preferences.
            SharedPreferences sPreferences=context.getSharedPreferences("CUSTOM_FIELD",context.MODE_PRIVATE);
            String filedinfoString=sPreferences.getString(corpId,"");
            if(StringUtils.isNotEmpty(filedinfoString)){
                try{
                    // 转义单引号，防止号码破坏查询语句
                    String escapedPhone = phone.replace("'", "''");
                    reserveFields.addAll(JSON.parseArray(filedinfoString, ReserveField.class));
                    if(reserveFields.size()>0){
                        for(ReserveField field:reserveFields){
                            if("固话".equals(field.getReserveName()) || "固定电话".equals(field.getReserveName())){
                                // The first landline field starts the condition and later ones are
                                // joined with or, before the whole is wrapped in "and (...)".
                                if(StringUtils.isEmpty(fieldSql)){
                                    fieldSql=fieldSql+field.getInputName()+" like '%"+escapedPhone+"'";
                                }else{
                                    fieldSql=fieldSql+" or "+field.getInputName()+" like '%"+escapedPhone+"'";
                                }
                            }
                        }
                        if(StringUtils.isNotEmpty(fieldSql)){
                            fieldSql="and ("+fieldSql+")";
                        }
                    }
                }catch(Exception e){}
            }
            return fieldSql;
        }

        /**
         * A missing or non-numeric skin value means 0 and inflates template1, while 1 and 2 pick
         * template2 and template3; any other number inflates nothing and leaves popupView
         * unchanged, which is null when called from showPopup.
         */
        private void inflateTemplate(LayoutInflater layoutInflater){
            //获取企业模板标识
            String tp_skin = cache.getAsString(LoginUtil.getMemberID() + "_TP_SKIN");
            if(StringUtils.isEmpty(tp_skin)){
                tp_skin="0";
            }

            int tmplSkin = 0;
            try{
                tmplSkin = Integer.valueOf(tp_skin);
            }catch (NumberFormatException e){}
            if (tmplSkin == 0){
                popupView = layoutInflater.inflate(R.layout.window_template1,null);
            }else if(tmplSkin == 1){
                popupView = layoutInflater.inflate(R.layout.window_template2,null);
            }else if(tmplSkin == 2){
                popupView = layoutInflater.inflate(R.layout.window_template3,null);
            }

        }
    }

    /**
     * Looks the number up in the business card cache and maps name, department, title and company
     * onto a new WeixinInfo; a null, empty or unknown number returns null, and stripping spaces
     * and dashes again leaves normalized numbers unchanged.
     */
    private static WeixinInfo queryCardInfo2(Context context,String phoneNumber) {
        if(phoneNumber==null || (phoneNumber!=null && phoneNumber.length()==0)){
            return null;
        }
        phoneNumber=phoneNumber.replace(" ", "").replace("-", "");

        QryBusiCardItem qryBusiCardItem2 = CardCacheDataMgr.getInstance().queryCardInfo(context, phoneNumber);
        if(qryBusiCardItem2 == null){
            return null;
        }
        WeixinInfo weixinInfo = new WeixinInfo();
        weixinInfo.setMemberName(qryBusiCardItem2.getName());
        weixinInfo.setPartFullName(qryBusiCardItem2.getDepartment());
        weixinInfo.setDuty(qryBusiCardItem2.getTitle());
        weixinInfo.setClique(qryBusiCardItem2.getCompany());

        return weixinInfo;
    }

    /**
     * On Android 8 and later the service first goes to the foreground; the broadcast to
     * PhoneStateReceiver has no action, so it takes the incoming-call branch and creates and
     * registers the listener at startup.
     */
    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //适配android8.0及以上
            startForeground(PhoneAboutService.class.hashCode(), WakeService.foregroundNotification(this));
        }
        sendBroadcast(new Intent(this,PhoneStateReceiver.class));
        Constant.setLogEnabled(true);
        super.onCreate();
    }

    /**
     * Repeats the foreground promotion on each start and returns START_STICKY so the system
     * recreates the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //适配android8.0及以上
            startForeground(PhoneAboutService.class.hashCode(), WakeService.foregroundNotification(this));
        }
        return START_STICKY;
    }
}
