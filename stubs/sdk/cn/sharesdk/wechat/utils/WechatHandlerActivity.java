// Stand-in for the ShareSDK (WeChat) class cn.sharesdk.wechat.utils.WechatHandlerActivity: only the members this app calls.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 接收微信请求的 Activity：读出微信发来的 Intent 里的消息，按命令类型交给
 * onGetMessageFromWXReq（3：微信向本应用取消息）或 onShowMessageFromWXReq（4：显示消息），然后关闭。
 */
public class WechatHandlerActivity extends Activity {

	/** 命令类型，值同微信 SDK */
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	public static final String EXTRA_EXT_INFO = "_wxappextendobject_extInfo";
	public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
	public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
		finish();
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		WXMediaMessage msg = new WXMediaMessage();
		String extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
		if (extInfo != null) {
			// Only extInfo becomes a media object here; the WeChat SDK also rebuilds the title,
			// description, thumbnail and other media object types from the Intent.
			msg.mediaObject = new WXAppExtendObject(extInfo);
		}
		switch (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0)) {
		case COMMAND_GETMESSAGE_FROM_WX:
			onGetMessageFromWXReq(msg);
			break;
		case COMMAND_SHOWMESSAGE_FROM_WX:
			onShowMessageFromWXReq(msg);
			break;
		}
	}

	/** 微信向本应用取消息（子类覆盖） */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** 微信要求本应用显示消息（子类覆盖） */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
