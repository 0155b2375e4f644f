/*
 * Keeps a list of bitmaps and shows each one in a detail_pics row as a square image whose sides
 * are the screen width minus 80 pixels. The constructor seeds the list with the yizhao drawable.
 * If decoding that drawable runs out of memory, the error is caught and the adapter starts with no
 * list and a count of 0.
 */
package com.torlenor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.torlenor.activity.R;

import java.util.ArrayList;

public class DetailPicsAdapter extends BaseAdapter
{
	private Context				context;
	private ArrayList<Bitmap>	bitmaps;
	private DisplayMetrics metrics;
	
	public DetailPicsAdapter(Context context,DisplayMetrics metrics)
	{
		super();
		this.context = context;
		this.metrics=metrics;
		try
		{
			//初始化视图
			addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.yizhao));
			notifyDataSetChanged();
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
	}
	
	public int getCount()
	{
		return bitmaps != null ? bitmaps.size() : 0;
	}
	
	public void clearBitmaps()
	{
		// The list is only created inside addBitmap, so this needs at least one earlier addBitmap
		// call.
		bitmaps.clear();
	}
	
	public void addBitmap(Bitmap bp)
	{
		if (bitmaps == null)
		{
			bitmaps = new ArrayList<Bitmap>();
		}
		bitmaps.add(bp);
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
			v = LayoutInflater.from(context).inflate(R.layout.detail_pics, null);
			// 获取视图中的所有控件
			if (bitmaps != null)
			{
				Bitmap bp = bitmaps.get(position);
				// A null entry still returns the inflated row, just without an image.
				if(bp==null)
					return v;				
				ImageView detailImage = (ImageView) v.findViewById(R.id.detailimage);
				ViewGroup.LayoutParams lp = detailImage.getLayoutParams();        
		        // Both sides use the width, e.g. a 720-pixel-wide screen gives a 640 by 640 image.
		        lp.width = this.metrics.widthPixels-80;// 设置宽度
		        lp.height = this.metrics.widthPixels-80;// 设置高度
				detailImage.setLayoutParams(lp);
				detailImage.setImageBitmap(bp);
			}
		}
		catch (Exception e)
		{
			// Any exception while building the row turns into a low-memory toast and a null view.
			Toast.makeText(context, "内存不足!", Toast.LENGTH_LONG).show();
			v = null;
		}
		return v;
	}
}
