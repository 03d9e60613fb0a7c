package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tortator.grammar.tenses.test.model.PracticeQuest;

import java.util.ArrayList;

import ui.practice.PracticeQuestionFragment;

/**
 * One PracticeQuestionFragment per practice question; the finished flag is fixed when the adapter
 * is made, so a new adapter is needed to switch to review.
 */
public class QuestionPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<PracticeQuest> quests;
    /**
     * Read each time getItem makes a fragment. Fragments the manager restores from saved state
     * keep the flag they were made with.
     */
    private boolean isFinish;

    public QuestionPagerAdapter(@NonNull FragmentManager fm, int behavior, ArrayList<PracticeQuest> quests, boolean isFinish) {
        super(fm, behavior);
        // The caller's list is kept, not copied; changing it needs notifyDataSetChanged.
        this.quests = quests;
        this.isFinish = isFinish;
    }

    @Override
    public int getCount() {
        return quests.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each fragment gets its index in the list along with the question.
        return PracticeQuestionFragment.newInstance(quests.get(position), position, isFinish);
    }
}
