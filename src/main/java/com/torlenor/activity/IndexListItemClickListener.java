/*
 * List click handler that opens DetailActivityGroup for the tapped sale, passing the sale's id as
 * the "product_id" extra.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torlenor.bean.SaleBean;

class IndexListItemClickListener implements AdapterView.OnItemClickListener {

    final IndexGalleryActivity activity;
    
    IndexListItemClickListener(IndexGalleryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
        String product_id = "";
        // A null sales list leaves the id empty; the detail screen is still started with it.
        if (this.activity.sales != null) {
            SaleBean sale = this.activity.sales.get(position);
            product_id = sale.getId();
        }
        Intent intent = new Intent();
        intent.putExtra("product_id", product_id);
        intent.setClass(this.activity.context, DetailActivityGroup.class);
        this.activity.startActivity(intent);
    }
}
