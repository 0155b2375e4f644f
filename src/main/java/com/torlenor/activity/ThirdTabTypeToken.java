/*
 * Gson TypeToken subclass whose getType() yields SearchBean, used by ThirdTabSearchTask when
 * parsing replies.
 */
package com.torlenor.activity;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.SearchBean;

class ThirdTabTypeToken extends TypeToken<SearchBean> {
	final ThirdTabSearchTask task;

	ThirdTabTypeToken(ThirdTabSearchTask task) {
		this.task = task;
	}

}
