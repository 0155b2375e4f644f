/*
 * Back button handler that finishes the image viewer activity it was created with.
 */
package com.torlenor.activity;

import android.view.View;

class ShowImageBackClickListener implements android.view.View.OnClickListener {

    final ShowImageActivity activity;

    ShowImageBackClickListener(ShowImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
