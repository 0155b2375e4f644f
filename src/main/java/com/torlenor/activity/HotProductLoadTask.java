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
import com.torlenor.bean.ProductBean;
import com.torlenor.core.AsyncWorker;
import com.torlenor.core.CacheManager;
import com.torlenor.util.ImageUrlBuilder;

import java.util.Map;

/**
 * Fills the hot and promotional galleries, then starts a logo download for each hot product.
 */
class HotProductLoadTask extends AsyncWorker{

	final IndexGalleryActivity activity;
	
	HotProductLoadTask(IndexGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object doInBackground(Map<String, String> map) {
		// The cached bean is used first; the network is asked only when the cache returns null.
		HotProductBean hotProductResponse=CacheManager.getInstance().getHotProduct();
		if(hotProductResponse==null)
			hotProductResponse = DataRequests.getHotProducts(activity.context,activity.query);
		return hotProductResponse;
	}

	@Override
	public void handleMessage(Message msg) {

		if (msg.obj!=null) {
			HotProductBean hotProductResponse=(HotProductBean) msg.obj;
			// Only the string "true" counts as success; anything else shows the not-found toast.
			if ("true".equals(hotProductResponse.getResult())) {

				activity.popProducts = hotProductResponse.getPopFileList();
				activity.promProducts = hotProductResponse.getPromFileList();
				int count = activity.popProducts.size();
				
				activity.productAdapter = new ProductAdapter(activity.context,activity.popProducts);
				activity.saleAdapter = new SaleAdapter(activity.context,activity.promProducts);
				
				activity.popCount = count;
				// One coin indicator per hot product; the first is highlighted as the initial
				// selection.
				for (int i = 0; i < activity.popCount; i++) {
					View view = activity.inflater.inflate(R.layout.coin, null);
					activity.coinContainer.addView(view);
				}
				if (activity.coinContainer.getChildCount() > 0) {
					((ImageView) ((LinearLayout) activity.coinContainer.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.index_body_coin2);
				}
				activity.productGallery.setAdapter(activity.productAdapter);

				activity.saleGallery.setAdapter(activity.saleAdapter);
				activity.productGallery.setOnItemSelectedListener(activity.itemSelectedListener);
				activity.saleGallery.setOnItemSelectedListener(activity.itemSelectedListener);
				
				if(activity.promProducts.size()>0)
				{
					activity.saleTitle.setVisibility(View.VISIBLE);
				}
				activity.removeDialog(3);
				activity.intent.putExtra("status", true);
				
				for (int i = 0; i < count; i++) {
					String fileName=((ProductBean) activity.popProducts.get(i)).getClothId();
					String url = ImageUrlBuilder.buildUrl(((ProductBean) activity.popProducts.get(i)).getLogo(), 2);
					// One ImageLoadTask per hot product, keyed by its cloth id, with size argument
					// 2.
					new ImageLoadTask(this,url,fileName,url).execute("");
				}
			} else {
				Toast.makeText(activity.context, "信息不存在,请选择其它特产查看！",Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity.context, "网络不稳定,请检查您的网络状态！",Toast.LENGTH_SHORT).show();
		}
		// Runs on every path, so the dialog also closes after a failure.
		activity.removeDialog(3);
	}
}
