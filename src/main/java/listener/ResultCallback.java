/*
 * Callback that receives one non-null LoadResult of any payload type.
 */
package listener;

import androidx.annotation.NonNull;

public interface ResultCallback {
    void onResult(@NonNull LoadResult<?> result);
}
