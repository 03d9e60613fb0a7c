// Stand-in for the Spotlight guide library (not served; see README "Stand-ins").
// A full-window overlay added to the activity's decor view: it dims the screen with the overlay
// colour, fades in, then shows its targets one at a time, each as a clear circle growing to its
// radius around its point (over the duration, with the interpolator) with the title and
// description beside it. A tap moves to the next target when closed-on-touched-outside is set;
// after the last one the overlay is removed. Calls the start, end and per-target listeners.
package spotlight;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SpotlightView extends View {
    private final Activity activity;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int overlayColor;
    private long duration;
    private TimeInterpolator animation;
    private GuideTooltip[] targets = new GuideTooltip[0];
    private boolean closedOnTouchedOutside;
    private SpotlightStartListener startListener;
    private SpotlightEndListener endListener;
    private int current = -1;
    private float currentRadius;

    private SpotlightView(Activity activity) {
        super(activity);
        this.activity = activity;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        descriptionPaint.setColor(Color.WHITE);
        descriptionPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
    }

    public static SpotlightView with(Activity activity) {
        return new SpotlightView(activity);
    }

    public SpotlightView setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        return this;
    }

    public SpotlightView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SpotlightView setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public SpotlightView setTargets(GuideTooltip... targets) {
        this.targets = targets;
        return this;
    }

    public SpotlightView setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public SpotlightView setOnStartedListener(SpotlightStartListener startListener) {
        this.startListener = startListener;
        return this;
    }

    public SpotlightView setOnEndedListener(SpotlightEndListener endListener) {
        this.endListener = endListener;
        return this;
    }

    public void start() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setAlpha(0f);
        animate().alpha(1f).setDuration(duration).setInterpolator(animation);
        if (startListener != null) startListener.onStarted();
        next();
    }

    /** Ends the current target and shows the next one, or removes the overlay after the last. */
    private void next() {
        if (current >= 0 && targets[current].listener != null) {
            targets[current].listener.onEnded(targets[current]);
        }
        current++;
        if (current >= targets.length) {
            ((ViewGroup) getParent()).removeView(this);
            if (endListener != null) endListener.onEnded();
            return;
        }
        GuideTooltip target = targets[current];
        if (target.listener != null) target.listener.onStarted(target);
        ValueAnimator grow = ValueAnimator.ofFloat(0f, target.radius);
        grow.setDuration(duration);
        grow.setInterpolator(animation);
        grow.addUpdateListener(animator -> {
            currentRadius = (float) animator.getAnimatedValue();
            invalidate();
        });
        grow.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && closedOnTouchedOutside) {
            next();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(overlayColor);
        if (current < 0 || current >= targets.length) {
            canvas.restoreToCount(layer);
            return;
        }
        GuideTooltip target = targets[current];
        canvas.drawCircle(target.x, target.y, currentRadius, clearPaint);
        canvas.restoreToCount(layer);
        // Title and description go below the circle when it is in the upper half, else above it.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        int width = getWidth() - 2 * margin;
        StaticLayout title = text(target.title, titlePaint, width);
        StaticLayout description = text(target.description, descriptionPaint, width);
        float height = title.getHeight() + margin / 2f + description.getHeight();
        float top = target.y < getHeight() / 2f ? target.y + target.radius + margin
                : target.y - target.radius - margin - height;
        canvas.save();
        canvas.translate(margin, top);
        title.draw(canvas);
        canvas.translate(0, title.getHeight() + margin / 2f);
        description.draw(canvas);
        canvas.restore();
    }

    private static StaticLayout text(String text, TextPaint paint, int width) {
        String shown = text == null ? "" : text;
        return StaticLayout.Builder.obtain(shown, 0, shown.length(), paint, Math.max(width, 1))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
    }
}
