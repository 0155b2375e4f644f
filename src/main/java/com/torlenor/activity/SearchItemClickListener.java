/*
 * List item handler that opens DetailActivityGroup for the tapped search result, passing its cloth
 * id as product_id.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final SearchActivity activity;

    SearchItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent();
        // The position indexes activity.products directly, so list rows must match that list one
        // to one.
        intent.putExtra("product_id", activity.products.get(position).getClothId());
        intent.setClass(activity.context, com.torlenor.activity.DetailActivityGroup.class);
        activity.startActivity(intent);
    }
}
