package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.tortator.grammar.tenses.test.R;

/**
 * Theme colours, dp/px sizes, and the switches the native-ad lists check before adding ad rows.
 */
public class ThemeUtil {
    /** The light and the dark theme of the app. */
    public static final int[] themes = {R.style.AppTheme, R.style.AppThemeDark};

    /** Native ad rows in lists; off means lists get no ad rows at all. */
    public static boolean enabled = true;

    /** An ad row is only worth adding while the device is online. */
    public static boolean isAllowed(Context context) {
        // A null active network means nothing is up, and no ad rows are added.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The colour a theme attribute points at, either a colour resource or a literal colour. */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A colour resource sets resourceId. A literal colour leaves it 0, and the value sits in
        // data.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static int toPx(Context context, float dp) {
        // Example: 100 dp at xhdpi (density 2.0) gives 200 px. Rounding picks the nearest pixel at
        // fractional densities.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int pxToDp(int px, Context context) {
        // Inverse of toPx: 200 px at density 2.0 gives 100 dp. A round trip can drift by rounding
        // at fractional densities.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Hands a loaded native ad to the view that shows it. */
    public static void populateAdView(NativeAd ad, NativeAdView adView) {
        adView.setNativeAd(ad);
    }

    /** A title text that may hold simple HTML markup. */
    public static CharSequence formatText(String text) {
        // Compact mode separates block elements such as paragraphs with a single line break.
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT);
    }
}
