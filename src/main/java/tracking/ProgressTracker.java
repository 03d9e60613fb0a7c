package tracking;

import android.content.Context;

/**
 * Counts the answer taps while the app runs: 0 a right answer, 1 a wrong one (practice and marked
 * questions), 2 an answer chosen in a test, where it is only checked at the end. Every screen starts
 * it when it opens; the first start creates it, later starts find it ready.
 */
public class ProgressTracker {
    private static ProgressTracker instance;
    /**
     * Indexed by result code 0 to 2. Any other code makes addResult throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] counts = new int[3];

    public interface InitCallback {
        void onReady();
    }

    /**
     * context and settings are not read. The callback runs before init returns.
     */
    public static void init(Context context, InitCallback callback, TrackerSettings settings) {
        getInstance();
        callback.onReady();
    }

    public static ProgressTracker getInstance() {
        if (instance == null) {
            instance = new ProgressTracker();
        }
        return instance;
    }

    public void addResult(int result) {
        // Counts live only in memory and are lost with the process.
        counts[result]++;
    }
}
