/*
 * Builds an emoticon picker over a chat EditText, with face names and drawable ids taken from the
 * application's face map. The names are copied into a list. Five seven-column grid pages go into a
 * JazzyViewPager with a transition effect chosen by a stored preference, and the page indicator's
 * callback keeps currentPage up to date. A tap on a grid cell either deletes backwards from the
 * cursor, removing a whole bracketed face name at once, or inserts the face name at the cursor.
 * The name is drawn as a scaled image span when its drawable decodes, and as plain text otherwise.
 * show and hide toggle the whole panel.
 */
package com.bramero.vwechat.util.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.adapter.GridViewFaceAdapter;
import com.bramero.vwechat.adapter.ViewPagerAdapter;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.util.SharePreferenceUtil;
import com.bramero.vwechat.view.CirclePageIndicator;
import com.bramero.vwechat.view.JazzyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FaceView {
    Activity activity;

    RelativeLayout faceLayout;

    HorizontalScrollView faceTabLayout;

    JazzyViewPager tabPager;

    EditText editText;

    /**
     * Snapshot of the face map's keys. An absolute face index picks the name here and the drawable
     * id from the same map's values, so both must follow one iteration order.
     */
    List<String> faceNames;

    /**
     * The page the user is on, kept by the indicator listener below. It is multiplied by
     * BASICFACE_NUM to turn a cell position into a face index.
     */
    int currentPage = 0;

    SharePreferenceUtil spUtil;

    /**
     * Indexed directly by the stored preference, so only values 0 to 11 are valid.
     */
    JazzyViewPager.TransitionEffect[] transitionEffects = {
            JazzyViewPager.TransitionEffect.Standard, JazzyViewPager.TransitionEffect.Tablet,
            JazzyViewPager.TransitionEffect.CubeIn, JazzyViewPager.TransitionEffect.CubeOut,
            JazzyViewPager.TransitionEffect.FlipVertical, JazzyViewPager.TransitionEffect.FlipHorizontal,
            JazzyViewPager.TransitionEffect.Stack, JazzyViewPager.TransitionEffect.ZoomIn,
            JazzyViewPager.TransitionEffect.ZoomOut, JazzyViewPager.TransitionEffect.RotateUp,
            JazzyViewPager.TransitionEffect.RotateDown, JazzyViewPager.TransitionEffect.Accordion};

    public FaceView(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
        spUtil = VWeChatApplication.getInstance().getSpUtil();

        faceLayout = (RelativeLayout) this.activity.findViewById(R.id.facelayout);
        // The tab strip exists only in MsgDetailActivity. For other activities the field stays
        // null, and show() guards with the same type check.
        if (this.activity instanceof MsgDetailActivity) {
            faceTabLayout = (HorizontalScrollView) this.activity.findViewById(R.id.faceTabLayout);
        }
        tabPager = (JazzyViewPager) this.activity.findViewById(R.id.tabpager);
        Set<String> faceNameSet = VWeChatApplication.getInstance().getmFaceMap().keySet();
        faceNames = new ArrayList<String>();
        faceNames.addAll(faceNameSet);
        List<View> lv = new ArrayList<View>();
        // Always five pages; each grid adapter gets its page number to pick its own faces.
        for (int i = 0; i < 5; i++) {
            lv.add(createFaceGrid(i));
        }

        ViewPagerAdapter mVpAdapter = new ViewPagerAdapter(lv, tabPager);
        tabPager.setAdapter(mVpAdapter);
        tabPager.setCurrentItem(currentPage);
        tabPager.setTransitionEffect(transitionEffects[spUtil.getFaceEffects()]);
        // 图标指示器
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) this.activity.findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(tabPager);
        mVpAdapter.notifyDataSetChanged();

        // Page changes are observed through the indicator, not the pager, and only the selected
        // page is recorded.
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                NBSActionInstrumentation.onPageSelectedEnter(arg0, this);
                currentPage = arg0;
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private View.OnTouchListener createTouchListener() {

        // Consumes ACTION_MOVE so the grid itself does not scroll. Down and up events pass
        // through, so taps still reach the item click listener.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    public void hide() {
        faceLayout.setVisibility(View.GONE);
    }

    public void show() {
        faceLayout.setVisibility(View.VISIBLE);
        if (activity instanceof MsgDetailActivity) {
            faceTabLayout.setVisibility(View.GONE);
        }
    }

    public GridView createFaceGrid(int page) {
        GridView gv = new GridView(activity);
        gv.setNumColumns(7);// 列
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去点击后的黑框
        gv.setBackgroundColor(Color.TRANSPARENT);
        // A cache color hint of 0 keeps scrolling from drawing an opaque background behind the
        // transparent grid.
        gv.setCacheColorHint(0);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(10);
        gv.setScrollbarFadingEnabled(false); // 设置为true后快速滑动时底部会有一个bar显示移动到哪个grid了
        gv.setFastScrollEnabled(false);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new GridViewFaceAdapter(activity, page));
        gv.setOnTouchListener(createTouchListener());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The cell at position BASICFACE_NUM works as delete; any other position is
                // treated as a face on the current page.
                if (position == VWeChatApplication.getInstance().BASICFACE_NUM) {
                    try {
                        int selectionId = editText.getSelectionStart();
                        String allText = editText.getText().toString();
                        // With the cursor at the start there is nothing to delete.
                        if (selectionId > 0) {
                            int endIndex = selectionId - 1;
                            String beginStr = allText.substring(endIndex, selectionId);
                            // When the character before the cursor is ']', everything back to the
                            // nearest '[' is removed, so a whole face name goes at once. If no '['
                            // exists, only the ']' itself is removed.
                            if ("]".equals(beginStr)) {
                                // Example: in "hi[smile]" with the cursor at 9, ']' is at 8 and
                                // lastIndexOf finds '[' at 2. Characters 2 to 8 are deleted,
                                // leaving "hi".
                                int startIndex = allText.lastIndexOf("[", endIndex);
                                if (startIndex < 0) {
                                    startIndex = endIndex;
                                }
                                editText.getText().delete(startIndex, selectionId);
                            } else {
                                editText.getText().delete(endIndex, selectionId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Example: with BASICFACE_NUM of 20, position 3 on page 1 gives face index 23.
                    int absolutePosition = currentPage * VWeChatApplication.getInstance().BASICFACE_NUM + position;

                    // Decodes the drawable id at the same index in the map's values; an index past
                    // the map's size throws here.
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), (Integer) VWeChatApplication.getInstance().getmFaceMap().values().toArray()[absolutePosition]);
                    if (null != bitmap) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // The default icon size is 38 px, adjusted by display height. Below 1200
                        // it stays 38; 1201 to 1899 gives 45; exactly 1200, or 1900 and above,
                        // gives 65.
                        int size = 38;// 默认尺寸38px

                        try {
                            DisplayMetrics dm = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int dx = dm.heightPixels;
                            if (dx >= 1200) {
                                if (dx > 1200 && dx < 1900) {
                                    size = 45;
                                } else {
                                    size = 65;
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Width and height are scaled separately, so the result is exactly size by
                        // size pixels. A 76 by 76 source at size 38 is scaled by 0.5 on both axes.
                        float scaleW = ((float) size) / width;
                        float scaleH = ((float) size) / height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleW, scaleH);// 长和框等比缩放
                        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        ImageSpan imageSpan = new ImageSpan(activity, scaledBitmap);
                        String faceImgName = faceNames.get(absolutePosition);
                        // Inserting is skipped if the text would exceed 500 characters.
                        if (editText.getText().toString().length() + faceImgName.length() > 500) {
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        SpannableString spannableString = new SpannableString(faceImgName);
                        // The image covers the text from the first '[' to the first ']' inclusive.
                        // The full name stays in the text, so the delete key above still finds ']'
                        // and '['.
                        spannableString.setSpan(imageSpan, faceImgName.indexOf('['), faceImgName.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        editText.getText().insert(editText.getSelectionStart(), spannableString);
                    } else {
                        // Fallback when the drawable cannot be decoded: the name is inserted as
                        // plain text by rebuilding and resetting the whole text. The cursor is
                        // then moved to just after the inserted name.
                        String str = editText.getText().toString();
                        int start = editText.getSelectionStart();
                        StringBuilder sb = new StringBuilder(str);// 光标所在位置插入文字
                        sb.insert(start, faceNames.get(absolutePosition));
                        editText.setText(sb.toString());
                        editText.setSelection(start + faceNames.get(absolutePosition).length());// 光标所在位置+新插入的字符长度
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        return gv;
    }

}
