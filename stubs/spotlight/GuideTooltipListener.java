// Stand-in for the Spotlight guide library (not served; see README "Stand-ins").
// Told when SpotlightView starts showing a target and when it moves past it.
package spotlight;

public interface GuideTooltipListener<T> {
    void onStarted(T target);

    void onEnded(T target);
}
