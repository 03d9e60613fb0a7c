// Stand-in for the Spotlight guide library (not served).
// One target of SpotlightView: a point (the centre of a view), the radius of the circle lit around
// it, a title and a description, and an optional listener.
package spotlight;

import android.app.Activity;
import android.view.View;

public class GuideTooltip {
    final float x;
    final float y;
    final float radius;
    final String title;
    final String description;
    final GuideTooltipListener<GuideTooltip> listener;

    private GuideTooltip(GuideTooltipBuilder builder) {
        x = builder.x;
        y = builder.y;
        radius = builder.radius;
        title = builder.title;
        description = builder.description;
        listener = builder.listener;
    }

    public static class GuideTooltipBuilder {
        private float x;
        private float y;
        private float radius;
        private String title;
        private String description;
        private GuideTooltipListener<GuideTooltip> listener;

        /** The tooltip is drawn by SpotlightView in the same activity; nothing is taken from it here. */
        public GuideTooltipBuilder(Activity activity) {
        }

        /** The centre of the view, in window coordinates (the view must be laid out). */
        public GuideTooltipBuilder setPoint(View view) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            x = location[0] + view.getWidth() / 2f;
            y = location[1] + view.getHeight() / 2f;
            return this;
        }

        /** In pixels. */
        public GuideTooltipBuilder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public GuideTooltipBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GuideTooltipBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public GuideTooltipBuilder setListener(GuideTooltipListener<GuideTooltip> listener) {
            this.listener = listener;
            return this;
        }

        public GuideTooltip build() {
            return new GuideTooltip(this);
        }
    }
}
