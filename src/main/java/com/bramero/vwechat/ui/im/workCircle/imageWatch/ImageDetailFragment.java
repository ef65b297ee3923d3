/*
 * A pager page that shows one image by URL with pinch zoom and tap-to-close. newInstance stores
 * the URL in the fragment arguments, and onCreate reads it back and builds the display options.
 * onCreateView inflates the view and wraps the GestureImageView in a PhotoViewAttacher.
 * onActivityCreated, which runs after onCreateView, then starts the load into that view. The load
 * listener toggles the spinner, maps each failure type to a toast and refreshes the attacher once
 * the bitmap arrives. The lifecycle overrides also wrap their super calls with
 * performance-instrumentation calls.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.webview.GestureImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

@NBSInstrumented
public class ImageDetailFragment extends Fragment {
    private String imageUrl;

    private GestureImageView imageView;
    private ProgressBar progressBar;

    DisplayImageOptions displayOptions;

    private PhotoViewAttacher photoViewAttacher;

    /**
     * The URL travels in the arguments Bundle under "url", so it survives the fragment being
     * recreated by the pager or the system.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs imageView, progressBar and photoViewAttacher, all of which are set in onCreateView
        // before this callback runs.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The message stays null for any failure type the switch does not list.
                String message = null;
                switch (failReason.getType()){
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                // Showing the toast is guarded because the callback can arrive after the fragment
                // has left its activity, when getActivity() may be null.
                try {
                    Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // The attacher is refreshed after the new bitmap is set, so its zoom and scale
                // state match the drawable now in the view.
                photoViewAttacher.update();
            }
        });
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(ImageDetailFragment.class.getName());
		super.onCreate(savedInstanceState);
        // With no arguments the URL is null, and the empty-URI option then shows empty_photo.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;

        // There is no loading placeholder, since the spinner covers that state. RGB_565 uses 2
        // bytes per pixel instead of ARGB_8888's 4, which suits large full-size images.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
		NBSFragmentSession.fragmentOnCreateEnd(ImageDetailFragment.class.getName());
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(ImageDetailFragment.class.getName(),"com.bramero.vwechat.ui.im.workCircle.imageWatch.ImageDetailFragment",container);
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (GestureImageView) v.findViewById(R.id.image);
        // Gives the image view zoom and pan, and it is created before the tap listener that
        // depends on it.
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                // Any tap on the photo closes the whole viewer activity, not just this page.
                ImageDetailFragment.this.getActivity().finish();
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
		NBSFragmentSession.fragmentOnCreateViewEnd(ImageDetailFragment.class.getName(),"com.bramero.vwechat.ui.im.workCircle.imageWatch.ImageDetailFragment");
		return v;
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(ImageDetailFragment.class.getName(),isVisible());
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(ImageDetailFragment.class.getName(),"com.bramero.vwechat.ui.im.workCircle.imageWatch.ImageDetailFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(ImageDetailFragment.class.getName(),"com.bramero.vwechat.ui.im.workCircle.imageWatch.ImageDetailFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(ImageDetailFragment.class.getName(),"com.bramero.vwechat.ui.im.workCircle.imageWatch.ImageDetailFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(ImageDetailFragment.class.getName(),"com.bramero.vwechat.ui.im.workCircle.imageWatch.ImageDetailFragment");
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser,ImageDetailFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
