// Stand-in for the ad library's Application base class (not available), which App extends. It keeps
// the running application as a singleton and owns the app-open ad manager (which serves no ads).
package base;

import android.app.Application;

import com.ads.control.admob.AppOpenManager;

public class AdManager extends Application {
    private static AdManager instance;
    public AppOpenManager appOpenManager;

    public static AdManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appOpenManager = new AppOpenManager();
    }
}
