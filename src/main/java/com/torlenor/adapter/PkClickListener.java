/*
 * Starts a comparison for one search row. It shows dialog 15, which CompareTask removes when it
 * finishes, and passes that row's clothId to the task as product_id.
 */
package com.torlenor.adapter;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

class PkClickListener implements View.OnClickListener
{
	final SearchAdapter adapter;
	private final int position;
	
	PkClickListener(SearchAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v)
	{
		CompareTask task = new CompareTask(this);
		
		//执行之前，提示用户
		adapter.activity.showDialog(15);
		//设置参数
		Map<String, String> paramMap = new HashMap<String, String>();
		String modelClothId = adapter.products.get(position).getClothId();
		paramMap.put("product_id", modelClothId);
		//执行异步任务
		task.execute2(paramMap);
	}
	
}
