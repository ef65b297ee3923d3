package com.zentezo.yellowpage.view;

public class AutoImageCycleView extends android.widget.FrameLayout {
}
