/*
 * Next-page button handler: advances the activity's page counter and starts a ShopDetailTask for
 * that page of the current product, showing dialog 3 while it loads; past the last page it shows a
 * toast instead.
 */
package com.torlenor.activity;

import android.view.View;
import android.widget.Toast;

import com.torlenor.core.AsyncWorker;

import java.util.HashMap;
import java.util.Map;

class ShopNextPageClickListener implements android.view.View.OnClickListener {

    final ShopActivity activity;

    ShopNextPageClickListener(ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Requests the next page, which becomes the current page, only while page is below
        // pageCount; otherwise a toast is shown.
        if (activity.page < activity.pageCount) {
            // The page is incremented before the request, so with page 1 and pageCount 3 the
            // request sends p=2.
            int npage = ++activity.page;
            AsyncWorker task = new ShopDetailTask(activity);
            activity.showDialog(3);
            Map param = new HashMap();
            param.put("product_id", activity.productId);
            param.put("p", (new StringBuilder()).append(npage).toString());
            task.execute2(param);
        } else {
            Toast.makeText(activity.context, "\u5DF2\u7ECF\u5230\u6700\u540E\u4E00\u9875", Toast.LENGTH_SHORT).show();
        }
    }
}
