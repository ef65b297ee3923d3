/*
 * Renders one contact row in the email layout. It reuses ContactItem's binding and pick state, but
 * whether the contact has an email decides if the checkbox shows. When disNeedSelf is set before
 * binding, it overrides the pick state and shows the row checked and locked.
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
public class ContactEmailItem extends ContactItem implements Serializable {
    /**
     * This has the same value as ContactItem.VIEW_TYPE, so email rows and plain contact rows
     * report one view type.
     */
    public static final int VIEW_TYPE = android.R.id.text1;
    /**
     * This class keeps its own flag because ContactItem's field is private, so the overridden
     * setter and view() here both use this copy.
     */
    private boolean disNeedSelf = false;

    public ContactEmailItem() {}

    public boolean isDisNeedSelf() {
        return this.disNeedSelf;
    }

    @Override
    public int layoutRes() {
        return R.layout.weixin_address_person_item_email;
    }

    @Override
    public void setDisNeedSelf(boolean disNeedSelf) {
        this.disNeedSelf = disNeedSelf;
    }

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
        // Order matters: the email check below overwrites this visibility. With multi-pick off, a
        // contact that has an email still ends with a visible checkbox.
        holder.checkBox.setVisibility(this.pickMode.isMultiPickMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setEnabled(!this.pickMode.isPickedDisabled);
        holder.checkBox.setChecked(this.pickMode.isPicked);
        // The checkbox only mirrors the pick state and takes no clicks itself.
        holder.checkBox.setClickable(false);
        holder.nameView.setText(this.data.getMemberName());
        // For an empty email, INVISIBLE keeps the checkbox's space in the layout, which GONE would
        // not.
        if (StringUtils.isEmpty(this.data.getEmail()))
        {
            holder.emailView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.emailView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        holder.detailView.setVisibility(View.GONE);
        // The highlight goes on the name, phone and detail views only when there is a non-empty
        // highlight.
        if (!Nulls.isEmpty(this.highlight)) {
            holder.nameView.setHighlightText(this.highlight);
            holder.telView.setHighlightText(this.highlight);
            holder.detailView.setHighlightText(this.highlight);
        }
        HeadIconLoader.getInstance().loadAvatar(this.data.getTelNum(), this.data.getMemberName(), this.data.getAvatar(), holder.headIcon);
        // This runs last so it wins over pickMode. For example, isPicked false with disNeedSelf
        // true ends checked and disabled.
        if (this.disNeedSelf) {
            holder.checkBox.setEnabled(false);
            holder.checkBox.setChecked(true);
            holder.checkBox.setClickable(false);
        }
    }

    public ContactEmailItem(WeixinInfo data) {
        super(data);
    }

    public ContactEmailItem(WeixinInfo data, PickMode pickMode) {
        super(data, pickMode);
    }
}
