/*
 * Gson type token for SearchBean used by WatershedResultRunnable; the runnable field is only
 * stored.
 */
package com.torlenor.activity;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.SearchBean;

class WatershedResultTypeToken extends TypeToken<SearchBean> {

	final WatershedResultRunnable runnable;

	WatershedResultTypeToken(WatershedResultRunnable runnable) {
		this.runnable = runnable;
	}

}
