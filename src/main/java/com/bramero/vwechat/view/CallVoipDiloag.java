/*
 * Full-screen translucent loading dialog that starts a VoIP call, logging in first when needed.
 * Callers chain setPhone, setDisplayName, setMemberId and optionally setDeptPath, then call
 * startCall. If VoipUseUtil is already logged in, placeCall runs at once and the dialog is never
 * shown; otherwise the dialog shows, login runs on a new thread, and the handler polls the login
 * state every 500 ms until it places the call or gives up, then dismisses. placeCall caches the
 * head image, resolves a department path, passes display text to VoipUseUtil, dials and records
 * the call.
 */
package com.bramero.vwechat.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.model.CallVoipRecordModel;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.PinYinUtils;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.util.VoipUseUtil;
import com.rennodor.utils.StringUtils;

import java.util.List;

@NBSInstrumented
public class CallVoipDiloag extends DialogFragment {

    /**
     * Set by startCall and cleared by dismiss and onDestroy; placeCall dials with it.
     */
    private Activity activity;

    private String phone;

    private String displayName;

    private String memberId;

    /**
     * Login polls made by the handler; dismiss resets it for the next call.
     */
    private int retryCount;

    private AnimationDrawable loadingAnimation;

    /**
     * The resource passed to startCall: 0 shows the phone as the call name, and only 2 allows the
     * department lookup.
     */
    private int callType;

    private String deptPath;

    @Override
    public void dismiss() {
        super.dismiss();
        retryCount = 0;
        handler.removeMessages(0);
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(CallVoipDiloag.class.getName());
        super.onCreate(savedInstanceState);
        setStyle(0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(true);
        NBSFragmentSession.fragmentOnCreateEnd(CallVoipDiloag.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(CallVoipDiloag.class.getName(), "com.bramero.vwechat.view.CallVoipDiloag", container);
        View view = inflater.inflate(R.layout.voip_loading, container);
        try {
            // The welcomeLoading background must be an AnimationDrawable; any failure is caught
            // and leaves loadingAnimation null, so onPause and onResume skip it.
            loadingAnimation = (AnimationDrawable) view.findViewById(R.id.welcomeLoading).getBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(CallVoipDiloag.class.getName(), "com.bramero.vwechat.view.CallVoipDiloag");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending polls are dropped before the handler is released, so no poll fires after
        // destruction.
        handler.removeMessages(0);
        handler = null;
        loadingAnimation = null;
        activity = null;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(CallVoipDiloag.class.getName(), isVisible());
        super.onPause();
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(CallVoipDiloag.class.getName(), "com.bramero.vwechat.view.CallVoipDiloag");
        super.onResume();
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(CallVoipDiloag.class.getName(), "com.bramero.vwechat.view.CallVoipDiloag");
    }

    public void startCall(Activity activity, int resource) {
        // A usage log code is sent only for resource 1 or 2 combined with last click 1 or 3; other
        // combinations send nothing.
        int lastClick = CommonReq.getInstance(activity).getLastClick();
        if (resource == 1) {
            if (lastClick == 1) {
                CommonReq.getInstance(activity).reqLogIntf("14");
            } else if (lastClick == 3) {
                CommonReq.getInstance(activity).reqLogIntf("27");
            }
        } else if (resource == 2) {
            if (lastClick == 1) {
                CommonReq.getInstance(activity).reqLogIntf("15");
            } else if (lastClick == 3) {
                CommonReq.getInstance(activity).reqLogIntf("28");
            }
        }
        this.activity = activity;
        this.callType = resource;
        // 判断号码是否为空
        if (StringUtils.isNotEmpty(phone) && activity != null) {
            // 已经登录
            if (VoipUseUtil.isLoggedIn()) {
                placeCall();
            } else {
                // Shown only on the login path, covering the screen while the handler polls.
                show(activity.getFragmentManager(), "");
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        VoipUseUtil.setAccountSuffix("_w");
                        // 获取缓存信息
                        String imsDuration = ACache.create().getAsString("IMS_DURATION");
                        // The IMS duration comes from ACache under IMS_DURATION and falls back to
                        // 6000 when missing or not a number.
                        Integer dua = 6000;
                        try {
                            dua = new Integer(StringUtils.isEmpty(imsDuration) ? "6000" : imsDuration);
                        } catch (NumberFormatException e) {
                            dua = 6000;
                        }
                        VoipUseUtil.setImsDuration(dua);
                        // voip服务地址
                        VoipUseUtil.setServerUrl("http://203.0.113.1:12020");
                        // 开始登录
                        VoipUseUtil.login(CallVoipDiloag.this.activity, LoginUtil.getLN());
                        // The first poll runs after 500 ms, and handleMessage keeps polling from
                        // there. A dialog backed out meanwhile has released its handler: no poll.
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(0, 500);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Setters return this so the dialog can be built in one chain before startCall.
     */
    public CallVoipDiloag setMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }

    public CallVoipDiloag setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public CallVoipDiloag setPhone(String phone) {
        try {
            // All spaces are removed, so "1 2 3" becomes "123"; a null phone makes replaceAll
            // throw, which is caught and keeps null.
            this.phone = phone.replaceAll(" ", "");
        } catch (Exception e) {
            this.phone = phone;
        }
        return this;
    }

    /**
     * 保存通话记录，并拨打电话
     */
    private void placeCall() {
        // 登录成功，开始呼叫
        if (VoipUseUtil.isLoggedIn()) {
            try {
                // 保存头像到内存中
                CallMeetingUtil.getInstance().updateHeadImage(displayName + "#" + phone + "#" + memberId);
                // A path given through setDeptPath is kept. Without one, only callType 2 with a
                // member id builds it from the member's departments; other types keep an empty
                // path.
                deptPath = deptPath == null ? "" : deptPath;
                if (StringUtils.isEmpty(deptPath) && StringUtils.isNotEmpty(memberId) && callType == 2) {
                    // 获取部门信息
                    WeixinService service = new WeixinService();
                    // Department names are joined with "/" in the order getAllSuperDeptbyMemberID
                    // returns them.
                    List<BaseContactBean> depts = service.getAllSuperDeptbyMemberID(memberId);
                    StringBuilder builder = new StringBuilder();
                    for (BaseContactBean dept : depts) {
                        if (builder.length() > 0) {
                            builder.append("/");
                        }
                        builder.append(dept.getName());
                    }
                    deptPath = builder.toString();
                }
                if (callType == 0) {
                    VoipUseUtil.setCallInfo(phone, getParentDeptPath(), getShortDeptPath());
                } else {
                    VoipUseUtil.setCallInfo(displayName, getParentDeptPath(), getShortDeptPath());
                }
                // Any exception in these steps is caught and printed, so a failure before or
                // during the call skips saving the record.
                VoipUseUtil.call(this.activity, phone);
                // 保存到通话历史中
                CallVoipRecordModel.getInstance().addRecord(new VoipContactBean(memberId, deptPath, phone, displayName,callType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits the stripped path on "/": three parts give the third, "A/B/C" gives "C"; four or more
     * give the last two, "A/B/C/D" gives "C/D"; one or two give an empty string.
     */
    private String getShortDeptPath() {
        if (StringUtils.isNotEmpty(deptPath)) {
            String[] strs = PinYinUtils.stripPrefixBeforeSlash(deptPath).split("/");
            if (strs.length == 3) {
                return strs[2];
            } else if (strs.length > 3) {
                return strs[strs.length - 2] + "/" + strs[strs.length - 1];
            }
            return "";
        } else {
            return deptPath;
        }
    }

    /**
     * More than two parts give the first two, "A/B/C" gives "A/B"; a shorter stripped path is
     * returned whole.
     */
    private String getParentDeptPath() {
        if (StringUtils.isNotEmpty(deptPath)) {
            String path = PinYinUtils.stripPrefixBeforeSlash(deptPath);
            String[] strs = path.split("/");
            if (strs.length > 2) {
                return strs[0] + "/" + strs[1];
            }
            return path;
        } else {
            return "";
        }
    }

    public static CallVoipDiloag newInstance() {
        CallVoipDiloag call = new CallVoipDiloag();
        return call;
    }

    public CallVoipDiloag setDeptPath(String deptPath) {
        this.deptPath = deptPath;
        return this;
    }

    /**
     * Created on the thread that builds the fragment, so handleMessage runs on that thread's
     * looper, not on the login thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (!VoipUseUtil.isLoggedIn()) {
                    // Each retryCount from 0 to 16 reposts, so with the first poll at 500 ms there
                    // are at most 18 checks, the last near 9000 ms, before the network toast.
                    if (retryCount++ <= 16) {
                        sendEmptyMessageDelayed(0, 500);
                        return;
                    } else {
                        Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 登录成功，开始保存记录，呼叫电话
                    placeCall();

                }
                // Reached after a call attempt or after the toast; a repost returns above and
                // keeps the dialog open.
                dismiss();
            }
        }
    };

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(CallVoipDiloag.class.getName(), "com.bramero.vwechat.view.CallVoipDiloag");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CallVoipDiloag.class.getName(), "com.bramero.vwechat.view.CallVoipDiloag");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CallVoipDiloag.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
