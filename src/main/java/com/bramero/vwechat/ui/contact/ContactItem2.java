/*
 * Binds a contact row whose checkbox is always shown checked and disabled, whatever the pick mode
 * says. The detail line shows the department. It runs ContactItem's binding first, then replaces
 * checkbox, name and detail. Here the department is looked up by org number, not parent id.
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
public class ContactItem2 extends ContactItem implements Serializable {
    public ContactItem2() {}

    public ContactItem2(WeixinInfo data) {
        super(data);
    }

    public ContactItem2(WeixinInfo data, PickMode pickMode) {
        super(data, pickMode);
    }

    @Override
    public int layoutRes() {
        return R.layout.weixin_address_person_item;
    }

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
        // These four calls replace the checkbox state that ContactItem.view set from pickMode.
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setEnabled(false);
        holder.checkBox.setChecked(true);
        holder.checkBox.setClickable(false);
        holder.nameView.setText(data.getMemberName());
        // The split rule matches ContactItem: "Head/Finance/Audit" shows "Finance", a value
        // without a slash shows as is, and an empty lookup uses getPartName().
        String depart = asp.getPartInfo(data.getOrgNum());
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
        // Unlike the base class, this also highlights the detail line.
        if (!Nulls.isEmpty(highlight)) {
            holder.nameView.setHighlightText(highlight);
            holder.telView.setHighlightText(highlight);
            holder.detailView.setHighlightText(highlight);
        }
        HeadIconLoader.getInstance().loadAvatar(data.getTelNum(), data.getMemberName(), data.getAvatar(), holder.headIcon);
    }
}
