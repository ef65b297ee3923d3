/*
 * Builds call avatars in the background and stores them through VoipUseUtil. One eagerly created
 * instance owns a cached thread pool, so each request runs as its own task and requests may finish
 * in any order. Each task first stores a head generated by DefaultHeadUtil and, when an image path
 * is known, replaces it with a round copy of an image loaded synchronously through ImageLoader.
 * updateHeadImages fills the per-phone cache with a colour and a grey version; updateHeadImage
 * sets the single head used for a call.
 */
package com.bramero.vwechat.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.VoipUseUtil;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallMeetingUtil {

    private static CallMeetingUtil instance = new CallMeetingUtil();
    /**
     * A cached pool starts new threads when none are idle, so blocking image loads do not wait
     * behind each other.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Read from application resources when the class loads, since the instance is created eagerly;
     * it is the base of the grey fallback head.
     */
    private Bitmap defaultHead = ((BitmapDrawable)VWeChatApplication.getApplication().getResources().getDrawable(R.drawable.default_graypic)).getBitmap();

    private CallMeetingUtil() {
    }

    public static CallMeetingUtil getInstance() {
        return instance;
    }

    /**
     * 更新头像到缓存中-多人
     */
    public void updateHeadImages(final List<String> memberIds) {
        if (memberIds != null && !memberIds.isEmpty()) {
            for (final String param : memberIds) {
                executor.submit(new Runnable() {

                    @Override
                    public void run() {
                        // Fields are taken by position after splitting on "#": three parts give
                        // member id, phone and image path, two give member id and phone, twelve
                        // give only the member id; any other count leaves all three empty.
                        String[] ids = param.split("#");
                        String memberId = "";
                        String phone = "";
                        String imagePath = "";
                        if (ids != null && ids.length == 3) {
                            memberId = ids[0];
                            phone = ids[1];
                            imagePath = ids[2];
                        } else if (ids != null && ids.length == 2) {
                            memberId = ids[0];
                            phone = ids[1];
                        } else if (ids != null && ids.length == 12) {
                            memberId = ids[0];
                        }
                        // 更新成员头像
                        Bitmap memberBitmap = ((BitmapDrawable)DefaultHeadUtil.getInstance().getDefaultHead(phone)).getBitmap();
                        Bitmap bitmap = DefaultHeadUtil.getInstance().createHead(memberId, memberBitmap);
                        // The generated head is cached under the phone at once, with a head built
                        // on defaultHead as its grey version, so the entry exists even if no image
                        // loads.
                        VoipUseUtil.cacheHeadImage(phone, bitmap, DefaultHeadUtil.getInstance().createHead(memberId, defaultHead));
                        if (StringUtils.isNotEmpty(imagePath)) {
                            String url = URLConnect.createNewFileUrl(imagePath);
                            // The image is requested at the generated head's size; a null result
                            // leaves the generated pair cached.
                            ImageSize imageSize = new ImageSize(bitmap.getWidth(), bitmap.getHeight());
                            Bitmap fileBitmap = ImageLoader.getInstance().loadImageSync(url, imageSize);
                            if (fileBitmap != null) {
                                bitmap = ImageUtils.toRound(fileBitmap);
                                VoipUseUtil.cacheHeadImage(phone, bitmap, toGray(bitmap));

                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 更新头像到缓存中-单人
     */
    public void updateHeadImage(final String param) {
        if (param != null && !param.isEmpty()) {
            executor.submit(new Runnable() {

                @Override
                public void run() {
                    // Parts are read by position: the first goes to createHead, the second to
                    // getDefaultHead, and an optional third is turned into an image path by
                    // LoginUtil.getUserAvatar; fewer than two parts do nothing.
                    String[] ids = param.split("#");
                    if (ids != null && ids.length > 1) {
                        String id = ids[0];
                        String memberId = ids[1];
                        String phone = ids.length > 2 ? ids[2] : "";
                        // 更新成员头像
                        Bitmap memberBitmap = ((BitmapDrawable) DefaultHeadUtil.getInstance().getDefaultHead(memberId)).getBitmap();
                        Bitmap bitmap = DefaultHeadUtil.getInstance().createHead(id, memberBitmap);
                        VoipUseUtil.setCallHeadImage(bitmap);
                        phone = StringUtils.isNotEmpty(phone) ? LoginUtil.getUserAvatar(phone) : phone;
                        if(StringUtils.isNotEmpty(phone)){
                            String url = URLConnect.createNewFileUrl(phone);
                            ImageSize imageSize = new ImageSize(bitmap.getWidth(), bitmap.getHeight());
                            Bitmap fileBitmap = ImageLoader.getInstance().loadImageSync(url, imageSize);
                            if (fileBitmap != null) {
                                bitmap = ImageUtils.toRound(fileBitmap);
                                VoipUseUtil.setCallHeadImage(bitmap);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 灰色头像
     */
    private Bitmap toGray(Bitmap bitmap) {
        // Draws the bitmap through a zero-saturation colour matrix onto a same-size RGB_565
        // bitmap, giving a grey copy; RGB_565 keeps no alpha channel.
        Bitmap bmpGray = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGray);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGray;
    }

}
