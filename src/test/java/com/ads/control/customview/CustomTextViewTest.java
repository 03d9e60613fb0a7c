/*
 * Inflates the app's question layout in a themed context and checks its CustomTextView fields. The
 * title gets the default font from assets/fonts, and its size follows the saved font setting as
 * declared size − 3 + (setting + 1). A view without the custom size keeps its size when the
 * setting changes and is refreshed.
 */
package com.ads.control.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;

import com.tortator.grammar.tenses.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppPrefs;

/** CustomTextView in the app's question layout: the default font from assets/fonts and the text size set by the font setting. */
@RunWith(RobolectricTestRunner.class)
public class CustomTextViewTest {
    /**
     * Wrapping the application in AppTheme lets theme attributes used by the layout resolve during
     * inflation.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void layoutFontAndScaledSize() {
        // The setting is saved before inflating because the view reads it when it is constructed.
        AppPrefs.putInt("font_setting_size", 5);
        View page = LayoutInflater.from(context).inflate(R.layout.fragment_test, null);
        CustomTextView title = page.findViewById(R.id.textViewTitle);
        // The typeface's family name is the asset path built from the default_font string.
        assertEquals("fonts/" + context.getString(R.string.default_font) + ".ttf",
                shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        // declared 18sp, setting 5: 18 - 3 + (5 + 1)
        assertEquals(21f, title.getTextSize(), 0.01f);
    }

    @Test
    public void onlyViewsWithCustomTextSizeFollowTheSetting() {
        // Each test gets a fresh application, so the setting saved in the other test is not seen
        // here.
        View page = LayoutInflater.from(context).inflate(R.layout.fragment_test, null);
        CustomTextView title = page.findViewById(R.id.textViewTitle);
        CustomTextView letter = page.findViewById(R.id.tvNumber1);
        // The size is captured before the setting changes, to compare after the refresh.
        float letterSize = letter.getTextSize();
        assertEquals(16f, title.getTextSize(), 0.01f); // setting never saved (0): 18 - 3 + 1
        AppPrefs.putInt("font_setting_size", 2);
        title.refreshTextSize();
        letter.refreshTextSize();
        assertEquals(18f, title.getTextSize(), 0.01f); // 2 is the declared size
        // This view has no custom text size, so the refresh leaves it as it was.
        assertEquals(letterSize, letter.getTextSize(), 0.01f);
    }
}
