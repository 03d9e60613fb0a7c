/*
 * Builds each slide on demand from two string arrays that the constructor reads once from
 * resources, so page i shows titles[i] and texts[i]. The inflated view is added to the container
 * and returned as its own page key. isViewFromObject compares that key by identity, and
 * destroyItem detaches it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ads.control.customview.CustomTextView;
import com.tortator.grammar.tenses.test.R;

/**
 * Slides of the premium dialog: one page per premium feature, with its title and text.
 */
public class PremiumPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] titles;
    private final String[] texts;

    public PremiumPagerAdapter(Context context) {
        this.context = context;
        titles = context.getResources().getStringArray(R.array.premium_slide_titles);
        texts = context.getResources().getStringArray(R.array.premium_slide_texts);
    }

    @Override
    public int getCount() {
        // The page count comes from the titles array alone, so the texts array must have at least
        // as many entries; otherwise instantiateItem throws ArrayIndexOutOfBoundsException on the
        // later pages.
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is inflated with attachToRoot false because it is added to the container
        // explicitly below, and that same view is returned as the key.
        View view = LayoutInflater.from(context).inflate(R.layout.item_premium_slide, container, false);
        ((CustomTextView) view.findViewById(R.id.tvSlideTitle)).setText(titles[position]);
        ((CustomTextView) view.findViewById(R.id.tvSlideText)).setText(texts[position]);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
