/*
 * Click handler for the five category buttons on ProductActivity. The clicked view's id picks an
 * entry of Categories.categories, product_1 giving index 0 through product_5 giving index 4, and
 * SearchActivity opens with it as "keyword" and "from" set to "product".
 */
package com.torlenor.activity;

import android.content.Intent;
import android.view.View;

import com.torlenor.core.Categories;

class ProductCategoryClickListener implements View.OnClickListener {

    final ProductActivity activity;
    
    ProductCategoryClickListener(ProductActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        String keyword = "";
        if (v.getId() == R.id.product_1) {
            keyword = Categories.categories[0];
        } else if (v.getId() == R.id.product_2) {
            keyword = Categories.categories[1];
        } else if (v.getId() == R.id.product_3) {
            keyword = Categories.categories[2];
        }  else if (v.getId() == R.id.product_4) {
            keyword = Categories.categories[3];
        } else if (v.getId() == R.id.product_5) {
            keyword = Categories.categories[4];
        }

        Intent intent = new Intent(this.activity.context, SearchActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("from", "product");
        this.activity.startActivity(intent);
    }
}
