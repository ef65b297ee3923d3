/*
 * Binds one WeixinInfo contact into a weixin_address_person_item2 row for FastAdapter lists: name,
 * phone, department and avatar. Its ViewHolder reports clicks on the surface and bottom parts as
 * packed integers posted to the default EventBus. The sort key is set once at construction, from
 * the spell field or, failing that, from the pinyin of the member name.
 */
package com.bramero.vwechat.ui.contact;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressPartSharedPre;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CommonContactItem
        extends AbstractItem<CommonContactItem, CommonContactItem.ViewHolder>
        implements Serializable {
    public WeixinInfo data;
    /**
     * If the pinyin conversion throws, this keeps the empty or null value that getSpell returned.
     */
    String sort;
    /**
     * Each item builds its own lookup from the application context. bindView uses it to find
     * department text by org number.
     */
    AddressPartSharedPre asp = new AddressPartSharedPre(VWeChatApplication.getApplication());

    public CommonContactItem(WeixinInfo data) {
        this.data = data;
        try {
            sort = data.getSpell();
            if (Nulls.isEmpty(sort)) {
                sort = PinyinUtil.toPinyin(data.getMemberName());
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
    }

    /**
     * Returns true only for an object of exactly this class, not a subclass, when AbstractItem's
     * equals holds and data are equal. Two null data values count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj != null) {
            Class k1 = obj.getClass();
            Class k2 = CommonContactItem.class;

            if (k2 == k1) {
                if (super.equals(obj) == false) {
                    return false;
                }

                CommonContactItem that = (CommonContactItem) obj;
                if (this.data != null ? !this.data.equals(that.data) : that.data != null) {
                    return false;
                }

                return super.equals(obj);
            }
        }

        return false;
    }

    /**
     * Combines the same two parts equals checks, the base hash and data, so equal items hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode() * 31;
        return result + (data != null ? data.hashCode() : 0);
    }

    /**
     * Every item returns the same static factory, so holders are built the same way for all rows.
     */
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return viewHolderFactory;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return viewHolderFactory.create(v);
    }

    //The unique ID for this type of item
    @Override
    public int getType() {
        return android.R.id.button1;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.weixin_address_person_item2;
    }

    //Make a bindView to the item
    @Override
    public void bindView(ViewHolder viewHolder, List list) {
        super.bindView(viewHolder, list);

        //define our data for the view
        viewHolder.nameText.setText(data.getMemberName());
        viewHolder.numberText.setText(data.getTelNum());
        // A blank phone, such as one cleared by a visibility rule, hides the number line entirely.
        viewHolder.numberText.setVisibility(Nulls.isEmpty(data.getTelNum()) ? View.GONE : View.VISIBLE);

        // Without stored part info, partName is shown. Otherwise a part with no "/" is shown whole
        // and any other shows its second segment: "Office/Sales/East" shows "Sales". "Office/"
        // splits into one segment, so it is shown whole.
        String part = asp.getPartInfo(data.getOrgNum());
        if (StringUtils.isEmpty(part)) {
            viewHolder.partText.setText(data.getPartName());
        } else {
            String[] partArray = part.split("/");
            if (partArray.length == 1) {
                viewHolder.partText.setText(part);
            } else {
                viewHolder.partText.setText(partArray[1]);
            }
        }

        // 设置默认头像
        DefaultHeadUtil.getInstance().setDefaultHead(data.getTelNum(), data.getMemberName(), viewHolder.avatarView);
        // 设置自定义头像
        if (!TextUtils.isEmpty(data.getAvatar())) {
            HeadIconLoader.getInstance().loadAvatar(data.getAvatar(), viewHolder.avatarView);
        }
    }

    //Return a custom ViewHolder
    private static final ViewHolderFactory<ViewHolder> viewHolderFactory = new ItemFactory();

    public static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    /**
     * The click listeners are attached once per holder in the constructor. The position is read at
     * click time, so a recycled holder reports its current row.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected SwipeLayout swipeLayout;
        protected LinearLayout surfaceWrapper;
        protected LinearLayout bottomWrapper;
        protected CheckBox checkBox;
        protected ImageView avatarView;
        protected TextView nameText;
        protected TextView numberText;
        protected TextView partText;

        public ViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            surfaceWrapper = (LinearLayout) itemView.findViewById(R.id.surface_wrapper);
            bottomWrapper = (LinearLayout) itemView.findViewById(R.id.bottom_wrapper);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            avatarView = (ImageView) itemView.findViewById(R.id.personal_image);
            nameText = (TextView) itemView.findViewById(R.id.personal_name);
            numberText = (TextView) itemView.findViewById(R.id.personal_number);
            partText = (TextView) itemView.findViewById(R.id.part_name);
            bindClickListeners();
        }

        // Posts the adapter position shifted left by 8 bits, tagged with 0x40 for the surface view and 0x80
        // for the bottom view, so no position overlaps a tag
        private void bindClickListeners() {
            surfaceWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Row 3 posts (3 << 8) | 0x40 = 832 from the surface and 896 from the bottom;
                    // shifting right by 8 recovers 3.
                    EventBus.getDefault().post(getAdapterPosition() << 8 | 0x40);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            bottomWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    EventBus.getDefault().post(getAdapterPosition() << 8 | 0x80);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
