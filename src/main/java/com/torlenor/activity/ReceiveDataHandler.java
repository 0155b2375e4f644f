/*
 * Worker that fetches one page of ReceiveActivity's list for a product. The background step passes
 * the request map to DataRequests.getReceiveData; handleMessage receives that result as
 * message.obj and, on success, updates the page count, the total label and the list adapter.
 * Dialog 3, shown by the caller before starting this worker, is always removed afterwards.
 */
package com.torlenor.activity;

import android.os.Message;

import com.torlenor.api.DataRequests;
import com.torlenor.adapter.AuthAdapter;
import com.torlenor.bean.AuthBean;
import com.torlenor.bean.ReceiveBean;
import com.torlenor.core.AsyncWorker;

import java.util.ArrayList;
import java.util.Map;

class ReceiveDataHandler extends AsyncWorker {

    final ReceiveActivity activity;
    
    ReceiveDataHandler(ReceiveActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public Object doInBackground(Map<String, String> params) {
        return DataRequests.getReceiveData(this.activity.context, params);
    }
    
    @Override
    public void handleMessage(Message message) {
        if (message.obj != null) {
            ReceiveBean receiveBean = (ReceiveBean) message.obj;
            
            // A null result or a result other than "true" changes nothing on screen, apart from
            // closing the dialog.
            if ("true".equals(receiveBean.getResult())) {
                
                // 20 entries per page
                this.activity.pageCount = receiveBean.getTotal() % 20 == 0 ? receiveBean
                    .getTotal() / 20 : (receiveBean.getTotal() / 20) + 1;
                
                int receiveCount = receiveBean.getTotal();
                // The label shows the full total, for example "45条", not the count on this page.
                this.activity.receiveCount.setText(receiveCount + "条");
                ArrayList<AuthBean> files = receiveBean.getFileList();
                
                // A new adapter per call, so the list shows only the page just loaded.
                this.activity.receiveAdapter = new AuthAdapter(
                    this.activity.context);
                this.activity.receiveAdapter.setAuths(files);
                if (this.activity.receiveAdapter != null) {
                    this.activity.receiveListView.setAdapter(this.activity.receiveAdapter);
                }
                // Marks the activity's launch intent with "status" true after a successful load.
                this.activity.launchIntent.putExtra("status", true);
            }
        }
        
        this.activity.removeDialog(3);
    }
}
