/*
 * Binds the base contact row in the person-item layout. It fills name, phone and a detail line
 * from a WeixinInfo, and mirrors the pick state in a checkbox that takes no clicks. For search
 * results the detail line shows a department; otherwise it shows the duty. setDisNeedSelf locks
 * the checkbox at the end of binding.
 */
package com.bramero.vwechat.ui.contact;

import android.view.View;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

@NotProguard
public class ContactItem extends GenericContactItem implements Serializable {
    public ContactItem() {}

    public ContactItem(WeixinInfo data) {
        super(data);
    }

    public ContactItem(WeixinInfo data, PickMode pickMode) {
        super(data, pickMode);
    }

    /**
     * Sets the private flag that only this class's view() reads, so it must be set before the row
     * is bound. ContactEmailItem overrides this setter with its own field.
     */
    public void setDisNeedSelf(boolean disNeedSelf) {
        this.disNeedSelf = disNeedSelf;
    }



    private boolean disNeedSelf = false;
    @Override
    public int layoutRes() {
        return R.layout.weixin_address_person_item;
    }

    /**
     * Subclasses declare the same android.R.id.text1 value.
     */
    public static final int VIEW_TYPE = android.R.id.text1;

    @Override
    public int viewType() {
        return VIEW_TYPE;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void view(GenericContactItem.ViewHolder holder, List payloads) {
        super.view(holder, payloads);
        holder.checkBox.setVisibility(pickMode.isMultiPickMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setEnabled(!pickMode.isPickedDisabled);
        holder.checkBox.setChecked(pickMode.isPicked);
        holder.checkBox.setClickable(false);
        holder.nameView.setText(data.getMemberName());
        holder.telView.setText(data.getTelNum());
        // Search rows look the department up by parent id. A slash path shows its second segment,
        // so "Sales/East/Team" shows "East" and "Sales" shows itself. An empty lookup falls back
        // to getPartName().
        if (data.isSearch()) {
            String depart = asp.getPartInfo(data.getParentId());
            if (StringUtils.isEmpty(depart)) {
                holder.detailView.setText(data.getPartName());
            } else {
                String[] depList = depart.split("/");
                if (depList.length == 1) {
                    holder.detailView.setText(depart);
                } else {
                    holder.detailView.setText(depList[1]);
                }
            }

        } else {
            // Non-search rows show the duty and hide the detail line when the duty is empty.
            if (Nulls.isEmpty(data.getDuty())) {
                holder.detailView.setVisibility(View.GONE);
            } else {
                holder.detailView.setVisibility(View.VISIBLE);
                holder.detailView.setText(data.getDuty());
            }
        }
        if (!Nulls.isEmpty(highlight)) {
            holder.nameView.setHighlightText(highlight);
            holder.telView.setHighlightText(highlight);
        }
        HeadIconLoader.getInstance().loadAvatar(data.getTelNum(), data.getMemberName(), data.getAvatar(), holder.headIcon);
        // Unlike ContactEmailItem, this keeps the checked state from pickMode and only locks the
        // box.
        if (disNeedSelf) {
            holder.checkBox.setEnabled(false);
            holder.checkBox.setClickable(false);
        }
    }

}
