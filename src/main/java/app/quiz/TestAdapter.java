/*
 * Binds a list of Test records to RecyclerView rows, each showing the test name, a state label, a
 * tinted icon and a progress line. A row takes one of four states. A finished test with
 * total_success at or above number_quest_pass shows Pass, and one below it shows Failed. An
 * unfinished test with a positive current_time shows Continue, and any other shows Do Test. Taps
 * go by position to the OnItemClickListener set through setListener, if any, and setTests swaps
 * the backing list and redraws every row.
 */
package app.quiz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;
import com.tortator.grammar.tenses.test.model.Test;
import com.rey.material.widget.RelativeLayout;

import java.util.ArrayList;

public class TestAdapter extends RecyclerView.Adapter<TestAdapter.ViewHolder> {
    /**
     * Backing list held by reference; getItemCount and onBindViewHolder read it directly, so it
     * must not be null.
     */
    private ArrayList<Test> tests;
    private Context context;

    public TestAdapter(Context context, ArrayList<Test> tests) {
        this.context = context;
        this.tests = tests;
    }

    /**
     * notifyDataSetChanged rebinds every visible row rather than working out which ones changed.
     */
    public void setTests(ArrayList<Test> tests) {
        this.tests = tests;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TestAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Test test = tests.get(position);
        holder.titleText.setText(test.getName());
        // Finished tests are judged against the pass threshold, and both branches write the same
        // count line, e.g. 8 correct of 10 reads Correct 8/10 Questions.
        if (test.isIs_finish()) {
            // Reaching the threshold exactly counts as a pass: 7 correct with number_quest_pass 7
            // shows Pass.
            if(test.getTotal_success()>=test.getNumber_quest_pass()){
                holder.stateText.setText("Pass");
                holder.stateText.setBackgroundColor(Color.parseColor("#00A0D2"));
                holder.iconView.setColorFilter(Color.parseColor("#00A0D2"), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.countText.setText("Correct " + test.getTotal_success() + "/" + test.getNumber_quest()+" Questions");
            }else{
                holder.stateText.setText("Failed");
                holder.stateText.setBackgroundColor(Color.parseColor("#FF5757"));
                holder.iconView.setColorFilter(Color.parseColor("#FF5757"), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.countText.setText("Correct " + test.getTotal_success() + "/" + test.getNumber_quest()+" Questions");
            }

        } else{
            // A positive current_time marks a test that was started but not finished, so the count
            // shows answered questions over the total.
            if(test.getCurrent_time()>0){
                holder.stateText.setText("Continue");
                holder.stateText.setBackgroundColor(Color.parseColor("#FF5C00"));
                holder.iconView.setColorFilter(Color.parseColor("#FF5C00"), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.countText.setText("Do " + test.getTotal_check() + "/" + test.getNumber_quest());
            }else{
                holder.stateText.setText("Do Test");
                holder.stateText.setBackgroundColor(Color.parseColor("#00A57A"));
                holder.iconView.setColorFilter(Color.parseColor("#00A57A"), android.graphics.PorterDuff.Mode.SRC_IN);
                // Shows how many questions may be missed before failing, e.g. 10 questions with 7
                // needed to pass gives 3 mistakes allowed.
                holder.countText.setText( (test. getNumber_quest() - test.getNumber_quest_pass()) + " mistakes allowed");
            }
        }

        // The listener field is read when the click happens, so a listener set after binding still
        // receives clicks.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public TestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout file
        context = parent.getContext();
        // The row is inflated with the parent's context, which also replaces the context given to
        // the constructor, and attachToRoot is false so RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_list_test_new, parent, false);
        return new TestAdapter.ViewHolder(itemView);
    }
    /**
     * Stays null until setListener is called, and clicks are ignored while it is null.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    /**
     * Looks up the five child views of a row by id once, so binding does not repeat the lookups.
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
