/*
 * Feeds a list view of search results from a list of SearchProductBean. It inflates a new row for
 * every position and fills in title, location and area text. Thumbnails come only from an
 * in-memory map filled by cacheBitmap and looked up by the item's cloth id. Any exception while
 * building a row shows a low-memory toast and returns a null view.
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

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAdapter2 extends BaseAdapter {

    private Context context;
    private ArrayList<SearchProductBean> items;
    // 缓存图片列表
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    public SearchAdapter2(Context context, ArrayList<SearchProductBean> items) {
        this.context = context;
        this.items = items;
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        bitmapCache.put(key, bitmap);
    }

    @Override
    public int getCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the bean.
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
            // convertView is ignored; each call inflates a new row.
            view = LayoutInflater.from(context).inflate(R.layout.search_view, null);
            if (items != null) {
                TextView title = (TextView) view.findViewById(R.id.Title);
                TextView province = (TextView) view.findViewById(R.id.Province);
                TextView area = (TextView) view.findViewById(R.id.Area);
                title.setText(items.get(position).getTitle());
                province.setText(items.get(position).getProvince() + " " + items.get(position).getCity());
                area.setText(items.get(position).getArea());
                // Looked up by cloth id, while MyScAdapter keys its map by logo path, so
                // cacheBitmap callers here must pass the id.
                Bitmap cached = bitmapCache.get(items.get(position).getClothId());
                if (cached != null) {
                    ImageView photo = (ImageView) view.findViewById(R.id.photoSrc);
                    photo.setImageBitmap(cached);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "内存不足!", Toast.LENGTH_LONG).show();
            view = null;
        }
        return view;
    }
}
