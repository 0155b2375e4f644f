/*
 * Gson TypeToken subclass whose getType() yields SearchBean, used by FirstTabSearchTask when
 * parsing replies.
 */
package com.torlenor.activity;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.SearchBean;

class FirstTabTypeToken extends TypeToken<SearchBean> {
	final FirstTabSearchTask task;

	FirstTabTypeToken(FirstTabSearchTask task) {
		this.task = task;
	}
}
