/*
 * Draws a department or company row in the contact lists, adding to the shared binding a hidden
 * checkbox, a highlighted name and an icon chosen by whether the row is a company.
 */
package com.bramero.vwechat.ui.contact;

import android.view.View;

import com.bramero.vwechat.R;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.List;

/**
 * A department or company row. A parent id of "1" marks a company.
 */
public class DeptItem extends GenericContactItem {

    /**
     * A framework id serves only as a distinct int, so the adapter tells these rows apart from the
     * other row types.
     */
    public static final int VIEW_TYPE = android.R.id.text2;

    public boolean isEnterprise;

    /** Head count of the department, from its personNum. */
    public int employeeQuantity;

    public DeptItem() {}

    public DeptItem(WeixinInfo data) {
        super(data);
        this.isEnterprise = data != null && "1".equals(data.getParentId());
        // Nine digits at most always fit an int (999999999 is below 2147483647), so parseInt
        // cannot throw; "12" gives 12, while "" or "1e3" leaves the count at 0.
        if (data != null && data.getPersonNum() != null && data.getPersonNum().matches("\\d{1,9}")) {
            this.employeeQuantity = Integer.parseInt(data.getPersonNum());
        }
    }

    @Override
    public int layoutRes() {
        return R.layout.weixin_address_dept_item;
    }

    @Override
    public int viewType() {
        return VIEW_TYPE;
    }

    @Override
    public void view(ViewHolder holder, List payloads) {
        super.view(holder, payloads);
        // The checkbox is hidden whatever the pick mode is.
        if (holder.checkBox != null) {
            holder.checkBox.setVisibility(View.GONE);
        }
        if (holder.nameView != null && !Nulls.isEmpty(highlight)) {
            holder.nameView.setHighlightText(highlight);
        }
        if (holder.deptIcon != null) {
            int res = isEnterprise ? R.drawable.company_icon : R.drawable.per_depart_icon;
            String url = isEnterprise ? CorpCustomModel.getInstance().getCorpUrl(data.getCorpId())
                    : CorpCustomModel.getInstance().getDeptUrl(data.getCorpId());
            // Without a url only the bundled icon is set; otherwise the loader gets both the
            // bundled icon and the url.
            if (Nulls.isEmpty(url)) {
                holder.deptIcon.setImageResource(res);
            } else {
                HeadIconLoader.getInstance().loadImage(res, url, holder.deptIcon);
            }
        }
    }
}
