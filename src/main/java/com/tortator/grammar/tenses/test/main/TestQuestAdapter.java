/*
 * Binds each row from one inner list of topics. The first topic supplies the title, and the number
 * of learned topics sets the count text, the status label and one colour. That colour is used for
 * both the label background and the icon tint. Holders cache their five views, and taps go to an
 * optional listener that can be set or replaced at any time.
 */
package com.tortator.grammar.tenses.test.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Topic;
import com.rey.material.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Home's topic list: one row per category group with the category name and how many of its
 * lessons are learned. A tap reports the group's position.
 */
public class TestQuestAdapter extends RecyclerView.Adapter<TestQuestAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ArrayList<Topic>> groups;
    private OnTopicClickListener listener;

    public TestQuestAdapter(Context context, ArrayList<ArrayList<Topic>> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Only swaps the list; the caller refreshes the view.
     */
    public void setGroups(ArrayList<ArrayList<Topic>> groups) {
        this.groups = groups;
    }

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each group must hold at least one topic, because group.get(0) supplies the title; an
        // empty group throws here.
        ArrayList<Topic> group = groups.get(position);
        // For example, a group of 5 with 2 learned shows "Learned 2/5 Lessons" and takes the
        // Continue branch; 5 of 5 gives Learned, and 0 of 5 gives Learn.
        int learned = 0;
        for (Topic topic : group) {
            if (topic.isLearned()) learned++;
        }
        holder.titleText.setText(group.get(0).getNameCategory());
        holder.countText.setText("Learned " + learned + "/" + group.size() + " Lessons");
        // Three states, coloured like the test list: all learned, started, not started.
        int color;
        if (learned == group.size()) {
            holder.stateText.setText("Learned");
            color = Color.parseColor("#00A0D2");
        } else if (learned > 0) {
            holder.stateText.setText("Continue");
            color = Color.parseColor("#FF5C00");
        } else {
            holder.stateText.setText("Learn");
            color = Color.parseColor("#00A57A");
        }
        holder.stateText.setBackgroundColor(color);
        // SRC_IN keeps the icon's shape and replaces its colours with the state colour.
        holder.iconView.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        // The bound position is the group index; the holder's adapter position would count the
        // ad rows of the wrapping adapter.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read when the row is tapped, not when it is bound. A
                // listener set after binding therefore still receives clicks, and with none set a
                // tap does nothing.
                if (listener != null) {
                    listener.onTopicClick(position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's each time a holder is created, so
        // inflation uses the RecyclerView's context.
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_test_new, parent, false));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public interface OnTopicClickListener {
        void onTopicClick(int groupPosition);
    }

    /**
     * The view ids must exist in item_list_test_new, or findViewById leaves the fields null and
     * binding throws.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private CustomTextView countText;
        private CustomTextView titleText;
        private CustomTextView stateText;
        private ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rltView);
            countText = itemView.findViewById(R.id.tv_count_do);
            titleText = itemView.findViewById(R.id.tvTitle);
            stateText = itemView.findViewById(R.id.tvState);
            iconView = itemView.findViewById(R.id.imgState);
        }
    }
}
