/*
 * Shows StepLikeShowBean entries in a RecyclerView, one row per bean with a name, a time lag and a
 * head image. The caller hands over the list with setLikeBeanList. The adapter only keeps that
 * reference and never notifies RecyclerView, so a notify call must follow any change. Every row is
 * a LikeViewHolder built from step_like_item and filled through the abstract bind of
 * BaselikeViewHolder.
 */
package com.bramero.migushanpao.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.migushanpao.utils.DefaultHeadUtils;
import com.bramero.migushanpao.utils.HeadIconLoader;
import com.bramero.migushanpao.utils.StringUtil;

import java.util.List;

/**
 *描述：点赞点赞列表item
 */
public class StepLikeAdapter extends RecyclerView.Adapter {

    private List<StepLikeShowBean> likeBeanList;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setLikeBeanList is
        // called.
        return likeBeanList != null ? likeBeanList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns LikeViewHolder.
        BaselikeViewHolder viewHolder = (BaselikeViewHolder) holder;
        viewHolder.bind(likeBeanList.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout params in step_like_item are not
        // applied to the row.
        return new LikeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.step_like_item, null));
    }
    public void setLikeBeanList(List<StepLikeShowBean> like){
        likeBeanList = like;
    }

    private class LikeViewHolder extends BaselikeViewHolder{
        protected ImageView like_head;
        protected TextView like_name;
        protected TextView like_timeLag;
        public LikeViewHolder(View itemView) {
            super(itemView);
            like_head = (ImageView) itemView.findViewById(R.id.like_head);
            like_name = (TextView) itemView.findViewById(R.id.like_name);
            like_timeLag = (TextView) itemView.findViewById(R.id.like_timeLag);

        }

        @Override
        void bind(StepLikeShowBean bean) {
            like_name.setText(bean.getLikeName());
            like_timeLag.setText(bean.getTimeLag());
            //填充默认头像
            DefaultHeadUtils.getInstance().drawHead(bean.getLikeTel(),bean.getLikeName(),like_head);
            //有头像加载头像
            if (StringUtil.isNotEmpty(bean.getLikeAvater())){
                // The loaded avatar replaces the default head drawn just above, so a recycled row
                // without an avatar still gets a fresh image instead of the previous bean's one.
                HeadIconLoader.getInstance().displayCircleIcon(bean.getLikeAvater(), like_head);
            }
        }

    }

    /**
     * Base holder whose bind lets onBindViewHolder fill a row without knowing its concrete class.
     */
    private abstract class BaselikeViewHolder extends RecyclerView.ViewHolder{
        public BaselikeViewHolder(View itemView) {
            super(itemView);
        }

        abstract  void bind(StepLikeShowBean bean);
    }
}
