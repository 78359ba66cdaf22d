/*
 * Loads a static page from the center host into a WebView, passing the language and OS as query
 * parameters, and exposes an EGCenterPlugin to it as eg_user. The inner client shows a progress
 * bar while a page loads. It keeps only center URLs inside the WebView, hands all other URLs to
 * the system, and cancels the load on certificate errors.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.utils.EGUtil;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class DisclaimersNewActivity extends BaseActivity {
    private static String TAG = "DisclaimersNewActivity";
    private ProgressBar pb;
    private WebView mWebView;
    private DisclaimersNewActivity mInstance;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("eg_new_user_disclaimers", "layout", getPackageName()));
        this.mInstance = this;
        // Must run before the settings calls below, which dereference mWebView.
        initViews();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new EGWebViewClient(pb));

        // This URL carries no uid or token, so unlike the center and payment screens it loads
        // whether or not a user is set.
        String urlService = "https://center.game-sdk.example/index.php/html?lang="+EGUtil.getLanguage(this)+"&os=android";
        EGUtil.log(TAG, TAG + "-------->" + urlService);
        // Registered before loadUrl, so the first page can already call eg_user.
        mWebView.addJavascriptInterface(new EGCenterPlugin(mInstance), "eg_user");
        mWebView.loadUrl(urlService);
    }

    private void initViews() {
        mWebView = ((WebView) findViewById(getResources().getIdentifier("eg_new_service_webview", "id", getPackageName())));
        pb = (ProgressBar) findViewById(getResources().getIdentifier("eg_new_service_progress", "id", getPackageName()));
    }

    private class EGWebViewClient extends WebViewClient {
        private ProgressBar mProgressBar = null;
        public EGWebViewClient(ProgressBar pb) {
            mProgressBar = pb;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            if (mProgressBar.getVisibility() != View.GONE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 中心以外的页面交给系统打开，不带 eg_user 接口
            if (EGUtil.isCenterUrl(url)) {
                view.loadUrl(url);
            } else {
                // If no installed app can handle the link, the exception is swallowed and nothing
                // happens.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // 没有能打开的应用
                }
            }
            // Always true: this client decides every navigation itself instead of letting the
            // WebView load it.
            return true;
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    	@Override
    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError erro) {
            // Certificate errors cancel the load rather than proceed.
            handler.cancel();
        }
    }
}
