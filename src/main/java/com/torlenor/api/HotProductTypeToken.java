/*
 * Gson type token that captures HotProductBean as the target type for fromJson.
 */
package com.torlenor.api;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.HotProductBean;

class HotProductTypeToken extends TypeToken<HotProductBean>{

}
