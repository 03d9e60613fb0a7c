/*
 * Hosts two PracticeHomeFragment tabs, easy and hard, switched by the bottom navigation, and
 * routes practices between the list, the practice screen and the result screen. A tap in a tab
 * calls openPractice, which waits for an interstitial to close before launching. Every launch goes
 * through one ActivityResultLauncher, whose callback passes only RESULT_OK results to
 * handleResult. handleResult can relaunch PracticeHardActivity itself, so a restart or review goes
 * straight back into the practice without another tap in the list. The reset button clears all
 * stored progress after a confirmation and an interstitial, then reloads both tabs.
 */
package com.tortator.grammar.tenses.test.practice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ads.control.admob.AdmobNativeAdManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.rey.material.widget.FrameLayout;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Practice;

import base.AudioBaseActivity;
import dialog.DialogLibrary;
import grammar.database.EnglishDatabase;
import listener.ClickCallback;

/**
 * Lists the practices in two tabs (easy and hard), opens a practice or, once finished, its
 * result, and handles the "restart" and "review" actions sent back; any other is ignored.
 */
public class ListPracticeHardActivity extends AudioBaseActivity {
    /**
     * Created once in onCreate and reused on every tab switch, so each keeps its level; the reset
     * button reloads both.
     */
    private PracticeHomeFragment easyFragment;
    private PracticeHomeFragment hardFragment;
    /**
     * Opened in onCreate and closed in onDestroy; used here to save the cleared progress on
     * restart and to reset all practices.
     */
    private EnglishDatabase dbHelper;
    /**
     * Must be registered in onCreate, before the activity is started, as the Activity Result API
     * requires; openPractice and launchPractice both rely on it being set.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    private NavigationBarView.OnItemSelectedListener navListener = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected; any other item id returns false
            // and the bar keeps its current selection.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    replaceFragment(easyFragment);
                    return true;
                case R.id.navigation_test:
                    replaceFragment(hardFragment);
                    return true;
            }
            return false;
        }
    };

    private void replaceFragment(Fragment fragment) {
        // The transaction is not added to the back stack, so Back leaves the activity instead of
        // returning to the previous tab; the removed fragment is torn down and, when its tab is
        // chosen again, its creation callbacks run once more and onResume reloads its list.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    /**
     * A finished practice goes to its result screen, any other to the practice screen; index is
     * the free-audio gate (0 lets PracticeHardActivity work it out).
     */
    public void openPractice(Practice practice, int index, String level) {
        // The screen is chosen only after the ad closes, from the finish flag of the practice as
        // it was passed in.
        AdmobNativeAdManager.getInstance().showInterstitial(this, new AdmobNativeAdManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Class<?> screen = practice.isIs_finish() ? ResultPracticeActivity.class : PracticeHardActivity.class;
                Intent intent = new Intent(ListPracticeHardActivity.this, screen);
                Bundle bundle = new Bundle();
                bundle.putParcelable("practice", practice);
                bundle.putInt("index_test_second", index);
                bundle.putString("level", level);
                intent.putExtras(bundle);
                resultLauncher.launch(intent);
            }
        });
    }

    private void launchPractice(Practice practice, String level, String action) {
        Intent intent = new Intent(this, PracticeHardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("practice", practice);
        bundle.putString("level", level);
        bundle.putString("action", action);
        intent.putExtras(bundle);
        resultLauncher.launch(intent);
    }

    /**
     * Expects a non-null "action" extra; "restart" and "review" come from the result screen.
     */
    public void handleResult(Intent data) {
        // The practice and level come from the returned intent, not from this activity's state, so
        // whichever screen returns RESULT_OK must send both back along with the action.
        String action = data.getExtras().getString("action");
        Practice practice = data.getExtras().getParcelable("practice");
        String level = data.getExtras().getString("level");
        if (action.equals("restart")) {
            // The progress is saved cleared; PracticeHardActivity clears the answers itself.
            practice.setIs_finish(false);
            practice.setCurrent_question(0);
            practice.setTotal_check(0);
            practice.setTotal_success(0);
            // The cleared values are saved before launching, so the list shows the practice as not
            // started even if the new run is left at once.
            dbHelper.updatePracticeProgress(practice);
            launchPractice(practice, level, "restart");
        } else if (action.equals("review")) {
            // Review saves nothing; the practice is reopened as it was returned, with its finished
            // flag and counts unchanged.
            launchPractice(practice, level, "review");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_test);
        dbHelper = new EnglishDatabase(this);
        styleRoundButton((FrameLayout) findViewById(R.id.btn_back));
        styleRoundButton((FrameLayout) findViewById(R.id.btn_reset));
        ((TextView) findViewById(R.id.tvTitle)).setText("Tenses Practices");
        // Each fragment gets its level here; that string is what the fragment queries the database
        // with and what openPractice forwards as level.
        easyFragment = new PracticeHomeFragment("easy");
        hardFragment = new PracticeHomeFragment("hard");
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(navListener);
        // A null tint list keeps the menu icons in their own drawable colours instead of the bar's
        // tint.
        navigation.setItemIconTintList(null);
        replaceFragment(easyFragment);
        findViewById(R.id.btn_back).setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(new ClickCallback() {
            @Override
            public void onSafeClick(View v) {
                new DialogLibrary.DialogBuilder(ListPracticeHardActivity.this)
                        .setTitle("Reset All The Practices")
                        .setMessage("Do you want to reset all the practices? you will have to practice from the beginning.")
                        .setPositiveText("OK")
                        .setNegativeText("Cancel")
                        .setOnPositiveClick(new DialogLibrary.DialogClickListener() {
                            @Override
                            public void onClick() {
                                // The reset runs only after the interstitial closes; Cancel does
                                // nothing, since the dialog gives its negative button no listener.
                                AdmobNativeAdManager.getInstance().showInterstitial(ListPracticeHardActivity.this, new AdmobNativeAdManager.AdClosedListener() {
                                    @Override
                                    public void onAdClosed() {
                                        dbHelper.resetPracticeProgress();
                                        // The call for the tab not on screen returns at reload's
                                        // isAdded check.
                                        easyFragment.reload();
                                        hardFragment.reload();
                                    }
                                });
                            }
                        }).show();
            }
        });
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled result, such as Back from the opened screen, carries no
                        // action and is dropped here.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            handleResult(result.getData());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from closing is swallowed so teardown always finishes.
        try {
            dbHelper.close();
        } catch (Exception e) {
        }
    }
}
