/*
 * Search button handler for IndexGalleryActivity: a non-empty text from the search field opens
 * SearchActivity with it as "keyword".
 */
package com.torlenor.activity;

import android.content.Intent;
import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {
    
    final IndexGalleryActivity activity;
    
    SearchButtonClickListener(IndexGalleryActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        String keyword = this.activity.searchEdit.getText().toString();
        // An empty field does nothing, so no search screen opens.
        if (keyword != null && !"".equals(keyword)) {
            Intent intent = new Intent(this.activity.context, SearchActivity.class);
            intent.putExtra("keyword", keyword);
            this.activity.startActivity(intent);
        }
    }
}
