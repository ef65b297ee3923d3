/*
 * Shows a user avatar inside a LinearLayout whose inflated layout must contain an ImageView with
 * id imgAvator. Each setAvatar overload puts an image (URL, Bitmap, resource or Drawable) into
 * that ImageView, wrapping it in a RoundDrawable whenever the corner ratio is positive. A null or
 * invalid image is replaced by a placeholder: initials built from the name, or a stock drawable
 * when there is no name. The fields mName, mBgColorSeedString and mIsEmptyAvatar let setName
 * rebuild the placeholder later, and onLayout passes the real view size to any RoundDrawable.
 */
package com.chinamobile.ysx.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chinamobile.ysx.R;
import com.chinamobile.ysx.utils.StringUtil;
import com.chinamobile.ysx.widget.util.LazyLoadDrawable;
import com.chinamobile.ysx.widget.util.NameAbbrAvatarDrawable;
import com.chinamobile.ysx.widget.util.RoundDrawable;

/** 头像显示部件 : 圆角显示 */
public class AvatarView extends LinearLayout {
	private ImageView mImgAvatar;
	/**
	 * Ratio of corner radius, used only by later setAvatar calls; initView replaces this 0 with
	 * the XML value, or 0.5 when the XML has none.
	 */
	private float mCornerRadiusRatio = 0;
	private String mName = null;
	/**
	 * Seed for the placeholder colour; setName copies the first name it gets here unless a seed
	 * was already set.
	 */
	private String mBgColorSeedString = null;
	/**
	 * True while a placeholder is shown, so setName knows whether the displayed image must be
	 * rebuilt with the new initials.
	 */
	private boolean mIsEmptyAvatar = true;
	private int mBorderColor = Color.WHITE;

	public AvatarView(Context context) {
		super(context);
		initView(context, null);
	}

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	@SuppressLint("NewApi") private void initView(Context context,
			AttributeSet attrs) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 关闭硬件加速
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		inflateLayout();
		// Must run after inflateLayout, because the ImageView exists only once the layout is
		// inflated; a subclass overriding inflateLayout must still supply this id.
		mImgAvatar = (ImageView)this.findViewById(R.id.imgAvator);
		TypedArray typearray = context.obtainStyledAttributes(attrs,
				R.styleable.AvatarViews);
		mCornerRadiusRatio = typearray.getFloat(R.styleable.AvatarViews_cornerRadiusRatio, 0.5f);
		mBorderColor = typearray.getColor(R.styleable.AvatarViews_avatarBorderColor, mBorderColor);
		typearray.recycle();
		// No name is set yet, so this shows the stock no-avatar drawable, rounded if the ratio is
		// positive.
		setAvatar((Drawable) null);
	}

	protected void inflateLayout() {
		inflate(this.getContext(), R.layout.avatar, this);
	}

	private Drawable getEmptyAvatar() {
		if (StringUtil.isEmptyOrNull(mName)) {
			return this.getResources().getDrawable(R.drawable.m_no_avatar);
		} else {
			return new NameAbbrAvatarDrawable(super.getContext(), mName, mBgColorSeedString);
		}
	}

	private boolean hasRoundCorner() {
		// The ratio is scaled by 1000 and truncated, so tiny or negative values count as no
		// rounding: 0.5 gives 500 (rounded), 0.0005 gives 0 (square).
		return (int)(mCornerRadiusRatio * 1000) > 0 ? true : false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	    // RoundDrawables are built with getWidth and getHeight, which are still 0 before the first
	    // layout; here they receive the laid-out size.
	    if (hasRoundCorner()) {
			Drawable drawable = mImgAvatar.getDrawable();
			if (drawable instanceof RoundDrawable
					&& ((RoundDrawable) drawable).setClientSize(right - left,
							bottom - top)) {
				// Clearing first makes ImageView treat the same drawable as new, because ImageView
				// skips setImageDrawable when the drawable is unchanged, and only then re-measures
				// it with the new size.
				mImgAvatar.setImageDrawable(null);
				mImgAvatar.setImageDrawable(drawable);
			}
	    }
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 设置圆角半径比率
	 * @param cornerRadiusRatio : 圆角半径比率, 0.0 无圆角
	 */
	public void setCornerRadiusRatio(float cornerRadiusRatio) {
		// The drawable already shown is not rebuilt, so the new ratio shows up only after the next
		// setAvatar call.
		mCornerRadiusRatio = cornerRadiusRatio;
		if (this.isShown()) {
			this.invalidate();
		}
	}

	public void setBorderColor(int borderColor) {
		mBorderColor = borderColor;
		Drawable drawable = mImgAvatar.getDrawable();
		if (drawable instanceof RoundDrawable) {
			((RoundDrawable) drawable).setBorderColor(mBorderColor);
		}
		if (this.isShown()) {
			this.invalidate();
		}
	}

	/** 设置名称文本 */
    public void setName(CharSequence text) {
		// Any CharSequence is stored as a String; null clears the name, so the next placeholder
		// falls back to the stock drawable.
		mName = (text == null ? null : text.toString());
		if (mBgColorSeedString == null) {
			mBgColorSeedString = mName;
		}
		// Only a placeholder is replaced; a real image stays and just gets the name as its
		// accessibility description.
		if (mIsEmptyAvatar) {
			setAvatar((Drawable) null);
			if (mName != null) {
				mImgAvatar.setContentDescription(mName);
			}
		} else if (mName != null) {
			mImgAvatar.setContentDescription(mName);
		}
    }

    /** 设置颜色背景种子字符串 */
    public void setBgColorSeedString(String bgColorSeedString) {
		// Null is ignored, so a seed cannot be cleared. A seed given after the placeholder is
		// drawn takes effect on the next placeholder rebuild.
		if (bgColorSeedString != null) {
			mBgColorSeedString = bgColorSeedString;
		}
	}

	/** 指定URL,异步加载头像图片 */
    public void setAvatar(String avatarUrl) {
		setAvatar(avatarUrl, 0);
    }

	/** 指定URL,异步加载头像图片 */
    public void setAvatar(String avatarUrl, int defaultImgResId) {
    	LazyLoadDrawable lazyDrawable = null;
    	boolean isOk = false;
    	if (avatarUrl != null) {
    		lazyDrawable = new LazyLoadDrawable(avatarUrl);
    		// A URL that LazyLoadDrawable rejects is handled like a null URL and shows the
    		// placeholder.
    		if (lazyDrawable.isValidDrawable()) {
    			if (hasRoundCorner()) {
					mImgAvatar.setImageDrawable(new RoundDrawable(super
							.getContext(), lazyDrawable, mCornerRadiusRatio,
							mBorderColor, true, getWidth(), getHeight()));
    			} else {
    				mImgAvatar.setImageDrawable(lazyDrawable);
    			}
    			mIsEmptyAvatar = false;
    			isOk = true;
    		}
    	}
		// Reached for a null URL or an invalid one.
		if (!isOk) {
    		// URL无效时显示默认头像
    		if (hasRoundCorner()) {
				mImgAvatar.setImageDrawable(new RoundDrawable(super.getContext(),
						getEmptyAvatar(), mCornerRadiusRatio, mBorderColor, true, getWidth(),
						getHeight()));
    		} else {
				mImgAvatar.setImageDrawable(getEmptyAvatar());
    		}
			mIsEmptyAvatar = true;
		}
    }

    /** 显示Bitmap */
    public void setAvatar(Bitmap bitmap) {
		setAvatar(bitmap, 0);
    }

    /** 显示Bitmap */
    public void setAvatar(Bitmap bitmap, int defaultImgResId) {
		if (bitmap != null) {
			if (hasRoundCorner()) {
				Drawable drawable = new BitmapDrawable(this.getResources(),
						bitmap);
				mImgAvatar.setImageDrawable(new RoundDrawable(super.getContext(),
						drawable, mCornerRadiusRatio, mBorderColor, true, getWidth(),
						getHeight()));
			} else {
				mImgAvatar.setImageBitmap(bitmap);
			}
			mIsEmptyAvatar = false;
		} else {
			if (hasRoundCorner()) {
				mImgAvatar.setImageDrawable(new RoundDrawable(super.getContext(),
						getEmptyAvatar(), mCornerRadiusRatio, mBorderColor, true,
						getWidth(), getHeight()));
			} else {
				mImgAvatar.setImageDrawable(getEmptyAvatar());
			}
			mIsEmptyAvatar = true;
		}
    }

	/** 指定图片资源ID */
	public void setAvatar(int drawableResId) {
		setAvatar(drawableResId, 0);
	}

	/** 指定图片资源ID */
	public void setAvatar(int drawableResId, int defaultImgResId) {
		if (hasRoundCorner()) {
			mImgAvatar
					.setImageDrawable(new RoundDrawable(super.getContext(),
							this.getResources().getDrawable(drawableResId),
							mCornerRadiusRatio, mBorderColor, true, getWidth(),
							getHeight()));
		} else {
			mImgAvatar.setImageResource(drawableResId);
		}
		// A resource id is never checked, so this path always counts as a real avatar, and setName
		// will not replace it.
		mIsEmptyAvatar = false;
	}

    /** 显示Drawable */
    public void setAvatar(Drawable drawable) {
		setAvatar(drawable, 0);
    }

    /** 显示Drawable */
    public void setAvatar(Drawable drawable, int defaultImgResId) {
		if (drawable != null) {
			if (hasRoundCorner()) {
				mImgAvatar.setImageDrawable(new RoundDrawable(super.getContext(),
						drawable, mCornerRadiusRatio, mBorderColor, true, getWidth(),
						getHeight()));
			} else {
				mImgAvatar.setImageDrawable(drawable);
			}
			mIsEmptyAvatar = false;
		} else {
			if (hasRoundCorner()) {
				mImgAvatar.setImageDrawable(new RoundDrawable(super.getContext(),
						getEmptyAvatar(), mCornerRadiusRatio, mBorderColor, true,
						getWidth(), getHeight()));
			} else {
				mImgAvatar.setImageDrawable(getEmptyAvatar());
			}
			mIsEmptyAvatar = true;
		}
    }
}
