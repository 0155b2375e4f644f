/*
 * Gson type token that fixes SearchBean as the target type for RegSearchHandler's fromJson call.
 */
package com.torlenor.activity;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.SearchBean;

class RegSearchTypeToken extends TypeToken<SearchBean> {
    
    final RegSearchHandler owner;
    
    RegSearchTypeToken(RegSearchHandler owner) {
        this.owner = owner;
    }
}
