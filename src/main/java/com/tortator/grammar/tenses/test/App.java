/*
 * Application class that publishes itself through a static field in onCreate and lazily builds one
 * shared ImageComponent on first request. getImageComponent reads that field, so it needs onCreate
 * to have run first.
 */
package com.tortator.grammar.tenses.test;

import android.content.Context;
import android.os.Environment;

import base.AdManager;

import module.AndroidContextModule;

import java.io.File;

import cache.ImageComponent;

public class App extends AdManager {
    static App instance;

    public static App getInstance() {
        return instance;
    }

    private ImageComponent imageComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }

    /**
     * Stores downloaded audio files under the app's external Downloads directory and falls back to
     * the internal cache directory if building with it throws.
     */
    private ImageComponent createImageComponent() {
        try {
            File cacheDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            return new ImageComponent.Builder(this).contextModule(new AndroidContextModule(getApplicationContext())).storageDir(cacheDir).build();
        } catch (Exception e) {
            // Second attempt with the internal cache directory, reached only when the first build
            // throws.
            File cacheDir = getCacheDir();
            return new ImageComponent.Builder(this).contextModule(new AndroidContextModule(getApplicationContext())).storageDir(cacheDir).build();
        }
    }

    public static ImageComponent getImageComponent(Context context) {
        if (instance.imageComponent == null) {
            // Built once on the first call; later calls return the same component.
            instance.imageComponent = instance.createImageComponent();
        }
        return instance.imageComponent;
    }
}
