// Stand-in for the ShareSDK (WeChat) class cn.sharesdk.wechat.utils.WXAppExtendObject: only the members this app calls.
package cn.sharesdk.wechat.utils;

/** 应用扩展消息：extInfo 为附带的文字 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;

	public WXAppExtendObject() {
	}

	public WXAppExtendObject(String extInfo) {
		this.extInfo = extInfo;
	}
}
