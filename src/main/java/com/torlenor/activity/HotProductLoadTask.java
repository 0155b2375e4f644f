/*
 * Loads the hot-product list for the index screen, using the CacheManager copy when there is one
 * and fetching by device id otherwise. On the main thread, a bean whose result is "true" is
 * cached, fills the product and sale galleries through new adapters, adds one indicator view per
 * product with the first one highlighted, and starts an ImageLoadTask for each product logo. A
 * null bean or any other result shows a toast instead, and dialog 3 is removed either way.
 */
package com.torlenor.activity;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torlenor.adapter.ProductAdapter;
import com.torlenor.adapter.SaleAdapter;
import com.torlenor.api.DataRequests;
import com.torlenor.bean.HotProductBean;
import com.torlenor.core.AsyncWorker;
import com.torlenor.core.CacheManager;
import com.torlenor.util.ImageUrlBuilder;

import java.util.Map;

class HotProductLoadTask extends AsyncWorker{

	final IndexGalleryActivity activity;
	
	HotProductLoadTask(IndexGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object doInBackground(Map<String, String> map) {
		// A cached bean skips the network request.
		HotProductBean hotProductResponse=CacheManager.getInstance().getHotProduct();
		if(hotProductResponse==null)
			hotProductResponse = DataRequests.getHotProducts(activity.context,activity.deviceId);
		return hotProductResponse;
	}

	@Override
	public void handleMessage(Message msg) {

		if (msg.obj!=null) {
			HotProductBean hotProductResponse=(HotProductBean) msg.obj;
			if ("true".equals(hotProductResponse.getResult())) {

				CacheManager.getInstance().setHotProduct(hotProductResponse); // doInBackground reads it next time
				activity.products = hotProductResponse.getPopFileList();
				activity.sales = hotProductResponse.getPromFileList();
				int count = activity.products.size();
				
				activity.productAdapter = new ProductAdapter(activity.context,activity.products);
				activity.saleAdapter = new SaleAdapter(activity.context,activity.sales);
				
				activity.pointCount = count;
				// One coin view is appended per product without clearing the layout first; e.g. 5
				// products add 5 views.
				for (int i = 0; i < activity.pointCount; i++) {
					View view = activity.inflater.inflate(R.layout.coin, null);
					activity.centerPointLayout.addView(view);
				}
				// Marking the first indicator as selected needs the coin layout to be a
				// LinearLayout whose first child is an ImageView, or the casts throw.
				if (activity.centerPointLayout.getChildCount() > 0) {
					((ImageView) ((LinearLayout) activity.centerPointLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.index_body_coin2);
				}
				activity.centerGallery.setAdapter(activity.productAdapter);

				activity.bottomGallery.setAdapter(activity.saleAdapter);
				activity.centerGallery.setOnItemSelectedListener(activity.itemSelectedListener);
				activity.bottomGallery.setOnItemSelectedListener(activity.itemSelectedListener);
				
				// The sale strip is shown only when there is at least one sale item.
				if(activity.sales.size()>0)
				{
					activity.bottomLayout.setVisibility(View.VISIBLE);
				}
				activity.removeDialog(3);
				activity.intent.putExtra("status", true);
				
				// Each logo URL is built with size 2 and passed twice, together with the product's
				// cloth id, to its own ImageLoadTask.
				for (int i = 0; i < count; i++) {
					String clothId=activity.products.get(i).getClothId();
					String url = ImageUrlBuilder.buildUrl(activity.products.get(i).getLogo(), 2);
					new ImageLoadTask(this,url,clothId,url).execute("");
				}
			} else {
				Toast.makeText(activity.context, "信息不存在,请选择其它特产查看！",Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity.context, "网络不稳定,请检查您的网络状态！",Toast.LENGTH_SHORT).show();
		}
		// Dialog 3 is removed on every path; on success it was already removed above.
		activity.removeDialog(3);
	}
}
