package com.bramero.vwechat.ui.im.util;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.sdk.message.VWTImageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a picture another app shared through the SDK: its bytes are written to the app's image
 * folder, or the file it names is used when it exists. Returns the picture's path, or null.
 */
public class ShareImageUtils {

    public static String saveImage(VWTImageObject image) {
        if (image == null) {
            return null;
        }
        if (image.imageData != null && image.imageData.length > 0) {
            File dir = new File(Constant.ImageValue.IMAGE_DIR);
            dir.mkdirs();
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(image.imageData);
                return file.getAbsolutePath();
            } catch (IOException e) {
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        if (image.imagePath != null && new File(image.imagePath).isFile()) {
            return image.imagePath;
        }
        return null;
    }
}
