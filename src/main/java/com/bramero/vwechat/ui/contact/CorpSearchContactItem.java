/*
 * Binds a search-result row for a corporation or a department. It runs ContactItem's binding, then
 * resets the name and replaces the head icon. A corporation row shows the corp's custom image if
 * one exists, else the company icon. Other rows use the department image or the department icon.
 */
package com.bramero.vwechat.ui.contact;

import android.widget.ImageView;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.List;

@NotProguard
public class CorpSearchContactItem extends ContactItem {


    /**
     * isEnterprise is fixed here from the parent id being "1"; the protected constructor leaves it
     * false.
     */
    public CorpSearchContactItem(WeixinInfo data) {
        super(data);
        this.isEnterprise = "1".equals(data.getParentId());
    }
    protected CorpSearchContactItem(WeixinInfo data, PickMode pickMode) {
        super(data, pickMode);
    }
    public boolean isEnterprise;
    /**
     * Looks up a custom image URL by corp id. An empty URL shows the static drawable; otherwise
     * the URL is loaded with that drawable passed along.
     */
    private void updateIcon(ImageView imageView) {
        if (isEnterprise) {
            String url = CorpCustomModel.getInstance().getCorpUrl(data.getCorpId());
            if (Nulls.isEmpty(url)) {
                imageView.setImageResource(R.drawable.company_icon);
            } else {
                HeadIconLoader.getInstance().loadImage(R.drawable.company_icon, url, imageView);
            }
        } else {
            if (CorpSearchContactItem.class.getSimpleName().equals(AddressDeptItem.class.getSimpleName())) {
                // 类名与 AddressDeptItem 相同时不改变头像
                return;
            }
            String url = CorpCustomModel.getInstance().getDeptUrl(data.getCorpId());
            if (Nulls.isEmpty(url)) {
                imageView.setImageResource(R.drawable.per_depart_icon);
            } else {
                HeadIconLoader.getInstance().loadImage(R.drawable.per_depart_icon, url, imageView);
            }
        }
    }

    public int employeeQuantity;

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * VIEW_TYPE here is ContactItem's android.R.id.text1.
     */
    @Override
    public int viewType() {
        return VIEW_TYPE;
    }

    @Override
    public void view(GenericContactItem.ViewHolder holder, List payloads) {
        // super.view fills phone, detail and checkbox; the avatar it loaded is then replaced by
        // updateIcon.
        super.view(holder, payloads);
        String corpId = data.getId();
        holder.nameView.setText(data.getMemberName());
        this.updateIcon(holder.headIcon);
    }

}
