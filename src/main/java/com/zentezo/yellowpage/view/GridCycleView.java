package com.zentezo.yellowpage.view;

public class GridCycleView extends android.widget.FrameLayout {
}
