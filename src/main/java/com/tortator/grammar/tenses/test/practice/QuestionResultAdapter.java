/*
 * Lists a test's practice questions in a RecyclerView, one row each, with the question number, the
 * question text rendered from HTML with inline images, and an answer badge that appears only when
 * the user has answered. The badge shows the letter of the chosen option and gets a success or
 * error background depending on whether that text equals the correct answer. One row at a time
 * carries a selection outline held in selectedPosition, and updateSelectedPosition moves it by
 * rebinding the old and new rows. Taps on a row go to the OnItemClickListener with the row's
 * adapter position.
 */
package com.tortator.grammar.tenses.test.practice;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.PracticeQuest;
import com.rey.material.widget.RelativeLayout;

import ui.HtmlImageGetter;

import util.ThemeUtil;

import java.util.List;

public class QuestionResultAdapter extends RecyclerView.Adapter<QuestionResultAdapter.QuestionViewHolder> {

    private Context context;
    /**
     * Starts at 0, so the first row is drawn as selected until another position is set.
     */
    private int selectedPosition;
    private List<PracticeQuest> questions;
    private OnItemClickListener itemClickListener;
    /**
     * Screen width divided by three, converted through ThemeUtil.pxToDp; a 1080 px wide screen
     * gives 360 px before conversion, and 96 is added to the result before it is handed to
     * HtmlImageGetter.
     */
    int itemSize = 0;

    public QuestionResultAdapter(List<PracticeQuest> questions, Context context) {
        this.questions = questions;
        this.context = context;
        // This context is later replaced by the parent's context in onCreateViewHolder, and that
        // one is what binding uses.
        itemSize = ThemeUtil.pxToDp(ThemeUtil.getScreenWidth(this.context) / 3, this.context);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        PracticeQuest practiceQuest = questions.get(position);
        holder.numberText.setText(String.valueOf(position + 1));
        // API 24 and above need the flags overload of Html.fromHtml, while older levels use the
        // three-argument form; both branches pass the same image getter and no tag handler.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
            holder.titleText.setText(Html.fromHtml(practiceQuest.getQuestion().getQuestion(),
                    Html.FROM_HTML_MODE_COMPACT,
                    new HtmlImageGetter(context, itemSize + 96),
                    null));
        } else {
            holder.titleText.setText(Html.fromHtml(practiceQuest.getQuestion().getQuestion(),
                    new HtmlImageGetter(context, itemSize + 96),
                    null));
        }

        // Rows are recycled, so the badge must be set to GONE when there is no answer or it would
        // keep an earlier row's badge. Both null and empty strings count as unanswered.
        if (practiceQuest.getAnswer_user() != null && !practiceQuest.getAnswer_user().isEmpty()) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            // The check compares the answer text itself, not an option letter.
            if (practiceQuest.getAnswer_user().equals(practiceQuest.getQuestion().getAnswer_correct())) {
                //correct
                holder.answerLayout.setBackgroundResource(R.drawable.b2_grid_item_question_bg_success);
                holder.answerText.setText(getAnswerLabel(practiceQuest));
            } else {
                //incorrect
                holder.answerLayout.setBackgroundResource(R.drawable.b2_grid_item_question_bg_error);
                holder.answerText.setText(getAnswerLabel(practiceQuest));
            }
        } else {
            holder.answerLayout.setVisibility(View.GONE);
        }
        // Both branches set the background and text colour, so a recycled row that was selected
        // loses its highlight.
        if (position == selectedPosition) {
            holder.itemLayout.setBackgroundResource(R.drawable.right_item_selected_stroke);
            holder.titleText.setTextColor(Color.parseColor("#00A57A"));
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.right_item_selected_none);
            holder.titleText.setTextColor(ThemeUtil.resolveColor(context, R.attr.color_text_item_setting));
        }
    }

    /**
     * Finds the user's answer text among options A to D in that order and returns the first match,
     * so two options with the same text give the earlier letter; it returns an empty string when
     * none match. The caller has already made sure answer_user is not null.
     */
    private String getAnswerLabel(PracticeQuest practiceQuest) {
        if (practiceQuest.getAnswer_user().equals(practiceQuest.getQuestion().getAnswer_a())) {
            return "A";
        } else if (practiceQuest.getAnswer_user().equals(practiceQuest.getQuestion().getAnswer_b())) {
            return "B";
        } else if (practiceQuest.getAnswer_user().equals(practiceQuest.getQuestion().getAnswer_c())) {
            return "C";
        } else if (practiceQuest.getAnswer_user().equals(practiceQuest.getQuestion().getAnswer_d())) {
            return "D";
        }
        return "";
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is stored here and replaces the one from the constructor, so
        // onBindViewHolder resolves theme colours and image getters from the view hierarchy's
        // context.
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

        public QuestionViewHolder(final View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tvNumberQuest);
            itemLayout = itemView.findViewById(R.id.rltView);
            answerLayout = itemView.findViewById(R.id.rltAnswer);
            answerText = itemView.findViewById(R.id.tvAnswer);
            titleText = itemView.findViewById(R.id.tvtTitle);
            // Only itemLayout listens for clicks, so the View that reaches the listener is that
            // layout.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an update is
                // pending, and that value is passed on unchanged.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only stores the index and does not notify, so the highlight shows only after a later rebind
     * such as refreshItems.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Rebinds every row, whatever the argument is.
     */
    public void refreshItems(boolean finished) {
        notifyDataSetChanged();
    }

    /**
     * Notifying both indices rebinds the old row without the outline and the new row with it; for
     * example, moving from 2 to 5 rebinds rows 2 and 5. The rebinding happens later and reads the
     * updated selectedPosition.
     */
    public void updateSelectedPosition(int position) {
        notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(this.selectedPosition);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}
