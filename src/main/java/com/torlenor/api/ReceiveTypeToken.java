/*
 * Gson type token that captures ReceiveBean as the target type for fromJson.
 */
package com.torlenor.api;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.ReceiveBean;

class ReceiveTypeToken extends TypeToken<ReceiveBean>{

}
