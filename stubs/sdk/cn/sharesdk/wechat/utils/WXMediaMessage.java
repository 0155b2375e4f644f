// Stand-in for the ShareSDK (WeChat) class cn.sharesdk.wechat.utils.WXMediaMessage: only the members this app calls.
package cn.sharesdk.wechat.utils;

/** 微信发来的消息 */
public class WXMediaMessage {

	/** 消息内容对象 */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
}
