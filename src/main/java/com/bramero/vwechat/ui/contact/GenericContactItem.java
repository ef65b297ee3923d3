package com.bramero.vwechat.ui.contact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressPartSharedPre;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

/**
 * Base row of the contact lists: one WeixinInfo (person or department) with its pick state.
 * Subclasses give the layout (layoutRes), the view type (viewType) and the binding (view). Two
 * items are equal when their data are equal, so a row built from an id-only WeixinInfo finds the
 * row of that id.
 */
public abstract class GenericContactItem extends AbstractItem<GenericContactItem, GenericContactItem.ViewHolder> {

    public WeixinInfo data;

    public PickMode pickMode;

    /** The search text to highlight, or null. */
    public String highlight;

    /** Order among siblings. */
    public long sortField;

    transient AddressPartSharedPre asp;

    public GenericContactItem() {}

    public GenericContactItem(WeixinInfo data) {
        this.data = data;
        if (data != null) {
            this.sortField = data.getSort();
        }
    }

    public GenericContactItem(WeixinInfo data, PickMode pickMode) {
        this(data);
        this.pickMode = pickMode;
    }

    public abstract int layoutRes();

    public abstract int viewType();

    public void setPicked(boolean picked) {
        if (pickMode != null) {
            pickMode.isPicked = picked;
        }
    }

    /** Binds the fields every row shares; subclasses bind the rest after it. */
    public void view(ViewHolder holder, List payloads) {
        if (asp == null) {
            asp = new AddressPartSharedPre(VWeChatApplication.getApplication());
        }
        if (holder.nameView != null && data != null) {
            holder.nameView.setText(data.getMemberName());
        }
    }

    @Override
    public int getType() {
        return viewType();
    }

    @Override
    public int getLayoutRes() {
        return layoutRes();
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        view(holder, payloads);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GenericContactItem)) {
            return false;
        }
        GenericContactItem that = (GenericContactItem) o;
        return data != null ? data.equals(that.data) : that.data == null;
    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }

    /** The views of all contact rows; a row's layout holds only some of them, the rest are null. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public HighlightTextView nameView;
        public HighlightTextView telView;
        public HighlightTextView detailView;
        public HighlightTextView emailView;
        public ImageView headIcon;
        public ImageView deptIcon;
        public ImageView expandArrow;
        public View subDeptStartView;
        public View subDeptEndView;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            nameView = (HighlightTextView) itemView.findViewById(R.id.personal_name);
            telView = (HighlightTextView) itemView.findViewById(R.id.personal_number);
            detailView = (HighlightTextView) itemView.findViewById(R.id.part_name);
            emailView = (HighlightTextView) itemView.findViewById(R.id.personal_email);
            headIcon = (ImageView) itemView.findViewById(R.id.personal_image);
            deptIcon = (ImageView) itemView.findViewById(R.id.dept_icon);
            expandArrow = (ImageView) itemView.findViewById(R.id.expand_arrow);
            subDeptStartView = itemView.findViewById(R.id.sub_dept_start);
            subDeptEndView = itemView.findViewById(R.id.sub_dept_end);
        }
    }
}
