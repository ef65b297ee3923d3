/*
 * A full-screen dialog that cannot be cancelled pages through a fixed list of feature images in an
 * endlessly looping pager with a dot indicator. Its close, confirm and details buttons go to
 * VersionFeaturePresenter. onCreate builds the presenter and image list, which onCreateView and
 * initPager then read, so that order is required. The NBS calls wrap lifecycle and click callbacks
 * for the instrumentation library's tracing, with enter and exit calls bracketing each handler.
 */
package com.bramero.vwechat.version.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.version.presenter.IVersionFeaturePresenter;
import com.bramero.vwechat.version.presenter.VersionFeaturePresenter;
import com.bramero.vwechat.view.CirclePageIndicator;
import com.rennodor.utils.StringUtils;

import java.util.List;

@NBSInstrumented
public class VersionFeatureDialog extends DialogFragment implements IVersionFeatureView, View.OnClickListener {
    private IVersionFeaturePresenter presenter;
    private List<Integer> featureImages;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    public VersionFeatureDialog() {
    }
    /**
     * When non-empty, onCreateView shows the details button and its divider line and wires the
     * click; when empty, both are left as the layout defines them.
     */
    private String moreUrl = "https://www.baidu.com/";

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        int id = view.getId();
        // Only these ids have listeners set in onCreateView; any other id falls through and only
        // the instrumentation enter and exit calls run.
        if (id == R.id.btn_version_features_more) {//特性介绍详情
            presenter.openFeatureWebPage(moreUrl);
        } else if (id == R.id.close || id == R.id.config) { //关闭
            // Close and config both end the dialog, and through the presenter they also store the
            // closed flag.
            presenter.close();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(VersionFeatureDialog.class.getName());
        super.onCreate(savedInstanceState);
        presenter = new VersionFeaturePresenter(getActivity(), this);
        // The image order here is the page order, and index 0 is the page shown first.
        featureImages = java.util.Arrays.asList(R.drawable.version_feature_1, R.drawable.version_feature_2);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // With back-press and outside-touch dismissal off, the buttons are the only way out, and
        // that path marks the feature as shown.
        setCancelable(false);
        NBSFragmentSession.fragmentOnCreateEnd(VersionFeatureDialog.class.getName());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(VersionFeatureDialog.class.getName(), "com.bramero.vwechat.version.view.VersionFeatureDialog", container);
        View rootView = inflater.inflate(R.layout.version_feature, container);
        viewPager = (ViewPager) rootView.findViewById(R.id.version_features);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        rootView.findViewById(R.id.config).setOnClickListener(this);
        // The details button gets its listener only inside this branch, so onClick can see its id
        // only when moreUrl is non-empty.
        if (StringUtils.isNotEmpty(moreUrl)) {
            rootView.findViewById(R.id.version_features_more_line).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_version_features_more).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_version_features_more).setOnClickListener(this);
        }
        initPager();
        NBSFragmentSession.fragmentOnCreateViewEnd(VersionFeatureDialog.class.getName(), "com.bramero.vwechat.version.view.VersionFeatureDialog");
        return rootView;
    }

    private void initPager() {
        int fillColor = getResources().getColor(R.color.color_button_blue_pressed);
        int pageColor = getResources().getColor(R.color.color_button_blue_unpressed);
        pageIndicator.setFillColor(fillColor);
        pageIndicator.setPageColor(pageColor);
        pageIndicator.setStrokeWidth(0);
        pageIndicator.setPadding(6 * 3f);


        pageIndicator.applyStyle();
        // The indicator follows a separate pager that holds the real page count
        ViewPager fakeViewPager = new ViewPager(getActivity());
        fakeViewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return featureImages == null ? 0 : featureImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return false;
            }
        });
        pageIndicator.setViewPager(fakeViewPager);
        final MyPagerAdapter adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter);
        // Example with 2 images: 2147483647 / 2 = 1073741823, / 2 = 536870911, * 2 = 1073741822.
        // That start is a multiple of the size, so it maps to image 0 and sits far from both ends,
        // letting the user swipe either way.
        viewPager.setCurrentItem(Integer.MAX_VALUE / featureImages.size() / 2 * featureImages.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // Maps the virtual position to a real dot: position 1073741823 % 2 = 1 selects the
                // second dot.
                pageIndicator.setCurrentItem(position % featureImages.size());
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void dismiss() {
        // Satisfies IVersionFeatureView.dismiss, which VersionFeaturePresenter.close calls, by
        // delegating to the DialogFragment dismissal.
        super.dismiss();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(VersionFeatureDialog.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(VersionFeatureDialog.class.getName(), "com.bramero.vwechat.version.view.VersionFeatureDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(VersionFeatureDialog.class.getName(), "com.bramero.vwechat.version.view.VersionFeatureDialog");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(VersionFeatureDialog.class.getName(), "com.bramero.vwechat.version.view.VersionFeatureDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(VersionFeatureDialog.class.getName(), "com.bramero.vwechat.version.view.VersionFeatureDialog");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, VersionFeatureDialog.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class MyPagerAdapter extends PagerAdapter {
        public MyPagerAdapter() {
        }

        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the inflated page view itself as the
            // key object.
            return view == object;
        }

        public int getCount() {
            // A single image gives one page with no wrap-around, a null list gives zero pages, and
            // any other list gives Integer.MAX_VALUE virtual pages that wrap through the images.
            if (featureImages != null && featureImages.size() == 1) {
                return featureImages.size();
            }
            return featureImages == null ? 0 : Integer.MAX_VALUE;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position, so only the pages the
            // pager keeps alive stay in the container.
            container.removeView((View) object);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View v = LayoutInflater.from(container.getContext()).inflate(R.layout.image_layout, null);
            // The position modulo the list size picks the image: with 2 images, page 1073741822
            // shows image 0 and page 1073741823 shows image 1. A new view is inflated on every
            // call.
            v.setBackgroundResource(featureImages.get(position % featureImages.size()));
            container.addView(v);
            return v;
        }


    }
}
