/*
 * Lists SquareInfoDTO entries as rows with a circular icon, a title, a type label, a description
 * and an action button. setItems replaces the contents from a Set and refreshes the list. The
 * three default icons are loaded once in the constructor and indexed by type. For type 1 rows,
 * getView casts the context to WorkAppStoreActivity to check installed apps. Both listeners must
 * be set through their setters before the user taps, because the click handlers call them without
 * a null check.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.GlideCircleTransform;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreActivity;
import com.rennodor.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChannelsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The list is public, so callers can change it directly. setItems is the path here that also
     * calls notifyDataSetChanged.
     */
    public List<SquareInfoDTO> items;
    private OnItemClick itemClickListener;
    private OnBtnClick btnClickListener;
    private Context context;
    private Drawable[] defaultIcons;
    private int displayMode = 1;

    public ChannelsAdapter(Context context) {
        this.context = context;
        items = new ArrayList<SquareInfoDTO>();
        inflater = LayoutInflater.from(context);
        // Index i holds the default icon for type i + 1, which getView uses when choosing a
        // placeholder.
        defaultIcons = new Drawable[3];
        Resources res = context.getResources();
        defaultIcons[0] = res.getDrawable(R.drawable.work_default_1);
        defaultIcons[1] = res.getDrawable(R.drawable.work_default_2);
        defaultIcons[2] = res.getDrawable(R.drawable.work_default_3);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SquareInfoDTO getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_main, null);
            holder.container = (LinearLayout) convertView
                    .findViewById(R.id.ll_app_container);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_app);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.details = (TextView) convertView
                    .findViewById(R.id.tv_details);
            holder.button = (TextView) convertView.findViewById(R.id.btn_opera);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               NBSActionInstrumentation.onClickEventEnter(v, this);
                itemClickListener.onItemClick(position);
               NBSActionInstrumentation.onClickEventExit();
            }
        });

        String url = URLConnect.createNewFileUrl(items.get(position).getLogo());
        // Only types 1 to 3 have a default icon; any other type gets none.
        int iconType = items.get(position).getType();
        // Example: type 2 picks defaultIcons[1], while type 4 fails the upper bound of 3 and gets
        // null.
        Drawable defaultIcon = (iconType >= 1 && iconType <= defaultIcons.length) ? defaultIcons[iconType - 1] : null;
        Glide.with(context)
                .load(url)
                .placeholder(defaultIcon)
                .error(defaultIcon)
                .crossFade()
                .transform(new GlideCircleTransform(context))
                .into(holder.icon);
        holder.title.setText(items.get(position).getName());
        SquareInfoDTO bean = items.get(position);
        // The button is hidden first and shown only by branches that need it, so a recycled row
        // never keeps a visible button for type 4 or an unknown type.
        holder.button.setVisibility(View.GONE);
        switch (items.get(position).getType()) {
        case 1:
            holder.type.setText("apk");
            // 如果系统已经安装了，并且可用，就显示打开
            if(((WorkAppStoreActivity)context).availableApps.get(bean.getPackageName())!=null){
                holder.button.setText("打开");
            }
            //判断预设是否存在，如果存在，显示安装，否则显示 下载
            else if(isArchiveAvailable(bean)){
                holder.button.setText("安装");
            }
            else{
                holder.button.setText("下载");
            }
            holder.button.setVisibility(View.VISIBLE);
            break;
        case 2:
            holder.type.setText("h5");
            if(items.get(position).getIsAttend() == 1){
                holder.button.setText("打开");
            }else{
                holder.button.setText("关注");
            }
            //非预设不可取消关注的应用才显示按钮
            if(!((bean.getPreset() == 1 && bean.getIsCancelAttention() == 0)||(bean.getIsSystemApp() == 2 && bean.getPreset() == 1))) {
                holder.button.setVisibility(View.VISIBLE);
            }
            break;
        case 3:
            holder.type.setText("service");
            if(items.get(position).getIsAttend() == 1){
                holder.button.setText("打开");
            }else{
                holder.button.setText("关注");
            }
            //非预设不可取消关注的应用才显示按钮
            if(!((bean.getPreset() == 1 && bean.getIsCancelAttention() == 0)||(bean.getIsSystemApp() == 2 && bean.getPreset() == 1))) {
                holder.button.setVisibility(View.VISIBLE);
            }
            break;
        case 4:
            holder.type.setText("ios");
            break;
        default:
            holder.type.setText("未知");
            break;
        }
        holder.details.setText(items.get(position).getDescription());
        // Like the container listener, this one is replaced on each bind so that it reports the
        // row's current position.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               NBSActionInstrumentation.onClickEventEnter(v, this);
                btnClickListener.onBtnClick(position);
               NBSActionInstrumentation.onClickEventExit();
            }
        });

        return convertView;
    }

    public void setOnBtnClickListener(OnBtnClick listener) {
        this.btnClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClick listener) {
        this.itemClickListener = listener;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * The list is cleared before the add, so it holds exactly the set's elements, in the set's
     * iteration order.
     */
    public void setItems(Set<SquareInfoDTO> set) {
        items.clear();
        items.addAll(set);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView title;
        public ImageView icon;
        public TextView type;
        public TextView details;
        public TextView button;
        public LinearLayout container;
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }

    public interface OnBtnClick {
        void onBtnClick(int position);
    }
    /**
     * Creates the ApplicationPreset directory if it is missing, and returns false if that fails.
     * It keeps the last path segment of ftpUrl, so "a/b/x.apk" becomes "x.apk". It returns true
     * only when AppUtils reads a package name from that file, and a null ftpUrl is concatenated as
     * the text "null".
     */
    private  boolean isArchiveAvailable(SquareInfoDTO app){
        //获取文件存放路径
        String filePath = Constant.myApplicationPath + "ApplicationPreset";
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                return false;
            }
        }
        String ftpUrl="";
        if(app!=null){
            ftpUrl = app.getFtpUrl();
            if(ftpUrl!=null&&ftpUrl.contains("/")){
                ftpUrl = ftpUrl.substring(ftpUrl.lastIndexOf("/")+1);
            }
        }

        File preset = new File(fileDir.getAbsolutePath() + "/" + ftpUrl);
        if(AppUtils.getPackageNameArchive(context,preset.getPath())==null)
        {
            return false;
        }
        return true;
    }
}
