package com.tortator.grammar.tenses.test.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose children are clipped to the outline of its background, so a rounded background
 * drawable gives the whole panel rounded corners.
 */
public class RoundCornerLayout extends FrameLayout {

    public RoundCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The outline comes from the background. With no background drawable, the children are
        // drawn unclipped.
        setClipToOutline(true);
    }
}
