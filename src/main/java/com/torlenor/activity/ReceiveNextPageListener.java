/*
 * Next-page button for ReceiveActivity. While pages remain it bumps currentPage, shows dialog 3,
 * and starts a ReceiveDataHandler for that page with the product id and the page number;
 * ReceiveDataHandler later removes the dialog.
 */
package com.torlenor.activity;

import android.view.View;
import android.widget.Toast;

import com.torlenor.core.AsyncWorker;

import java.util.HashMap;
import java.util.Map;

class ReceiveNextPageListener implements View.OnClickListener {

    final ReceiveActivity activity;
    
    ReceiveNextPageListener(ReceiveActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // With pageCount 3 and currentPage 2, page 3 is requested and becomes currentPage; at
        // currentPage 3 only the toast shows.
        if (this.activity.currentPage < this.activity.pageCount) {
            // currentPage is raised before the request finishes, so a failed load still counts as
            // visited.
            int current = ++this.activity.currentPage;
            
            AsyncWorker worker = new ReceiveDataHandler(this.activity);
            
            this.activity.showDialog(3);
            Map<String, String> map = new HashMap<String, String>();
            map.put("ClothId", this.activity.productId);
            // The page number goes as a string, for example "3".
            map.put("p", "" + current);
            worker.execute2(map);
        } else {
            Toast.makeText(this.activity.context, "已经到最后一页", Toast.LENGTH_SHORT)
                .show();
        }
    }
}
