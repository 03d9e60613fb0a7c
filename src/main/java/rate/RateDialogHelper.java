package rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * The dialog Back opens on the home screen: rate the app in the store, or leave the app. Back or a
 * tap outside closes it and stays.
 */
public class RateDialogHelper {

    /** variant: the caller's dialog variant; 1, the only one used, is "rate or exit". */
    public static void show(final Activity activity, int variant) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy learning with this app, please take a moment to rate it. Thank you!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package name is the store listing id, so the link follows the id of
                        // the installed build.
                        String appId = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
                        }
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit finishes only this activity. Any activity below it on the back
                        // stack stays.
                        activity.finish();
                    }
                })
                .show();
    }
}
