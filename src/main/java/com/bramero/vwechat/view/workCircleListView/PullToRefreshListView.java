/*
 * Extends ListView with a pull-down-to-refresh header that stays hidden above the first row by
 * giving it a negative top padding equal to its measured height. onScroll and onScrollStateChanged
 * record the first visible row and the scroll state. onTouchEvent uses them to run a small state
 * machine: 0 pulling, 1 release to refresh, 2 refreshing, 3 done. Moving the finger changes the
 * header padding so the header follows the finger. Lifting the finger in state 1 enters state 2
 * and calls the listener, and the header then stays open until the caller invokes completeRefresh
 * or completeRefreshWithTime, which return it to state 3 and hide it again.
 */
package com.bramero.vwechat.view.workCircleListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramero.vwechat.R;

/**
 * 类名称：PullToRefreshListView<br>
 * 描述: 自定义列表<br>
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    // 头部视图
    private LinearLayout headView;
    // 提示文本框和更新文本框
    private TextView tipsTextView;
    /**
     * Its text is only set through completeRefreshWithTime, and it is hidden while refreshing.
     */
    private TextView lastUpdatedTextView;
    // 箭头
    private ImageView arrowImageView;
    // 旋转动画
    private RotateAnimation rotateUpAnimation;
    /**
     * The up and down rotations are a pair: up flips the arrow when the pull passes the threshold,
     * and down flips it back if the user pulls back below it.
     */
    private RotateAnimation rotateDownAnimation;
    // 进度
    private ProgressBar progressBar;
    private LayoutInflater inflater;
    // 初始高度
    private int headHeight;
    // 拉动状态标志（0:默认 1:释放刷新 2:刷新中 3:完成）
    private int headerState;
    // 当前滚动状态
    private int scrollState;
    // 当前拉动状态
    private boolean touchStarted;
    // 是否翻转
    private boolean arrowRotated;
    // 初始顶部间隔
    private int initialPaddingTop;
    // 初始起始点Y坐标
    private int touchDownY;
    // 第一个可见的Item
    private int firstVisibleItem;
    // 刷新监听器
    public OnRefreshListener refreshListener;

    /**
     * 下拉刷新接口
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化方法
     *
     * @param context
     */
    private void init(Context context) {
        // Rotates the arrow about its own centre from 0 to -180 degrees in 100 ms; fillAfter keeps
        // the flipped angle after the animation ends, so the arrow stays pointing up until
        // rotateDownAnimation or clearAnimation resets it.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(100);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(100);
        rotateDownAnimation.setFillAfter(true);

        inflater = LayoutInflater.from(context);
        headView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_head, null);

        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        arrowImageView.setMinimumWidth(50);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

        // The original top padding must be saved before it is overwritten below, because state 2
        // restores it to show the header at its natural size.
        initialPaddingTop = headView.getPaddingTop();
        // The header has not been laid out yet, so its height must be measured by hand; headHeight
        // is used both as the hiding offset and as part of the pull threshold.
        measureHeaderView(headView);
        headHeight = headView.getMeasuredHeight();
        // A top padding of minus the header height moves its content fully out of view; for
        // example, an 80 px header gets padding -80.
        headView.setPadding(headView.getPaddingLeft(), -1 * headHeight,
                headView.getPaddingRight(), headView.getPaddingBottom());
        headView.invalidate();

        // As a header view it occupies list position 0, so firstVisibleItem == 0 means the list is
        // scrolled to its top.
        addHeaderView(headView);
        // The list listens to its own scrolling; if other code sets another scroll listener, that
        // listener replaces this one, and firstVisibleItem and scrollState would stop updating.
        setOnScrollListener(this);
    }

    /**
     * 设置下拉刷新侦听
     *
     * @param listener
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * 更新Header状态
     */
    private void updateHeaderState() {
        // Applies the current headerState to the header views; callers set headerState first and
        // then call this.
        switch (headerState) {
            // 下拉刷新
            case 0:
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // arrowRotated is set only when a move enters state 1, so the arrow rotates back
                // only when returning from release-to-refresh, not on the first pull.
                if (arrowRotated) {
                    arrowRotated = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateDownAnimation);
                }
                tipsTextView.setText(R.string.pull_to_refresh_pull_label);
                break;
            // 松开刷新
            case 1:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateUpAnimation);
                tipsTextView.setText(R.string.pull_to_refresh_release_label);
                break;
            // 刷新中
            case 2:
                // Restoring the saved top padding shows the whole header, so the spinner stays
                // visible while the refresh runs.
                headView.setPadding(headView.getPaddingLeft(), initialPaddingTop,
                        headView.getPaddingRight(), headView.getPaddingBottom());
                headView.invalidate();
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
                lastUpdatedTextView.setVisibility(View.GONE);

                break;
            // 完成
            case 3:
                // Hides the header again with the same negative padding used at init.
                headView.setPadding(headView.getPaddingLeft(), -1 * headHeight,
                        headView.getPaddingRight(), headView.getPaddingBottom());
                headView.invalidate();

                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                // Resets the arrow image so the next pull starts from the same picture.
                arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
                tipsTextView.setText(R.string.pull_to_refresh_pull_label);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 通知
     */
    private void notifyRefresh() {
        // Without a listener the header still enters state 2 and stays open until completeRefresh
        // is called.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Cached so onTouchEvent can tell whether the list is at its top when a drag starts.
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Cached because moving from state 0 to state 1 requires SCROLL_STATE_TOUCH_SCROLL,
        // meaning the finger is still on the screen.
        this.scrollState = scrollState;
    }

    /**
     * Touch事件方法
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN:

                // The start point is recorded only when the list is at its top; touchStarted stops
                // a later down event from moving it during the same gesture.
                if (firstVisibleItem == 0 && !touchStarted) {
                    touchDownY = (int) event.getY();
                    touchStarted = true;

                }
                break;
            // 拉动
            case MotionEvent.ACTION_MOVE:
                // If the list reaches its top in the middle of a drag, the start point is taken at
                // this move, so the pull distance counts from where the top was reached.
                int nowTouchY = (int) event.getY();
                // 未松手
                if (firstVisibleItem == 0 && !touchStarted) {
                    touchDownY = nowTouchY;
                    touchStarted = true;
                }
                // 已下拉刷新
                if (headerState == 2) {

                } else if (touchStarted) {
                    // Moves are ignored while refreshing (state 2). Otherwise the state depends on
                    // the distance from touchDownY: with an 80 px header the threshold is 100 px,
                    // so 100 or more moves state 0 to 1, a value between 1 and 99 moves state 1
                    // back to 0, and 0 or less from either state moves to 3.
                    if (headerState == 1) {
                        if ((nowTouchY - touchDownY) < (headHeight + 20)
                                && (nowTouchY - touchDownY) > 0) {
                            headerState = 0;
                            updateHeaderState();
                        } else if (nowTouchY - touchDownY <= 0) {
                            headerState = 3;
                            updateHeaderState();
                        }
                    } else if (headerState == 0) {
                        // Passing the threshold alone is not enough; the list must also be in a
                        // touch scroll, so a fling does not arm the refresh.
                        if ((nowTouchY - touchDownY) >= (headHeight + 20)
                                && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                            headerState = 1;
                            arrowRotated = true;
                            updateHeaderState();
                        } else if (nowTouchY - touchDownY <= 0) {
                            headerState = 3;
                            updateHeaderState();
                        }
                    } else if (headerState == 3) {
                        // From state 3, any downward distance starts a new pull in state 0.
                        if ((nowTouchY - touchDownY) > 0) {
                            headerState = 0;
                            updateHeaderState();
                        }
                    }
                    if (headerState == 0) {
                        // The padding is the distance minus the header height; with an 80 px
                        // header and a 30 px pull it is -50, so 30 px of the header shows under
                        // the finger.
                        headView.setPadding(headView.getPaddingLeft(),(-1 * headHeight)
                                        + (nowTouchY - touchDownY),headView.getPaddingRight(),headView.getPaddingBottom());
                        headView.invalidate();
                    }
                    if (headerState == 1) {
                        // Uses the same formula as state 0, so the header keeps following the
                        // finger past the threshold.
                        headView.setPadding(headView.getPaddingLeft(),
                                (nowTouchY - touchDownY)- headHeight,headView.getPaddingRight(),headView.getPaddingBottom());
                        headView.invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On lift or cancel, a pull that did not pass the threshold (state 0) snaps closed
                // to state 3, and an armed pull (state 1) switches to refreshing and notifies the
                // listener. States 2 and 3 are left as they are.
                if (headerState != 2 && headerState != 3) {
                    if (headerState == 0) {
                        headerState = 3;
                        updateHeaderState();
                    }
                    if (headerState == 1) {
                        headerState = 2;
                        updateHeaderState();
                        notifyRefresh();

                    }
                }
                // Clearing these lets the next gesture record a fresh start point.
                touchStarted = false;
                arrowRotated = false;
                break;
        }
        // The event is always passed on, so normal list scrolling and item clicks keep working
        // during a pull.
        return super.onTouchEvent(event);
    }

    /**
     * 为了知道控件的大小 此方法能使listView 在onCreate 方法中获得宽高
     *
     * @param child
     */
    private void measureHeaderView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Only the height is needed, so the width is measured against a zero parent spec instead
        // of the real list width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly. MATCH_PARENT or WRAP_CONTENT, which are not
        // positive, are measured UNSPECIFIED so the header reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 下拉刷新完成
     *
     * @param str
     *            加载完成页面上需要显示的时间
     */
    public void completeRefreshWithTime(String str) {
        // The text is set before the header collapses, so it is already in place the next time the
        // header is pulled into view.
        lastUpdatedTextView.setText(str);
        completeRefresh();
    }

    /**
     * 下拉刷新完成
     */
    public void completeRefresh() {
        // Forces state 3 from any state, which hides the header; call this when the work started
        // by onRefresh has finished.
        headerState = 3;
        updateHeaderState();
    }

}
