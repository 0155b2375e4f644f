/*
 * Runs a search request on an AsyncWorker thread. Back on the main thread, a successful page is
 * appended to the SearchActivity's product list and the page counter moves forward. For each new
 * product a ListImageTask is started with this task, the logo URL and the cloth id.
 */
package com.torlenor.activity;

import android.os.Message;

import com.torlenor.api.DataRequests;
import com.torlenor.bean.SearchBean;
import com.torlenor.bean.SearchProductBean;
import com.torlenor.core.AsyncWorker;
import com.torlenor.util.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the next search page, appends it to the list and starts one image download per new
 * product.
 */
class SearchPageTask extends AsyncWorker {

    final SearchActivity activity;

    SearchPageTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Map<String, String> paramMap) {
        return DataRequests.search(activity.context, paramMap);
    }

    @Override
    public void handleMessage(Message msg) {
        // A null obj means the request or parsing failed; the list and page stay unchanged.
        if (msg.obj != null) {
            SearchBean data = (SearchBean) msg.obj;
            ArrayList<SearchProductBean> list = data.getFilelist();
            // A page is appended only when result is "true" and both lists exist.
            if ("true".equals(data.getResult()) && list != null && activity.products != null) {
                activity.products.addAll(list);
                // page goes up once per appended page, for example from 2 to 3.
                activity.page = activity.page + 1;
                activity.adapter.notifyDataSetChanged();
                for (int i = 0; i < list.size(); i++) {
                    String id = list.get(i).getClothId();
                    String url = ImageUrlBuilder.buildUrl(list.get(i).getLogo(), 1);
                    ListImageTask task = new ListImageTask(this, url, id);
                    task.execute(new String[]{""});
                }
            }
        }
        // loading and dialog 3 are reset on every path, failure included, so the activity never
        // stays waiting.
        activity.loading = false;
        activity.removeDialog(3);
    }
}
