/*
 * Pages through a list of TorroMex questions, making one MarkQuestFragment per entry and passing
 * its position. The list is supplied after construction.
 */
package app.torromex.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tortator.grammar.tenses.test.model.TorroMex;

import java.util.ArrayList;

/**
 * One MarkQuestFragment per marked question; setQuests must be called before the adapter is
 * given to the pager.
 */
public class QuestPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<TorroMex> quests;

    public QuestPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void setQuests(ArrayList<TorroMex> quests) {
        this.quests = quests;
    }

    @Override
    public int getCount() {
        // Until setQuests has run, quests is null and this throws a NullPointerException.
        return quests.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return MarkQuestFragment.newInstance(quests.get(position), position);
    }
}
