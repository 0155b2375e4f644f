/*
 * Fetches one page of the shop list in the background and, on a "true" result, sets the activity's
 * page count, shop count text, shop list and a new ShopsAdapter, and puts status true on the
 * activity's intent. Dialog 3 is removed in every case.
 */
package com.torlenor.activity;

import android.os.Message;

import com.torlenor.adapter.ShopsAdapter;
import com.torlenor.api.DataRequests;
import com.torlenor.bean.DetailShopsBean;
import com.torlenor.core.AsyncWorker;

import java.util.Map;

class ShopDetailTask extends AsyncWorker {

    final ShopActivity activity;

    ShopDetailTask(ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Map<String, String> data) {
        return DataRequests.getShopList(data);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null) {

            DetailShopsBean data = (DetailShopsBean) msg.obj;
            if ("true".equals(data.getResult())) {

                // Page count rounds up at 20 shops per page; e.g. 25 shops give 1 + 1 = 2 pages.
                activity.pageCount = data.getShops() % 20 == 0 ? data.getShops() / 20 : data.getShops() / 20 + 1;
                activity.countText.setText((new StringBuilder(String.valueOf(data.getShops()))).append("\u5BB6").toString());
                activity.shops = data.getFileList();
                activity.adapter = new ShopsAdapter(activity.context, activity.shops);
                if (activity.adapter != null) {
                    activity.listView.setAdapter(activity.adapter);
                }
                activity.intent.putExtra("status", true);
            }
        }
        activity.removeDialog(3);
    }
}
