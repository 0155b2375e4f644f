/*
 * Handles a click on one search row's change button. For the row at a fixed position, it writes
 * that result's clothId, type, title and location fields into the database entry for the adapter's
 * fileName. The outcome is shown in a toast.
 */
package com.torlenor.adapter;

import android.view.View;
import android.widget.Toast;

import com.torlenor.core.DbHelper;

/**
 * Marks the clicked search result in the database as the match for the photo at fileName.
 */
class ChangeClickListener implements View.OnClickListener
{

	private final int position;
	final SearchAdapter adapter;
	
	ChangeClickListener(SearchAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) 
	{
		if (adapter.products != null)
		{
			// Rows with a null or empty clothId do nothing and show no toast.
			if (adapter.products.get(position).getClothId() != null && !"".equals(adapter.products.get(position).getClothId()))
			{
				DbHelper dbHelper = new DbHelper(adapter.activity);
				boolean result = dbHelper.updateClothPart(adapter.products.get(position).getClothId(), 
						adapter.products.get(position).getType(), 
						adapter.products.get(position).getTitle(), 
						adapter.products.get(position).getCountry(), 
						adapter.products.get(position).getProvince(), 
						adapter.products.get(position).getCity(), 
						adapter.products.get(position).getArea(), 
						adapter.fileName);
				
				dbHelper.close();
				// Refreshing the list makes getView compare each row with the newly stored
				// clothId, so the checked box moves to this row.
				adapter.notifyDataSetChanged();
				String message = result?"标记成功，历史中的对应记录已更改为本件衣服":"标记失败";

				Toast.makeText(v.getContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
