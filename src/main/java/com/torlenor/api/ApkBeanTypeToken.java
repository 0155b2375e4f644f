/*
 * Gson type token whose getType() gives APKBean, which UpdateChecker uses for parsing.
 */
package com.torlenor.api;

import com.google.gson.reflect.TypeToken;
import com.torlenor.bean.APKBean;

class ApkBeanTypeToken extends TypeToken<APKBean>{
}
