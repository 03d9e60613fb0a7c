/*
 * Shows one level's practices in an ad-interleaved list and keeps it in step with the database.
 * onCreate opens the database, onViewCreated builds the adapter and list, and onResume calls
 * reload, so the list is refreshed each time the fragment comes back on screen. reload replaces
 * both the fragment's list and the adapter's, so a tap's position indexes the rows shown. A tap
 * passes the practice, the cached zIndex and the level to the host, which must be a
 * ListPracticeHardActivity or the cast fails.
 */
package com.tortator.grammar.tenses.test.practice;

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
import com.tortator.grammar.tenses.test.model.Practice;

import java.util.ArrayList;

import grammar.database.EnglishDatabase;

/**
 * The practice counterpart of app.quiz.TestHomeFragment: lists the practices of one level and
 * opens the tapped one through the hosting ListPracticeHardActivity.
 */
public class PracticeHomeFragment extends Fragment {
    /**
     * Stays 0 until a reload finds at least three practices, and keeps its last value if a later
     * reload finds fewer.
     */
    private int zIndex;
    private String category;
    private ArrayList<Practice> practices = new ArrayList<Practice>();
    private PracticeAdapter adapter;
    private AdmobRecycleView recyclerView;
    private EnglishDatabase database;

    /**
     * Used when the system re-creates the fragment; category is then null and reload leaves the
     * list empty.
     */
    public PracticeHomeFragment() {
    }

    public PracticeHomeFragment(String category) {
        this.category = category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new EnglishDatabase(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new PracticeAdapter(practices);
        adapter.setListener(new PracticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ((ListPracticeHardActivity) getActivity()).openPractice(practices.get(position), zIndex, category);
            }
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapterWithAds(adapter, "small", 5, 2, 12, 12);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    /**
     * Reloads the list so progress made in an opened practice shows; a tab not on screen loads
     * when it is shown again.
     */
    public void reload() {
        // isAdded covers calls from the host for a tab that is not attached; the adapter and list
        // view exist only after onViewCreated.
        if (isAdded() && category != null && !category.isEmpty()) {
            practices = database.getPractices(category);
            // The third practice's zIndex is the free-audio gate PracticeHardActivity reads.
            if (practices.size() >= 3)
                zIndex = practices.get(2).getzIndex();
            adapter.setPractices(practices);
            recyclerView.refreshAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            database.close();
        } catch (Exception e) {
        }
    }
}
