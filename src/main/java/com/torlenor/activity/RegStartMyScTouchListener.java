/*
 * Touch handler for the menuScView tab: on press it highlights that tab and opens MyScActivity; on
 * release it highlights menuPsView instead and sets the other two tabs to the default background.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class RegStartMyScTouchListener implements android.view.View.OnTouchListener {

    final RegStartActivity activity;

    RegStartMyScTouchListener(RegStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.menuSsView.setBackgroundResource(R.drawable.menu_def);
            activity.menuPsView.setBackgroundResource(R.drawable.menu_def);
            activity.menuScView.setBackgroundResource(R.drawable.menu_change);
            Intent intent = new Intent(activity.context, com.torlenor.activity.MyScActivity.class);
            activity.startActivity(intent);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.menuSsView.setBackgroundResource(R.drawable.menu_def);
            activity.menuPsView.setBackgroundResource(R.drawable.menu_change);
            activity.menuScView.setBackgroundResource(R.drawable.menu_def);
        }
        // Returning true keeps the release coming after the press.
        return true;
    }
}
