/*
 * Runs a search with the given parameters in the background, then on the handler fills the search
 * activity: result count text, page count at 20 per page, the product list and a new
 * SearchAdapter2. It then starts one SearchImageTask per product to load thumbnails into that
 * adapter. Dialog 3 is removed whether or not the search succeeded.
 */
package com.torlenor.activity;

import android.os.Message;

import com.torlenor.adapter.SearchAdapter2;
import com.torlenor.api.DataRequests;
import com.torlenor.bean.SearchBean;
import com.torlenor.core.AsyncWorker;
import com.torlenor.util.ImageUrlBuilder;

import java.util.Map;

class SearchResultTask extends AsyncWorker {

    final SearchActivity activity;

    SearchResultTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Map<String, String> paramMap) {
        return DataRequests.search(activity.context, paramMap);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null) {
            SearchBean data = (SearchBean) msg.obj;
            // Only a result of exactly "true" updates the screen; a null message object or any
            // other result just closes the dialog.
            if ("true".equals(data.getResult())) {
                String total = "\u5171".concat(String.valueOf(data.getTotal()));
                activity.countText.setText(total.concat("\u4e2a\u641c\u7d22\u7ed3\u679c"));
                // Pages are the total over 20 rounded up; e.g. 41 results give 2 + 1 = 3 pages,
                // while 40 give 2.
                activity.pageCount = data.getTotal() % 20 == 0 ? data.getTotal() / 20 : data.getTotal() / 20 + 1;
                activity.products = data.getFilelist();
                activity.adapter = new SearchAdapter2(activity.context, activity.products);
                if (activity.adapter != null) {
                    activity.listView.setAdapter(activity.adapter);
                    if (activity.products != null) {
                        int n = activity.products.size();
                        for (int i = 0; i < n; i++) {
                            String id = activity.products.get(i).getClothId();
                            String url = ImageUrlBuilder.buildUrl(activity.products.get(i).getLogo(), 1);
                            SearchImageTask task = new SearchImageTask(this, url, id);
                            task.execute(new String[]{""});
                        }

                    }
                }
            }
        }
        activity.removeDialog(3);
    }
}
