/*
 * Bridges React Native JavaScript to native Android features: login identity, configured URLs,
 * hashing, encryption, HTTP requests, web view launch, contact pickers and media and file pickers.
 * Simple getters resolve their promise at once from LoginUtil, ACache, URLConnect or the
 * WeixinService built in the constructor. Picture, camera and file calls start a native screen
 * with startActivityForResult and then hand the promise to resolveFromQueue. That method blocks a
 * background thread on RNReceiveActivity.mQueue until the activity's onActivityResult puts one
 * array. Contact pickers resolve from ContactsBuilder callbacks instead, and the static
 * sendMsgToRN pushes events through the context of the most recently constructed module.
 */
package com.bramero.vwechat.androidrn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactItem2;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.announcement.util.RSAUtil;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.webUtils.LogUpLoadingUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.component.album.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * React Native module exposed to JS as "RYRctExportObject". Picker calls launch a native screen,
 * then answer from RNReceiveActivity.mQueue once onActivityResult hands back one result array.
 */
public class RNCommonModel extends ReactContextBaseJavaModule {

    /**
     * Static so that sendMsgToRN can reach the JS event emitter without an instance; each
     * construction overwrites it with the newest context.
     */
    private static ReactApplicationContext mContext;
    private WeixinService service;

    /**
     * Replaced by the AES_KEY_TEMP value of the latest encryptionData or encryptionDataMsg result.
     */
    String aesKey = "";

    /**
     * 获取 Context
     * @param context
     */
    public RNCommonModel(ReactApplicationContext context) {
        super(context);
        mContext = context;
        // Backs selectAllDepart and selectUsersWithIds.
        service = new WeixinService(mContext);
    }

    @ReactMethod
    public void getCurrentURL(String arg1,Promise promise){
        try {
            // The argument is ignored; the same sysUrl cache key also feeds baseUrl in
            // sendMsgToRN.
            String url = ACache.create().getAsString("sysUrl");
            promise.resolve(url);
        }catch (Exception e){
            // Rejects with only the code "failed", so JS gets no exception detail here, unlike
            // most other methods, which reject with the exception itself.
            promise.reject("failed");
        }
    }
    @ReactMethod
    public void getFileUrl(String arg1,Promise promise){
        try {
            String url = URLConnect.getFileUrl();
            promise.resolve(url);
        }catch (Exception e){
            promise.reject("failed");
        }
    }
    /**
     * 原生给RN发送的消息
     * @param routeName
     * @param params
     */
    public static void sendMsgToRN(String routeName, WritableMap params) {
        try {
            // JS receives one NativeToRNMessage event carrying routeName, the caller's params and
            // an rnParams snapshot of the current user and URLs, so listeners need not query
            // identity separately.
            WritableNativeMap callParams = new WritableNativeMap();
            callParams.putString("routeName", routeName);
            callParams.putMap("params", params);
            WritableNativeMap rnParams = new WritableNativeMap();
            rnParams.putString("userId", LoginUtil.getMemberID());
            rnParams.putString("telNum", LoginUtil.getLN());
            rnParams.putString("userName", LoginUtil.getLNName(VWeChatApplication.getApplication()));
            rnParams.putString("cusrCorpId", LoginUtil.getCorpID());
            rnParams.putString("baseUrl", ACache.create().getAsString("sysUrl"));
            rnParams.putString("fileUrl", URLConnect.getFileUrl());
            rnParams.putString("userAvatar", LoginUtil.getUserAvatar());

            callParams.putMap("rnParams", rnParams);
            // If no module has been constructed yet, mContext is null and the resulting exception
            // is caught below and only printed.
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("NativeToRNMessage", callParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回 Module Name
     *
     * @return Module Name
     */
    @Override
    public String getName() {
        // JS looks the module up under this name, so renaming it changes every NativeModules
        // lookup on the JS side.
        return "RYRctExportObject";
    }


    @ReactMethod
    public void selectPictures(ReadableArray array, Promise promise){

        try {
            // The array argument is not read; with no current activity nothing is launched and the
            // promise is neither resolved nor rejected.
            Activity activity = getCurrentActivity();
            if (activity != null) {
                // The 0 here matches the requestCode == 0 branch in
                // RNReceiveActivity.onActivityResult, which parses the album result; both colours
                // come from color_5da8de.
                Album.startAlbum(activity, 0, 9, 4, mContext
                                .getResources().getColor(R.color.color_5da8de),
                        mContext.getResources().getColor(R.color.color_5da8de), Album.IOSTYPE,"确定", false, false);
                // Answered once RNReceiveActivity.onActivityResult puts one array. An empty array
                // means nothing usable came back.
                resolveFromQueue(promise);
            }
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Waits on a thread of its own for the array RNReceiveActivity.onActivityResult puts, so the
     * module thread that all JS calls share stays free while the picker is open.
     */
    private static void resolveFromQueue(final Promise promise) {
        // Each call starts a new thread, and take() blocks it until an array is available.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    promise.resolve(RNReceiveActivity.mQueue.take());
                } catch (InterruptedException e) {
                    // Interrupting the waiting thread rejects the promise instead of leaving it
                    // pending.
                    promise.reject(e);
                }
            }
        }).start();
    }

    @ReactMethod
    public void takeAPicture(Promise promise){

        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                String state = Environment.getExternalStorageState();
                String dir = "";
                // The .Camera/ORIG/ directory under Constant.filePath() is created only when
                // external storage is mounted; otherwise dir stays empty and the photo path is
                // just the bare file name.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    dir = Constant.filePath()
                            + ".Camera/ORIG/";
                    File file = new File(dir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
                long imageName = System.currentTimeMillis();
                // Example: member id 42 at 1234 ms gives wwc_42_1234.jpg.
                String name = "wwc_" + LoginUtil.getMemberID() + "_"
                        + imageName + ".jpg";
                Uri imageUri = Uri.fromFile(new File(dir, name));
                String theLargeThumb = dir + name;
                // The camera result intent is not read for the path; the request code 1 branch of
                // onActivityResult reads it back from this cache key, so both key names must
                // match.
                ACache.get().put("theLargeThumb", theLargeThumb);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 1 selects that camera branch, and EXTRA_OUTPUT makes the camera app
                // write to imageUri.
                getCurrentActivity().startActivityForResult(intent, 1);
                resolveFromQueue(promise);
            }
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void md5(String value,Promise promise){

        try {
            promise.resolve(EyouthTools.md5(value));
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getCurrentTelNum(String arg1,Promise promise){
        try{
            // These getters read from the application context rather than the current activity;
            // the string argument is unused.
            promise.resolve(LoginUtil.getLN(VWeChatApplication.getApplication()));
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getCurrentUserID(String arg1,Promise promise){
        try{
            promise.resolve(LoginUtil.getMemberID(VWeChatApplication.getApplication()));
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getCurrentUserName(String arg1,Promise promise){
        try{
            promise.resolve(LoginUtil.getLNName(VWeChatApplication.getApplication()));
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getCurrentUserAvatar(String arg1,Promise promise){
        try{
            promise.resolve(LoginUtil.getUserAvatar());
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getToken(String arg1,Promise promise){
        try{
            // The plaintext is telNum:memberId:currentMillis, e.g. LN 555, id 42 and 1234 ms give
            // 555:42:1234, which RSAUtil.getKeyValue then turns into the token; the timestamp
            // makes each call's input differ.
            String tmpToken = LoginUtil.getLN(VWeChatApplication.getApplication()) + ":"+
                    LoginUtil.getMemberID(VWeChatApplication.getApplication()) + ":" +  System.currentTimeMillis();
            promise.resolve(RSAUtil.getKeyValue(VWeChatApplication.getApplication(),tmpToken));
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getNowCorpId(String args,Promise promise){
        try {
            promise.resolve(LoginUtil.getCorpID());
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void selectFiles(int value,Promise promise){
        try {
            Activity activity = getCurrentActivity();
            if(activity != null){
                // MAX_COUNT passes the JS-supplied cap; RESULT_CODE carries the same constant that
                // onActivityResult requires as both resultCode and requestCode before it reads
                // CHOICE_LIST.
                Intent intent = new Intent(activity, FileSelectActivity.class);
                intent.putExtra("MAX_COUNT",value);
                intent.putExtra("RESULT_CODE", RNReceiveActivity.REQ_CODE_CHOICE_FILE);
                intent.putExtra("BUTTON_STR","确定");
                activity.startActivityForResult(intent, RNReceiveActivity.REQ_CODE_CHOICE_FILE);
                resolveFromQueue(promise);
            }
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void memberSingleSelect(Promise promise){
        ContactCallback callback = new ContactCallback.ContactCallbackImpl(){
            @Override
            public boolean onPickResult(List<WeixinInfo> selectedItems, CountDownLatch latch) {
                WritableNativeMap map = new WritableNativeMap();
                if(selectedItems != null && !selectedItems.isEmpty()){
                    // Each iteration overwrites the same three keys, so with several selections
                    // the map ends up holding only the last one.
                    for(int i = 0;i < selectedItems.size();i++){
                        map.putString("name",selectedItems.get(i).getMemberName());
                        map.putString("telNum",selectedItems.get(i).getTelNum());
                        map.putString("memberId",selectedItems.get(i).getId());
                    }
                    try {
                        promise.resolve(map);
                    }catch (Exception e){
                        promise.reject(e);
                        e.printStackTrace();
                    }
                    return super.onPickResult(selectedItems, latch);
                }
                // Closed without a choice: JS gets an empty map.
                promise.resolve(map);
                return super.onPickResult(selectedItems, latch);
            }

            @Override
            public boolean onGroupClick() {
                return true;
            }
        };
        // The current activity hosts the picker, and the corp id is passed as the search keyword.
        new ContactsBuilder()
                .addFlags(1).addFlags(16).addFlags(4096)
                .setSearchKeyword(LoginUtil.getCorpID())
                .setCallback(callback).start(mContext.getCurrentActivity());
    }

    @ReactMethod
    public void memberMultiSelect(ReadableArray value,Promise promise){
        final List<String> preSelect = new ArrayList<String>();

        // A null or empty array leaves preSelect empty; every element must be a string, since
        // toArray into String[] throws ArrayStoreException otherwise, and that is not caught here.
        if(value != null && value.size() > 0){
            List<Object> array = value.toArrayList();
            preSelect.addAll(Arrays.asList(array.toArray(new String[array.size()])));
        }

        ContactsItemProviderImpl provider = new ContactsItemProviderImpl() {
            @Override
            public ContactItem provideContactItem(WeixinInfo data, PickMode pickMode) {
                ContactItem item = new ContactItem(data, pickMode);
                // The signed-in user's own row is flagged with setDisNeedSelf(true).
                if (data.getId().equals(LoginUtil.getMemberID())) {
                    item.setDisNeedSelf(true);
                }
                return item;
            }
        };

        ContactCallback callback = new ContactCallback.ContactCallbackImpl() {
            @Override
            public boolean onPick(WeixinInfo weixinInfo, List<WeixinInfo> selectedItems) {
                // Returning false refuses the pick, so the tapped contact is rejected when its id
                // equals the signed-in member id.
                return !weixinInfo.getId().equals(LoginUtil.getMemberID(null));
            }

            @Override
            public boolean onPickResult(List<WeixinInfo> selectedItems, CountDownLatch latch) {
                WritableNativeArray array = new WritableNativeArray();
                // The null check sits in the loop condition, so a null list resolves as an empty
                // array.
                for (int i = 0; selectedItems != null && i < selectedItems.size(); i++) {
                    WritableNativeMap map = new WritableNativeMap();
                    map.putString("memberName", selectedItems.get(i).getMemberName());
                    map.putString("telNum", selectedItems.get(i).getTelNum());
                    map.putString("memberId", selectedItems.get(i).getId());
                    map.putString("avatar", selectedItems.get(i).getAvatar());
                    array.pushMap(map);
                }
                try {
                    promise.resolve(array);
                } catch (Exception e) {
                    promise.reject(e);
                    e.printStackTrace();
                }
                return super.onPickResult(selectedItems, latch);
            }

            @Override
            public boolean onGroupClick() {
                return true;
            }

            @Override
            public boolean shouldSkip(WeixinInfo weixinInfo) {
                return false;
            }
        };
        // preSelect ids start out checked; needGroup is passed to the picker as an extra.
        new ContactsBuilder()
                .addFlags(2).addFlags(16).addFlags(4096)
                .setPlaceholder("search_history_work").putExtra("needGroup",true)
                .setSelectedIds(preSelect).setSearchKeyword(LoginUtil.getCorpID())
                .setItemProvider(provider).setCallback(callback)
                .start(mContext.getCurrentActivity());
    }



    @ReactMethod
    public void memberMultiSelectWithLimit(ReadableArray value, int lImit,Promise promise){
        // Copied to a final local so the anonymous callback can capture it.
        final int mLimit = lImit;
        final List<String> preSelect = new ArrayList<String>();
        if(value != null && value.size() > 0){
            List<Object> array = value.toArrayList();
            preSelect.addAll(Arrays.asList(array.toArray(new String[array.size()])));
        }

        ContactsItemProviderImpl provider = new ContactsItemProviderImpl() {
            @Override
            public ContactItem provideContactItem(WeixinInfo data, PickMode pickMode) {
                ContactItem item = new ContactItem(data, pickMode);
                // The signed-in user's own row is built as ContactItem2 instead of ContactItem.
                if (data.getId().equals(LoginUtil.getMemberID()))
                    item = new ContactItem2(data, pickMode);
                return item;
            }
        };

        ContactCallback callback = new ContactCallback.ContactCallbackImpl() {
            @Override
            public boolean onPick(WeixinInfo weixinInfo, List<WeixinInfo> selectedItems) {
                boolean b = !weixinInfo.getId().equals(LoginUtil.getMemberID(null));
                // The limit is checked against the count before this pick, and before the self
                // test: with mLimit 3 and three already chosen, the fourth tap shows the toast and
                // is refused.
                if(selectedItems.size() >= mLimit){
                    Toast.makeText(getCurrentActivity(),"最多选择"+mLimit+"人",Toast.LENGTH_SHORT).show();
                    return false;
                }
                return b;
            }

            @Override
            public boolean onPickResult(List<WeixinInfo> selectedItems, CountDownLatch latch) {
                WritableNativeArray array = new WritableNativeArray();
                for(int i = 0;selectedItems != null && i < selectedItems.size();i++){
                    WritableNativeMap map = new WritableNativeMap();
                    map.putString("memberName",selectedItems.get(i).getMemberName());
                    map.putString("telNum",selectedItems.get(i).getTelNum());
                    map.putString("memberId",selectedItems.get(i).getId());
                    map.putString("avatar",selectedItems.get(i).getAvatar());
                    array.pushMap(map);
                }
                try {
                    promise.resolve(array);
                }catch (Exception e){
                    promise.reject(e);
                    e.printStackTrace();
                }
                return super.onPickResult(selectedItems, latch);
            }

            @Override
            public boolean onGroupClick() {
                return true;
            }

            @Override
            public boolean shouldSkip(WeixinInfo weixinInfo) {
                return false;
            }
        };

        new ContactsBuilder()
                .addFlags(2).addFlags(16).addFlags(4096)
                .setPlaceholder("search_history_work").putExtra("mLimit",mLimit)
                .setSelectedIds(preSelect).setSearchKeyword(LoginUtil.getCorpID())
                .setItemProvider(provider).setCallback(callback)
                .start(mContext.getCurrentActivity());
    }

    @ReactMethod
    public void selectAllDepart(Promise promise){
        try {
            // Resolves with the service result as returned.
            promise.resolve(service.getAllDeparts());
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void selectUsersWithIds(ReadableArray value,Promise promise){
        final List<String> preSelect = new ArrayList<String>();

        if(value != null && value.size() > 0){
            List<Object> array = value.toArrayList();
            preSelect.addAll(Arrays.asList(array.toArray(new String[array.size()])));
        }

        List<WritableNativeMap> memberInfoList = service.getMemberInfosMapByIds(preSelect);
        WritableNativeMap map = new WritableNativeMap();
        for(WritableNativeMap desItem : memberInfoList){
            // The result is keyed by each entry's id, so ids [a, b] give {a: {...}, b: {...}}; a
            // repeated id keeps only the later entry.
            map.putMap(desItem.getString("id"),desItem);
        }
        try {
            promise.resolve(map);
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void goToWebView(ReadableMap webData){

        // The browser gets title as app_name and url, with hideRight true and isUpload false.
        Intent intent = new Intent();
        intent.setClass(getCurrentActivity(), ServiceBrowserActivity.class);
        intent.putExtra("app_name",webData.getString("title"));
        intent.putExtra("url",webData.getString("url"));
        intent.putExtra( "hideRight",true);
        intent.putExtra( "isUpload",false);
        getCurrentActivity().startActivity(intent);
    }


    /**
     * RN返回
     */
    @ReactMethod
    public void GobackToOld(){
        try {
            // Finishing the current activity closes the React Native screen; a null activity ends
            // up in the catch.
            mContext.getCurrentActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void decodeAes(String args,Promise promise){

        try {
            // The key is derived on each call from the current activity and the login number, not
            // taken from the aesKey field; args is the ciphertext.
            String aesKey = AESUtil.getAesKey(mContext.getCurrentActivity(), LoginUtil.getLN(mContext.getCurrentActivity()));
            String SUCCESS = AESUtil.decode(aesKey, args);
            promise.resolve(SUCCESS);
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void encryptionData(ReadableMap param,Promise promise){
        try {
            ReadableMap body = param.getMap("body");
            String methodName = param.getString("functionID");

            // body is converted to a HashMap and encrypted for the given functionID; the whole
            // result goes to JS, and its AES_KEY_TEMP is also kept in the field.
            ReadableMap result = HttpUtil.getInstance().encryptionPatams(body.toHashMap(), methodName);
            aesKey = result.getString("AES_KEY_TEMP");
            promise.resolve(result);
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void encryptionDataMsg(ReadableMap param,Promise promise){
        try {
            ReadableMap body = param.getMap("body");
            String methodName = param.getString("functionID");
            // Same as encryptionData but through encryptionPatamsMsg.
            ReadableMap result = HttpUtil.getInstance().encryptionPatamsMsg(body.toHashMap(),methodName);
            aesKey = result.getString("AES_KEY_TEMP");
            promise.resolve(result);
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void LogUpLoading() {
        try {
            // 上传日志
            Activity activity = getCurrentActivity();
            Boolean isToast = true;
            Boolean isLogOutAndLog = true;
            Boolean isResetUpload = false;
            // The helper is not kept; constructing it with toast and log-out-and-log on and
            // reset-upload off is the only call made.
            LogUpLoadingUtil upLoadingUtil = new LogUpLoadingUtil(activity, isToast,
                    isLogOutAndLog, isResetUpload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void rnToOriRequest(ReadableMap params,String methodName,String url,Promise promise){
        // The request body is logged at info level first.
        Log.i("body", params.toString());
        HashMap<String,Object> body = params.toHashMap();
        // The request runs synchronously on the calling thread, and the promise resolves with the
        // returned string as is.
        String result = HttpUtil.getInstance().requestFromRN(methodName, body,url);
        try {
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
        }
    }
}
