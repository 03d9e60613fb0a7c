/*
 * Binds a list of TorroMex question records into result rows. Each row shows its 1-based number
 * and the question HTML with inline images. When the user answered, it also shows a letter badge,
 * coloured success or error by comparing the user's answer with the correct one. One row at a time
 * carries the selected stroke and green title; setSelectedPosition rebinds the old and new rows.
 * Clicks on a row's container go to the OnItemClickListener with the adapter position, and the
 * caller decides whether to select it.
 */
package com.tortator.grammar.tenses.test.favorites;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.TorroMex;
import com.rey.material.widget.RelativeLayout;

import ui.HtmlImageGetter;

import util.ThemeUtil;

import java.util.List;

public class QuestionResultAdapter extends RecyclerView.Adapter<QuestionResultAdapter.ResultViewHolder> {
    private List<TorroMex> questions;
    private OnItemClickListener listener;
    private Context context;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    int itemSize;

    public QuestionResultAdapter(List<TorroMex> questions, Context context) {
        this.questions = questions;
        this.context = context;
        int screenWidth = ThemeUtil.getScreenWidth(context);
        // itemSize is a third of the screen width passed through ThemeUtil.pxToDp; it
        // sizes inline images in the question HTML.
        itemSize = ThemeUtil.pxToDp(screenWidth / 3, this.context);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int pos) {
        TorroMex questionNote = questions.get(pos);
        // The flags overload of Html.fromHtml exists only from API 24 (N); older devices use the
        // two-argument form with the same image getter, whose width is itemSize plus 96.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tvTitle.setText(Html.fromHtml(questionNote.getQuestion().getQuestion(), Html.FROM_HTML_MODE_COMPACT, new HtmlImageGetter(context, itemSize + 96), null));
        } else {
            holder.tvTitle.setText(Html.fromHtml(questionNote.getQuestion().getQuestion(), new HtmlImageGetter(context, itemSize + 96), null));
        }
        holder.tvNumber.setText(String.valueOf(pos + 1));

        // A null or empty answer hides the badge with GONE, so the row takes no space for it.
        if (questionNote.getAnswer_user() != null && !questionNote.getAnswer_user().isEmpty()) {
            holder.rltAnswer.setVisibility(View.VISIBLE);
            // Exact string equality against the correct answer decides success or error; either
            // way the badge shows the chosen letter.
            if (questionNote.getQuestion().getAnswer_correct().equals(questionNote.getAnswer_user())) {
                holder.rltAnswer.setBackgroundResource(R.drawable.b2_grid_item_question_bg_success);
                holder.tvAnswer.setText(getAnswerLetter(questionNote));
            } else {
                holder.rltAnswer.setBackgroundResource(R.drawable.b2_grid_item_question_bg_error);
                holder.tvAnswer.setText(getAnswerLetter(questionNote));
            }
        } else {
            holder.rltAnswer.setVisibility(View.GONE);
        }

        // Both branches set the background and colour because holders are recycled; without the
        // else, a reused row would keep an old highlight.
        if (pos == selectedPosition) {
            holder.container.setBackgroundResource(R.drawable.right_item_selected_stroke);
            holder.tvTitle.setTextColor(Color.parseColor("#00A57A"));
        } else {
            holder.container.setBackgroundResource(R.drawable.right_item_selected_none);
            holder.tvTitle.setTextColor(ThemeUtil.resolveColor(context, R.attr.color_text_item_setting));
        }
    }

    /**
     * Tries options A to D in order and returns the first whose text equals the user's answer,
     * e.g. an answer equal to answer_c gives "C"; with no match it returns "" and the badge is
     * blank.
     */
    private String getAnswerLetter(TorroMex questionNote) {
        String answerLetter = "";
        if (questionNote.getAnswer_user().equals(questionNote.getQuestion().getAnswer_a())) {
            answerLetter = "A";
        } else if (questionNote.getAnswer_user().equals(questionNote.getQuestion().getAnswer_b())) {
            answerLetter = "B";
        } else if (questionNote.getAnswer_user().equals(questionNote.getQuestion().getAnswer_c())) {
            answerLetter = "C";
        } else if (questionNote.getAnswer_user().equals(questionNote.getQuestion().getAnswer_d())) {
            answerLetter = "D";
        }
        return answerLetter;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's, which is the one later used for
        // theme attribute colours and image loading in onBindViewHolder.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_question_result, parent, false);
        return new ResultViewHolder(view);
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CustomTextView tvNumber, tvAnswer, tvTitle;
        private RelativeLayout container;
        private android.widget.RelativeLayout rltAnswer;

        public ResultViewHolder(View itemView) {
            super(itemView);

            tvNumber = itemView.findViewById(R.id.tvNumberQuest);
            container = itemView.findViewById(R.id.rltView);
            rltAnswer = itemView.findViewById(R.id.rltAnswer);
            tvAnswer = itemView.findViewById(R.id.tvAnswer);
            tvTitle = itemView.findViewById(R.id.tvtTitle);

            // Only the container reacts to taps, not the number or answer views.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position is passed through unchanged, including RecyclerView's NO_POSITION
                // (-1) while a layout is pending.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The old row is notified before the index changes so it loses its highlight; passing the
     * current position rebinds that same row twice.
     */
    public void setSelectedPosition(int pos) {
        notifyItemChanged(selectedPosition);
        selectedPosition = pos;
        notifyItemChanged(selectedPosition);
    }
}
