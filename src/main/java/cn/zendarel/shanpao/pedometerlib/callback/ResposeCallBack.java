package cn.zendarel.shanpao.pedometerlib.callback;

/**
 * 功能: 插件网络请求的结果回调; statusCode 90000 on failure means a retry is useless.
 */
public interface ResposeCallBack {
    void onSuccess(int statusCode, String response);

    void onFailure(int statusCode, String error);
}
