/*
 * Holds a media message with a title, a description, thumbnail bytes, an SDK version and a media
 * object, and rebuilds it from a Bundle. The builder reads the plain fields by fixed keys. It then
 * loads the class named under the identifier key and creates it with its no-argument constructor.
 * That object unserializes its own fields from the same Bundle.
 */
package com.bramero.vwechat.sdk.message;

import android.os.Bundle;
import android.util.Log;

public class VWTMediaMessage {



    /**
     * Stays null when the Bundle names no class, or names one that cannot be loaded or
     * instantiated.
     */
    public IMediaObject mediaObject;


    public String title;


    public String description;


    public byte[] thumbData;



    public int sdkVersion;


    public interface IMediaObject {


        void unserialize(Bundle data);
    }

    public VWTMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public VWTMediaMessage() {
        this(null);
    }

    public static class Builder {
        public static VWTMediaMessage fromBundle(Bundle bundle) {
            VWTMediaMessage ret = new VWTMediaMessage();
            // getInt yields 0 when the key is absent.
            ret.sdkVersion = bundle.getInt("_vwtobject_sdkVer");
            ret.title = bundle.getString("_vwtobject_title");
            ret.description = bundle.getString("_vwtobject_description");
            ret.thumbData = bundle.getByteArray("_vwtobject_thumbdata");

            String type = bundle.getString("_vwtobject_identifier_");

            // A missing or empty identifier leaves mediaObject null without logging anything.
            if (type != null && type.length() > 0) {
                try {
                    // The class is loaded through this class's loader without running its static
                    // initializers. The assignability check below stops non-media classes from
                    // being instantiated.
                    Class<?> clazz = Class.forName(type, false, VWTMediaMessage.class.getClassLoader());
                    if (IMediaObject.class.isAssignableFrom(clazz)) {
                        // This needs an accessible no-argument constructor; if creation or
                        // unserialize throws, the exception is caught below and mediaObject may be
                        // left set but only partly filled.
                        ret.mediaObject = (IMediaObject) clazz.newInstance();
                        ret.mediaObject.unserialize(bundle);
                    } else {
                        Log.e("MicroMsg.SDK.VWTMediaMessage", "get media object from bundle failed: unknown ident " + type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("MicroMsg.SDK.VWTMediaMessage", "get media object from bundle failed: unknown ident " + type);
                }
            }

            return ret;
        }
    }
}
