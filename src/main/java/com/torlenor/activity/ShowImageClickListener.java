/*
 * Click handler that opens ShowImageActivity for RegActivity's current file name, passed as
 * "filename".
 */
package com.torlenor.activity;

import android.content.Intent;
import android.view.View;

class ShowImageClickListener implements View.OnClickListener {

    final RegActivity activity;
    
    ShowImageClickListener(RegActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // A null or empty file name makes the click do nothing.
        if (this.activity.fileName != null && !"".equals(this.activity.fileName)) {
            Intent intent = new Intent();
            intent.putExtra("filename", this.activity.fileName);
            intent.setClass(this.activity.context, ShowImageActivity.class);
            this.activity.startActivity(intent);
        }
    }
}
