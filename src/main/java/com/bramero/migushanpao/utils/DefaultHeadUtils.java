package com.bramero.migushanpao.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bramero.migushanpao.bean.Constant;

/**
 * Default avatars: a coloured disc, the colour fixed by the phone number, with the last two
 * characters of the name (or of the number when there is no name).
 */
public class DefaultHeadUtils {
    private static final DefaultHeadUtils INSTANCE = new DefaultHeadUtils();
    private static final int SIZE = 96;
    private static final int[] COLORS = {0xFF5DA8DE, 0xFFF5A623, 0xFF7ED321, 0xFFE86D6D, 0xFF9B7BD8, 0xFF4ABFB0};

    public static DefaultHeadUtils getInstance() {
        return INSTANCE;
    }

    /** The user's own head: the avatar when there is one, drawn over the default. */
    public static void drawHead(ImageView head) {
        getInstance().drawHead(Constant.loginName, Constant.userName, head);
        if (StringUtil.isNotEmpty(Constant.avatar)) {
            HeadIconLoader.getInstance().displayCircleIcon(Constant.avatar, head);
        }
    }

    public void drawHead(String telNum, String name, ImageView head) {
        String text = StringUtil.isNotEmpty(name) ? name : (telNum == null ? "" : telNum);
        if (text.length() > 2) {
            text = text.substring(text.length() - 2);
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLORS[Math.abs(String.valueOf(telNum).hashCode() % COLORS.length)]);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, SIZE / 2f, SIZE / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        head.setImageBitmap(bitmap);
    }
}
