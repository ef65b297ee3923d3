/*
 * Runs group-mail recipient picking. The constructor loads the group's members from the model and
 * passes the list to the view, whose adapter keeps that same list object, so selection flags set
 * by row clicks or by select-all are read back here. sendSelectedEmail collects the ids and
 * addresses of members whose state is true and opens the mail editor with them, while showSendList
 * pushes the current list to the sending strip.
 */
package com.bramero.vwechat.chatgroup.email.presenter;

import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.chatgroup.email.bean.EmailMemBean;
import com.bramero.vwechat.chatgroup.email.model.GroupEmailInfoModel;
import com.bramero.vwechat.chatgroup.email.view.IGroupEmailView;
import com.bramero.vwechat.mail.MailEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:群邮件Presenter
 */
public class GroupEmailPresenter implements IGroupEmailPresenter {
    private Context context;
    private GroupEmailInfoModel model;
    private IGroupEmailView view;
    private List<EmailMemBean> members;
    private List<EmailMemBean> selectedMembers;
    // 选择的收件人
    private ArrayList<String> emailAddresses = new ArrayList<>();
    /**
     * Filled in step with emailAddresses, one entry each per selected member; both are cleared
     * after the editor is launched so repeated sends do not pile up.
     */
    private ArrayList<String> memberIds = new ArrayList<>();

    public GroupEmailPresenter(IGroupEmailView view, Context context, String groupId) {
        this.view = view;
        this.context = context;
        this.model = new GroupEmailInfoModel();
        members = model.loadEmailMembers(groupId);
        view.showMembers(members);
    }

    @Override
    public void sendSelectedEmail() {
        // The view returns every member, selected or not, so the isState check below does the
        // filtering.
        members = view.getSelectedMembers();
        for (int i = 0; i < members.size(); i++) {
            // 判断是否被选择
            if (members.get(i).isState()) {
                memberIds.add(members.get(i).getMemberId());
                emailAddresses.add(members.get(i).getEmailAddress());
            }
        }
        // When nobody is selected both lists are still empty, so this branch has nothing to clear.
        if (emailAddresses.size() < 1) {
            view.showToast("请选择收件人");
        } else {
            GroupEmailPresenter.startMailEdit(context, 0, null, 0, memberIds, emailAddresses);
            memberIds.clear();
            emailAddresses.clear();
        }
    }

    @Override
    public void showSendList() {
        selectedMembers = view.getSelectedMembers();
        view.showSendList(selectedMembers);
    }

    public static void startMailEdit(Context context, int type, String id, int action, ArrayList<String> opmids,ArrayList<String> addresses) {
        Intent intent = new Intent(context, MailEditActivity.class);
        intent.putExtra("type_flag_email", type); //类型
        intent.putExtra("type_flage_email_uid", id);
        intent.putExtra("type_flag_action", action);
        intent.putExtra("sendIDListFromGroup", opmids);          //收件人
        intent.putExtra("sendEmailListFromGroup", addresses); //邮件地址
        context.startActivity(intent);
    }

    @Override
    public void setAllSelected(boolean allSelected) {
        for (int i = 0; i < members.size(); i++) {
            // Members without an address keep their state, so select-all never marks someone who
            // cannot get mail; updateMembers then reaches the adapter, whose listener refreshes
            // the sending strip.
            if (members.get(i).getEmailAddress() != null && !members.get(i).getEmailAddress().equals("")) {
                members.get(i).setState(allSelected);
            }
        }
        view.updateMembers(members);
    }
}
