/*
 * Adapts a ProductBean list to center-layout rows showing title, country, province, city and area,
 * plus a logo taken from CacheManager by clothId. The row count is read once in the constructor
 * and is 0 for a null list, so later size changes to the list are not counted. Every call inflates
 * a fresh row without reusing convertView.
 */
package com.torlenor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenor.activity.R;
import com.torlenor.bean.ProductBean;
import com.torlenor.core.CacheManager;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter
{
	
	private Context						context;
	private int							count;
	private ArrayList<ProductBean>	products;
	
	public ProductAdapter(Context context, ArrayList<ProductBean> products)
	{
		super();
		this.context = context;
		this.products = products;
		if (this.products != null)
			this.count = products.size();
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
		View v = null;// 实例化视图对象
		try
		{
			v = LayoutInflater.from(context).inflate(R.layout.center, null);
			// 获取视图中的所有控件
			if (products != null)
			{
				// 构建商品信息视图
				((TextView) v.findViewById(R.id.Title)).setText(products.get(position).getTitle());
				((TextView) v.findViewById(R.id.Country)).setText(products.get(position).getCountry());
				// Plant entries hide the province row and relabel the city and area fields; an
				// entry with no type is no plant.
				if ("植物".equals(products.get(position).getType()))
				{
					((LinearLayout) v.findViewById(R.id.liProvince)).setVisibility(View.GONE);
					((TextView) v.findViewById(R.id.TitleCity)).setText("学名:");
					((TextView) v.findViewById(R.id.TitleArea)).setText("科名:");
				}
				else
				{
					((TextView) v.findViewById(R.id.Province)).setText(products.get(position).getProvince());
				}
				((TextView) v.findViewById(R.id.City)).setText(products.get(position).getCity());
				((TextView) v.findViewById(R.id.Area)).setText(products.get(position).getArea());
				// Only a bitmap already held under this clothId is shown; on a miss the row keeps
				// the layout's own Logo image.
				Bitmap bp = CacheManager.getInstance().getBitmap(products.get(position).getClothId());
				if(bp!=null)
				{
					((ImageView) v.findViewById(R.id.Logo)).setImageBitmap(bp);	
				}
			}
		}
		catch (Exception e)
		{
			// Any exception while filling the row gives a low-memory toast and a null view for
			// that position.
			Toast.makeText(context, "内存不足!", Toast.LENGTH_LONG).show();
			v = null;
		}
		return v;
	}
	
}
