/*
 * Gson type token that captures ProductDetailBean as the target type for fromJson.
 */
package com.torlenor.api;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.ProductDetailBean;

class ProductDetailTypeToken extends TypeToken<ProductDetailBean>{

}
