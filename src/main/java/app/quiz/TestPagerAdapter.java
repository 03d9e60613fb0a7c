/*
 * Supplies one QuestionFragment per TestQuest to a pager, passing the question's index and the
 * shared showAnswers flag. Saved state keeps the parent's data but clears the per-page fragment
 * states, so restored pages start without their earlier saved state.
 */
package app.quiz;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tortator.grammar.tenses.test.model.TestQuest;

import java.util.ArrayList;

public class TestPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<TestQuest> questions;
    private boolean showAnswers;

    public TestPagerAdapter(@NonNull FragmentManager fm, int behavior, ArrayList<TestQuest> questions, boolean showAnswers) {
        super(fm, behavior);
        this.questions = questions;
        this.showAnswers = showAnswers;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return QuestionFragment.newInstance(questions.get(position), position, showAnswers);
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        // super.saveState may return null, and in that case it is passed on unchanged.
        if (bundle != null) {
            // null the fragment state array
            bundle.putParcelableArray("states", null);
        }
        return bundle;
    }
}
