package cache;

import java.io.File;

/**
 * Progress of a download into the cache, in percent; 100 once the file is complete.
 */
public interface CacheListener {
    /**
     * ImageComponent calls this on the main thread; with an unknown length, progress stays 0 until
     * 100.
     */
    void onCacheAvailable(File file, String url, int progress);
}
