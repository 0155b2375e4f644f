/*
 * Back button handler that finishes the registration activity it was built with.
 */
package com.torlenor.activity;

import android.view.View;

class RegBackClickListener implements android.view.View.OnClickListener {

    final RegActivity activity;

    RegBackClickListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
