// Stand-in for the Spotlight guide library (not served).
// Told when SpotlightView's overlay appears.
package spotlight;

public interface SpotlightStartListener {
    void onStarted();
}
