/*
 * Binds a list of Practice rows to item_list_test_new cells and reports taps by position to one
 * listener set from outside. Each bind picks one of three states from the practice's finish flag
 * and check count, then setState colours the badge background and tints the icon with that same
 * colour. setPractices swaps the whole list and rebinds every row, so the positions handed to the
 * listener index the list last set.
 */
package com.tortator.grammar.tenses.test.practice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.customview.CustomTextView;
import com.rey.material.widget.RelativeLayout;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Practice;

import java.util.ArrayList;

/**
 * The practice counterpart of app.quiz.TestAdapter: each row shows the practice's title, a state
 * badge with a tinted icon and a count line, on the test rows' layout.
 */
public class PracticeAdapter extends RecyclerView.Adapter<PracticeAdapter.ViewHolder> {
    /**
     * Not copied: the caller's list is used as is, and replacing it must go through setPractices
     * for the rows to redraw.
     */
    private ArrayList<Practice> practices;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public PracticeAdapter(ArrayList<Practice> practices) {
        this.practices = practices;
    }

    public void setPractices(ArrayList<Practice> practices) {
        this.practices = practices;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_test_new, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Practice practice = practices.get(position);
        holder.titleText.setText(practice.getName());
        // Finished (passed or not, by the result screen's rule), started, or not started.
        if (practice.isIs_finish()) {
            boolean passed = ResultPracticeActivity.isPassed(practice);
            setState(holder, passed ? "Pass" : "Failed", passed ? "#00A0D2" : "#FF5757");
            // For example, 7 correct of 10 shows "Correct 7/10 Questions" with a Failed badge,
            // since 700 is below 800.
            holder.countText.setText("Correct " + practice.getTotal_success() + "/" + practice.getNumber_quest() + " Questions");
        } else if (practice.getTotal_check() > 0) {
            setState(holder, "Continue", "#FF5C00");
            holder.countText.setText("Do " + practice.getTotal_check() + "/" + practice.getNumber_quest());
        } else {
            setState(holder, "Do Practice", "#00A57A");
            holder.countText.setText(practice.getNumber_quest() + " Questions");
        }
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before a listener is set are ignored.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    private void setState(ViewHolder holder, String state, String color) {
        holder.stateText.setText(state);
        // Color.parseColor takes #RRGGBB strings like the constants above and throws on any other
        // format.
        holder.stateText.setBackgroundColor(Color.parseColor(color));
        // SRC_IN keeps the icon's shape and replaces its pixels with the state colour.
        holder.iconView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getItemCount() {
        return practices.size();
    }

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
