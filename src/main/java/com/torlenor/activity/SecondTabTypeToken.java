/*
 * Gson TypeToken subclass whose getType() yields SearchBean, used by SecondTabSearchTask when
 * parsing replies.
 */
package com.torlenor.activity;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.SearchBean;

class SecondTabTypeToken extends TypeToken<SearchBean> {
	final SecondTabSearchTask task;

	SecondTabTypeToken(SecondTabSearchTask task) {
		this.task = task;
	}
}
