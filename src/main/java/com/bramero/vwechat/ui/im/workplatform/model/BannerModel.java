/*
 * Keeps one process-wide list of banners. initBeeners first loads the JSON saved in shared
 * preferences, sorts it and notifies the caller. It then starts a background request whose
 * listener swaps in the server's advertisingList, saves it, and notifies the caller again.
 * getBannerBeens is synchronized on the same object as that swap. read sends a separate background
 * request with the member ID and banner ID and ignores the reply.
 */
package com.bramero.vwechat.ui.im.workplatform.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.model.IOnLoadSuccess;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.ResponseUtils;
import com.bramero.vwechat.ui.im.workplatform.dao.BannerBean;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerModel {
   //最新的一个banner列表
   private List<BannerBean> bannerBeens;
   /**
    * Preference key that holds the raw advertisingList JSON string from the last refresh that
    * returned a non-empty list.
    */
   private final String KEY_BANNER = "banner_key";
   private IOnLoadSuccess onLoadSuccess;
   /**
    * Holder idiom: the nested class, and with it the single instance, is initialised on the first
    * call.
    */
   public static BannerModel getInstance(){
      return BannerModelHolder.bannerModel;
   }

   private BannerModel(){

   }

   private static class BannerModelHolder{
      final static  BannerModel bannerModel = new BannerModel();
   }

   /**
    * The file name comes from the class name passed through checkToOle. The same file is read in
    * initBeeners and written after a refresh.
    */
   private SharedPreferences getSharedPreferences(){
      return VWeChatApplication.getApplication().
              getSharedPreferences(VWeChatApplication.getInstance().checkToOle(BannerModel.class.getName()), Context.MODE_PRIVATE);
   }

   /**
    * 去服务器刷新广告
    */
   private void refreshBanner(){
      new Thread(
              new Runnable() {
                 @Override
                 public void run() {
                    Map<String, String> param = new HashMap();
                    param.put("userId", LoginUtil.getMemberID());
                    String json = HttpUtil.getInstance().requestAES(param, "3101");
                    // ResponseUtils routes the reply. Listener.onSuccess then casts its result to
                    // a JSONObject.
                    ResponseUtils.dispatchResponse(new Listener(), json);
                 }
              }
      ).start();
   }

   /**
    * Sorts ascending by getBannerSort(), so every bean needs a non-null sort value. A list is
    * sorted before it is kept: the refresh runs on its own thread while the bench reads the list.
    */
   private static List<BannerBean> sort(List<BannerBean> bannerBeens){
      if(bannerBeens != null && !bannerBeens.isEmpty()){
         Collections.sort(bannerBeens, new Comparator<BannerBean>() {
            @Override
            public int compare(BannerBean o1, BannerBean o2) {
               return o1.getBannerSort().compareTo(o2.getBannerSort());
            }
         });
      }
      return bannerBeens;
   }

   public synchronized List<BannerBean> getBannerBeens(){
      // Until cached or fetched data arrives, callers get one blank BannerBean instead of an empty
      // list. For example, a first start with nothing saved returns a list of size 1.
      if(bannerBeens == null){
         bannerBeens = new ArrayList<>();
      }
      //保证列表一定可以产生空对象，但是空对象指挥被加入一次
      if(bannerBeens.isEmpty()){
         bannerBeens.add(new BannerBean());
      }
      return bannerBeens;
   }

   public void initBeeners(IOnLoadSuccess onLoadSuccess){
      this.onLoadSuccess = onLoadSuccess;
      // A null value means nothing has been saved yet, so getBannerBeens keeps serving its
      // placeholder.
      String json = getSharedPreferences().getString(KEY_BANNER, null);
      if(json != null){
         bannerBeens = sort(JSON.parseArray(json, BannerBean.class));
      }
      // This fires even with no cached data, so the callback can run twice: here and again after a
      // successful refresh.
      if(onLoadSuccess != null){
         onLoadSuccess.onLoadSuccess();
      }
      refreshBanner();
   }

   private class Listener implements IRequestListener {

      @Override
      public void onSuccess(Object result) {
         JSONObject jsonObject = (JSONObject) result;
         // Only a non-empty string replaces the list and the cache. An empty or missing field
         // keeps the current banners but still notifies the callback.
         String jsonArray = jsonObject.getString("advertisingList");
         if(StringUtils.isNotEmpty(jsonArray)){
            List<BannerBean> loaded = sort(JSON.parseArray(jsonArray, BannerBean.class));
            // Parsing and sorting happen outside the lock; only the reference swap is guarded, the
            // same monitor the getter uses.
            synchronized (BannerModel.this) {
               bannerBeens = loaded;
            }
            getSharedPreferences().edit().putString(KEY_BANNER, jsonArray).apply();
         }
         if(onLoadSuccess != null){
            onLoadSuccess.onLoadSuccess();
         }
      }

      @Override
      public void onFailed(Object result) {

      }
   }

   public void read(BannerBean bean){
      final String id = bean.getBannerId();
      new Thread(
              new Runnable() {
                 @Override
                 public void run() {
                    Map<String, String> param = new HashMap();
                    param.put("userId", LoginUtil.getMemberID());
                    param.put("bannerId", id);
                    HttpUtil.getInstance().requestAES(param, "3102");
                 }
              }
      ).start();


   }

}
