/*
 * Runs the search that RegTouchListener starts when addition button 0 is pressed. The background
 * step posts the query fields to the search service and turns a JSON reply into a SearchBean,
 * returning null on any failure. handleMessage gets that bean as message.obj: on success it resets
 * paging, replaces the activity's products and adapter, and starts one ProductImageTask per
 * product. Every path closes dialog 3, which the touch listener showed before starting this
 * worker.
 */
package com.torlenor.activity;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torlenor.adapter.SearchAdapter;
import com.torlenor.bean.SearchBean;
import com.torlenor.core.AsyncWorker;
import com.torlenor.core.HttpManager;
import com.torlenor.util.ImageUrlBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ProductSearchHandler extends AsyncWorker {

    final RegTouchListener owner;
    
    ProductSearchHandler(RegTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public Object doInBackground(Map<String, String> params) {
        SearchBean searchBean = null;
        // The same fields as RegSearchHandler except "p", so this request carries no page number.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Type", params.get("Type")));
        nameValuePairs.add(new BasicNameValuePair("DeviceId", params.get("DeviceId")));
        nameValuePairs.add(new BasicNameValuePair("Place", params.get("Place")));
        nameValuePairs.add(new BasicNameValuePair("Latitude", params.get("Latitude")));
        nameValuePairs.add(new BasicNameValuePair("Longitude", params.get("Longitude")));
        nameValuePairs.add(new BasicNameValuePair("Rect", params.get("Rect")));
        nameValuePairs.add(new BasicNameValuePair("Filename", params.get("Filename")));
        nameValuePairs.add(new BasicNameValuePair("Addition", params.get("Addition")));
        
        HttpManager httpManager = new HttpManager("http://www.cloth-search.example/torlenor/clothquery10.aspx");
        // Network access happens here, on the worker's background step, using RegActivity's
        // context.
        String jsonStr = httpManager.request(this.owner.activity.context, nameValuePairs);
        
        Log.d("System.out", "ProductAction.getSearchBean|jsonStr=" + jsonStr);
        if (jsonStr != null && !"".equals(jsonStr)) {
            // Only a reply that ends with "}" is parsed; anything else leaves the bean null.
            if ("}".equals(jsonStr.substring(jsonStr.length() - 1))) {
                Gson gson = new Gson();
                try {
                    Type type = new ProductSearchTypeToken(this).getType();
                    searchBean = gson.fromJson(jsonStr, type);
                } catch (JsonParseException e) {
                    // Parse errors yield null, which handleMessage reports with a toast.
                    searchBean = null;
                    Log.e("System.out", "RegActivity.getSearchBean|JsonParseException", e);
                } catch (IllegalArgumentException e1) {
                    searchBean = null;
                    Log.e("System.out", "RegActivity.getSearchBean|IllegalArgumentException", e1);
                }
            }
        } 

        return searchBean;
    }

    @Override
    public void handleMessage(Message message) {
        if(message.obj!=null){
            SearchBean bean = (SearchBean) message.obj;
            // Only a result of exactly "true" counts as success; any other value shows the toast.
            if("true".equals(bean.getResult())){
                this.owner.activity.page = 1;
                // 20 results per page, rounded up: total 45 gives 45 / 20 = 2 plus 1, so 3 pages;
                // total 40 gives 2.
                this.owner.activity.pageCount = bean.getTotal() % 20 == 0 ? bean.getTotal() / 20 : (bean.getTotal() / 20) + 1;
                this.owner.activity.products = bean.getFilelist();
                
                // A fresh adapter replaces the old one, so earlier results and their cached images
                // are dropped.
                this.owner.activity.adapter = new SearchAdapter(this.owner.activity, this.owner.activity.products, this.owner.activity.fileName);
                if (this.owner.activity.adapter != null) {
                    this.owner.activity.listView.setAdapter(this.owner.activity.adapter);
                    
                    if (this.owner.activity.products != null) {
                        
                        // The selected addition goes back to index 0, matching the button the
                        // touch listener just highlighted.
                        this.owner.activity.selectedAddition = 0;
                        int size = this.owner.activity.products.size();
                        
                        // One image task starts per product, with no cap, unlike RegSearchHandler.
                        for (int i = 0; i < size; i++) {
                            
                            String id = this.owner.activity.products.get(i).getClothId();
                            String url = ImageUrlBuilder.buildUrl(this.owner.activity.products.get(i).getLogo(), 1);
                            
                            ProductImageTask task = new ProductImageTask(this, url, id);
                            task.execute(new String[] { "" });
                        }
                    }
                }
            }else{
                Toast.makeText(this.owner.activity, "网络不通,请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this.owner.activity, "网络不通,请稍后再试！", Toast.LENGTH_SHORT).show();
        }
        
        this.owner.activity.removeDialog(3);
    }
}
