/*
 * Defines the integer flags and the flag-driven methods that link this library to whatever app
 * implements the interface. Each method takes a flag plus string arguments. The method chosen
 * decides how the answer comes back: as a boolean, String, int or List, through a callback, or not
 * at all, as with informApp. The constants are implicitly public static final, and an
 * implementation can only switch on their values, so two names that share a number cannot be told
 * apart.
 */
package com.bramero.library_tbs;

import android.app.Activity;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;

import java.util.List;

/**
 * Flags are declared out of numeric order and range from 9 to 1941, so check the whole list before
 * choosing a value for a new one.
 */
public interface WebListener {
    /**
     * 点击顶部分享 98
     */
    int H5_BANNER_SHARE = 98;
    /**
     * 动态、意见反馈H5框架路由
     */
    int RN_LUYOU = 97;
    /**
     * 拍照、选择图片回调
     */
    int IMAGE_FLAG = 96;
    /**
     * 跳转 97 动态列表页 99 我的回复页。该方法加载 type 最开始传递的 view。
     */
    int GOTO_MY_FEED_BACK = 99;
    /**
     * 跳转 GOTO_FEED_BACK 100 意见反馈（我要提问页面）
     */
    int GOTO_FEED_BACK = 100;
    /**
     * 是否有通讯录权限
     */
    int HAVE_PHONE_POWER = 101;
    /**
     * 选择组织架构和自定义部门
     */
    int Module_Choice_DEPART = 102;
    /**
     * 所有的页面都需要跳转到辽宁项目的选择组织（同时选省、市、区）
     */
    int Module_SELECT_CORPS = 103;
    /**
     * 通过sdk 分享到微信、微信圈、qq、qq空间。
     */
    int Module_SHARES = 104;
    /**
     * 通过sdk 跳转到陕西项目任务列表页
     */
    int Module_TO_TASK = 105;
    /**
     * 通过sdk 跳转到陕西项目工作圈页
     */
    int Module_TO_WORKCIRCLE = 106;
    /**
     * 通过sdk 跳转到经侦项目通知公告页面
     */
    int Module_TO_BGYX = 107;
    /**
     * 通过sdk 跳转到打卡页面
     */
    int Module_TO_SIGN = 108;
    /**
     * 新建的时候授予权限
     */
    int START_RIGHT = 109;
    /**
     * 显示网络异常
     */
    int Module_SHOW_READIND_VOLUME = 110;
    /**
     * Has the same value 110 as Module_SHOW_READIND_VOLUME, so code that branches on the number
     * reaches the same case for both names.
     */
    int ALERT_PERMISSION = 110;
    /**
     * 新建的时候获取OA通讯录的数据
     */
    int GET_OA_ACCOUNT = 111;
    /**
     * RN 适配H5项目
     */
    int RN_ADAPTER = 112;
    int Module_GetMemberName = 113;
    int Module_GetMemberAvatar = 114;
    int Module_TO_STEPLIST = 115;
    int Module_invite_worker_normal = 116;

    /**
     * 上传 base6412 到 rn
     */
    int UPLOAD_IMAGE = 117;

    /**
     * 选择地址
     */
    int RN_ADDRESS_SELECT = 118;



    /**
     * 拉新使用的
     */
    int Module_Init = 10;
    /**
     * With Module_Init at 10 and Module_ShowSafety at 9, this block fills 9 to 32 in a single run.
     */
    int Module_Record = 11;

    /**
     * 拉新使用的
     */
    int Module_ShowSafety = 9;
    /**
     * 拉新使用的
     */
    int Module_Start_Share = 12;
    /**
     * 拉新使用的
     */
    int Module_Decode_appId = 13;
    /**
     * 拉新使用的 player 获取音频 播放
     */
    int Module_OpenImage = 14;

    /**
     * 拉新使用的
     */
    int Module_SetmCookie = 15;
    /**
     * 拉新使用的
     */
    int Module_ClearHistory = 16;
    /**
     * 拉新使用的
     */
    int Module_Finish_FontSize = 17;
    int Module_OperateLog = 18;
    /**
     * 拉新使用的
     */
    int Module_IsNetworkConnected = 19;
    /**
     * 拉新使用的
     */
    int Module_WebViewFileSavePath = 20;
    /**
     * 拉新使用的
     */
    int Module_SaveDownloadId = 21;
    int Module_OpenFile = 22;
    int Module_GetmCookie = 23;
    /**
     * 拉新使用的
     */
    int Module_StartRecord = 24;
    /**
     * 拉新使用的
     */
    int Module_StopRecord = 25;
    int Module_WriteLog = 26;
    /**
     * 拉新使用的
     */
    int Module_RecordFixedLengthVoice = 27;
    int Module_Init_LocationClient = 28;
    int Module_ScanQRCode = 29;
    int Module_GetDeviceId = 30;
    int Module_Init_LingXiCloud = 31;
    int Module_MailBound = 32;
    /**
     * 绑定139
     */
    int Module_Bound139 = 63;
    /**
     * 绑定mail和想榜的小红点儿
     */
    int Module_ImsUtils = 64;

    /**
     * Numbering resumes at 33 after the 63 and 64 just above, and 33 to 62 continue from
     * Module_MailBound at 32.
     */
    int Module_GetPhoneNum = 33;
    int Module_GetMemberId = 34;
    int Module_GetURL = 35;
    int Module_GetCag = 36;
    int Module_GetAes = 37;
    int Module_GetVersion = 38;
    int Module_EncodeAES = 39;
    int Module_DecodeAES = 40;
    /**
     * 新的加密，使用老的密钥
     */
    int Module_DecodeAESNew = 41;
    int Module_EncodeRSA = 42;
    int Module_DecodeRSA = 43;
    int Module_GetAppInfo = 44;
    int Module_GetFilePath = 45;
    int Module_GetRootPath = 46;
    // 声音上传
    int Module_UploadVoice = 47;
    int Module_Shared_WorkerMen = 48;
    int Module_Shared_WorkerCircle = 49;
    int Module_Get_GG_Url = 50;
    int Module_Show_LoadingDialog = 51;
    int Module_SetReadNum = 52;
    int Module_GetGGInfo = 53;
    int Module_UpdateData = 54;
    int Module_GetPROFILE_URI = 55;
    int Module_CustomerInfo = 56;
    int Module_RegisterEventBus = 57;
    int Module_UnregisterEventBus = 58;
    int Module_Is_OL = 59;
    int Module_GetHtml5Param = 60;
    int Module_GoToParamSet = 61;
    int Module_GoToApp_Detail = 62;
    /**
     * Values 65 through 95 follow one per line in rising order, with no gaps.
     */
    int  Module_ShareWXFriend = 65;
    int  Module_ShareWXCircle = 66;
    int  Module_ShareWBo = 67;
    int  Module_Service_DataUpdate = 68;
    int  Module_Service_DataUpdateWithoutDialog = 69;
    int  Module_ServiceSetReadNum = 70;
    int  Module_ServiceGet139Info = 71;
    int  Module_H5_GetMailboxBindingInfo = 72;
    int  Module_H5_GetMeetingRegistration = 73;
    int  Module_H5_GetInviteInfo = 74;
    int  Module_H5_BackUserInfo = 75;
    int  Module_H5_Net_Info = 76;
    int  Module_H5_BackUserContactInfo = 77;
    int  Module_To_People_Detail = 78;
    int  Module_Multiple_Choice_People = 79;
    int  Module_Single_Choice_People = 80;
    int  Module_get_token = 81;
    int  Module_invitate_worker = 82;
    int  Module_share = 83;
    int  Module_anhui_distinct = 84;
    int  Module_Invitate_QRCode = 85;
    int  Module_getCurrentCity = 86;
    int  Module_selectMembers = 87;
    int  Module_selectSingleMember = 88;
    int  Module_gotoSubOrg = 89;
    int  Module_Save_News_Label = 90;
    int  Module_get_News_Label = 91;
    int  Module_get_ticket = 92;
    int  Module_set_cookies= 93;
    int  Module_init_session= 94;
    int  RN_SELECT= 95;
    int  SHARE_VOTE= 119;
    int  QQ_SHARE_CALLBACK= 120;
    int  AUTO_GLASS= 121;
    int  MODEL_OCR= 122;
    int  NX_H5_COLLECT= 123;
    int  ALIPAY= 124;
    int  WEIXINPAY= 125;
    int  Module_DownloadOpenFile = 126;
    int Module_StartLingXi = 127;
    int Module_StopLingXi = 128;
    int Module_CancelLingXi = 129;
    int Module_ClearResource = 130;
    //    文件选择
    int Module_FILE_SELECTOR = 131;
    int Module_FILE_SELECTOR_CALLBACK = 132;

    //     相机
    int Module_XIANGJI = 133;
    //     下载并打开文件
    int Module_DownloadAndOpenFile = 134;
    //     H5跳转到rn
    int Module_RN_ROUTER_H5 = 135;
    //     视频会议H5端
    int Module_VIDEO_MEETING = 136;
    //      安徽项目
    int Module_LOGINOUT = 137;
    int Module_GO_HTML5_SERVER = 138;
    //  ----------------------------------------------- 特殊包名H5(以后不能在使用)-----------------------------------------------
    int  Module_Special_Init= 139;
    /**
     * The special-package page hooks take the contiguous run 139 to 143.
     */
    int  Module_Special_onLoadResource= 140;
    int  Module_Special_onPageFinished= 141;
    int  Module_Special_shouldOverrideUrlLoading= 142;
    int  Module_Special_onPageStarted= 143;
    //      html5 上报 点击事件
    int   Module_ShowH5Pre= 144;
    //      Moa签到二维码
    int  Module_MOA_QRCODE= 145;
    //      上饶置业二维码
    int  Module_SB_QRCODE= 146;
    //      最大加载时间
    int MAX_LOAD_TIME = 190;
    /**
     * 195 is the highest three-digit value here, and no constant takes any number from 147 to 187.
     */
    int  Jiangsu_TINGYUN_INIT1= 195;

    /**
     * ==========================================文件获取====================================================================
     */
    //     文件选择 单
    int IMAGE_CHOICE_MORE = 193;
    //     单选低版本 返回
    int IMAGE_CHOICE_MORE_BACK = 1931;
    int FILE_CHOICE_MORE = 194;
    //     多选低版本 返回
    int FILE_CHOICE_MORE_BACK =1941;
    /**
     * 请求初始化数据
     */
    int Module_INIT_TO_SYSTEM = 189;
    /**
     * 设置地址
     */
    int Module_SET_URL = 188;
    /**
     * 客户端收到信息错误
     */
    int OPEN_CUSTOMER_ERROR = 191;
    /**
     * 客户端跳转到选择部门
     */
    int OPEN_CUSTOMER_404 = 192;

    /**
     * The two overloads differ only by the Activity; args is a varargs array, so a call with no
     * extra strings passes an empty array, not null.
     */
    boolean getAppInfoBoolean(int flag, Activity activity, String... args);

    boolean getAppInfoBoolean(int flag, String... args);

    /**
     * Returns nothing, so any result for the flag can only reach the caller through the callback.
     */
    void getAppInfoNeedCallBack(int flag, Activity activity, WebCallback callback, String... args);
    /**
     * 当第二个参数是intent的时候，必须用此接口
     */
    void getAppInfoNeedCallBackIntent(int flag, Activity activity, WebCallback callback, Intent arg);

    /**
     * Same shape as getAppInfoNeedCallBack, but with a WebFlagCallback in place of the
     * WebCallback.
     */
    void getAppInfoNeedFlagCallBack(int flag, Activity activity, WebFlagCallback callback, String... args);

    /**
     * The String, int and List getters let the caller pick the result type, while the flag alone
     * must tell the implementation which value to produce.
     */
    String getAppInfoString(int flag, Activity activity, String... args);

    int getAppInfoInt(int flag, String... args);

    List<String> getAppInfoList(int flag, String... args);

    /**
     * The four informApp overloads return nothing and pass the same flag and args with a WebView
     * and Activity, an Activity only, an Intent, or nothing extra.
     */
    void informApp(int flag, WebView webView, Activity activity, String... args);

    void informApp(int flag, Activity activity, String... args);

    /**
     * Unlike getAppInfoNeedCallBackIntent, this overload takes the Intent ahead of the varargs
     * strings and gives no callback.
     */
    void informApp(int flag, Intent intent, String... args);

    void informApp(int flag, String... args);
}
