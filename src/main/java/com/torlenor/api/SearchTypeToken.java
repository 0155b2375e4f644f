/*
 * Gson type token that captures SearchBean as the target type for fromJson.
 */
package com.torlenor.api;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.SearchBean;

class SearchTypeToken extends TypeToken<SearchBean>{

}
