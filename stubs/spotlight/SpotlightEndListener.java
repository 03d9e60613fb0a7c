// Stand-in for the Spotlight guide library (not served).
// Told when SpotlightView's overlay has gone after its last target.
package spotlight;

public interface SpotlightEndListener {
    void onEnded();
}
