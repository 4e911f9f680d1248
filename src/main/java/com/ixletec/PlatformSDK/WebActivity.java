/*
 * Shows the page at the "url" intent extra in a WebView with JavaScript enabled, closing on the
 * back key or when the page calls mst.startFunction().
 */
package com.ixletec.PlatformSDK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixletec.PlatformSDK.util.Util;

//启动相关支付网页的Activity类

public class WebActivity extends Activity {

	private WebView mWebView;

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Util.toastMessage(this, "Loading ...");
		// The layout and view ids are looked up through the AIR context by resource name. This
		// needs ConfigParam.freContext, which the Web function sets just before starting this
		// activity.
		int layout = ConfigParam.freContext.getResourceId("layout.web");
		setContentView(layout);

		int webViewId = ConfigParam.freContext.getResourceId("id.webView");
		String url = getIntent().getStringExtra("url");

		mWebView = (WebView) findViewById(webViewId);

		WebSettings websettings = mWebView.getSettings();
		websettings.setJavaScriptEnabled(true);

		// A plain WebViewClient keeps link navigation inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
		// 网页只能调用 startFunction；4.2 以下的注入对象可被反射利用，故不注入
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// On API levels below 17 no bridge is added, so there the page cannot close the
			// activity; only the back key can.
			mWebView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void startFunction() {
					WebActivity.this.startFunction();
				}
			}, "mst");
		}
	}

	//	关闭页面，隐藏内容
	public void startFunction() {
		finish();
	}

	@Override
	//按下“返回键”时关闭页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page instead of going back through the WebView history. Other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
