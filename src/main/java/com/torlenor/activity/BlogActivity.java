/*
 * Shows a share panel with buttons for the "sina" and "tencent" platforms, SMS and other apps. The
 * share text, an optional image path and a flag come from the launching intent. Each button gets a
 * listener object built with this activity, and those listeners read the fields here. When an
 * authorization callback URI arrives, either at creation or through onNewIntent, saveSession
 * stores its token under the platform held in the static platform field. It then clicks that
 * platform's button again so the share goes on. Sessions persist through SessionStore, keyed by
 * platform name.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.torlenor.core.ActivityHelper;
import com.torlenor.core.AsyncWorker;
import com.torlenor.util.NetworkUtils;
import com.torlenor.weibo.SinaWeiboOAuth;
import com.torlenor.weibo.WeiboSession;

import java.io.File;

/**
 * 分享界面：新浪微博、腾讯微博、短信、其他应用。
 * 微博授权后经 torlenor://BlogActivity?oauth_token=..&oauth_verifier=.. 回到这里，记为当前平台的会话。
 */
public class BlogActivity extends Activity {
	/** 当前授权的平台："sina" 或 "tencent" */
	static String platform;
	/** 腾讯微博的 OAuth 参数 */
	static OAuth oauth;
	static OAuthClient oauthClient;

	Context context;
	String content;
	String picPath;
	File imageFile;
	/**
	 * Stays false when the intent carries no shareFlag extra.
	 */
	boolean shareFlag;
	String clientIp;
	SessionStore sessionStore;
	WeiboSession sinaSession;
	WeiboSession tencentSession;
	SinaWeiboOAuth sinaOAuth;
	AsyncWorker sinaTask;
	AsyncWorker tencentTask;
	boolean sinaShared = false;
	boolean tencentShared = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx);
		ActivityHelper.register(this);
		context = this;
		sessionStore = new SessionStore(this);
		clientIp = NetworkUtils.getLocalIp();

		Intent intent = getIntent();
		picPath = intent.getStringExtra("picPath");
		content = intent.getStringExtra("content");
		shareFlag = intent.getBooleanExtra("shareFlag", false);
		// A missing or empty text falls back to the default upload string, so a share always has
		// some text.
		if (content == null || "".equals(content)) {
			content = getString(R.string.weibo_upload_content);
		}
		// imageFile stays null when picPath is missing or empty.
		if (picPath != null && !"".equals(picPath)) {
			imageFile = new File(picPath);
		}

		findViewById(R.id.dialog_bt_fx_sina).setOnClickListener(new SinaShareListener(this));
		findViewById(R.id.dialog_bt_fx_tencent).setOnClickListener(new TencentShareListener(this));
		findViewById(R.id.dialog_bt_fx_sms).setOnClickListener(new SmsShareListener(this));
		findViewById(R.id.dialog_bt_fx_other).setOnClickListener(new ShareIntentListener(this));
		findViewById(R.id.dialog_bt_cancel).setOnClickListener(new CloseListener(this));

		// Also runs on a normal launch, where saveSession returns at once because the data is null
		// or not in the torlenor scheme.
		saveSession(intent.getData());
	}

	/** singleTask：授权回调回到已打开的界面 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the callback intent instead of the one that
		// first launched the activity.
		setIntent(intent);
		saveSession(intent.getData());
	}

	/** 把授权回调带回的 token 记为当前平台的会话，然后接着转发 */
	private void saveSession(Uri uri) {
		if (uri == null || !"torlenor".equals(uri.getScheme())) {
			return;
		}
		String token = uri.getQueryParameter("oauth_token");
		String verifier = uri.getQueryParameter("oauth_verifier");
		// A callback without a token counts as a failed login; a missing verifier is allowed and
		// becomes "".
		if (token == null || "".equals(token)) {
			Toast.makeText(context, R.string.login_fail, Toast.LENGTH_LONG).show();
			return;
		}
		// The verifier sits in the second constructor position, the one SessionStore.get fills
		// from the saved token secret.
		WeiboSession session = new WeiboSession(token, verifier == null ? "" : verifier);
		// The static platform must be set before authorization starts; if it is neither "sina" nor
		// "tencent", the token is dropped without any message.
		if ("tencent".equals(platform)) {
			sessionStore.save("tencent", session);
			// performClick runs that button's listener again now that a session is stored.
			findViewById(R.id.dialog_bt_fx_tencent).performClick();
		} else if ("sina".equals(platform)) {
			sessionStore.save("sina", session);
			findViewById(R.id.dialog_bt_fx_sina).performClick();
		}
	}

	/** 把会话的 token 设到腾讯微博的 OAuth 上 */
	void setTokens(String token, String tokenSecret) {
		// oauth is a static field and must be non-null before this is called, otherwise a
		// NullPointerException is thrown.
		oauth.setOauth_token(token);
		oauth.setOauth_token_secret(tokenSecret);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 3 is the sharing progress dialog and id 5 is the connecting dialog; any other
		// id returns null.
		Dialog dialog = null;
		switch (id) {
		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("分享中,请稍候...");
			break;
		case 5:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("与微博服务器连接中,请稍候...");
			break;
		}
		return dialog;
	}

	/** 微博会话存放在 SharedPreferences 中 */
	static class SessionStore {
		private final SharedPreferences settings;

		SessionStore(Context context) {
			// Each platform name maps to two keys in the private "weibo_session" file, for example
			// "sina_token" and "sina_token_secret".
			settings = context.getSharedPreferences("weibo_session", Context.MODE_PRIVATE);
		}

		WeiboSession getSinaSession() {
			return get("sina");
		}

		WeiboSession getTencentSession() {
			return get("tencent");
		}

		/**
		 * A missing or empty token reads back as no session (null), so saving an empty token has
		 * the same effect as clearing it.
		 */
		private WeiboSession get(String name) {
			String token = settings.getString(name + "_token", null);
			if (token == null || "".equals(token)) {
				return null;
			}
			return new WeiboSession(token, settings.getString(name + "_token_secret", ""));
		}

		void save(String name, WeiboSession session) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(name + "_token", session.getToken());
			editor.putString(name + "_token_secret", session.getTokenSecret());
			// commit writes to disk synchronously on the calling thread.
			editor.commit();
		}
	}
}
