/*
 * Shows the tests of one category in a list with ads mixed in, reloading them from the local
 * EnglishDatabase each time the fragment resumes. onCreate opens the database and onDestroy closes
 * it. onViewCreated creates the adapter first, because the list setup and the click wiring both
 * use it. A tapped row hands the chosen Test, the zIndex value and the category to the hosting
 * activity.
 */
package app.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ads.control.admob.nativeads.AdmobRecycleView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Test;
import com.tortator.grammar.tenses.test.test.ListTestActivity;
import grammar.database.EnglishDatabase;

import java.util.ArrayList;

public class TestHomeFragment extends Fragment {
    private int zIndex;
    private String category;
    /**
     * Starts as an empty list so the adapter has data to hold before the first load in onResume.
     */
    private ArrayList<Test> tests = new ArrayList<Test>();
    private TestAdapter adapter;
    private AdmobRecycleView recyclerView;
    private EnglishDatabase database;

    public TestHomeFragment() {
    }

    public TestHomeFragment(String category) {
        this.category = category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new EnglishDatabase(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_test_home, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception while closing is caught and ignored, so teardown carries on.
        try {
            database.close();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing loads without a category, and the no-argument constructor leaves category null,
        // so that fragment keeps an empty list.
        if (category != null && !category.isEmpty()) {
            tests = database.getTests(category);
            // zIndex is read from the third test only when at least three exist; otherwise it
            // keeps its previous value, which starts at zero.
            if (tests.size() >= 3)
                zIndex = tests.get(2).getzIndex();
            // Both the adapter and the ad-wrapping list are refreshed so the newly loaded rows
            // appear.
            adapter.setTests(tests);
            recyclerView.refreshAll();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createAdapter();
        bindViews(view);
        setupRecyclerView();
        bindAdapterClicks(view);
    }

    private void bindAdapterClicks(View view) {
        // The tapped position indexes this fragment's current list, and the host is cast to
        // ListTestActivity, so any other host makes the cast fail.
        adapter.setListener(new TestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ((ListTestActivity) getActivity()).openTest(tests.get(position), zIndex, category);
            }
        });
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    private void createAdapter() {
        adapter = new TestAdapter(getContext(), tests);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapterWithAds(adapter, "small", 5, 2, 12, 12);
    }
}
