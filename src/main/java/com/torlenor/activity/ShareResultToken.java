/*
 * Gson type token that TencentPostTask uses to parse a JSON reply into Stats.
 */
package com.torlenor.activity;

import com.google.gson.reflect.TypeToken;
import com.torlenor.weibo.Stats;

class ShareResultToken extends TypeToken<Stats> {

}
