/*
 * Binds one cell per TestQuest: its number, its question as HTML with inline images, and a badge
 * with the letter of the chosen option. Two pieces of state drive the look: finished picks the
 * badge background, and selectedIndex picks which cell carries the highlight stroke and green
 * title. The host moves the highlight with setCurrentIndex, switches mode with setFinished, and
 * receives taps with the tapped position through QuestItemListener.
 */
package com.tortator.grammar.tenses.test.test;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.TestQuest;
import com.rey.material.widget.RelativeLayout;

import java.util.List;

import ui.HtmlImageGetter;
import util.ThemeUtil;

/**
 * The test screen's question drawer: one cell per question with the chosen answer letter. While
 * the test runs the letter is only marked as answered; once it is finished it shows correct or
 * incorrect.
 */
public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.QuestionViewHolder> {
    private Context context;
    private List<TestQuest> questions;
    private QuestItemListener itemListener;
    /**
     * Starts at 0, so the first cell is highlighted until the host sets another index.
     */
    private int selectedIndex;
    private boolean finished;
    int itemSize;

    public QuestionListAdapter(List<TestQuest> questions, Context context) {
        this.questions = questions;
        this.context = context;
        // Inline images in the question HTML are sized from a third of the screen width, as in
        // the practice list.
        itemSize = ThemeUtil.pxToDp(ThemeUtil.getScreenWidth(this.context) / 3, this.context);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        TestQuest testQuest = questions.get(position);
        holder.numberText.setText(String.valueOf(position + 1));
        // itemSize + 96 is the size handed to the image getter, e.g. an itemSize of 120 gives 216.
        holder.titleText.setText(Html.fromHtml(testQuest.getQuestion().getQuestion(), new HtmlImageGetter(context, itemSize + 96), null));
        // A null or empty answer hides the badge; recycled cells need the GONE branch, or they
        // would keep a previous question's badge.
        if (testQuest.getAnswer_user() != null && !testQuest.getAnswer_user().isEmpty()) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            // An answer matching no option still shows the badge, with an empty letter.
            holder.answerText.setText(getAnswerLabel(testQuest));
            if (!finished) {
                holder.answerLayout.setBackgroundResource(R.drawable.circle_number_selected);
            } else if (testQuest.getAnswer_user().equals(testQuest.getQuestion().getAnswer_correct())) {
                holder.answerLayout.setBackgroundResource(R.drawable.b2_grid_item_question_bg_success);
            } else {
                holder.answerLayout.setBackgroundResource(R.drawable.b2_grid_item_question_bg_error);
            }
        } else {
            holder.answerLayout.setVisibility(View.GONE);
        }
        // Both branches set background and text colour, since a recycled cell may still carry
        // another position's highlight.
        if (position == selectedIndex) {
            holder.itemLayout.setBackgroundResource(R.drawable.right_item_selected_stroke);
            holder.titleText.setTextColor(Color.parseColor("#00A57A"));
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.right_item_selected_none);
            // The unselected title colour comes from a theme attribute, so it follows the current
            // theme.
            holder.titleText.setTextColor(ThemeUtil.resolveColor(context, R.attr.color_text_item_setting));
        }
    }

    /**
     * The option letter whose text equals the user's answer, checked A to D; "" if none.
     */
    private String getAnswerLabel(TestQuest testQuest) {
        // Checked in order, so if two options share the answer's text the earlier letter wins.
        if (testQuest.getAnswer_user().equals(testQuest.getQuestion().getAnswer_a())) {
            return "A";
        } else if (testQuest.getAnswer_user().equals(testQuest.getQuestion().getAnswer_b())) {
            return "B";
        } else if (testQuest.getAnswer_user().equals(testQuest.getQuestion().getAnswer_c())) {
            return "C";
        } else if (testQuest.getAnswer_user().equals(testQuest.getQuestion().getAnswer_d())) {
            return "D";
        }
        return "";
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context is replaced by the parent's, which later binds then use for text colours and
        // image loading.
        context = parent.getContext();
        return new QuestionViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_question_result, parent, false));
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CustomTextView numberText;
        private CustomTextView answerText;
        private CustomTextView titleText;
        private RelativeLayout itemLayout;
        private android.widget.RelativeLayout answerLayout;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tvNumberQuest);
            itemLayout = itemView.findViewById(R.id.rltView);
            answerLayout = itemView.findViewById(R.id.rltAnswer);
            answerText = itemView.findViewById(R.id.tvAnswer);
            titleText = itemView.findViewById(R.id.tvtTitle);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                // Passes the current adapter position, which RecyclerView reports as NO_POSITION
                // (-1) for a cell that has none.
                itemListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(QuestItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Switches the answer badges between "answered" and correct/incorrect, and rebinds every cell.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
        notifyDataSetChanged();
    }

    /**
     * Only stores the index; nothing is redrawn until a notify call.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Moves the selection and redraws the old and the new cell.
     */
    public void setCurrentIndex(int index) {
        // The old cell is notified before the index changes, so both the previous and the new
        // position are rebound; if they are equal, that cell is rebound twice.
        notifyItemChanged(selectedIndex);
        this.selectedIndex = index;
        notifyItemChanged(selectedIndex);
    }

    public interface QuestItemListener {
        void onItemClick(View view, int pos);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}
