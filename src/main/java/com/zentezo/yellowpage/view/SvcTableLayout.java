package com.zentezo.yellowpage.view;

public class SvcTableLayout extends android.widget.TableLayout {
}
