package util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused. Once started it calls onTick at once and then every interval,
 * counted from the start without the paused time, and onFinish once the duration has run. The
 * callbacks run on the main thread; nothing is called after cancel() or onFinish().
 */
public abstract class CountDownBase {
    private final long intervalMillis;
    private final long durationMillis;
    /**
     * Bound to the main looper, so the callbacks run on the main thread whichever thread creates
     * the countdown.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private long pausedAt;
    private long pausedTotal;
    private boolean running;
    private boolean paused;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            long elapsed = getElapsedMillis();
            // Checked before onTick, so the last call is always onFinish and no tick falls at or
            // past the duration.
            if (elapsed >= durationMillis) {
                running = false;
                onFinish();
                return;
            }
            onTick();
            // onTick may cancel or pause the countdown. In that case no further step is posted.
            if (running && !paused) {
                schedule();
            }
        }
    };

    public CountDownBase(long intervalMillis, long durationMillis) {
        this.intervalMillis = intervalMillis;
        this.durationMillis = durationMillis;
    }

    protected abstract void onTick();

    protected abstract void onFinish();

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        pausedTotal = 0;
        running = true;
        paused = false;
        // Removing any pending step first lets a second start restart the count instead of running
        // two chains.
        handler.removeCallbacks(step);
        // Posted rather than called, so the first tick comes on a later pass of the main loop.
        handler.post(step);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(step);
    }

    public void pause() {
        if (running && !paused) {
            paused = true;
            pausedAt = SystemClock.elapsedRealtime();
            handler.removeCallbacks(step);
        }
    }

    /** Goes on from where pause() stopped; the next tick comes at the next whole interval. */
    public void resume() {
        if (running && paused) {
            // Adds up over repeated pauses.
            pausedTotal += SystemClock.elapsedRealtime() - pausedAt;
            paused = false;
            schedule();
        }
    }

    /** Time counted since start(), leaving out the paused time. */
    public long getElapsedMillis() {
        long now = paused ? pausedAt : SystemClock.elapsedRealtime();
        return now - startTime - pausedTotal;
    }

    private void schedule() {
        long elapsed = getElapsedMillis();
        // intervalMillis must be above 0, or % throws. Example: interval 1000, duration 2500,
        // elapsed 1300 gives min(700, 1200) = 700, landing on 2000. From 2000, min(1000, 500) =
        // 500 lands exactly on the duration.
        long delay = Math.min(intervalMillis - elapsed % intervalMillis, durationMillis - elapsed);
        // Never negative. If the duration has already passed, the step runs at once and finishes.
        handler.postDelayed(step, Math.max(delay, 0));
    }
}
