/*
 * Adapts a ShopsBean list to shops_view rows that show each shop's buy title and price, inflating
 * a new row on every getView call.
 */
package com.torlenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlenor.activity.R;
import com.torlenor.bean.ShopsBean;

import java.util.ArrayList;

public class ShopsAdapter extends BaseAdapter
{
	private Context					context;
	private int							count;
	private ArrayList<ShopsBean>	shops;
	
	public ShopsAdapter(Context context, ArrayList<ShopsBean> shops)
	{
		super();
		this.context = context;
		this.shops = shops;
	}
	
	/**
	 * The size is re-read on each call while the list is non-null; with a null list the field
	 * keeps its last value, which is 0 if it was never set.
	 */
	public int getCount()
	{
		if (shops != null)
			count = shops.size();
		return count;
	}
	
	public Object getItem(int position)
	{
		return position;
	}
	
	public long getItemId(int position)
	{
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 实例化视图对象
		View v = LayoutInflater.from(context).inflate(R.layout.shops_view, null);
		// 获取视图中的所有控件
		if (shops != null)
		{
			TextView shopName = (TextView) v.findViewById(R.id.shop_name);
			TextView shopPrice = (TextView) v.findViewById(R.id.shop_price);
			// 构建商品信息视图
			shopName.setText(shops.get(position).getBuyTitle());
			shopPrice.setText(shops.get(position).getPrice());
		}
		return v;
	}
	
}
