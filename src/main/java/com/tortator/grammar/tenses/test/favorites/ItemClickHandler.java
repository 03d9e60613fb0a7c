/*
 * Handles a click in the drawer's question list by posting an AdDelayRunnable with the clicked
 * position onto the pager's queue instead of navigating directly.
 */
package com.tortator.grammar.tenses.test.favorites;

import android.view.View;

class ItemClickHandler implements QuestionResultAdapter.OnItemClickListener {
    final TorroMexActivity activity;

    ItemClickHandler(TorroMexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        activity.getViewPager().postDelayed(
                new AdDelayRunnable(this, position),
                0
        );
    }
}
