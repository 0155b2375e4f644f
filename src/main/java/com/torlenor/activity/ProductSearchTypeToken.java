/*
 * Gson type token that fixes SearchBean as the target type for ProductSearchHandler's fromJson
 * call.
 */
package com.torlenor.activity;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.SearchBean;

class ProductSearchTypeToken extends TypeToken<SearchBean> {

    final ProductSearchHandler owner;
    
    ProductSearchTypeToken(ProductSearchHandler owner) {
        this.owner = owner;
    }
}
