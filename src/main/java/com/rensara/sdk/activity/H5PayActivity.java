/*
 * Shows the recharge page for the current user in a WebView and exposes an EGCenterPlugin to it as
 * eg_user. onCreate builds the page URL from the user's uid and token, the device, app, channel
 * and language, then records h5 as the payment type in EGSDKMgr and loads the page. The inner
 * client toggles the native header by host, keeps only center URLs inside the WebView and opens
 * the rest through the system. The on-screen back button walks page history, while the hardware
 * back key always closes the screen.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGUtil;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class H5PayActivity extends BaseActivity {
	private static String TAG = "H5PayActivity";
	private ProgressBar pb;
	private WebView mWebView;
	private H5PayActivity mInstance;
    private ImageButton backBtn;
    private ImageButton closeBtn;
    private RelativeLayout h5Header;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResources().getIdentifier("eg_new_h5pay", "layout", getPackageName()));
		h5Header = (RelativeLayout)findViewById(getResources().getIdentifier("eg_new_h5_header", "id", getPackageName()));
        backBtn = ((ImageButton)findViewById(getResources().getIdentifier("eg_new_h5_back_img","id",getPackageName())));
        closeBtn = ((ImageButton)findViewById(getResources().getIdentifier("eg_new_h5_close_img","id",getPackageName())));
		mInstance = this;
        // Needs backBtn and closeBtn found first; the back handler reads mWebView only when
        // tapped, after it has been set below.
        initListener();
		mWebView = ((WebView) findViewById(getResources().getIdentifier("eg_new_h5pay_webview", "id", getPackageName())));
		pb = (ProgressBar) findViewById(getResources().getIdentifier("eg_new_h5pay_progress", "id", getPackageName()));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// An 8 MB app cache (1024*1024*8 = 8,388,608 bytes), four times the size the center screen
		// uses.
		mWebView.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePathH5 = getApplicationContext().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePathH5);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.addJavascriptInterface(new EGCenterPlugin(mInstance), "eg_user");
        // This screen must only be started with a user set, because userInfo is dereferenced
        // directly when the URL is built.
        EGSDK.UserInfo userInfo = EGSDKMgr.getInstance().getUserInfo();
		// The query matches the center screen's except for the recharge path, isCenter=no and the
		// absence of displayName.
		String webUrl = "https://center.game-sdk.example/index.php/recharge/index?uid="+userInfo.longUid+"&token="
				+ userInfo.token + "&device_id=" + EGUtil.getDeviceId(this) + "&app_id=" + EGSDKImpl.getInstance().getAppId()
				+ "&pay_phone_pattern=" + EGUtil.getLocalInfo() + "&app_platform_id=" + EGSDKImpl.getInstance().CHANNEL_ID
				+ "&lang=" + EGUtil.getLanguage(this) + "&os=android" + "&isCenter=no&show_header=1";
		// Recorded in the shared EGSDKMgr state; the center screen records center instead.
		EGSDKMgr.getInstance().setPaymentType("h5");
        // 只记录地址部分，不把 token 写进日志
        EGUtil.log(TAG, "webUrl = " + webUrl.split("\\?")[0]);
		mWebView.setWebViewClient(new EGWebViewClient(pb));
		// The client is set before loading, so onPageStarted already runs for this first page and
		// shows the progress bar.
		mWebView.loadUrl(webUrl);

	}

    private void initListener() {
	    backBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Steps back through page history and closes the screen only when there is nothing
			    // to go back to.
			    if (mWebView.canGoBack()) {
				    mWebView.goBack();
			    } else {
				    finish();
			    }
		    }
	    });
        closeBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        finish();
	        }
        });
    }

    private class EGWebViewClient extends WebViewClient {

        private ProgressBar mProgressBar = null;

        public EGWebViewClient(ProgressBar pb) {
            mProgressBar = pb;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mProgressBar.getVisibility() != View.GONE)
                mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Substring match on the whole URL, so any URL containing the center host, even only
            // in its query, hides the header.
            if (url.contains("center.game-sdk.example")) {  //如果是充值首页
	            h5Header.setVisibility(View.GONE);
            } else {                                        // 其他页面
	            h5Header.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 支付宝和中心以外的页面交给系统打开，不带 eg_user 接口
            if (url.contains("alipays://") || !EGUtil.isCenterUrl(url)) {
                Intent intent;
                // If no installed app can open the URL, the exception is swallowed and the tap
                // does nothing.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                } catch (Exception e) {
                    // 没有能打开的应用
                }
            } else {
                view.loadUrl(url);
            }
            // Always true, so the WebView never navigates by itself; center URLs are loaded
            // explicitly above.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError erro) {
            // Certificate errors cancel the load rather than proceed.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key always closes the screen and is consumed, whatever the WebView
			// history holds.
			mInstance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
