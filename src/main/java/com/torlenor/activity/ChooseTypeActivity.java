/*
 * Screen for picking a clothing category. The women's, children's and men's buttons and a cancel
 * button each get their own listener, and each listener is given this activity. onCreateDialog
 * supplies two indeterminate, cancelable progress dialogs: id 3 for a general operation and id 5
 * while connecting to the microblog server.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class ChooseTypeActivity extends Activity {
	private Context activity;
	private TextView womanButton;
	private TextView childButton;
	private TextView manButton;
	private TextView cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choose_type);
		activity = this;
		womanButton = (TextView) findViewById(R.id.dialog_bt_fx_womancloth);
		childButton = (TextView) findViewById(R.id.dialog_bt_fx_childcloth);
		manButton = (TextView) findViewById(R.id.dialog_bt_fx_mancloth);
		cancelButton = (TextView) findViewById(R.id.dialog_bt_cancel);
		
		womanButton.setOnClickListener(new WomanClothListener(this));
		childButton.setOnClickListener(new ChildClothListener(this));
		manButton.setOnClickListener(new ManClothListener(this));
		cancelButton.setOnClickListener(new CancelListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;
		// Any id other than 3 or 5 returns null, so showDialog with that id shows nothing.
		switch (id) {
		case 3:
			dialog = new ProgressDialog(activity);
			dialog.setMessage("操作中,请稍候...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;

		case 5:
			dialog = new ProgressDialog(activity);
			dialog.setMessage("与微博服务器连接中,请稍候...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		}
		return null;
	}
}
