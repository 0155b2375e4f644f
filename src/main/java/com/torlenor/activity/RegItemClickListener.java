/*
 * List item handler that opens DetailActivityGroup for the tapped product, passing its cloth id
 * and the activity's file name as the Logo extra.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class RegItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final RegActivity activity;

    RegItemClickListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A position at or past the product count is ignored; e.g. position 5 with 5 products
        // returns before get() is called.
        if (position + 1 > activity.products.size())
            return;
        
        Intent intent = new Intent();
        intent.putExtra("product_id", activity.products.get(position).getClothId());
        intent.putExtra("Logo", activity.fileName);
        intent.setClass(activity.context, DetailActivityGroup.class);
        activity.startActivity(intent);
    }
}
