package com.bramero.vwechat.ui.dialog;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MyLocationClient implements BDLocationListener{

    private LocationClient locationClient;
    private IRecordLisener recordListener;

    public MyLocationClient(Context context) {

    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

        StringBuffer sb = new StringBuffer(256);
        sb.append("<br/>纬度 : ");
        sb.append(bdLocation.getLatitude());
        sb.append("<br/>经度: ");
        sb.append(bdLocation.getLongitude());
        sb.append("<br/>地址: ");
        sb.append(bdLocation.getAddrStr());

        String desc = "";
        String status ="success";

        // These three location types have their own desc; any other type that leaves the
        // coordinates at the failed-fix value (Double.MIN_VALUE) is an error too. Only a fix is
        // reported as success, with an empty desc.
        if (bdLocation.getLocType() == BDLocation.TypeServerError) {
            status = "error";
            desc = "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因";
        } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
            status = "error";
            desc = "网络不同导致定位失败，请检查网络是否通畅";
        } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
            status = "error";
            desc = "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机";
        } else if (bdLocation.getLatitude() == Double.MIN_VALUE && bdLocation.getLongitude() == Double.MIN_VALUE) {
            status = "error";
            desc = "定位失败，错误码：" + bdLocation.getLocType();
        } else{
            status = "success";
        }

        JSONObject object = new JSONObject();
        object.put("latitude", bdLocation.getLatitude());
        object.put("longitude", bdLocation.getLongitude());
        object.put("address", bdLocation.getAddrStr());
        object.put("status", status);
        object.put("desc", desc);

        // The listener's onSuccess gets failures too; callers must check the status field.
        if (null != recordListener) {
            recordListener.onSuccess(object.toJSONString());
        }

        // One-shot: the client is stopped and released after the first callback, so each further
        // fix needs a new startLocating call.
        locationClient.stop();
        locationClient = null;
    }

    /**
     * The client must be assigned and the listener registered before the thread starts, because
     * run() uses both. While a fix is under way, that fix answers this call too: a second client
     * would be stopped and released by the first one's callback.
     */
    public void startLocating(Context context) {
        if (locationClient != null) {
            return;
        }
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(this);

        new Thread(new BaiduLocationThread()).start();
    }


    class BaiduLocationThread implements Runnable {


        @Override
        public void run() {
            // Options are set before start() so the first request already uses them.
            configureOption();
            locationClient.start();
        }
    }


    /**
     * 配置定位参数
     */
    private void configureOption(){
        // A scan span of 0 is below the 1000 ms minimum, so only a single request is made,
        // matching the stop() after the first result.
        LocationClientOption option = new LocationClientOption();

        /**
         * 是否打开gps进行定位
         */
        option.setOpenGps(true);

        /**
         * 设置坐标系类型
         * gcj02  国家经纬度标准（高德）
         * bd09ll  百度墨卡托坐标（百度）
         * bd09 百度米制坐标
         */
        option.setCoorType("gcj02");

        /**
         * 设置发起定位请求的间隔需要大于等于1000ms才是有效
         */
        option.setScanSpan(0);

        /**
         * 返回地址的类型，默认为不返回，"all"返回全部，"city"返回城市级别，"poi"返回地址和poi
         */
        option.setAddrType("all");

        locationClient.setLocOption(option);
    }

    public void setRecordListener(IRecordLisener recordListener) {
        this.recordListener = recordListener;
    }

}
