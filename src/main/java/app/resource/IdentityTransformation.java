/*
 * Glide transformation that leaves every resource as it is, shared as one instance cast to
 * whatever type the caller needs. It writes nothing into the cache key digest, so applying it adds
 * nothing to a load's cache key.
 */
package app.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransformation<T> implements Transformation<T> {
    private static final Transformation<?> instance = new IdentityTransformation<>();

    @NonNull
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) instance;
    }

    private IdentityTransformation() { }

    // Returns the resource unchanged
    @NonNull
    @Override
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth,
                                   int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }
}
