/*
 * Loads a further page of RegActivity's search results. The background step posts the query fields
 * plus the page number "p" and parses a JSON reply into a SearchBean, or returns null.
 * handleMessage appends the returned entries to the activity's product list, advances page, and
 * starts an image task per new entry, using loadState as a counter that RegSearchImageTask lowers
 * on completion. It always clears the activity's loading flag at the end.
 */
package com.torlenor.activity;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torlenor.bean.SearchBean;
import com.torlenor.bean.SearchProductBean;
import com.torlenor.core.AsyncWorker;
import com.torlenor.core.HttpManager;
import com.torlenor.util.ImageUrlBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class RegSearchHandler extends AsyncWorker {

    final RegActivity activity;
    
    RegSearchHandler(RegActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public Object doInBackground(Map<String, String> params) {
        SearchBean searchBean = null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Type", params.get("Type")));
        nameValuePairs.add(new BasicNameValuePair("DeviceId", params
            .get("DeviceId")));
        nameValuePairs.add(new BasicNameValuePair("Place", params.get("Place")));
        nameValuePairs.add(new BasicNameValuePair("Latitude", params
            .get("Latitude")));
        nameValuePairs.add(new BasicNameValuePair("Longitude", params
            .get("Longitude")));
        nameValuePairs.add(new BasicNameValuePair("Rect", params.get("Rect")));
        nameValuePairs
            .add(new BasicNameValuePair("Filename", params.get("Filename")));
        nameValuePairs.add(new BasicNameValuePair("Addition", params
            .get("Addition")));
        // The page number sets which slice of results the service returns.
        nameValuePairs.add(new BasicNameValuePair("p", params.get("p")));
        
        HttpManager httpManager = new HttpManager("http://www.cloth-search.example/torlenor/clothquery10.aspx");
        String jsonStr = httpManager.request(this.activity.context, nameValuePairs);
        
        Log.d("System.out", "ProductAction.getSearchBean|jsonStr=" + jsonStr);
        if (jsonStr != null && !"".equals(jsonStr)) {
            // Only a reply ending in "}" is parsed; any other reply returns null and leads to the
            // toast.
            if ("}".equals(jsonStr.substring(jsonStr.length() - 1))) {
                Gson gson = new Gson();
                try {
                    
                    Type type = new RegSearchTypeToken(this).getType();
                    searchBean = gson.fromJson(jsonStr, type);
                    
                } catch (JsonParseException e) {
                    searchBean = null;
                    Log.e("System.out",
                        "RegActivity.getSearchBean|JsonParseException", e);
                } catch (IllegalArgumentException e1) {
                    searchBean = null;
                    Log.e("System.out",
                        "RegActivity.getSearchBean|IllegalArgumentException",
                        e1);
                }
            }
        }
        return searchBean;
    }
    
    @Override
    public void handleMessage(Message message) {
        if (message.obj != null) {
            SearchBean bean = (SearchBean) message.obj;
            if ("true".equals(bean.getResult())) {
                ArrayList<SearchProductBean> fileList = bean.getFilelist();
                // An empty or missing list leaves page and products unchanged, with no toast.
                if (fileList != null && fileList.size() > 0) {
                    // page advances only when entries came back, so it tracks pages actually
                    // appended.
                    this.activity.page += 1;
                    for (SearchProductBean pb : fileList) {
                        // Entries are appended, not replaced, so the adapter keeps earlier pages.
                        this.activity.products.add(pb);
                    }
                    Log.d("System.out", "RegActivity.AsyncWork|curpage="
                        + this.activity.page + ",pages="
                        + this.activity.pageCount + ",fileList.size="
                        + this.activity.products.size());
                    
                    this.activity.adapter.notifyDataSetChanged();
                    if (fileList != null) {
                        int size = fileList.size();
                        
                        // The counter restarts at 0 for each page: with 150 entries and no task
                        // finishing during the loop, 128 tasks start and 22 entries get no image.
                        this.activity.loadState = 0;
                        for (int i = 0; i < size; i++) {
                            
                            // at most 128 image loads are started at once
                            if (this.activity.loadState >= 128) continue;
                            
                            String id = fileList.get(i).getClothId();
                            String url = ImageUrlBuilder.buildUrl(fileList.get(
                                i).getLogo(), 1);
                            
                            RegSearchImageTask task = new RegSearchImageTask(this, url, id);
                            task.execute(new String[] { "" });                        

                            // Counted after the start; RegSearchImageTask subtracts one when it
                            // finishes.
                            this.activity.loadState++;
                        }
                    }
                }
            } else {
                Toast.makeText(this.activity, "网络不通,请稍后再试！",
                    Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.activity, "网络不通,请稍后再试！", Toast.LENGTH_SHORT)
                .show();
        }
        // Cleared on every path, so a failed load allows the next request.
        this.activity.loading = false;
    }
}
