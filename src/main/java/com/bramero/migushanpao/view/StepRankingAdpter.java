/*
 * Shows a step ranking list in a RecyclerView with three row kinds, chosen by each bean's getType.
 * Type 0 uses RankingViewHolder on step_ranking_item, 1 uses SelfRankingViewHolder on
 * step_self_ranking, and -1 uses LoadViewHolder on load_more_item. Both ranking holders share
 * BaseRankingViewHolder, which fills rank, name and step count and passes a row tap to the
 * OnItemClick set by setItemClick. A tap on zanLayout sends the String "LikeDetail" in two cases:
 * on the type 1 row, and on a type 0 row whose tel number equals Constant.loginName. On other type
 * 0 rows it toggles a like locally and records it through StepRankBeanManage.
 */
package com.bramero.migushanpao.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.StepLikeSendBean;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.migushanpao.model.StepRankBeanManage;
import com.bramero.migushanpao.utils.DefaultHeadUtils;
import com.bramero.migushanpao.utils.HeadIconLoader;
import com.bramero.migushanpao.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class StepRankingAdpter extends RecyclerView.Adapter {

    /**
     * Gets either the tapped StepRankingBean or the String "LikeDetail". Row taps check it for
     * null, but the zanLayout handlers call it directly, so it must be set before those views can
     * be tapped.
     */
    private OnItemClick itemClick;
    private List<StepRankingBean> rankings;
    private List<String> likeList = new ArrayList<>();

    /**
     * Pads the rank text with trailing spaces by its length. Length 1 gets four spaces, 2 and 4
     * get two, 3 gets none, and 5 or more is left as is. For example "7" becomes "7    " and "12"
     * becomes "12  ". Null or empty input is returned unchanged.
     */
    private String getRangking(String rangking) {
        String result = rangking;
        if(result!=null && !result.isEmpty()){
            String digit = String.valueOf(result.length());
            if(digit.equals("1")) {
                result = result+"    ";
            }else if(digit.equals("2")) {
                result = result+"  ";
            }else if(digit.equals("3")) {
                result = result+"";
            }else if(digit.equals("4")) {
                result = result+"  ";
            }
        }

        return result;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setRankings.
        return rankings != null ? rankings.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type picks the holder in onCreateViewHolder; a type other than 0, 1 or -1
        // makes onCreateViewHolder return null.
        return rankings.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for all three holders created below, since each extends BaseViewHolder.
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        viewHolder.bind(rankings.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with a null parent, so root layout params in the item layouts are not
        // applied.
        switch (viewType) {
            case 0:
                return new RankingViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.step_ranking_item, null));
            case 1:
                return new SelfRankingViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.step_self_ranking, null));
            case -1:
                return new LoadViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.load_more_item, null));
        }
        return null;
    }

    public void setRankings(List<StepRankingBean> r) {
        // Keeps the caller's list by reference with no notify call, so the caller must notify the
        // adapter after setting or changing it.
        rankings = r;
    }
    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * name is assigned by each subclass constructor from its own layout, so every holder kind can
     * fill it in bind.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        protected TextView name;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(StepRankingBean bean);
    }

    /**
     * Finds the rank, name, step and head views that both ranking layouts share, and registers
     * itself as the click listener of the whole row.
     */
    @NBSInstrumented
    private abstract class BaseRankingViewHolder extends BaseViewHolder
        implements View.OnClickListener, View.OnTouchListener {

        protected TextView ranking;
        protected TextView step;
        protected ImageView head;
        /**
         * The bean last bound here. onClick passes this field, so it must be replaced on every
         * bind because holders are reused for other positions.
         */
        protected StepRankingBean rankingBean;

        BaseRankingViewHolder(View itemView) {
            super(itemView);
            ranking = (TextView) itemView.findViewById(R.id.step_ranking);
            name = (TextView) itemView.findViewById(R.id.step_name);
            step = (TextView) itemView.findViewById(R.id.step_count);
            head = (ImageView) itemView.findViewById(R.id.step_head);
            // Registering once in the constructor is enough, because onClick reads rankingBean at
            // tap time instead of capturing a bean.
            itemView.setOnClickListener(this);
        }

        @Override
        void bind(StepRankingBean rankingBean) {
            this.rankingBean = rankingBean;
            // The rank is padded through getRangking; SelfRankingViewHolder may replace this text
            // right after.
            ranking.setText(getRangking(rankingBean.getRangking()));
            name.setText(rankingBean.getUserName());
            step.setText(rankingBean.getStepgauge());
        }

        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the handler for the NBS instrumentation and must
            // stay paired.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // With no listener set, a row tap does nothing.
            if (itemClick != null) {
                itemClick.onItemClick(rankingBean);
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

    }
    /**
     * Type 1 row with a like count and heart that sends "LikeDetail" when its like area is tapped.
     * Its head is drawn once here in the constructor, not in bind, so rebinding this holder never
     * changes the head image.
     */
    @NBSInstrumented
    private class SelfRankingViewHolder extends BaseRankingViewHolder
            implements View.OnClickListener {

        protected TextView zan_num_tv;
        protected ImageView zan_num_img;
        protected LinearLayout zanLayout;
        SelfRankingViewHolder(View itemView) {
            super(itemView);
            zanLayout = (LinearLayout) itemView.findViewById(R.id.zanLayout);
            zan_num_tv = (TextView) itemView.findViewById(R.id.zan_num_tv);
            zan_num_img = (ImageView) itemView.findViewById(R.id.zan_num_img);
            // The row itself was registered by the base constructor, so both zanLayout and the row
            // reach onClick below.
            zanLayout.setOnClickListener(this);
            //自己的头像
            DefaultHeadUtils.drawHead(head);
        }

        @Override
        void bind(StepRankingBean bean) {
            super.bind(bean);
            // Replaces the step text from super.bind with the value formatted as a string.
            step.setText(String.format("%s",bean.getStepgauge()));
            zan_num_tv.setText(String.valueOf(bean.getTotalLikes()));
            // A non-empty rank replaces the padded text from super.bind with the 第%s名 format, so
            // rank "3" shows as 第3名; an empty rank hides the view.
            if (StringUtil.isNotEmpty(bean.getRangking())) {
                ranking.setVisibility(View.VISIBLE);
                ranking.setText(String.format("第%s名", bean.getRangking()));
            }else {
                ranking.setVisibility(View.GONE);
            }

            // A count above zero shows the filled heart; zero or less shows the empty one.
            if (bean.getTotalLikes()>0){
                zan_num_img.setImageResource(R.mipmap.after_heart);
            }else{
                zan_num_img.setImageResource(R.mipmap.before_heart);
            }
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The like area opens the like detail, and any other view, which is the row, falls
            // back to the base click that passes the bean.
            if (v.getId() == R.id.zanLayout) {
                itemClick.onItemClick("LikeDetail");
            }else{
                super.onClick(v);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
    /**
     * Type 0 row with a like count and heart. islike records whether the shown count already
     * includes a like. It combines the server flag getIsLiked with likes kept locally on the bean
     * and in StepRankBeanManage, and taps on zanLayout toggle it.
     */
    @NBSInstrumented
    private class RankingViewHolder extends BaseRankingViewHolder
            implements View.OnClickListener {

        protected TextView zan_num_tv;
        protected ImageView zan_num_img;
        protected LinearLayout zanLayout;
        protected boolean islike = false; //是否点赞
        /**
         * Same object as rankingBean after bind, read by the like handler.
         */
        protected StepRankingBean bean;
        RankingViewHolder(View itemView) {
            super(itemView);
            zanLayout = (LinearLayout) itemView.findViewById(R.id.zanLayout);
            zan_num_tv = (TextView) itemView.findViewById(R.id.zan_num_tv);
            zan_num_img = (ImageView) itemView.findViewById(R.id.zan_num_img);
        }

        @Override
        void bind(StepRankingBean b) {
            super.bind(b);
            bean = b;
            likeList.clear();
            rankingBean = bean;
            //头像
            DefaultHeadUtils.getInstance().drawHead(bean.getTelNum(),bean.getUserName(),head);
            //有头像加载头像
            if (StringUtil.isNotEmpty(bean.getAvatar())){
                // The avatar, when present, replaces the default head drawn above, so a recycled
                // row does not keep an old picture when the avatar is empty.
                HeadIconLoader.getInstance().displayCircleIcon(bean.getAvatar(), head);
            }
            zan_num_tv.setText(String.valueOf(bean.getTotalLikes()));
            // A row liked on the server clears the zanLayout listener, so that like cannot be
            // undone here. An unliked row registers it again, because a recycled holder may have
            // had it cleared for an earlier bean.
            if (bean.getIsLiked() == 0){ //是否已点赞
                islike = false;
                zanLayout.setOnClickListener(this);
                zan_num_img.setImageResource(R.mipmap.before_heart);
            }else{
                islike = true;
                zanLayout.setOnClickListener(null);
                zan_num_img.setImageResource(R.mipmap.after_heart);
            }

            if (bean.getTotalLikes()>0 &&
                    this.bean.getTelNum().equals(Constant.loginName)){
                if (!islike){
                    zan_num_img.setImageResource(R.mipmap.after_heart);
                }
            }
                //本地维持点赞信息
            if (!islike && (this.bean.isClickLike() ||
                    StepRankBeanManage.getInstance().getoneLikeInfo(this.bean.getTelNum()))){
                zan_num_img.setImageResource(R.mipmap.after_heart);
                // The server count does not include a like made locally, so one is added to the
                // shown number. For example, a server count of 5 with a local like shows 6, and
                // islike turns true so the next tap subtracts it.
                zan_num_tv.setText(String.valueOf(Integer.parseInt(zan_num_tv.getText().toString())+1));
                islike = true;
            }
        }


        @Override
        public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (v.getId() == R.id.zanLayout) {
                    // The logged-in user's own row opens the like detail instead of liking itself.
                    if (bean.getTelNum().equals(Constant.loginName)){
                        itemClick.onItemClick("LikeDetail");
                     }else{
                        // A null or empty Constant.loginNumber blocks liking and shows a long
                        // toast instead.
                        if (Constant.loginNumber != null && !Constant.loginNumber.isEmpty()){
                            // The count is read back from the TextView, so it already includes any
                            // locally added like; for example, text 6 becomes 5 on undo.
                            int num = Integer.parseInt(zan_num_tv.getText().toString());
                            //取消点赞
                            if(islike ||bean.isClickLike()){
                                zan_num_tv.setText(String.valueOf(num-1));
                                zan_num_img.setImageResource(R.mipmap.before_heart);
                                bean.setClickLike(false);
                                islike = false;
                                StepRankBeanManage.getInstance().removeLikedStepbean(bean);
                            }else{
                                zan_num_tv.setText(String.valueOf(num+1));
                                zan_num_img.setImageResource(R.mipmap.after_heart);
                                bean.setClickLike(true);
                                islike = true;
                                StepRankBeanManage.getInstance().saveLikedStepbean(bean);

                            }
                        }else{
                            Toast.makeText(Constant.application,"该用户已注销",Toast.LENGTH_LONG).show();
                        }

                    }
                }else{
                    super.onClick(v);
                }
                NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Type -1 row that shows only the bean's user name and has no click handling.
     */
    private class LoadViewHolder extends BaseViewHolder {

        LoadViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        void bind(StepRankingBean bean) {
            name.setText(bean.getUserName());
        }
    }

    public List<StepLikeSendBean> getLikeList() {
        likeList.clear();
        return null;
    }
}
