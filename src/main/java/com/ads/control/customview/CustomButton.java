/*
 * Button that, during inflation, reads an optional font name and pixel text size from the
 * CustomFontView attributes. It loads that font from the app's assets and rescales the size by the
 * user's stored font setting. Both steps run from the constructor. A missing or unloadable font
 * leaves the inherited typeface in place.
 */
package com.ads.control.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.rey.material.widget.Button;

import com.tortator.grammar.tenses.test.R;

import util.AppPrefs;
import util.ThemeUtil;

public class CustomButton extends Button {

    /**
     * Declared customTextSize in pixels, or -1 when the layout gives none.
     */
    private int textSize = -1;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context, attrs);
        initTextSize(context, attrs);
    }

    private void initFont(Context context, AttributeSet attrs) {
        // Each init method obtains and recycles its own TypedArray, so the two reads do not depend
        // on each other.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);
        String font = array.getString(R.styleable.CustomFontView_customFont);
        loadTypeface(context, font);
        array.recycle();
    }

    private void initTextSize(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);
        int value = array.getDimensionPixelSize(R.styleable.CustomFontView_customTextSize, 0);
        // A missing attribute reads as the default 0 here, which skips scaling and keeps the size
        // set by the base style.
        if (value > 0) {
            textSize = value;
            setScaledTextSize(context, value);
        }
        array.recycle();
    }

    public boolean loadTypeface(Context context, String name) {
        Typeface tf;
        try {
            if (name == null)
                name = context.getString(R.string.default_font);
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");

        } catch (Exception e) {
            Log.e("TextView", "Unable to load typeface: " + e.getMessage());
            // On failure setTypeface is never reached, so the previous typeface stays and the
            // caller only sees false.
            return false;
        }
        setTypeface(tf);
        return true;
    }

    // Adjusts the size by the user's font size setting; falls back to a fixed offset.
    public void setScaledTextSize(Context context, int size) {
        // Result is size - toPx(3) + toPx(setting + 1), so a setting of 2 gives back the
        // declared size and each step adds about one dp.
        try {
            int base = size - ThemeUtil.toPx(context, 3.0f);
            size = ThemeUtil.toPx(context, AppPrefs.getInt("font_setting_size") + 1) + base;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        } catch (Exception e) {
            // The fallback equals the formula with a setting of 3, one step above the unchanged
            // declared size.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size
                    - ThemeUtil.toPx(context, 3.0f) + ThemeUtil.toPx(context, 4.0f));
        }
    }
}
