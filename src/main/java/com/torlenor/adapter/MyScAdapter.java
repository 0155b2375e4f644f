/*
 * Feeds a list view of saved history items. Each row is inflated fresh and filled from the
 * SearchProductBean at its position. Each row also gets a re-register button and a delete button,
 * whose listeners read this adapter's context, items and historyStore fields directly. Row images
 * come only from a map filled through cacheBitmap and keyed by logo path. getItemsWithoutPic lists
 * the items whose hasGetPic is still 0.
 */
package com.torlenor.adapter;

import android.content.Context;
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
import com.torlenor.util.AppCache;

import java.util.ArrayList;
import java.util.HashMap;

public class MyScAdapter extends BaseAdapter {
    /**
     * These three fields are package-visible because DeleteClickListener and ReRegClickListener
     * read them directly.
     */
    Context context;
    ArrayList<SearchProductBean> items;
    AppCache historyStore;
    // 缓存图片列表
    private HashMap<String, Bitmap> bitmapCache;

    public MyScAdapter(Context context, ArrayList<SearchProductBean> items,AppCache historyStore) {
        this.context = context;
        this.items = items;
        // Keyed by logo path, the same key getView looks up. Entries are added only through
        // cacheBitmap and no method here removes them.
        bitmapCache = new HashMap<String, Bitmap>();
        this.historyStore=historyStore;
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        bitmapCache.put(key, bitmap);
    }
    
    /**
     * Returns a new list, empty when items is null, so callers can change the list without
     * touching the adapter's own; the beans themselves are shared.
     */
    public ArrayList<SearchProductBean> getItemsWithoutPic()
    {
    	ArrayList<SearchProductBean> list=new ArrayList<SearchProductBean>();
    	if(items!=null)
    	{
    		int size=items.size();
    		for(int i=0;i<size;i++)
    		{
    			if(items.get(i).getHasGetPic()==0)
    				list.add(items.get(i));
    		}
    		return list;
    	}
    	else
    	{
    		return list;
    	}
    }

    @Override
    public int getCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the bean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            // convertView is ignored, so every call builds a new row with listeners bound to the
            // current position.
            view = LayoutInflater.from(context).inflate(R.layout.mysc_view, null);
            if (items != null) {
                TextView title = (TextView) view.findViewById(R.id.Title);
                TextView country = (TextView) view.findViewById(R.id.Country);
                TextView area = (TextView) view.findViewById(R.id.Area);
                TextView date = (TextView) view.findViewById(R.id.Date);
                TextView place = (TextView) view.findViewById(R.id.Place);
                TextView btnRereg = (TextView) view.findViewById(R.id.btnRereg);
                TextView btnDel = (TextView) view.findViewById(R.id.btnDel);
                btnRereg.setOnClickListener(new ReRegClickListener(this,position));
                btnDel.setOnClickListener(new DeleteClickListener(this,position));
                title.setText(items.get(position).getTitle());
                // With province "A" and city "B" the text is "A B". With city null it is "A". With
                // province null it is empty, even if a city is set.
                if (items.get(position).getProvince() != null && items.get(position).getCity() != null) {
                	country.setText(items.get(position).getProvince() + " " + items.get(position).getCity());
                } else if (items.get(position).getProvince() != null) {
                    country.setText(items.get(position).getProvince());
                } else {
                    country.setText("");
                }
                area.setText(items.get(position).getArea());
                date.setText(items.get(position).getDate());
                place.setText(items.get(position).getPlace());
                // A row with no cached bitmap keeps whatever image the layout itself gives the
                // photo view.
                Bitmap cached = bitmapCache.get(items.get(position).getLogo());
                if (cached!=null) {
                    ImageView photo = (ImageView) view.findViewById(R.id.photoSrc);
                    photo.setImageBitmap(cached);
                }
            }
        } catch (Exception e) {
            // Any exception while building the row is reported as low memory, and the method then
            // returns null.
            Toast.makeText(context, "内存不足!", Toast.LENGTH_LONG).show();
            view = null;
        }
        return view;
    }
}
