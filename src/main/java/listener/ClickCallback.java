package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one tap and ignores further taps on the same view within
 * the next 600 ms, so a quick double tap does not open a screen or a dialog twice.
 */
public abstract class ClickCallback implements View.OnClickListener {
    private static final long WINDOW_MS = 600;
    private long lastClick;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // 0 means no tap yet, so the first tap always passes. A tap 599 ms after the last one is
        // dropped, and one at 600 ms goes through.
        if (lastClick != 0 && now - lastClick < WINDOW_MS) {
            return;
        }
        // Only a tap that passes restarts the window. Dropped taps do not extend it.
        lastClick = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
