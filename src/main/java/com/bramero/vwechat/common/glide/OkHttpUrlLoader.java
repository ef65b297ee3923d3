/*
 * Bridges Glide's URL loading to OkHttp. Glide asks Factory.build for a loader, and each loader
 * keeps the client it was given. getResourceFetcher then wraps every requested URL in a new
 * OkHttpStreamFetcher on that client, ignoring width and height.
 */
package com.bramero.vwechat.common.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Lets Glide fetch URLs with OkHttp: each URL gets an OkHttpStreamFetcher on one shared client.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new OkHttpStreamFetcher(client, model);
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * Created lazily on the first build and then shared by every loader from any Factory.
         * volatile, plus the second null check inside the lock, means concurrent first calls
         * create only one client.
         */
        private static volatile OkHttpClient internalClient;

        private static OkHttpClient getInternalClient() {
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new OkHttpClient();
                    }
                }
            }
            return internalClient;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OkHttpUrlLoader(getInternalClient());
        }

        /**
         * Nothing to release here; the shared static client outlives this factory.
         */
        @Override
        public void teardown() {
        }
    }
}
