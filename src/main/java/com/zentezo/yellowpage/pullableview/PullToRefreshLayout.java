package com.zentezo.yellowpage.pullableview;

public class PullToRefreshLayout extends android.widget.RelativeLayout {
}
