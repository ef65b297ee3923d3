/*
 * Shows a toast through an OnToast callback, preferring the response's description and falling
 * back to the given message; when both are empty nothing is shown.
 */
package com.bramero.vwechat.network.utils;

import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.network.view.OnToast;
import com.rennodor.utils.StringUtils;

public class ToastUtils {


    public static void showToast(OnToast onToast,HttpResponse HttpResponse,String message){
        if (HttpResponse!=null && !StringUtils.isEmpty(HttpResponse.getResponseDesc())){
            onToast.Toast(HttpResponse.getResponseDesc());
        } else if(StringUtils.isNotEmpty(message)){
            onToast.Toast(message);
        }
    }
}
