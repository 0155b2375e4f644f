/*
 * Gson type token for SearchBean that also keeps a reference to the task creating it.
 */
package com.torlenor.activity;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.SearchBean;

class SearchBeanTypeToken extends TypeToken<SearchBean> {

    final FourthTabSearchTask owner;

    SearchBeanTypeToken(FourthTabSearchTask owner) {
        this.owner = owner;
    }
}
