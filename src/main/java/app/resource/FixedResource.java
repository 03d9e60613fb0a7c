/*
 * Wraps one non-null object as a Glide Resource: get returns it, getSize reports a fixed 1 in
 * place of a byte count, and recycle leaves the object untouched, so releasing the resource frees
 * nothing.
 */
package app.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class FixedResource<T> implements Resource<T> {
    protected final T value;

    public FixedResource(@NonNull T value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    @NonNull
    public Class<T> getResourceClass() {
        return (Class<T>) value.getClass();
    }

    @NonNull
    @Override
    public final T get() {
        return value;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
