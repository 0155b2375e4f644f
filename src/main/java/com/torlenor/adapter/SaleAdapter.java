/*
 * Adapts a SaleBean list to g_bottom rows that show only each sale's name. The count is taken once
 * in the constructor and stays 0 for a null list.
 */
package com.torlenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlenor.activity.R;
import com.torlenor.bean.SaleBean;

import java.util.ArrayList;

public class SaleAdapter extends BaseAdapter
{
	
	private Context					context;
	private int							count;
	private ArrayList<SaleBean>	sales;
	
	public SaleAdapter(Context context, ArrayList<SaleBean> sales)
	{
		super();
		this.context = context;
		this.sales = sales;
		if (this.sales != null)
			count = this.sales.size();
	}
	
	public int getCount()
	{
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
		View v = LayoutInflater.from(context).inflate(R.layout.g_bottom, null);
		// 获取视图中的所有控件
		if (sales != null)
		{
			// 构建商品信息视图
			TextView name = (TextView) v.findViewById(R.id.name);
			// A fresh row is inflated for every position, since convertView is never reused.
			name.setText(sales.get(position).getName());
		}
		
		return v;
	}
	
}
