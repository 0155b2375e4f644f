/*
 * Gson type token that captures DetailShopsBean as the target type for fromJson.
 */
package com.torlenor.api;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.DetailShopsBean;

class DetailShopsTypeToken extends TypeToken<DetailShopsBean>{

}
