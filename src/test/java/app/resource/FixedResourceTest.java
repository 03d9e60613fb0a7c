/*
 * Checks in one test how FixedResource and IdentityTransformation behave inside Glide's own
 * classes: the memory cache, a MultiTransformation chain, recycling and the disk cache key. Each
 * check follows from the one before, on the same 8×8 bitmap.
 */
package app.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.signature.ObjectKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

/** FixedResource and IdentityTransformation in Glide's memory cache and transformation chain. */
@RunWith(RobolectricTestRunner.class)
public class FixedResourceTest {

    @Test
    public void glideKeepsTheValueAsItIs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FixedResource<Bitmap> resource = new FixedResource<>(bitmap);
        assertSame(bitmap, resource.get());
        assertEquals(Bitmap.class, resource.getResourceClass());

        // the memory cache weighs it by getSize: one unit
        LruResourceCache cache = new LruResourceCache(10);
        cache.put(new ObjectKey("clip"), resource);
        assertEquals(1, cache.getCurrentSize());

        // Glide chains transformations and recycles what a step replaced; the identity replaces nothing
        Transformation<Bitmap> chain = new MultiTransformation<>(IdentityTransformation.<Bitmap>getInstance(),
                IdentityTransformation.<Bitmap>getInstance());
        // Two identity steps hand back the very same resource object, so Glide finds nothing
        // replaced and recycles nothing.
        Resource<Bitmap> transformed = chain.transform(context, resource, 100, 100);
        assertSame(resource, transformed);
        assertSame(bitmap, transformed.get());

        // recycling leaves the value alone
        resource.recycle();
        // After recycle() the bitmap is still usable and get() still returns it.
        assertFalse(bitmap.isRecycled());
        assertSame(bitmap, resource.get());

        // one shared instance that adds nothing to the disk cache key
        assertSame(IdentityTransformation.getInstance(), IdentityTransformation.getInstance());
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        IdentityTransformation.getInstance().updateDiskCacheKey(digest);
        // A digest with no update equals this one only if updateDiskCacheKey wrote nothing into
        // it.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), digest.digest());

        try {
            // The constructor must refuse null with a NullPointerException; fail() is reached only
            // if it accepts null.
            new FixedResource<Bitmap>(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
