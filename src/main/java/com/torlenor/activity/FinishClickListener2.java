/*
 * Click handler that ends MyScActivity by calling finish() on it when the view it is set on is
 * clicked.
 */
package com.torlenor.activity;

import android.view.View;

class FinishClickListener2 implements View.OnClickListener {
    
    final MyScActivity activity;
    
    FinishClickListener2(MyScActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
