/*
 * Base activity that other screens extend to share billing, ads, review prompts and promo dialogs.
 * onCreate picks the light or dark theme before super.onCreate, then initBilling builds one static
 * BillingManager for every subclass and, again on each onResume, points its callback at the
 * current screen. All purchase, consume, acknowledge and restore results that match a configured
 * id lead to onPurchaseSuccess, which sets the premium flag in AppPrefs. The redirect and daily
 * pro dialogs read that flag and stay hidden once it is set; counters, dates and promo settings in
 * AppPrefs decide when the others appear.
 */
package app.promo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.review.ReviewManager;

import com.ads.control.admob.AdmobNativeAdManager;
import com.ads.control.customview.CustomTextView;
import com.google.android.play.core.review.ReviewInfo;
import com.rey.material.widget.RelativeLayout;
import com.tortator.grammar.tenses.test.R;

import billing.BillingCallback;
import billing.BillingManager;

import catalog.ProductType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import purchases.BillingResponse;
import purchases.ProductInfo;
import purchases.PurchaseInfo;

import util.AppPrefs;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import com.google.android.gms.tasks.Task;

public abstract class PromoActivity extends AppCompatActivity {
    /**
     * Static, so one client is created by the first screen that calls initBilling and then reused
     * by every subclass instance; it is null until then, and the purchase and restore methods
     * quietly do nothing in that case.
     */
    public static BillingManager billingClient;
    /**
     * Static and set only by loadAds, with nothing in this class clearing it, so once any screen
     * has requested an ad, isAdsLoaded returns true on every screen.
     */
    private static boolean adsLoaded;
    /**
     * Set by restorePurchase and cleared when a fetch of the same product type comes back, so the
     * nothing-to-restore toast appears only after a user-requested restore, not after routine
     * fetches.
     */
    private ProductType restoreType;
    /**
     * Receives the end of the review flow launched in onReviewInfoReady; its result is not used.
     */
    private static void onReviewTaskDone(Task task) {
    }
    /**
     * Second step of the prompt started in requestRatingPrompt: once the ReviewInfo request
     * succeeds, the review flow is launched on this activity; a failed request ends with no prompt
     * and no message.
     */
    private void onReviewInfoReady(ReviewManager manager, Task task) {
        if (!task.isSuccessful()) {
            return;
        }
        Task flow = manager
                .launchReviewFlow(this, (ReviewInfo) task.getResult());
        flow.addOnCompleteListener(result -> onReviewTaskDone(result));
    }
    /**
     * Builds the promo dialog for another app entirely from AppPrefs keys starting with newapp_:
     * its name, two optional descriptions, an icon, three images and the store package id. Back
     * and outside touches can't cancel it, and the close button is hidden.
     */
    private void showNewAppDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().
                setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.new_app_dialog);

        CustomTextView closeBtn = dialog.findViewById(R.id.closeButton);
        CustomTextView installApp = dialog.findViewById(R.id.installButton);
        CustomTextView txtAppName = dialog.findViewById(R.id.appName);
        ImageView imgAppIcon = dialog.findViewById(R.id.appIcon);
        CustomTextView installAppAlt = dialog.findViewById(R.id.installButtonAlt);
        CustomTextView txtDes1 = dialog.findViewById(R.id.description1);
        CustomTextView txtDes2 = dialog.findViewById(R.id.description2);
        ImageView imgApp1 = dialog.findViewById(R.id.appImage1);
        ImageView imgApp2 = dialog.findViewById(R.id.appImage2);
        ImageView imgApp3 = dialog.findViewById(R.id.appImage3);

        txtAppName.setText(AppPrefs.getString("newapp_name"));
        // A description is shown only when its stored text is non-empty; otherwise its view
        // becomes GONE so the layout leaves no gap. The check passes an empty default to
        // getString.
        if(!AppPrefs.getString("newapp_des1", "").isEmpty()) {
            txtDes1.setText(AppPrefs.getString("newapp_des1"));
            txtDes1.setVisibility(View.VISIBLE);
        } else {
            txtDes1.setVisibility(View.GONE);
        }

        if(!AppPrefs.getString("newapp_des2", "").isEmpty()) {
            txtDes2.setText(AppPrefs.getString("newapp_des2"));
            txtDes2.setVisibility(View.VISIBLE);
        } else {
            txtDes2.setVisibility(View.GONE);
        }

        closeBtn.setVisibility(View.INVISIBLE);

        // One set of options with a placeholder drawable, applied to all four image loads, so each
        // view shows the placeholder until its URL finishes loading.
        RequestOptions options = new RequestOptions();

        options.placeholder(R.drawable.placeholder);

        Glide.with(this)
                .applyDefaultRequestOptions(options)
                .load(AppPrefs.getString("newapp_icon"))
                .into(imgAppIcon);

        Glide.with(this)
                .applyDefaultRequestOptions(options)
                .load(AppPrefs.getString("newapp_img1"))
                .into(imgApp1);

        Glide.with(this)
                .applyDefaultRequestOptions(options)
                .load(AppPrefs.getString("newapp_img2"))
                .into(imgApp2);

        Glide.with(this)
                .applyDefaultRequestOptions(options)
                .load(AppPrefs.getString("newapp_img3"))
                .into(imgApp3);

        // First tries the Play Store app through the market scheme; if no activity can handle it,
        // the ActivityNotFoundException leads to the same details page over https. The alt button
        // below behaves the same way.
        installApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = AppPrefs.getString("newapp_package");

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        installAppAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = AppPrefs.getString("newapp_package");

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        dialog.show();
    }

    /**
     * isSub picks the subscription id, otherwise the one-time product id, both from string
     * resources. When the client is missing or not ready, nothing happens and the user gets no
     * message.
     */
    public void startPurchase(boolean isSub) {
        if (isSub) {
            if (billingClient != null && billingClient.isReady()) {
                billingClient.purchase(this, getString(R.string.subscriptionId));
            }
        } else {
            if (billingClient != null && billingClient.isReady()) {
                billingClient.purchase(this, getString(R.string.productId));
            }
        }
    }

    /**
     * Non-cancelable pro dialog: the try button only closes it, while the get-pro button closes it
     * and then starts the one-time product purchase, never the subscription.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().
                setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pro_dialog);

        RelativeLayout tryBtn = dialog.findViewById(R.id.tryButton);
        RelativeLayout getPro = dialog.findViewById(R.id.getProButton);


        tryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        getPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
                startPurchase(false);
            }
        });

        dialog.show();
    }

    /**
     * The client is built only on the first call, with one product id, one subscription id, auto
     * acknowledge and consume, then connected. The callback is set on every call, outside the null
     * check. Any exception thrown here is caught and dropped, which leaves billing without a
     * callback and the user without a message.
     */
    public void initBilling() {
        try {
            if (billingClient == null) {
                ArrayList<String> productIdList = new ArrayList<>();

                ArrayList<String> subIdList = new ArrayList<>();

                productIdList.add(getString(R.string.productId));

                subIdList.add(getString(R.string.subscriptionId));
                
                billingClient = new BillingManager(this, getString(R.string.billingKey))
                        .setProductIds(productIdList)
                        .setSubscriptionIds(subIdList)
                        .autoAcknowledge()
                        .autoConsume()
                        .enableLogging()
                        .connect();
            }

                // Replaces the callback set by any earlier screen, so onPurchaseSuccess and the
                // restore toast run against this activity instance.
                billingClient.setBillingCallback(new BillingCallback() {
                    @Override
                    public void onBillingError(@NonNull BillingManager manager, @NonNull BillingResponse response) {

                    }

                    @Override
                    public void onProductsFetched(@NonNull List<ProductInfo> list) {
                    }

                    @Override
                    public void onProductsPurchased(@NonNull List<PurchaseInfo> list) {
                        // Stops at the first purchase whose id matches either configured id,
                        // ignoring case; null and unknown ids are skipped, so a list holding only
                        // other products changes nothing.
                        for (PurchaseInfo purchaseInfo_: list){
                            Log.e("app.dev", "onProductsPurchased :" + purchaseInfo_.getProduct());

                            String sku = purchaseInfo_.getProduct();

                            if(sku != null && sku.equalsIgnoreCase(getString(R.string.productId))) {
                                onPurchaseSuccess();
                                break;
                            }

                            if(sku != null && sku.equalsIgnoreCase(getString(R.string.subscriptionId))) {
                                onPurchaseSuccess();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onPurchasedProductsFetched(@NonNull ProductType productType, @NonNull List<PurchaseInfo> list) {

                        // A purchase counts only if it matches the id for the fetched type: INAPP
                        // looks for the product id, SUBS for the subscription id. An empty list
                        // goes straight to the restore check below.
                        if ((list != null) && (list.size() > 0)) {
                            for (PurchaseInfo purchaseInfo_ : list) {
                                Log.e("app.dev",
                                        "onPurchasedProductsFetched :" + purchaseInfo_.getProduct());

                            }

                            switch (productType) {
                                case INAPP:
                                    for (PurchaseInfo purchaseInfo_ : list) {
                                        String sku = purchaseInfo_.getProduct();

                                        if(sku != null && sku.equalsIgnoreCase(getString(R.string.productId))) {
                                            onPurchaseSuccess();
                                            break;
                                        }
                                    }
                                    break;

                                case SUBS:
                                    for (PurchaseInfo purchaseInfo_ : list) {
                                        String sku = purchaseInfo_.getProduct();

                                        if(sku != null && sku.equalsIgnoreCase(getString(R.string.subscriptionId))) {
                                            onPurchaseSuccess();
                                            break;
                                        }
                                    }
                                    break;
                            }
                        }
                        // Runs after the matching above, so a restore that found a purchase has
                        // already set premium and shows no toast. Example: restorePurchase(true)
                        // stores SUBS; an INAPP result leaves it alone, and a SUBS result clears
                        // it and shows the toast only if the user is still not premium.
                        if (productType == restoreType) {
                            restoreType = null;
                            if (!AppPrefs.isPremium()) {
                                Toast.makeText(PromoActivity.this, R.string.restore_none, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onPurchaseConsumed(@NonNull PurchaseInfo purchaseInfo_) {
                        // A consumed purchase with a matching id also grants premium, even if the
                        // purchased callback already did so for the same purchase.
                        String sku = purchaseInfo_.getProduct();

                        Log.e("app.dev",
                                "onPurchaseConsumed :" + purchaseInfo_.getProduct());

                        if(sku != null && sku.equalsIgnoreCase(getString(R.string.productId))) {
                            onPurchaseSuccess();
                        }

                        if(sku != null && sku.equalsIgnoreCase(getString(R.string.subscriptionId))) {
                            onPurchaseSuccess();
                        }
                    }

                    @Override
                    public void onPurchaseAcknowledged(@NonNull PurchaseInfo purchaseInfo_) {
                        // Acknowledgement grants premium by the same id match as consumption
                        // above.
                        String sku = purchaseInfo_.getProduct();

                        Log.e("app.dev",
                                "onPurchaseAcknowledged :" + purchaseInfo_.getProduct());

                        if(sku != null && sku.equalsIgnoreCase(getString(R.string.productId))) {
                            onPurchaseSuccess();
                        }

                        if(sku != null && sku.equalsIgnoreCase(getString(R.string.subscriptionId))) {
                            onPurchaseSuccess();
                        }
                    }
                });
        } catch (Exception ignored) {
        }

    }
    /**
     * Returns true when a dialog took over or the user is premium, so the caller should show
     * nothing else. A set newapp_redirect flag always shows the dialog; otherwise a percentage
     * decides by chance. Example: with 25, nextInt(100) values 0 to 24 show it, about one call in
     * four; the default -1 and 0 never do, and 100 or more always does.
     */
    public boolean showRedirectPromoIfNeeded() {
        if(AppPrefs.isPremium()) {
            return true;
        }

        if (AppPrefs.getBoolean("newapp_redirect")) {
            showNewAppDialog();
            return true;
        } else {
            int redirectPercent = AppPrefs.getInt("newapp_redirect_percent", -1);

            if(redirectPercent > 0) {
                Random rand = new Random();
                int num = rand.nextInt(100);

                if (num < redirectPercent) {
                    showNewAppDialog();
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Compares today's date, formatted dd-MM-yyyy, with the stored one and returns true only when
     * it showed the pro dialog. On a new day the stored date is updated even for premium users, so
     * the dialog is tried at most once a day.
     */
    public boolean checkDailyPromo() {
        boolean isShowPromo = false;
        try {
            Date currentTime = Calendar.getInstance().getTime();

            System.out.println("Current time => " + currentTime);

            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

            String formattedDate = df.format(currentTime);

            // A missing key is treated as empty, which marks the first run.
            String saveDate = (AppPrefs.getString("current_date") == null) ? "" : AppPrefs.getString("current_date");

            // Show the pro dialog once per new day, but not on the very first run
            if (!saveDate.equals(formattedDate) && !saveDate.isEmpty()) {
                AppPrefs.putString("current_date", formattedDate);

                if(!AppPrefs.isPremium()) {
                    showExitDialog();
                    isShowPromo = true;
                }
            }

            // First run only: records today without a dialog, so a call on a later day is the
            // first that can show it.
            if (saveDate.isEmpty()) {
                AppPrefs.putString("current_date", formattedDate);
            }
        } catch (Exception e) {
        }
        return isShowPromo;
    }
    /**
     * Clears translucent status, lays content out behind the system bars while hiding the
     * navigation bar, locks portrait and makes the status bar transparent. setSystemUiVisibility
     * replaces the flags set in onCreate rather than adding to them.
     */
    public void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(uiOptions);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    /**
     * Starts the purchase directly, exactly as startPurchase does, including the silent no-op when
     * billing is not ready.
     */
    public void showPurchaseDialogAlt(boolean isSub) {
        if (isSub) {
            if (billingClient != null && billingClient.isReady()) {
                billingClient.purchase(this, getString(R.string.subscriptionId));
            }
        } else {
            if (billingClient != null && billingClient.isReady()) {
                billingClient.purchase(this, getString(R.string.productId));
            }
        }
    }
    /**
     * Every matching billing path ends here. It is public and not final, so a subclass can
     * override it, and calls from the billing callback then reach the override.
     */
    public void onPurchaseSuccess() {
        AppPrefs.setPremiumState(true);
    }
    // The owned purchases come back through the billing callback, which tells the user when none is found.
    public void restorePurchase(boolean isSub) {
        // The requested type is recorded before the fetch so the callback can recognise the
        // answer; if billing isn't ready, nothing is recorded and the user gets no message.
        if (billingClient != null && billingClient.isReady()) {
            restoreType = isSub ? ProductType.SUBS : ProductType.INAPP;
            billingClient.fetchPurchasedProducts();
        }
    }
    public boolean isAdsLoaded() {
        return adsLoaded;
    }
    /**
     * Marks ads as loaded as soon as the request is made, so the flag records the request, not a
     * loaded ad.
     */
    public void loadAds() {
        AdmobNativeAdManager.getInstance().loadNativeAd(this, false);
        adsLoaded = true;
    }
    public void requestRatingPrompt() {
        int ratingCount = AppPrefs.getInt("count_rating", 0);

        // Ask for a review on every 30th call (offset 5); the counter stops once it passes 300
        if(ratingCount % 30 == 5) {
            // At 305, the first matching count above 300, it returns before saving an increment,
            // so the counter stays at 305 and no later call prompts. Prompts therefore fall at 5,
            // 35 and so on up to 275, ten in all.
            if(ratingCount > 300) {
                return;
            }

            // Saved before the asynchronous request, so a failed or slow request still moves the
            // counter on and the same count is never prompted twice.
            AppPrefs.putInt("count_rating", ratingCount + 1);

            final ReviewManager manager = com.google.android.play.core.review.ReviewManagerFactory.create(this);
            Task request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> onReviewInfoReady(manager, task));
        } else {
            AppPrefs.putInt("count_rating", ratingCount + 1);
        }
    }
    /**
     * The theme must be set before super.onCreate so the views created afterwards use it. The dark
     * branch drops the light-status-bar flag so the icons stay light on black bars; the light
     * branch sets it, giving dark icons on white bars.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        View decorView = getWindow().getDecorView();

        if(AppPrefs.isDarkMode()) {
            setTheme(R.style.AppThemeDark);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        } else {
            setTheme(R.style.AppTheme);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
            getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
        }

        super.onCreate(savedInstanceState);

        initBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The one billing client reports to the screen in front, not to the one that created it.
        initBilling();
    }
}
