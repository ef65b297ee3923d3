package com.zentezo.yellowpage.pullableview;

public class PullableScrollView extends android.widget.ScrollView {
}
