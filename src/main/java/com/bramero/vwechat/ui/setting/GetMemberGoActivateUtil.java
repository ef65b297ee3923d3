/*
 * Finds members who have not activated yet, either across a member's whole department tree or
 * within one chat group, and shows a bottom sheet of share actions for inviting them. One static
 * instance from getInstant holds the state: the static infos list hands results over, while
 * mapParts and allParts collect departments for the task that startWorkTwo starts. Department
 * scans run as AsyncTasks on this instance's single-thread executor, so they run one after
 * another. Each scan walks down from a top department level by level, then gathers at most 100
 * unactivated members. startCheckAllMember caches each result in ACache, and startWorkTwo stores
 * its result in infos and posts an EventBus event.
 */
package com.bramero.vwechat.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.contact.userinvite.view.impl.UserInviteActivity;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@NotProguard
public class GetMemberGoActivateUtil {
    /**
     * Lazily created by getInstant; reset drops it, so the next getInstant call builds a fresh
     * instance with empty department state and a new executor.
     */
    public static GetMemberGoActivateUtil instant;
    private ACache mcache = ACache.get();

    public GroupBean groupBean = null;

    public GetMemberGoActivateUtil() {
        // The field initializer already called ACache.get(); this retries only if that returned
        // null.
        if (mcache == null) {
            mcache = ACache.get();
        }
    }

    public static GetMemberGoActivateUtil getInstant() {
        if (instant == null) {
            instant = new GetMemberGoActivateUtil();
        }
        return instant;
    }

    private WeixinService weixinService = new WeixinService();

    /**
     * With one thread, tasks submitted through this instance queue up and run one at a time.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * Shared result list: startWorkOne fills it before opening the invite screen, and
     * GetAllUnActivateMemTask replaces it from its worker thread. It is replaced rather than
     * appended to, and it is null after reset.
     */
    public static List<WeixinInfo> infos = new ArrayList<>();

    public void reset() {
        // The dropped instance's executor is not shut down here, so tasks already queued on it
        // still finish and can still assign infos.
        infos = null;
        instant = null;
        mineTopCrop = null;
    }

    /**
     * The logged-in member's top department (entry 1 of its super-department chain), set by
     * startWorkTwo; it is static, so it outlives the instance until reset.
     */
    public static PartBean<String, String> mineTopCrop;
    /**
     * The deepest department of the last chain read; it is overwritten for each member in
     * startCheckAllMember and again by startWorkTwo.
     */
    private PartBean<String, String> curCrop;

    /**
     * Departments that startWorkTwo's task scans, in scan order: own department, parent, then the
     * top department's subtree level by level, deduplicated by PartBean equality.
     */
    private List<PartBean<String, String>> allParts = new ArrayList<>();

    /**
     * Maps a level number to the departments on it for GetAllUnActivateMemTask; level 1 is the top
     * department and each next level holds the children of the one before.
     */
    Map<Integer, List<BaseContactBean>> mapParts = new HashMap<>();

    private SharedPreferences getSharedPreferences() {
        // The file name is built from this class name plus the current corp id, so the stored day
        // is tracked separately for each corporation.
        return VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(GetMemberGoActivateUtil.class.getName() + LoginUtil.getCorpID()), Context.MODE_PRIVATE);
    }

    public List<WeixinInfo> getInviteMemberList(String id) {
        List<WeixinInfo> inviteList = new ArrayList<>();
        // Reads the JSON list that GetAllUnActivateMemTask2 caches under "activite" plus a top
        // department id; the member-id key under the same prefix holds a plain id, not a list.
        inviteList = JSON.parseArray(mcache.getAsString("activite" + id), WeixinInfo.class);
        return inviteList;
    }

    public String getTopCorpid(String id) {
        // Returns the top department id that GetAllUnActivateMemTask2's constructor cached for a
        // member id; that id is the key for getInviteMemberList.
        return mcache.getAsString("activite" + id);
    }

    public void startCheckAllMember() {
        // Member ids come as one string separated by '#', and each id gets its own queued task.
        List<String> memberIDs = Arrays.asList(LoginUtil.getAllMemberID().split("#"));
        if (memberIDs == null || memberIDs.size() <= 0) return;

        for (String mid : memberIDs) {
            List<PartBean<String, String>> tmpAllParts = new ArrayList<>();

            // The chain is read with index 1 as the top department, the last entry as the member's
            // own department and the one before it as the parent; chains shorter than 2 start no
            // task.
            List<BaseContactBean> allParts = weixinService.getAllSuperDeptbyMemberID(mid);
            int size = allParts.size();
            PartBean<String, String> topCrop = null;
            if (allParts != null && size >= 2) {
                topCrop = new PartBean<>(allParts.get(1).getId(), allParts.get(1).getName());
                curCrop = new PartBean<>(allParts.get(size - 1).getId(), allParts.get(size - 1).getName());
                // Own department and parent go first, so their unactivated members are collected
                // before the rest of the tree and stay within the 100-entry cap.
                tmpAllParts.add(curCrop);
                tmpAllParts.add(new PartBean<>(allParts.get(size - 2).getId(), allParts.get(size - 2).getName()));
            }

            if (topCrop != null) {
                // The constructor runs here on the calling thread and already caches the top
                // department id for mid; the scan itself runs later on the executor.
                GetAllUnActivateMemTask2 mGetMemberGoActivateUtil = new GetAllUnActivateMemTask2(allParts.get(1), mid, tmpAllParts);
                mGetMemberGoActivateUtil.executeOnExecutor(executorService);
            }
        }
    }

    /**
     * 获取群组中所有未激活的成员，并打开邀请页面
     */
    public void startWorkOne(String[] memberWatchList, String groupID, Activity activity) {
        try {
            if (infos != null) {
                infos.clear();
            }
            // The group id is decoded to the chat id that GroupDataBase uses as a key together
            // with the logged-in member id.
            String chatid = String.valueOf(IMGroupUtil.decodeGroupId(groupID));
            groupBean = GroupDataBase.getGroup(LoginUtil.getMemberID(), chatid);
            // If no group is stored, this call throws and the outer catch ends the method, so the
            // invite screen is not opened.
            String curMemID = groupBean.getGroupMembers();
            try {
                // A group's members are stored as one comma-separated id string.
                List<String> memberIDs = Arrays.asList(curMemID.split(","));
                List<WeixinInfo> allInfos = weixinService.getGroupAllUnactivateMemberByIds(memberIDs);
                // infos is assigned before the invite screen starts; if the lookup throws, the
                // screen is not started at all.
                infos = allInfos;
                UserInviteActivity.startInviteByType1(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (groupBean == null) return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计本单位中未激活的成员
     */
    public void startWorkTwo() {
        if (getActivateTime()) {// 当天还没有保存过激活时间时才统计
            List<BaseContactBean> allParts = weixinService.getAllSuperDeptbyMemberID(LoginUtil.getMemberID());
            int size = allParts.size();
            if (allParts != null && size >= 2) {
                // mineTopCrop is static and keeps its value until reset, so later checks cannot
                // rely on it alone.
                mineTopCrop = new PartBean<>(allParts.get(1).getId(), allParts.get(1).getName());
                curCrop = new PartBean<>(allParts.get(size - 1).getId(), allParts.get(size - 1).getName());
                // Appended to the field without clearing it first, so entries from earlier calls
                // stay in front.
                this.allParts.add(curCrop);
                this.allParts.add(new PartBean<>(allParts.get(size - 2).getId(), allParts.get(size - 2).getName()));
            }

            // size is checked again because mineTopCrop may still hold a value from an earlier
            // call.
            if (mineTopCrop != null && size >= 2) {
                GetAllUnActivateMemTask mGetMemberGoActivateUtil = new GetAllUnActivateMemTask(allParts.get(1));
                mGetMemberGoActivateUtil.executeOnExecutor(executorService);
            }
        }
    }

    /**
     * Returns true when counting is due: the stored day differs from today, which includes the
     * case where no day has been stored yet. Only saveActivateTime writes that value; startWorkTwo
     * does not call it.
     */
    public boolean getActivateTime() {
        String info = getSharedPreferences().getString("activateInfo", "");
        String curDate = getCurDate();
        return !curDate.equals(info);
    }

    public void saveActivateTime() {
        String curDate = getCurDate();
        getSharedPreferences().edit().putString("activateInfo", curDate).apply();
    }

    /**
     * 获取时间
     *
     * @return 返回短时间字符串格式yyyy-MM-dd
     */
    public String getCurDate() {
        // Uses the device's default time zone, so the once-a-day check turns over at local
        // midnight.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    /**
     * Immutable pair; every use here stores a department id in data1 and its name in data2.
     * Equality on both fields drives the duplicate checks when department lists are merged.
     */
    @NotProguard
    public class PartBean<T1, T2> {
        /**
         * Key of this <code>Pair</code>.
         */
        public final T1 data1;
        /**
         * Value of this <code>Pair</code>.
         */
        public final T2 data2;

        /**
         * Constructor for a Pair.
         *
         * @param data1 the first object in the Pair
         * @param data2 the second object in the pair
         */
        PartBean(@NonNull T1 data1, @NonNull T2 data2) {
            this.data1 = data1;
            this.data2 = data2;
        }

        /**
         * Checks the two objects for equality by delegating to their respective
         * {@link Object#equals(Object)} methods.
         *
         * @param o the {@link PartBean} to which this one is to be checked for equality
         * @return true if the underlying objects of the PartBean are both considered
         * equal
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PartBean<?, ?> pair = (PartBean<?, ?>) o;

            // Both fields must match, and a null only equals a null.
            if (data1 != null ? !data1.equals(pair.data1) : pair.data1 != null)
                return false;
            return data2 != null ? data2.equals(pair.data2) : pair.data2 == null;

        }

        /**
         * Compute a hash code using the hash codes of the underlying objects
         *
         * @return a hashcode of the Pair
         */
        @Override
        public int hashCode() {
            // Consistent with equals: the two hashes combine as 31*h1+h2, so hashes 2 and 5 give
            // 67, and a null field counts as 0.
            int result = data1 != null ? data1.hashCode() : 0;
            result = 31 * result + (data2 != null ? data2.hashCode() : 0);
            return result;
        }
    }

    Dialog dialog = null;

    public void showActivateDialog(final Activity mActivity, final DialogOnclick onclick) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated on every call and the listeners below go on the new views, so
        // they use this call's onclick and the current dialog.
        View layout = inflater.inflate(R.layout.dialog_person_activate, null);
        // The dialog is built for the Activity passed in and reused on later calls from that
        // Activity; only the layout is inflated again each time.
        if (dialog == null || dialog.getOwnerActivity() != mActivity) {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(mActivity);
            aBuilder.setCancelable(false);
            dialog = aBuilder.create();
            dialog.setOwnerActivity(mActivity);
        }
        // show() comes before setContentView because the AlertDialog builds its own content when
        // it is first shown; setting the window content afterwards replaces that content with this
        // layout.
        dialog.show();
        // A touch outside the sheet closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setContentView(layout);

        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler is wrapped in the instrumentation enter/exit calls; new handlers
                // should follow the same shape.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        layout.findViewById(R.id.share_weixin1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The share buttons call their callback first and then close the sheet.
                onclick.onShareWeixin();
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        layout.findViewById(R.id.share_weixin2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onclick.onShareMoments();
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        layout.findViewById(R.id.share_sendmsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onclick.onSendMessage();
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        layout.findViewById(R.id.share_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onclick.onCopyLink();
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Window dialogWindow = dialog.getWindow();
        // With decor padding removed, MATCH_PARENT width and bottom gravity, the sheet spans the
        // full screen width at the bottom.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        //设置dialog在屏幕底部
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;//全屏
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
    }

    /**
     * One callback per share button: share_weixin1 calls onShareWeixin, share_weixin2
     * onShareMoments, share_sendmsg onSendMessage and share_copy onCopyLink.
     */
    public interface DialogOnclick {
        void onSendMessage();

        void onShareMoments();

        void onShareWeixin();

        void onCopyLink();
    }

    /**
     * 统计指定成员所在单位中未激活的成员，并缓存结果
     */
    class GetAllUnActivateMemTask2 extends AsyncTask<String, String, String> {
        /**
         * Departments whose children are fetched on the next pass of the walk.
         */
        List<BaseContactBean> pendingDepts = new ArrayList<>();
        List<WeixinInfo> infoList = new ArrayList<>();
        List<PartBean<String, String>> parts = new ArrayList<>();
        /**
         * Maps a level number to its departments; the walk adds one level per pass and ends with
         * an empty level.
         */
        Map<Integer, List<BaseContactBean>> levelParts = new HashMap<>();

        BaseContactBean rootBean;

        public GetAllUnActivateMemTask2(BaseContactBean deptBean, String id, List<PartBean<String, String>> originalParts) {
            // Keyed by member id here and by top department id in doInBackground, both under the
            // "activite" prefix.
            mcache.put("activite" + id, deptBean.getId());
            rootBean = deptBean;

            pendingDepts.add(deptBean);
            parts.addAll(originalParts);

            List<BaseContactBean> baseContactBeen = new ArrayList<>();
            baseContactBeen.add(deptBean);
            levelParts.put(1, baseContactBeen);
        }

        @Override
        protected String doInBackground(String... params) {
            int curLayer = 1;
            // Breadth-first walk that stops once a level has no children; that empty level is
            // still stored. A top department with 2 children and 3 grandchildren gives levels 1:1,
            // 2:2, 3:3, 4:0.
            while (pendingDepts != null && pendingDepts.size() > 0) {
                curLayer++;
                List<BaseContactBean> levelList = new ArrayList<>();
                for (BaseContactBean oBean : pendingDepts) {
                    // Departments with an empty id are not expanded.
                    if (!oBean.getId().isEmpty()) {
                        List<BaseContactBean> groupedBeans = weixinService.getContactDeptList(oBean.getId());
                        levelList.addAll(groupedBeans);
                    }
                }
                levelParts.put(curLayer, levelList);
                pendingDepts.clear();
                pendingDepts.addAll(levelList);
            }

            // Turns alternate between an upward pass from index 0 and a downward pass from index
            // 1. Level keys start at 1, so the upward pass finds nothing at 0 and stops on its
            // first turn. The downward pass then adds levels 1, 2, 3… until it reaches the key
            // after the empty level, which is null.
            boolean isDeptUp = true;
            boolean needCalcUp = true;
            boolean needCalcDown = true;
            int curIndex = 0;
            int downIndex = 1;
            while (needCalcUp || needCalcDown) {
                if (isDeptUp && needCalcUp) {
                    List<BaseContactBean> curLevelBeans = levelParts.get(curIndex);
                    if (curLevelBeans != null) {
                        for (BaseContactBean oBean : curLevelBeans) {
                            PartBean<String, String> tmpPart = new PartBean<>(oBean.getId(), oBean.getName());
                            // Skips departments already listed, such as the own department and
                            // parent passed in from startCheckAllMember.
                            if (!parts.contains(tmpPart)) {
                                parts.add(tmpPart);
                            }
                        }
                    } else {// 已经计算到返祖部门了
                        needCalcUp = false;
                    }
                    curIndex--;
                } else if (!isDeptUp && needCalcDown) {
                    List<BaseContactBean> curLevelBeans = levelParts.get(downIndex);
                    if (curLevelBeans != null) {
                        for (BaseContactBean oBean : curLevelBeans) {
                            PartBean<String, String> tmpPart = new PartBean<>(oBean.getId(), oBean.getName());
                            if (!parts.contains(tmpPart)) {
                                parts.add(tmpPart);
                            }
                        }
                    } else {// 已经计算到最底层部门了
                        needCalcDown = false;
                    }
                    downIndex++;
                }
                isDeptUp = !isDeptUp;
            }

            // 结束，开始获取每条部门的所有人
            if (infoList == null) {
                infoList = new ArrayList<>();
            } else {
                infoList.clear();
            }

            // Collects members department by department in list order and stops at 100 or more,
            // keeping the first 100. For example, 60 from the own department plus 50 from the
            // parent make 110; the first 100 are kept and no later department is queried.
            for (PartBean<String, String> mpb : parts) {
                infoList.addAll(weixinService.getUnactivationWeixinInfoByOrgNum(mpb.data1));
                if (infoList != null && infoList.size() >= 100) {
                    infoList = infoList.subList(0, 100);
                    break;
                }
            }

            parts.clear();
            // Serialized before infoList.clear(), so the cached JSON still holds the entries.
            mcache.put("activite" + rootBean.getId(), JSON.toJSONString(infoList));
            infoList.clear();
            return null;
        }
    }

    /**
     * 统计本单位中未激活的成员，完成后发送事件通知
     */
    class GetAllUnActivateMemTask extends AsyncTask<String, String, String> {
        List<BaseContactBean> pendingDepts = new ArrayList<>();

        /**
         * Runs on the calling thread and seeds level 1 of the shared mapParts with the top
         * department.
         */
        public GetAllUnActivateMemTask(BaseContactBean deptBean) {
            pendingDepts.add(deptBean);

            List<BaseContactBean> baseContactBeen = new ArrayList<>();
            baseContactBeen.add(deptBean);
            mapParts.put(1, baseContactBeen);
        }

        @Override
        protected String doInBackground(String... params) {
            // Same breadth-first walk as in GetAllUnActivateMemTask2, but the levels go into the
            // outer mapParts.
            int curLayer = 1;
            while (pendingDepts != null && pendingDepts.size() > 0) {
                curLayer++;
                List<BaseContactBean> levelList = new ArrayList<>();
                for (BaseContactBean oBean : pendingDepts) {
                    if (!oBean.getId().isEmpty()) {
                        List<BaseContactBean> groupedBeans = weixinService.getContactDeptList(oBean.getId());
                        levelList.addAll(groupedBeans);
                    }
                }
                mapParts.put(curLayer, levelList);
                pendingDepts.clear();
                pendingDepts.addAll(levelList);
            }

            boolean isDeptUp = true;
            boolean needCalcUp = true;
            boolean needCalcDown = true;
            int curIndex = 0;
            int downIndex = 1;
            // Same alternating pass; only the downward turns add departments, which land after the
            // entries that startWorkTwo already put in allParts.
            while (needCalcUp || needCalcDown) {
                if (isDeptUp && needCalcUp) {
                    List<BaseContactBean> curLevelBeans = mapParts.get(curIndex);
                    if (curLevelBeans != null) {
                        for (BaseContactBean oBean : curLevelBeans) {
                            PartBean<String, String> tmpPart = new PartBean<>(oBean.getId(), oBean.getName());
                            if (!allParts.contains(tmpPart)) {
                                allParts.add(tmpPart);
                            }
                        }
                    } else {// 已经计算到返祖部门了
                        needCalcUp = false;
                    }
                    curIndex--;
                } else if (!isDeptUp && needCalcDown) {
                    List<BaseContactBean> curLevelBeans = mapParts.get(downIndex);
                    if (curLevelBeans != null) {
                        for (BaseContactBean oBean : curLevelBeans) {
                            PartBean<String, String> tmpPart = new PartBean<>(oBean.getId(), oBean.getName());
                            if (!allParts.contains(tmpPart)) {
                                allParts.add(tmpPart);
                            }
                        }
                    } else {// 已经计算到最底层部门了
                        needCalcDown = false;
                    }
                    downIndex++;
                }
                isDeptUp = !isDeptUp;
            }

            // 结束，开始获取每条部门的所有人
            List<WeixinInfo> result = new ArrayList<>();

            // Same 100-entry cap as in GetAllUnActivateMemTask2.
            for (PartBean<String, String> mpb : allParts) {
                result.addAll(weixinService.getUnactivationWeixinInfoByOrgNum(mpb.data1));
                if (result.size() >= 100) {
                    result = result.subList(0, 100);
                    break;
                }
            }
            // infos is replaced before the String event is posted on the default EventBus, so
            // subscribers see the new list.
            infos = result;
            EventBus.getDefault().post("");
            return null;
        }
    }
}
