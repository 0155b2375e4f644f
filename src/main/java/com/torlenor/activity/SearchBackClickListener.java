/*
 * Back button handler that finishes the search activity it was created with.
 */
package com.torlenor.activity;

import android.view.View;

class SearchBackClickListener implements android.view.View.OnClickListener {

    final SearchActivity activity;

    SearchBackClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
