package com.bravovel.freshstore.glides;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import java.io.InputStream;

import unnamed.ClientFactory;
import unnamed.GlideModule;
import unnamed.GlideModuleBase;
import unnamed.ModelClass;
import unnamed.NonNull;
import unnamed.OkHttpClient;
import unnamed.Registry;

@GlideModule
public class OkHttpAppGlideModule extends GlideModuleBase {

    /**
     * ModelClass models are loaded as InputStream through the OkHttp client built by
     * ClientFactory.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient client = ClientFactory.create();
        registry.register(ModelClass.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
