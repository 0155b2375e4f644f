/*
 * Activity that lists the received items for one product, page by page: onCreate takes the product
 * id from the launching intent, shows progress dialog 3, and starts ReceiveDataHandler with that
 * id and page 1. The list footer is a tap target handled by ReceiveNextPageListener.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenor.adapter.AuthAdapter;

import java.util.HashMap;
import java.util.Map;

public class ReceiveActivity extends Activity{
	
	AuthAdapter receiveAdapter;
	private LayoutInflater layoutInflater;
	ListView receiveListView;
	Context context;
	Intent launchIntent;
	String productId;
	TextView receiveCount;
	/**
	 * Both paging counters start at 1, matching the first request for page "1".
	 */
	int currentPage=1;
	int pageCount=1;
	private View footerView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.receive);
		super.onCreate(savedInstanceState);
		
		context=this;
		launchIntent=getIntent();
		layoutInflater=LayoutInflater.from(context);
		footerView=layoutInflater.inflate(R.layout.receive_footer,null);
		receiveListView=(ListView)findViewById(R.id.receive_listview);
		receiveListView.addFooterView(footerView);
		
		productId=launchIntent.getStringExtra("product_id");
		receiveCount=(TextView)findViewById(R.id.receive_count);
		// Id 3 is the only id for which onCreateDialog builds a dialog.
		showDialog(3);
		 
		 Map<String,String> urlParams=new HashMap<String, String>();
		    // The id comes from the "product_id" extra, so it is null if the intent lacks that
		    // extra.
		    urlParams.put("ClothId", productId);
		    urlParams.put("p", "1");
		    new ReceiveDataHandler(ReceiveActivity.this).execute2(urlParams);
		    
			 //分页
			 
		    footerView.setOnClickListener(new ReceiveNextPageListener(this));
		
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogType){
		ProgressDialog progressDialog=null;
	
		switch(dialogType){
		case 3:
			progressDialog=new ProgressDialog(this);
			progressDialog.setMessage("下载数据中,请稍候...");
			break;
		
		}	
		// Any id other than 3 falls through the switch and returns null.
		return progressDialog;
	}

}
