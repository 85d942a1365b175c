/*
 * Glide app module that routes every GlideUrl image load through the OkHttpClient held by the
 * ApiClient singleton. As a result, image requests use the same client configuration as the API
 * calls.
 */
package com.bravovel.freshstore.glides;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import unnamed.ApiClient;

@GlideModule
public class OkHttpAppGlideModule extends AppGlideModule {

    /**
     * GlideUrl models are loaded as InputStream through the OkHttp client built by
     * ApiClient.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient client = ApiClient.getInstance().getClient();
        // Uses replace rather than append, so Glide's default GlideUrl loader is no longer
        // consulted.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
