/*
 * Image view that sets its height from the width it is given, keeping either the ratio from the
 * aspectRatio XML attribute or, when that is 0 or absent, the proportions of its bitmap.
 */
package com.bramero.wechat.library_cardholder.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bramero.wechat.library_cardholder.R;

public class AutoAdjustHeightImageView extends ImageView {
    private double aspectRatio;
    private int imageWidth;
    private int imageHeight;

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoAdjustHeightImageView);
        aspectRatio = ta.getFloat(R.styleable.AutoAdjustHeightImageView_aspectRatio, 0);
        // With no ratio the bitmap size is read now; it stays 0 if no drawable is set yet and is
        // read again in onMeasure.
        if (aspectRatio == 0) {
            getImageSize();
        }
        ta.recycle();
    }

    private void getImageSize() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The drawable must be a BitmapDrawable, otherwise this cast throws.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (aspectRatio == 0) {
            if (imageWidth == 0) {
                getImageSize();
            }
            // Integer math multiplies first: width 300 with a 600x400 bitmap gives 300*400/600 =
            // 200. Without a bitmap the height measured by super is kept.
            height = imageWidth == 0 ? getMeasuredHeight() : width * imageHeight / imageWidth;
        } else {
            // The ratio is width over height, so width 300 and ratio 1.5 give 200.
            height = (int) (width / aspectRatio);
        }
        setMeasuredDimension(width, height);
    }
}
