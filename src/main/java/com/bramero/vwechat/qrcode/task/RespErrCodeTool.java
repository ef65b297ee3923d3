package com.bramero.vwechat.qrcode.task;

/**
 * The words for the group server's error codes, for the QR-code join tip screen.
 */
public class RespErrCodeTool {

    public static String getErrorMessage(int code) {
        switch (code) {
            case 1:
                return "网络连接错误，请稍后再试";
            case 2:
                return "请求超时，请稍后再试";
            case -3001:
                return "您已不在该群组";
            case -3005:
            case -3007:
            case -3008:
                return "该群组已解散";
            case -3006:
                return "群成员已移除";
            case -3013:
                return "申请已提交,请等待群主审核通过";
            case -3014:
                return "您已在该群组中";
            default:
                return "加入群组失败(" + code + ")";
        }
    }
}
