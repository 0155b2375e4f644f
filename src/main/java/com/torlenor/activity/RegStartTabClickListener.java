/*
 * Click handler for the menuSsView tab: highlights it, opens CommActivityGroup only when the
 * shared "needsearch" preference is true, then clears that flag so it fires once, and finishes the
 * current activity in every case.
 */
package com.torlenor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class RegStartTabClickListener implements android.view.View.OnClickListener {

    final RegStartActivity activity;

    RegStartTabClickListener(RegStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.menuSsView.setBackgroundResource(R.drawable.menu_change);
        activity.menuPsView.setBackgroundResource(R.drawable.menu_def);
        activity.menuScView.setBackgroundResource(R.drawable.menu_def);
        SharedPreferences settings = activity.context.getSharedPreferences("share", Context.MODE_PRIVATE);
        // The flag defaults to false, so with nothing stored no activity is started.
        boolean needsearch = settings.getBoolean("needsearch", false);
        if (needsearch == true) {
            Intent intent = new Intent(activity.context, com.torlenor.activity.CommActivityGroup.class);
            activity.startActivity(intent);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("needsearch", false);
            // commit() writes the cleared flag synchronously before finish() runs.
            editor.commit();
        }
        activity.finish();
    }
}
