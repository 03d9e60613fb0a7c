package tracking;

/**
 * Options for starting the ProgressTracker; the app starts it with the defaults, of which there
 * are none to set.
 */
public class TrackerSettings {
}
