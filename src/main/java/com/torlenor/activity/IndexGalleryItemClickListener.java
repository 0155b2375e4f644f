/*
 * Gallery click handler that opens DetailActivityGroup for the tapped product, passing its cloth
 * id as the "product_id" extra.
 */
package com.torlenor.activity;

import android.content.Intent;

import com.torlenor.bean.ProductBean;
import com.torlenor.ui.DetialGallery;

class IndexGalleryItemClickListener implements DetialGallery.ItemClickListener {
    
    final IndexGalleryActivity activity;
    
    IndexGalleryItemClickListener(IndexGalleryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onGalleryItemClick(int position) {
        String product_id = "";
        // With no product list the id stays empty, but the detail screen still starts.
        if (this.activity.products != null) {
            ProductBean product = this.activity.products.get(position);
            product_id = product.getClothId();
        }
        Intent intent = new Intent();
        intent.putExtra("product_id", product_id);
        intent.setClass(this.activity.context, DetailActivityGroup.class);
        this.activity.startActivity(intent);
    }
}
