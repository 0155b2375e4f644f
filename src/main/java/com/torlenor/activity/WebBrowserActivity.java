/*
 * Shows the page named in the "url" extra in a ProgressWebView, with buttons to close, go back, go
 * forward and reload, each wired to a listener that receives this activity. The back key steps
 * back through the web history while there is any, and otherwise falls through to the default
 * handling.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.torlenor.ui.ProgressWebView;

public class WebBrowserActivity extends Activity {
	private ImageView backButton;
	private ImageView forwardButton;
	private ImageView reloadButton;
	private String url;
	ProgressWebView webView; 
	Activity activity;
	private ImageView goBackButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		this.setContentView(R.layout.web_browser);
		webView = (ProgressWebView) this.findViewById(R.id.webview);
		// A missing "url" extra leaves url null, and that null is what loadUrl receives below.
		url = getIntent().getStringExtra("url");
		
		goBackButton=(ImageView)findViewById(R.id.mysc_goback);
		backButton = (ImageView) this.findViewById(R.id.btnBack);
		forwardButton = (ImageView) this.findViewById(R.id.btnForward);
		reloadButton = (ImageView) this.findViewById(R.id.btnReload);
		goBackButton.setOnClickListener(new WebBrowserCloseListener(this));
		 backButton.setOnClickListener(new WebBrowserBackListener(this));
		 forwardButton.setOnClickListener(new WebBrowserForwardListener(this));
		 reloadButton.setOnClickListener(new WebReloadListener(this));

		WebSettings settings = webView.getSettings();
		// JavaScript, plugins and file access are switched on, and wide viewport with overview
		// mode opens pages zoomed out to fit the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.requestFocus();
		settings.setPluginsEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		// With a WebViewClient set, links the user follows load in this WebView instead of being
		// handed to another app.
		PageStateClient webClientHandler = new PageStateClient();
		webView.setWebViewClient(webClientHandler);
		webView.loadUrl(url);
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)  
	    { 
		 	boolean retval=false;
		 	// Only the back key is consumed here, and only while there is history; e.g. after
		 	// following two links, two presses return to the first page and a third goes to the
		 	// default handling.
		 	if ((keyCode == KeyEvent.KEYCODE_BACK)
		 			&& webView.canGoBack()) {
		        webView.goBack();
		        retval=true;
		    }else
		    {
		    	retval=super.onKeyDown(keyCode, event);
		    }
			return retval;
		}
	@Override
	public void onConfigurationChanged(Configuration newConfig)  
    {  
        super.onConfigurationChanged(newConfig);  
    }  
	private class PageStateClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
	
}
