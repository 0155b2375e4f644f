/*
 * Asks the update endpoint for the latest app version, sending no parameters, and parses the reply
 * into an APKBean with Gson. An empty, missing, non-object or unparseable reply gives null, so
 * callers must check for null.
 */
package com.torlenor.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torlenor.bean.APKBean;
import com.torlenor.core.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class UpdateChecker {
	public static APKBean checkVersion(Context context) {
		APKBean bean = null;
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		String jsonStr=null;
		HttpManager httpManager=new HttpManager("https://service.example/app/clothupdate.aspx");
		jsonStr=httpManager.request(context, params);
		Log.d("System.out", "AppAction.checkVersion|jsonStr="+jsonStr);
		// A null response becomes "null", so the checks below never call substring on null.
		if(jsonStr == null){
			jsonStr = "null";
		}
		
		// The empty-string test must come first: substring(length-1) on "" would throw, and the &&
		// short-circuit prevents that. A cheap last-character check stands in for a JSON object
		// test, so a reply such as "error" returns null without parsing.
		if(!"".equals(jsonStr) && !"null".equals(jsonStr) && "}".equals(jsonStr.substring(jsonStr.length()-1))) {
			Gson g = new Gson();
			try {
				bean = g.fromJson(jsonStr, new ApkBeanTypeToken().getType());
				
			} catch (IllegalArgumentException e1) {
				bean=null;
				Log.e("System.out", "AppAction.checkVersion|IllegalArgumentException", e1);
			} catch (JsonParseException e2) {
				bean=null;
				Log.e("System.out", "AppAction.checkVersion|JsonParseException", e2);
			}
		}
		return bean;
	}
}
