/*
 * List item handler that opens the tapped shop's buy URL, passed through NetworkUtils.formatUrl,
 * in whatever app handles a VIEW intent for it.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.torlenor.util.NetworkUtils;

class ShopItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final ShopActivity activity;

    ShopItemClickListener(ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped position indexes activity.shops directly.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(NetworkUtils.formatUrl(activity.shops.get(position).getBuyUrl())));
        activity.startActivity(intent);
    }
}
