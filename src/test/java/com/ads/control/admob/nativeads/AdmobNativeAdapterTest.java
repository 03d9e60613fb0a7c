/*
 * Opens HomeActivity with no ad ever delivered and checks how its topic list is built. Online, the
 * list goes through AdmobNativeAdapter, which inserts an ad row at position 2. That row collapses
 * to zero height while the topic rows around it keep their titles and click targets. With no
 * active network the list gets a plain adapter holding only the three topic groups.
 */
package com.ads.control.admob.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.learn.TopicActivity;
import com.tortator.grammar.tenses.test.main.HomeActivity;
import com.tortator.grammar.tenses.test.model.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Native-ad rows in Home's topic list (offset 2, interval 5), with no ad ever served. */
@RunWith(RobolectricTestRunner.class)
public class AdmobNativeAdapterTest {

    @Test
    public void homeListHasAnAdRowAtTheOffsetThatCollapsesWithNoFillAndTopicsKeepTheirClicks() {
        // setup() takes the activity to resumed so that the list is laid out.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // Runs the work posted during setup, such as the adapter's load attempt.
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.recycle_view);
        assertTrue(list.getAdapter() instanceof AdmobNativeAdapter);
        // Three topic groups: rows 0, 1 are groups 0, 1; row 2 is the ad; row 3 is group 2.
        assertEquals(4, list.getAdapter().getItemCount());
        // null marks the ad slot in the expected titles.
        String[] titles = {"Present Tenses", "Past Tenses", null, "Future Tenses"};
        for (int row = 0; row < 4; row++) {
            View item = list.findViewHolderForAdapterPosition(row).itemView;
            if (titles[row] == null) {
                // With nothing filled, the ad row collapses to zero height and hides both the ad
                // container and the loading shimmer.
                assertEquals(0, item.getLayoutParams().height);
                assertEquals(View.GONE, item.findViewById(R.id.rlAdNative).getVisibility());
                assertEquals(View.GONE, item.findViewById(R.id.shimmer_container).getVisibility());
            } else {
                assertEquals(titles[row], ((TextView) item.findViewById(R.id.tvTitle)).getText().toString());
            }
        }

        // Adapter row 3 holds topic group 2. Opening that group's topics, not group 3's, shows the
        // adapter maps positions past the ad back to their groups.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rltView).performClick();
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        // The intent carries the group's topic list, and the first topic names the group.
        ArrayList<Topic> topics = topic.getParcelableArrayListExtra("topics");
        assertEquals("Future Tenses", topics.get(0).getNameCategory());
    }

    @Test
    public void offlineTheListGetsNoAdRows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        RecyclerView list = home.findViewById(R.id.recycle_view);
        assertFalse(list.getAdapter() instanceof AdmobNativeAdapter);
        // Only the three topic groups remain, with no ad row.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
