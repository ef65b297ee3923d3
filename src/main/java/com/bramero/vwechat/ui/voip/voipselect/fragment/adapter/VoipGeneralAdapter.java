/*
 * Shows a list of WeixinInfo members as rows with a name, a phone and a checkbox, where tapping a
 * row adds that member to, or removes it from, the shared VoipSelectModel selection. The adapter
 * never stores checked state itself. It reads model.selectedWeixinInfos at every bind, so any
 * rebind reflects the model. Additions go through the model's member cap, and each tap rebinds the
 * whole list.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人列表：勾选即加入或移出本次电话会议；没有号码的人不能选。
 */
public class VoipGeneralAdapter extends RecyclerView.Adapter<VoipGeneralAdapter.Holder> {
    /**
     * The adapter's own copy of the rows: setData clears it and refills it from the caller's list,
     * and null input leaves it empty.
     */
    private final List<WeixinInfo> members = new ArrayList<WeixinInfo>();

    /** 列表由页面的 presenter 读取后经 setData 填入 */
    public void initData() {
        notifyDataSetChanged();
    }

    public void setData(List<WeixinInfo> data) {
        members.clear();
        if (data != null) {
            members.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voip_select_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(members.get(position));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView name;
        private final TextView phone;
        private final CheckBox check;
        /**
         * The member last bound to this holder; onClick uses it so a recycled row acts on the
         * member it now shows.
         */
        private WeixinInfo member;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.voip_select_name);
            phone = (TextView) itemView.findViewById(R.id.voip_select_phone);
            check = (CheckBox) itemView.findViewById(R.id.voip_select_check);
            itemView.setOnClickListener(this);
        }

        void bind(WeixinInfo member) {
            this.member = member;
            name.setText(member.getMemberName());
            phone.setText(member.getTelNum());
            check.setChecked(VoipSelectModel.getInstance().selectedWeixinInfos.contains(member));
            // Rows with a null or empty phone number get a disabled checkbox, which matches
            // onClick, since onClick will not add such a member.
            check.setEnabled(member.getTelNum() != null && member.getTelNum().length() > 0);
        }

        @Override
        public void onClick(View v) {
            VoipSelectModel model = VoipSelectModel.getInstance();
            // Removal is checked first and has no phone check, so a member already in the
            // selection is taken out by a tap.
            if (model.selectedWeixinInfos.contains(member)) {
                model.removeWeixinInfo(member);
            } else if (member.getTelNum() != null && member.getTelNum().length() > 0) {
                // Called before canAddMore with its result unused, in the same order as the other
                // selection paths in this package.
                model.getDisplayMembers();
                if (!model.canAddMore()) {
                    Toast.makeText(v.getContext(), "参会人数不能超过" + model.maxMembers + "人！", Toast.LENGTH_SHORT).show();
                    return;
                }
                model.addWeixinInfo(member);
            }
            // Runs even when nothing changed, such as a tap on a member with no number, so every
            // checkbox is rebound from the model.
            notifyDataSetChanged();
        }
    }
}
