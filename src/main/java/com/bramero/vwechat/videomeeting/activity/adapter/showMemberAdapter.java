/*
 * Shows the members of a contact list in a RecyclerView during a video meeting and, for the
 * meeting host, lets each row invite the member or switch that member's camera and microphone.
 * setData links each DetailContactsBean to the SDK record of the in-meeting user whose e-mail
 * prefix equals the bean's mobile number, and a linked bean counts as present. onBindViewHolder
 * hands each bean, with the host id from setHost and the host flag read at construction, to
 * ViewHolder.init, which picks the row's widgets. Click handlers call VideoMeetingUtil or
 * MeetingHttpUtil and then rebind the row so it shows what the SDK now reports.
 */
package com.bramero.vwechat.videomeeting.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.ysx.YSXInMeetingService;
import com.chinamobile.ysx.YSXInMeetingUserInfo;
import com.chinamobile.ysx.YSXSdk;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.HeadNameInfo;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.videomeeting.activity.bean.DetailContactsBean;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class showMemberAdapter extends RecyclerView.Adapter<showMemberAdapter.ViewHolder> {
    /**
     * Backing list for every row; getData returns this same instance, so a caller's changes made
     * through it reach the screen only after a notify call.
     */
    private ArrayList<DetailContactsBean> contactBeanArrayList = new ArrayList();
    private Context context;
    private Activity activity;
    private LayoutInflater mInflater;
    private String createID = "444444";
    /**
     * Id of the meeting's compere, compared with DetailContactsBean.getId() on each bind; while it
     * is null no row shows the compere sign, since equals(null) is false.
     */
    private String host;
    /**
     * Read once from the SDK in the constructor; a later change of host is not picked up by this
     * adapter.
     */
    private boolean isHost = false;

    private YSXInMeetingService meetingService;
    public showMemberAdapter(Activity activity,
                             Context context) {
        this.context = context;
        this.activity = activity;
        mInflater = LayoutInflater.from(context);
        meetingService = YSXSdk.getInstance().getInMeetingService();
        isHost = meetingService.isMeetingHost();
    }

    public List<DetailContactsBean> getData() {
        return contactBeanArrayList;
    }

    @Override
    public int getItemCount() {
        return contactBeanArrayList.size();
    }

    /**
     * Replaces all rows with the given list and attaches SDK user info to each bean whose mobile
     * number matches an in-meeting user. The match is a nested scan, e.g. 20 contacts and 5
     * attendees cost 100 lookups. A bean that matches nobody is left as it was, keeping any
     * UserInfo it already had; if several users match, the last in the SDK list wins. An empty
     * list clears the adapter.
     */
    public void setData(List<DetailContactsBean> list) {
        // If the SDK returns null, matching is skipped and the beans are shown as given.
        List<Long> list1 = meetingService.getInMeetingUserList();
        contactBeanArrayList.clear();
        for (int i = 0; i < list.size(); i++) {
            DetailContactsBean bean = list.get(i);
            if (list1 != null) {
                for (int j = 0; j < list1.size(); j++) {
                    YSXInMeetingUserInfo tmpinfo = meetingService.getUserInfoById(list1.get(j));
                    // the meeting account's e-mail starts with the member's mobile number
                    String userNumber = tmpinfo.getEmail();
                    // The test is greater than zero, so a string without '@' or starting with it
                    // stays whole; a value of the form digits@domain keeps only the digits.
                    if(userNumber.indexOf("@")>0){
                        userNumber = userNumber.substring(0, userNumber.indexOf("@"));
                    }
                    // Writes the trimmed value back into the SDK user info object, so on later
                    // passes the string has no '@' and is compared as it is.
                    tmpinfo.setEmail(userNumber);
                    if (userNumber.equals(bean.getMobileNo())) {
                        LogFileUtil.getInstance().writePhoneLog("VideoParticipantActivity  +  Adapter  setData:  "  + bean.getName());
                        bean.setUserInfo(tmpinfo);
                    }
                }
            }
        }
        // The adapter holds the caller's bean objects, not copies, so the setUserInfo calls above
        // are visible to the caller too.
        contactBeanArrayList.addAll(list);
        notifyDataSetChanged();
    }

    public void setHost(String string) {
        this.host = string;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // host and isHost come from the adapter on each bind, so every row is judged against the
        // same adapter-wide values.
        holder.init(contactBeanArrayList.get(position), host,isHost);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // passed so the layout params are resolved against it.
        View view = mInflater.inflate(R.layout.item_member_recycler_layout, parent, false);
        ViewHolder ViewHolder = new ViewHolder(view);
        return ViewHolder;
    }

    @NBSInstrumented
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView contacts_name;
        private ImageView contacts_icon;
        private TextView invite;
        private LinearLayout operation;
        private ImageView video_operation;
        private ImageView micro_operation;
        private TextView compere_sign_1;
        private TextView compere_sign_2;
        /**
         * Camera and microphone state read on the last bind in the host branch; true means sending
         * video or unmuted audio, and these are the values the click listeners send.
         */
        boolean videoState;
        boolean audioState;
        public ViewHolder(View inflate) {
            super(inflate);
            contacts_name = (TextView)inflate.findViewById(R.id.contacts_name);
            contacts_icon = (ImageView)inflate.findViewById(R.id.contacts_icon);
            invite = (TextView)inflate.findViewById(R.id.invite);
            operation = (LinearLayout) inflate.findViewById(R.id.operation);
            video_operation = (ImageView)inflate.findViewById(R.id.video_operation);
            micro_operation = (ImageView)inflate.findViewById(R.id.micro_operation);

            compere_sign_1  = (TextView)inflate.findViewById(R.id.compere_sign_1);
            compere_sign_2  = (TextView)inflate.findViewById(R.id.compere_sign_2);
        }
        /**
         * Shows either the invite button or the camera and microphone controls, never both.
         */
        private void needInvite( boolean isinvite ){
            if (isinvite){
                invite.setVisibility(View.VISIBLE);
                operation.setVisibility(View.GONE);
            }else {
                invite.setVisibility(View.GONE);
                operation.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The first sign marks the row whose id equals the host id; showMe drives the second sign
         * for the logged-in user's own row.
         */
        private void showCompere(boolean state){
            if (state){
                compere_sign_1.setVisibility(View.VISIBLE);
            }else {
                compere_sign_1.setVisibility(View.GONE);
            }
        }

        private void showMe(boolean state){
            if (state){
                compere_sign_2.setVisibility(View.VISIBLE);
            }else {
                compere_sign_2.setVisibility(View.GONE);
            }
        }

        /**
         * Picks each icon on its own, e.g. videoState true with microState false gives the
         * video-on and micro-off drawables.
         */
        private void showOperation(boolean videoState , boolean microState){
            if (videoState){
                video_operation.setBackgroundResource(R.drawable.icon_meeting_video_on);
            }else {
                video_operation.setBackgroundResource(R.drawable.icon_meeting_video_off);
            }
            if (microState){
                micro_operation.setBackgroundResource(R.drawable.icon_meeting_micro_on);
            }else {
                micro_operation.setBackgroundResource(R.drawable.icon_meeting_micro_off);
            }
        }
        /**
         * Binds one row. Everyone sees avatar, name and the self and compere signs; only the host
         * also sees per-member controls, the invite button for a bean without matched UserInfo and
         * the camera and microphone buttons for one with it.
         */
        public void init(final DetailContactsBean bean,String hostId , boolean isHost) {
            HeadIconLoader.getInstance().loadHeadIcon(bean.getRealUserId(), null, contacts_icon);
            HeadNameInfo nameInfo = new WeixinService().getNameInfoByMemberId(bean.getRealUserId());
            // a member not (yet) in the local address book keeps the name the meeting gives
            contacts_name.setText(nameInfo != null ? nameInfo.getName() : bean.getName());
            // Compares realUserId with the logged-in member id, so each member sees the second
            // sign on their own row.
            showMe(bean.getRealUserId().equals(LoginUtil.getMemberID()));
            if (bean.getId()!=null)
                showCompere(bean.getId().equals(hostId));
            if (isHost){
                if (bean.getUserInfo()!=null){
                    needInvite(false);
                    // Reads fresh state by user id instead of using the stored UserInfo, which
                    // reflects the moment setData last ran.
                    YSXInMeetingUserInfo userInfoById = YSXSdk.getInstance().getInMeetingService().getUserInfoById(bean.getUserInfo().getUserId());
                    videoState =   userInfoById.getVideoStatus().isSending();
                    // audioState is the inverse of muted, so true means the microphone is on,
                    // matching showOperation's microState.
                    audioState = !userInfoById.getAudioStatus().isMuted();
                    showOperation(videoState, audioState);
                }else {
                    needInvite(true);
                }

            }else {
                // Non-hosts get neither the invite button nor the controls.
                invite.setVisibility(View.GONE);
                operation.setVisibility(View.GONE);
            }
            // Listeners are replaced on every bind and capture this row's bean. The controls are
            // visible only when the host sees a matched member, which is what keeps getUserInfo()
            // non-null for other members. Each click sends the state from the last bind, then binds
            // the row again, which reads the state the SDK now has.
            video_operation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Another member's camera goes through the attendee call with their SDK user
                    // id; the local user's own camera uses muteMyVideo.
                    if (!bean.getRealUserId().equals(LoginUtil.getMemberID())) {
                        VideoMeetingUtil.getInstance().muteAttendeeVideo(bean.getUserInfo().getUserId(), videoState);
                    } else {
                        VideoMeetingUtil.getInstance().muteMyVideo(videoState);
                    }
                    notifyItemChanged(getAdapterPosition());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            micro_operation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Same split as the camera button, for the microphone.
                    if (!bean.getRealUserId().equals(LoginUtil.getMemberID())) {
                        VideoMeetingUtil.getInstance().muteAttendeeAudio(bean.getUserInfo().getUserId(), audioState);
                    } else {
                        VideoMeetingUtil.getInstance().muteMyAudio(audioState);
                    }
                    notifyItemChanged(getAdapterPosition());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The meeting id is read at click time, so the invite targets whatever meeting
                    // the SDK has open then.
                    String meetingID = YSXSdk.getInstance().getMeetingService().getCurrentMeetingID();
                    MeetingHttpUtil.getInstance().InviteContacts(meetingID, bean.getRealUserId(), 1, new MeetingHttpUtil.httpListener() {
                        @Override
                        public void onSuccess(Object object) {
                            // Each callback posts its Toast to the activity's UI thread instead of
                            // showing it on the thread the callback runs on.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "邀请成功", Toast.LENGTH_LONG).show();
                                }
                            });

                        }

                        @Override
                        public void onFailure(String msg) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "邀请失败", Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    });
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }


        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
