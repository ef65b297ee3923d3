package com.bramero.vwechat.sdk.message;

import android.os.Bundle;

/**
 * A picture shared through the open SDK: its bytes, or the path of a file holding it.
 */
public class VWTImageObject implements VWTMediaMessage.IMediaObject {

    public byte[] imageData;

    public String imagePath;

    public VWTImageObject() {
    }

    @Override
    public void unserialize(Bundle data) {
        imageData = data.getByteArray("_vwtimageobject_imageData");
        imagePath = data.getString("_vwtimageobject_imagePath");
    }
}
