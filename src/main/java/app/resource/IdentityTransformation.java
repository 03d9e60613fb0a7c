package app.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import transforms.ResourceTransformation;

import engine.LoadedResource;

public final class IdentityTransformation<T> implements ResourceTransformation<T> {
    private static final ResourceTransformation<?> instance = new IdentityTransformation<>();

    @NonNull
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) instance;
    }

    private IdentityTransformation() { }

    // Returns the resource unchanged
    @NonNull
    @Override
    public LoadedResource<T> transform(@NonNull Context context, @NonNull LoadedResource<T> resource, int outWidth,
                                   int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }
}
