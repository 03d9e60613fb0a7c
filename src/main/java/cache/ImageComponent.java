package cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import module.AndroidContextModule;

/**
 * The cache of downloaded audio files: one file per URL in the storage folder, named by a hash of
 * the URL. A download is written to a temporary file and only takes the cache name once complete,
 * so a cached file is always whole.
 */
public class ImageComponent {
    private final File storageDir;
    /**
     * Listener calls are posted here, so they always run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageComponent(File storageDir) {
        this.storageDir = storageDir;
    }

    public boolean isCached(String url) {
        // Only complete downloads carry the cache name, so this is true only for whole files.
        return cacheFile(url).exists();
    }

    /** The cached file when allowed and complete, else the URL itself to stream from. */
    public String getAudioPath(String url, boolean allowCached) {
        File file = cacheFile(url);
        // With allowCached false the URL is returned even when a cached copy exists.
        return allowCached && file.exists() ? file.getAbsolutePath() : url;
    }

    /** Fetches url into the cache on a background thread, reporting progress on the main thread. */
    public void download(final CacheListener listener, final String url) {
        // One thread per call; two downloads of the same URL run side by side, each into its own
        // temporary file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = cacheFile(url);
                File part = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // The temporary file is in the cache folder itself, so the rename stays within
                    // one file system. The prefix is the 32-character hash name.
                    part = File.createTempFile(file.getName(), ".part", storageDir);
                    // -1 when the server sends no length.
                    long length = connection.getContentLengthLong();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int reported = -1;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Capped at 99, so 100 is reported only after the rename. For example
                            // 512000 of 1024000 bytes gives 50; an unknown length gives 0.
                            int percent = length > 0 ? (int) Math.min(99, done * 100 / length) : 0;
                            // Only changes are posted, so there are at most about 100 reports per
                            // download.
                            if (percent != reported) {
                                report(listener, file, url, percent);
                                reported = percent;
                            }
                        }
                    }
                    // A body shorter than its announced length is a dropped connection, not a clip
                    if ((length < 0 || part.length() == length) && part.renameTo(file)) {
                        report(listener, file, url, 100);
                    }
                } catch (Exception e) {
                    // Failures are only logged; the listener is never told. The partial file is
                    // removed in finally.
                    Log.w("ImageComponent", "download failed: " + url, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (part != null) {
                        // After a successful rename nothing is left at this path; otherwise this
                        // removes the partial download.
                        part.delete();
                    }
                }
            }
        }).start();
    }

    private void report(final CacheListener listener, final File file, final String url, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCacheAvailable(file, url, progress);
            }
        });
    }

    private File cacheFile(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zeros, so %032x pads the name back to 32 hex digits.
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        int dot = url.lastIndexOf('.');
        return new File(storageDir, dot > url.lastIndexOf('/') ? name + url.substring(dot) : name);
    }

    public static class Builder {
        private Context context;
        private File storageDir;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder contextModule(AndroidContextModule module) {
            // Replaces the context given to the constructor.
            this.context = module.context;
            return this;
        }

        /** The folder of the cache; without one, the app's cache folder. */
        public Builder storageDir(File storageDir) {
            this.storageDir = storageDir;
            return this;
        }

        public ImageComponent build() {
            // The mkdirs result is ignored; if the folder cannot be made, later downloads fail and
            // are only logged.
            File dir = storageDir != null ? storageDir : context.getCacheDir();
            dir.mkdirs();
            return new ImageComponent(dir);
        }
    }
}
