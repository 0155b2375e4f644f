/*
 * Removes one saved entry on click: it deletes the database record keyed by the row's logo path,
 * drops the first list item with that logo from the adapter and its AppCache store, refreshes the
 * list, and shows a toast on whether the database delete succeeded.
 */
package com.torlenor.adapter;

import android.view.View;
import android.widget.Toast;

import com.torlenor.core.DbHelper;

class DeleteClickListener implements View.OnClickListener {
	final MyScAdapter adapter;
    private final int position;

    DeleteClickListener(MyScAdapter adapter, int position){
        this.adapter=adapter;
    	this.position=position;
    }

    @Override
    public void onClick(View view) {
        DbHelper dbHelper = new DbHelper(adapter.context);
        String key=adapter.items.get(position).getLogo();
        boolean flag = dbHelper.deleteCloth(key);
        dbHelper.close();
        // The list and the store are updated even when the database delete returned false.
        for(int i=0;i<adapter.items.size();i++)
        {
        	if(adapter.items.get(i).getLogo().equals(key))
        	{
        		adapter.historyStore.removeLogo(adapter.items.get(i).getLogo());
        		adapter.items.remove(i);
        		break;
        	}
        }
        adapter.notifyDataSetChanged();
        String msg = flag ? "删除成功" : "删除失败";
        Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
