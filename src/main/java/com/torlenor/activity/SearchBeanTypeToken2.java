/*
 * Gson type token for SearchBean, used to parse the stored search reply; the listener field is
 * only stored.
 */
package com.torlenor.activity;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.SearchBean;

class SearchBeanTypeToken2 extends TypeToken<SearchBean> {

	final ShowImageSearchTouchListener listener;

	SearchBeanTypeToken2(ShowImageSearchTouchListener listener) {
		this.listener = listener;
	}

}
