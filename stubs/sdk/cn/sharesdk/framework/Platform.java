// Stand-in for the ShareSDK class cn.sharesdk.framework.Platform: only the members this app calls.
package cn.sharesdk.framework;

/** 一个分享平台（新浪微博、腾讯微博、微信……） */
public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	/** 平台名称 */
	public String getName() {
		return name;
	}
}
