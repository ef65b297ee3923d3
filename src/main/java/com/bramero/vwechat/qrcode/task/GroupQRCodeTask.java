/*
 * Builds a group's QR code and shows it in an image view. The constructor starts loading on the
 * request view and asks GroupOp for the current member's role and token in the group. When the
 * reply matches, it encodes "groupId/token" in Base64 after a fixed URL prefix, renders a 500x500
 * bitmap and posts it to the view. An empty or mismatched reply, or an error code, stops loading
 * and shows a toast. QRCodeDecodeTask parses the same link format back into a group id and token.
 */
package com.bramero.vwechat.qrcode.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.network.view.RequestView;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;
import com.rennodor.utils.StringUtils;

public class GroupQRCodeTask {

    public static final String TAG = GroupQRCodeTask.class.getName();


    public GroupQRCodeTask(String groupId, ImageView imageView, Activity activity, RequestView requestView) {
        requestView.startLoading();
        // groupId must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException before any request is sent.
        int gId = Integer.valueOf(groupId);
        GroupOp groupOp = GroupOp.getInstance(activity);
        groupOp.requestGroupRole(gId, LoginUtil.getMemberID(), new GroupOp.ResultCallback() {
            @Override
            public void onSuccess(String response, long taskID) {
                if (StringUtils.isNotEmpty(response)) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String token = jsonObject.getString("token");
                    String taskIdStr = jsonObject.getString("taskId");

                    // The reply counts only if its taskId equals the requested id; for example,
                    // group "42" needs taskId "42". A null view also falls through to the failure
                    // toast.
                    if (imageView != null && groupId.equals(taskIdStr)) {
                        // NO_WRAP keeps the Base64 on one line so the URL has no line breaks;
                        // getBytes uses the platform default charset.
                        String uriStr = "http://qr.example/v/g/" + Base64.encodeToString((groupId + "/" + token).getBytes(), Base64.NO_WRAP);
                        // The bitmap is encoded on the callback's thread; only setting it on the
                        // view is posted to the view's thread.
                        final Bitmap bitmap = EncodingUtils.createQRCode(uriStr, 500, 500, null);
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                                requestView.stopLoading();
                            }
                        });
                        // Returning skips the failure toast below; loading is stopped inside the
                        // posted runnable instead.
                        return;
                    }
                }
                requestView.stopLoading();
                requestView.Toast("群二维码创建失败！");
            }

            @Override
            public void onError(int code, String msg) {
                requestView.stopLoading();
                // 1: 网络错误, 2: 请求超时
                if (code == 1) {
                    requestView.Toast("网络连接错误！");
                } else if (code == 2) {
                    requestView.Toast("请求超时！");
                } else {
                    requestView.Toast("群二维码创建失败！");
                }

            }
        });
    }
}
