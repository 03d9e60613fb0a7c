package module;

import android.content.Context;

/**
 * The application context handed to the components the app builds.
 */
public class AndroidContextModule {
    /**
     * Stored as passed. Nothing here swaps in the application context.
     */
    public final Context context;

    public AndroidContextModule(Context context) {
        this.context = context;
    }
}
