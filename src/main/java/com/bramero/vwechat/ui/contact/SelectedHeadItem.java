/*
 * A row in the strip of picked contacts. It has its own layout and view type, and after the base
 * binding it loads the contact's avatar into the head icon.
 */
package com.bramero.vwechat.ui.contact;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.List;

/**
 * A picked contact in the strip of heads at the bottom of the picker; a tap removes it.
 */
public class SelectedHeadItem extends GenericContactItem {

    public static final int VIEW_TYPE = android.R.id.icon;

    public SelectedHeadItem(WeixinInfo data, PickMode pickMode) {
        // A null pick mode becomes picking on, multi-pick, already picked and not locked.
        super(data, pickMode == null ? new PickMode(true, false, true, false, true) : pickMode);
    }

    @Override
    public int layoutRes() {
        return R.layout.contact_selected_head_item;
    }

    @Override
    public int viewType() {
        return VIEW_TYPE;
    }

    @Override
    public void view(ViewHolder holder, List payloads) {
        super.view(holder, payloads);
        // The holder may have no head icon, in which case the avatar load is skipped.
        if (holder.headIcon != null) {
            HeadIconLoader.getInstance().loadAvatar(data.getTelNum(), data.getMemberName(), data.getAvatar(), holder.headIcon);
        }
    }
}
