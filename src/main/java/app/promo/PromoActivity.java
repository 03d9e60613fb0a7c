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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import review.TestQuestAdapter;

import com.ads.control.customview.CustomTextView;
import com.google.android.play.core.review.ReviewInfo;
import com.rey.material.widget.RelativeLayout;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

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

import app.util.AppPrefs;

import images.ImageLoader;

import requests.ImageOptions;

import tasks.PendingTask;

public abstract class PromoActivity extends AppCompatActivity {
    public static BillingManager billingClient;
    private static void onReviewTaskDone(PendingTask task) {
    }
    private void onReviewInfoReady(TestQuestAdapter manager, PendingTask task) {
        if (!task.isSuccessful()) {
            return;
        }
        PendingTask g = manager
                .launchReviewFlow(PromoActivity.this, (ReviewInfo) task.getResult());
        g.addOnCompleteListener(result -> onReviewTaskDone(result));
    }
    private void showNewAppDialog() {
        final Dialog dialog_ = new Dialog(PromoActivity.this);
        dialog_.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_.getWindow().
                setBackgroundDrawableResource(android.R.color.transparent);
        dialog_.setCanceledOnTouchOutside(false);
        dialog_.setCancelable(false);
        dialog_.setContentView(LayoutIds.newAppDialog);

        CustomTextView closeBtn = dialog_.findViewById(ViewIds.closeButton);
        CustomTextView installApp = dialog_.findViewById(ViewIds.installButton);
        CustomTextView txtAppName = dialog_.findViewById(ViewIds.appName);
        ImageView imgAppIcon = dialog_.findViewById(ViewIds.appIcon);
        CustomTextView installAppAlt = dialog_.findViewById(ViewIds.installButtonAlt);
        CustomTextView txtDes1 = dialog_.findViewById(ViewIds.description1);
        CustomTextView txtDes2 = dialog_.findViewById(ViewIds.description2);
        ImageView imgApp1 = dialog_.findViewById(ViewIds.appImage1);
        ImageView imgApp2 = dialog_.findViewById(ViewIds.appImage2);
        ImageView imgApp3 = dialog_.findViewById(ViewIds.appImage3);

        txtAppName.setText(AppPrefs.getString("newapp_name"));
        if(!AppPrefs.getStringWithDefault("newapp_des1", "").isEmpty()) {
            txtDes1.setText(AppPrefs.getString("newapp_des1"));
            txtDes1.setVisibility(View.VISIBLE);
        } else {
            txtDes1.setVisibility(View.GONE);
        }

        if(!AppPrefs.getStringWithDefault("newapp_des2", "").isEmpty()) {
            txtDes2.setText(AppPrefs.getString("newapp_des2"));
            txtDes2.setVisibility(View.VISIBLE);
        } else {
            txtDes2.setVisibility(View.GONE);
        }

        closeBtn.setVisibility(View.INVISIBLE);

        ImageOptions options = new ImageOptions();

        options.placeholder(DrawableIds.placeholder);

        ImageLoader.with(this)
                .applyOptions(options)
                .load(AppPrefs.getString("newapp_icon"))
                .into(imgAppIcon);

        ImageLoader.with(this)
                .applyOptions(options)
                .load(AppPrefs.getString("newapp_img1"))
                .into(imgApp1);

        ImageLoader.with(this)
                .applyOptions(options)
                .load(AppPrefs.getString("newapp_img2"))
                .into(imgApp2);

        ImageLoader.with(this)
                .applyOptions(options)
                .load(AppPrefs.getString("newapp_img3"))
                .into(imgApp3);

        installApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = AppPrefs.getString("newapp_package");

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market" +
                            "://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https" +
                            "://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        installAppAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = AppPrefs.getString("newapp_package");

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market" +
                            "://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https" +
                            "://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        dialog_.show();
    }

    public void showPurchaseDialog(boolean isSub) {
        if (isSub) {
            if (billingClient != null && billingClient.isReady()) {
                billingClient.purchase(this, getString(StringIds.subscriptionId));
            }
        } else {
            if (billingClient != null && billingClient.isReady()) {
                billingClient.purchase(this, getString(StringIds.productId));
            }
        }
    }

    public void showExitDialog() {
        final Dialog dialog_ = new Dialog(PromoActivity.this);
        dialog_.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_.getWindow().
                setBackgroundDrawableResource(android.R.color.transparent);
        dialog_.setCanceledOnTouchOutside(false);
        dialog_.setCancelable(false);
        dialog_.setContentView(LayoutIds.proDialog);

        RelativeLayout tryBtn = dialog_.findViewById(ViewIds.tryButton);
        RelativeLayout getPro = dialog_.findViewById(ViewIds.getProButton);


        tryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_.cancel();
                dialog_.dismiss();
            }
        });

        getPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_.cancel();
                dialog_.dismiss();
                showPurchaseDialog(false);
            }
        });

        dialog_.show();
    }

    public void initBilling() {
        try {
            if (billingClient == null) {
                ArrayList<String> productIdList = new ArrayList<>();

                ArrayList<String> subIdList = new ArrayList<>();

                productIdList.add(getString(StringIds.productId));

                subIdList.add(getString(StringIds.subscriptionId));
                
                billingClient = new BillingManager(this, getString(StringIds.billingKey))
                        .setProductIds(productIdList)
                        .setSubscriptionIds(subIdList)
                        .autoAcknowledge()
                        .autoConsume()
                        .enableLogging()
                        .connect();

                billingClient.setBillingCallback(new BillingCallback() {
                    @Override
                    public void onBillingError(@NonNull BillingManager manager, @NonNull BillingResponse response) {

                    }

                    @Override
                    public void onProductsFetched(@NonNull List<ProductInfo> list) {
                    }

                    @Override
                    public void onProductsPurchased(@NonNull List<PurchaseInfo> list) {
                        for (PurchaseInfo purchaseInfo_: list){
                            Log.e("app.dev", "onProductsPurchased :" + purchaseInfo_.getProduct());

                            String sku = purchaseInfo_.getProduct();

                            if(sku != null && sku.equalsIgnoreCase(getString(StringIds.productId))) {
                                markPurchased();
                                break;
                            }

                            if(sku != null && sku.equalsIgnoreCase(getString(StringIds.subscriptionId))) {
                                markPurchased();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onPurchasedProductsFetched(@NonNull ProductType productType, @NonNull List<PurchaseInfo> list) {

                        if ((list != null) && (list.size() > 0)) {
                            for (PurchaseInfo purchaseInfo_ : list) {
                                Log.e("app.dev",
                                        "onPurchasedProductsFetched :" + purchaseInfo_.getProduct());

                            }

                            switch (productType) {
                                case INAPP:
                                    for (PurchaseInfo purchaseInfo_ : list) {
                                        String sku = purchaseInfo_.getProduct();

                                        if(sku != null && sku.equalsIgnoreCase(getString(StringIds.productId))) {
                                            markPurchased();
                                            break;
                                        }
                                    }
                                    break;

                                case SUBS:
                                    for (PurchaseInfo purchaseInfo_ : list) {
                                        String sku = purchaseInfo_.getProduct();

                                        if(sku != null && sku.equalsIgnoreCase(getString(StringIds.subscriptionId))) {
                                            markPurchased();
                                            break;
                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onPurchaseConsumed(@NonNull PurchaseInfo purchaseInfo_) {
                        String sku = purchaseInfo_.getProduct();

                        Log.e("app.dev",
                                "onPurchaseConsumed :" + purchaseInfo_.getProduct());

                        if(sku != null && sku.equalsIgnoreCase(getString(StringIds.productId))) {
                            markPurchased();
                        }

                        if(sku != null && sku.equalsIgnoreCase(getString(StringIds.subscriptionId))) {
                            markPurchased();
                        }
                    }

                    @Override
                    public void onPurchaseAcknowledged(@NonNull PurchaseInfo purchaseInfo_) {
                        String sku = purchaseInfo_.getProduct();

                        Log.e("app.dev",
                                "onPurchaseAcknowledged :" + purchaseInfo_.getProduct());

                        if(sku != null && sku.equalsIgnoreCase(getString(StringIds.productId))) {
                            markPurchased();
                        }

                        if(sku != null && sku.equalsIgnoreCase(getString(StringIds.subscriptionId))) {
                            markPurchased();
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }

    }
    public boolean showRedirectPromoIfNeeded() {
        if(AppPrefs.isPro()) {
            return true;
        }

        if (AppPrefs.getBoolean("newapp_redirect")) {
            showNewAppDialog();
            return true;
        } else {
            int node = AppPrefs.getIntWithDefault("newapp_redirect_percent", -1);

            if(node > 0) {
                Random rand = new Random();
                int num = rand.nextInt(100);

                if (num < node) {
                    showNewAppDialog();
                    return true;
                }
            }
        }

        return false;
    }
    public boolean checkDailyPromo() {
        boolean isShowPromo = false;
        try {
            Date currentTime = Calendar.getInstance().getTime();

            System.out.println("Current time => " + currentTime);

            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

            String formattedDate = df.format(currentTime);

            String saveDate = (AppPrefs.getString("current_date") == null) ? "" : AppPrefs.getString("current_date");

            // Show the pro dialog once per new day, but not on the very first run
            if (!saveDate.equals(formattedDate) && !saveDate.isEmpty()) {
                AppPrefs.putString("current_date", formattedDate);

                if(!AppPrefs.isPro()) {
                    showExitDialog();
                    isShowPromo = true;
                }
            }

            if (saveDate.isEmpty()) {
                AppPrefs.putString("current_date", formattedDate);
            }
        } catch (Exception e) {
        }
        return isShowPromo;
    }
    public void hideSystemUi() {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(uiOptions);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    public void showPurchaseDialogAlt(boolean isSub) {
        if (isSub) {
            if (billingClient != null && billingClient.isReady()) {
                billingClient.purchase(this, getString(StringIds.subscriptionId));
            }
        } else {
            if (billingClient != null && billingClient.isReady()) {
                billingClient.purchase(this, getString(StringIds.productId));
            }
        }
    }
    public void markPurchased() {
        AppPrefs.setPro(true);
    }
    public void requestRatingPrompt() {
        int countRating_ = AppPrefs.getIntWithDefault("count_rating", 0);

        // Ask for a review on every 30th call (offset 5); the counter stops once it passes 300
        if(countRating_ % 30 == 5) {
            if(countRating_ > 300) {
                return;
            }

            AppPrefs.putInt("count_rating", countRating_ + 1);

            final TestQuestAdapter manager = com.google.android.play.core.review.a_2.a(this);
            PendingTask request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> onReviewInfoReady(manager, task));
        } else {
            AppPrefs.putInt("count_rating", countRating_ + 1);
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        View decorView = getWindow().getDecorView();;

        if(AppPrefs.isDarkTheme()) {
            setTheme(StyleIds.darkTheme);
            decorView.setSystemUiVisibility(0);
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        } else {
            setTheme(StyleIds.lightTheme);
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
    }
}
