package com.torlenor.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenor.activity.R;
import com.torlenor.bean.SearchProductBean;
import com.torlenor.core.DbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows for search results. One row can be marked as the match for the photo at fileName, and each row
 * can start a photo comparison.
 */
public class SearchAdapter extends BaseAdapter
{
	ArrayList<SearchProductBean>	products;
	Activity								activity;
	String								fileName;
	
	Bitmap photo;
	
	/**
	 * Rows only show images for clothIds put here through putBitmap. Nothing in this class fills
	 * it.
	 */
	private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	public SearchAdapter(Activity activity, ArrayList<SearchProductBean> products, String fileName)
	{
		super();
		this.activity = activity;
		this.products = products;
		this.fileName=fileName;
	}
    
    public void putBitmap(String key,Bitmap bp)
    {
    	this.bitmapCache.put(key, bp);
    }
    
	public int getCount()
	{
		return products != null ? products.size() : 0;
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
			v = LayoutInflater.from(activity).inflate(R.layout.reg_view, null);
			// 获取视图中的所有控件
			if (products != null)
			{
				TextView title = (TextView) v.findViewById(R.id.Title);
				TextView province = (TextView) v.findViewById(R.id.Province);
				TextView area = (TextView) v.findViewById(R.id.Area);
				title.setText(products.get(position).getTitle());
				province.setText(products.get(position).getProvince() + " " + products.get(position).getCity());
				area.setText(products.get(position).getArea());
				Bitmap photoSrcIfExists = bitmapCache.get(products.get(position).getClothId());
				if (photoSrcIfExists != null)
				{
					ImageView photoSrc = (ImageView) v.findViewById(R.id.photoSrc);
					photoSrc.setImageBitmap(photoSrcIfExists);
				}
				final ImageView changeButton = (ImageView) v.findViewById(R.id.reg_change);
				// Both listeners capture the position at bind time.
				changeButton.setOnClickListener(new ChangeClickListener(SearchAdapter.this,position));
				
				TextView pkBtn = (TextView) v.findViewById(R.id.btnPK);
				pkBtn.setOnClickListener(new PkClickListener(this,position));
				
				// A helper is opened and closed for each row. The checkbox turns on when this
				// row's clothId equals the one stored for fileName; a row with none stays off.
				DbHelper dbHelper = new DbHelper(activity);
				if (products.get(position).getClothId() != null
						&& products.get(position).getClothId().equals(dbHelper.getClothId(fileName)))
				{
					changeButton.setImageResource(R.drawable.checkbox_on);
				}
				dbHelper.close();
			}
		}
		catch (Exception e)
		{
			Toast.makeText(activity, "内存不足!", Toast.LENGTH_LONG).show();
			v = null;
		}
		return v;
	}
	
	/**
	 * Writes only when no file of that name exists, and an existing file is kept unchanged. IO
	 * errors are printed and swallowed, so callers check for the file afterwards.
	 */
	final void saveBitmap(Bitmap bitmap,String filename,int quality)
	{
		File file=new File(filename);  
		if(!file.exists())  
		{
			try 
			{  
				file.createNewFile();
				try (FileOutputStream fOut = new FileOutputStream(file))
				{
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);  
					fOut.flush();  
				}
			} catch (IOException e) 
			{  
				e.printStackTrace();  
				// Callers take an existing file as saved, so a partial one is removed.
				file.delete();
			}
		}
	}
}
