/*
 * Builds a mixed list from SvcsEntity rows with three row kinds chosen by the entity's type: type
 * 0 shows a service name, type 2 a section title, and any other type a number entry with logo,
 * name, first phone and a call icon. getViewTypeCount and getItemViewType tell the list about the
 * kinds so it hands back a convertView of the matching kind. Only number rows reuse convertView
 * through a ViewHolder; service and title rows inflate a new view on every call. A tap on a call
 * icon goes to the listener set with setOnItemIconClickListener, along with the row position.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.main.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 号簿管家与附近服务列表适配器，首先在构造函数传入list集合，然后复写两个方法，最后在activity中设置该适配器
 *
 */

public class NumberSvcAdapter extends BaseAdapter {

    private ArrayList<SvcsEntity> services;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private YellowPageSharePreferences sharePreferences;
    /**
     * Read once from preferences in the constructor; above 500 names are cut to 12 characters,
     * otherwise to 10.
     */
    private int screenWidth;

    public NumberSvcAdapter(Context context,
                            ArrayList<SvcsEntity> services) {
        super();
        this.context = context;
        this.services = services;

        sharePreferences = YellowPageSharePreferences.getInstance(this.context);
        screenWidth = sharePreferences.getWidth();
        // 图片初始设置
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this.context);
        imageLoader.init(config);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.asp_yp_detail_svc_icon)
                .showImageForEmptyUri(R.drawable.asp_yp_detail_svc_icon)
                .showImageOnFail(R.drawable.asp_yp_detail_svc_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(18));
        // No memory cache, only disk, so a logo is decoded again from disk whenever its row is
        // rebound.
        builder.cacheInMemory(false).cacheOnDisk(true);
        displayOptions = builder.build();
    }

    // 设置点击事件
    OnItemIconClickListener itemIconClickListener;

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    //设置item类型为3种
    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0, 1 and 2); the list keeps a separate
        // recycle pool for each kind.
        return 3;
    }

    // 0为服务条目，2为分类标题，其余为号码条目
    @Override
    public int getItemViewType(int position) {

        // Type 0 maps to 0 and type 2 to 2; any other type, such as 1 or 5, maps to 1, the number
        // row.
        if (services.get(position).getType() == 0) {
            return 0;
        } else if (services.get(position).getType() == 2) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        //返回的view
        View view = null;
        if (type == 0) {
            // Service rows inflate a new view each time; convertView is ignored here.
            view = LayoutInflater.from(context).inflate(R.layout.asp_yp_numsvc_list_svc_item, null);
            TextView name = view.findViewById(R.id.tv_name);
            name.setText(services.get(position).getServiceEntity().getName());

        } else if (type == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.asp_yp_list_title_item, null);
            TextView name = view.findViewById(R.id.tv_name);
            name.setText(services.get(position).getTypeName());
            // A title in the last position has no rows under it, so it is hidden with GONE.
            if (position == getCount() - 1) {
                view.setVisibility(View.GONE);
            }
        } else {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.asp_yp_numsvc_list_nearby_item, null);
                holder.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_svc_content);
                holder.logoView = (ImageView) view.findViewById(R.id.iv_svc_item_logo);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.phoneView = (TextView) view.findViewById(R.id.tv_phone);
                holder.callIcon = (ImageView) view.findViewById(R.id.asp_yp_iv_into_photo);
                holder.callIcon.setImageResource(StytleConfig.dialIcon);


                view.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
                // The recycled view is returned after its fields are overwritten below.
                view = convertView;
            }
            NumberEntity number = services.get(position).getNumberEntity();
            holder.logoView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(number.getLogo(), holder.logoView, displayOptions);

            // 服务名称
            String nameStr = number.getName();
            // 获取电话号码
            String phone = null;
            if (number.getPhones() != null) {
                // Only the first phone is shown; a null phone list leaves phone null, which
                // becomes an empty string below.
                phone = number.getPhones().get(0).getPhone();
            }

            // Null name or phone become empty strings, so the length check and setText below never
            // get null.
            nameStr = nameStr == null ? "" : nameStr;
            phone = phone == null ? "" : phone;

            // 根据屏幕宽度适配长度
            if (screenWidth > 500) {
                if (nameStr.length() > 12) {
                    nameStr = nameStr.substring(0, 12) + "...";
                }
            } else {
                if (nameStr.length() > 10) {
                    nameStr = nameStr.substring(0, 10) + "...";
                }
            }

            holder.nameView.setText(nameStr);
            holder.phoneView.setText(phone);
            // 拨打电话
            holder.callIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // position is captured when the row is bound, and the listener field is read
                    // at tap time, so the callback can be set after rows are shown.
                    itemIconClickListener.onItemIconClick(v, position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        return view;

    }

    private class ViewHolder {
        RelativeLayout contentLayout;
        ImageView logoView;// item logo/icon
        TextView nameView;
        TextView phoneView;
        ImageView callIcon; // 拨打电话
    }

    /**
     * Stores the callback used by every call icon; it should be set before the user can tap one.
     */
    public void setOnItemIconClickListener(
            OnItemIconClickListener itemIconClickListener) {
        this.itemIconClickListener = itemIconClickListener;
    }

    /** Tap on an item's call icon. */
    public interface OnItemIconClickListener {
        /**
         * position is the adapter position and indexes the list passed to the constructor.
         */
        void onItemIconClick(View view, int position);
    }
}
