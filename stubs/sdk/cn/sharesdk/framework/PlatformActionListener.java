// Stand-in for the ShareSDK interface cn.sharesdk.framework.PlatformActionListener: only the members this app calls.
package cn.sharesdk.framework;

import java.util.HashMap;

/** 平台操作（授权、分享……）的结果回调 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
