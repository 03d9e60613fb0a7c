/*
 * Supplies a FragmentStatePagerAdapter with one LessonFragment per Topic in the list given to the
 * constructor, and labels each tab from that topic. The topic travels to its fragment as a
 * Parcelable argument. The state adapter may destroy and recreate fragments, and the argument
 * still holds the topic when it does. onCreateView reads the topic back and renders its detail
 * text as HTML, resolving inline images through HtmlImageGetter.
 */
package adapter;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Topic;

import java.util.ArrayList;

import ui.HtmlImageGetter;

/**
 * One lesson page per topic of a category; each page title (the tab text) is the topic's
 * sub-category name.
 */
public class TopicPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list reach the count and
     * pages once the pager is notified.
     */
    private ArrayList<Topic> topics;

    public TopicPagerAdapter(@NonNull FragmentManager fm, int behavior, ArrayList<Topic> topics) {
        super(fm, behavior);
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return LessonFragment.newInstance(topics.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return topics.get(position).getNameSubCategory();
    }

    /**
     * Shows one topic's lesson text (HTML, with inline images) in a scrolling view.
     */
    public static class LessonFragment extends Fragment {

        public static LessonFragment newInstance(Topic topic) {
            LessonFragment fragment = new LessonFragment();
            Bundle args = new Bundle();
            // This key must match the one read back in onCreateView.
            args.putParcelable("topic", topic);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_topic_lesson, container, false);
            Topic topic = getArguments().getParcelable("topic");
            CustomTextView lessonText = view.findViewById(R.id.tvLesson);
            // Html.fromHtml asks the image getter for a Drawable for each img tag. With a null tag
            // handler, unknown tags are dropped and their text is kept.
            lessonText.setText(Html.fromHtml(topic.getDetail(), new HtmlImageGetter(getActivity()), null));
            return view;
        }
    }
}
