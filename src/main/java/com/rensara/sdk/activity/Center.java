/*
 * Shows the signed-in user's account center in a full-screen WebView. onCreate builds a query
 * string from the current user, device, app, channel, language and time zone, registers an
 * EGCenterPlugin for page scripts under the name eg_user, and loads the page; it finishes at once
 * when no user is set. The inner EGWebViewClient toggles the native header by host and keeps
 * non-center links out of the WebView. After each page finishes, it records in isFirst whether the
 * path is an index path, and that flag decides what the hardware back key does. onActivityResult
 * answers the pending file-chooser callbacks, matching the request codes that were handed to
 * EGWebChromeClient.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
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
import com.rensara.utils.EGWebChromeClient;
import com.rensara.utils.UiUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimeZone;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class Center extends BaseActivity {
	
	private static final String TAG = "Center";
	private ProgressBar pb;
	private WebView mWebView;
	private RelativeLayout header;
	private ImageButton backBtn;
	private ImageButton closeBtn;
	// Refers to this activity itself; set in onCreate before the listeners and the plugin use it.
	private Center mInstance;
	// URL paths that count as the center's index page; isDirect compares a loaded page's path
	// against these exactly, so a trailing slash or a different case does not match.
	private String[] indexArray = new String[] {"/user","/user/visitor","/index.php/user","/user/index","/index.php/user/index"} ;
	// True while the last finished page was an index page; it starts true, so a back press before
	// any page finishes closes the activity.
	private Boolean isFirst = true;
    // Pending file-chooser callbacks. onActivityResult answers the single-Uri one for
    // FILECHOOSER_RESULTCODE and the array one for REQUEST_SELECT_FILE, then clears it.
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
    public final static int FILECHOOSER_RESULTCODE = 1;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are resolved by name at run time, so these resource names must
        // exist in the app's resources.
        setContentView(getResources().getIdentifier("eg_new_center", "layout", getPackageName()));
        backBtn = ((ImageButton) findViewById(getResources().getIdentifier("eg_new_center_back_img", "id", getPackageName())));
        header = ((RelativeLayout) findViewById(getResources().getIdentifier("eg_new_center_header", "id", getPackageName())));
        closeBtn = ((ImageButton)findViewById(getResources().getIdentifier("eg_new_center_close_img","id",getPackageName())));
        this.mInstance = this;
        // Needs backBtn and closeBtn found first; the click handlers only read mWebView when
        // tapped, by which time it is set.
        initLinstener();
        mWebView = ((WebView) findViewById(getResources().getIdentifier("eg_new_center_webview", "id", getPackageName())));
		pb = (ProgressBar) findViewById(getResources().getIdentifier("eg_new_center_progress", "id", getPackageName()));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// The app cache is capped at 2 MB (1024*1024*2 = 2,097,152 bytes) and stored in the app's
		// cache directory.
		mWebView.getSettings().setAppCacheMaxSize(1024*1024*2);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		
		// Registered before loadUrl so the first page already sees eg_user;
		// shouldOverrideUrlLoading keeps non-center URLs out of this WebView.
		mWebView.addJavascriptInterface(new EGCenterPlugin(mInstance), "eg_user");
		TimeZone tz = TimeZone.getDefault();
	    // Short, non-daylight name of the device's default time zone, sent to the page as
	    // displayName.
	    String displayName = tz.getDisplayName(false, TimeZone.SHORT);
		EGSDKImpl instance = EGSDKImpl.getInstance();
        EGSDK.UserInfo userInfo = EGSDKMgr.getInstance().mUserInfo;
        // Without a user there is no uid or token to send, so the activity closes without loading
        // anything.
        if(userInfo!=null){
	        String urlCenter = "https://center.game-sdk.example/index.php/user?uid=" + userInfo.longUid + "&token=" + userInfo.token +
	                "&device_id=" + EGUtil.getDeviceId(this) + "&app_id=" + instance.getAppId() + "&pay_phone_pattern=" + EGUtil.getLocalInfo() +
	                "&app_platform_id=" + instance.CHANNEL_ID + "&lang="+ EGUtil.getLanguage(this) +
	                "&os=android"+"&displayName="+displayName+"&isCenter=yes&show_header=1";
	        // 只记录地址部分，不把 token 写进日志
	        EGUtil.log(TAG, TAG + "-------->" + urlCenter.split("\\?")[0]);
	        // Records the payment type as center in the shared EGSDKMgr; H5PayActivity records h5
	        // instead.
	        EGSDKMgr.getInstance().setPaymentType("center");
	  		
	  		// The chrome client gets both request codes, so file-picker results come back to
	  		// onActivityResult with codes it recognises.
	  		mWebView.setWebChromeClient(new EGWebChromeClient(this, FILECHOOSER_RESULTCODE,REQUEST_SELECT_FILE));
	  		mWebView.setWebViewClient(new EGWebViewClient(pb));
	  		mWebView.loadUrl(urlCenter);
        }else{
        	finish();
        }
    }

	private void initLinstener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The on-screen back button walks WebView history first and only closes the
				// activity when there is none; the hardware key follows isFirst instead.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					mInstance.finish();
				}
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mInstance != null) {
					mInstance.finish();
				}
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
			if (mProgressBar.getVisibility() != View.GONE) {
				mProgressBar.setVisibility(View.GONE);
			}
			Log.i(TAG, "onPageFinished");
			// Classifies the finished page: an index path sets isFirst to true, and any other page
			// sets it to false.
			if (isDirect(url)) {
				isCenterIndex();
			} else {
				isCenterOtherPage();
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
			EGUtil.log(TAG, "center url==" + url.split("\\?")[0]);
			// Substring match on the whole URL, query included: any URL containing the center host
			// hides the native header, and all others show it.
			if (url.contains("center.game-sdk.example")) {
				header.setVisibility(View.GONE);
			} else {
				header.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 支付宝和中心以外的页面交给系统打开，不带 eg_user 接口
			if (url.contains("alipays://") || !EGUtil.isCenterUrl(url)) {
		    	Intent intent;
				// If no installed app handles the URL, the exception is swallowed and the tap does
				// nothing.
				try {
					intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					//没有能打开的应用
				}
			} else {
				view.loadUrl(url);
			}
			// Always true, so the WebView never navigates on its own; center URLs are loaded
			// explicitly above.
			return true;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError erro) {
	        // Any certificate error cancels the load instead of proceeding.
	        handler.cancel();
	    }
	}

	private void isCenterIndex() {
		isFirst = true;
		Log.i(TAG, "isCenterIndex");
	}
	
	private void isCenterOtherPage() {
		isFirst = false;
		Log.i(TAG, "isCenterOtherPage");
	}
	
	
	// Returns true only when the URL's path exactly equals an entry in indexArray; the query and
	// fragment are ignored. For example, a URL ending in /index.php/user?uid=1 has the path
	// /index.php/user and matches, while one ending in /user/ does not. A malformed URL is printed
	// and treated as not an index.
	private boolean isDirect(String indexUrl) {
		boolean result = false;
		URL url;
		try {
			url = new URL(indexUrl);
			String path = url.getPath();
			for (String arr : indexArray) {
				if (arr.equals(path)) {
					return true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "isDirect");
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On a non-index page the back key steps back in WebView history; on an index page it
		// closes the activity. Either way the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isFirst){
				mWebView.goBack();
				return true;
			}else if (isFirst) {
				mInstance.finish();
                return true;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
	
//	center 中 goback 回掉
	public boolean	canGoBack(){
		// These three calls go straight to the WebView, so like any WebView call they must run on
		// the UI thread.
		return mWebView.canGoBack();
	}
	public void webViewGoBack(){
		mWebView.goBack();
	}
	public void webViewReload(){
		mWebView.reload();
	}
	

	//用于文件选择的返回。
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			intent) {
		// Results are handled only on API 21 and above; on older versions this method does
		// nothing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			if(requestCode==REQUEST_SELECT_FILE){
				if (uploadMessage == null) return;
				// parseResult turns a cancelled pick into null, which is still delivered; clearing
				// the field afterwards means each callback is answered only once.
				uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent ));
				uploadMessage = null;
			}else if(requestCode==FILECHOOSER_RESULTCODE){
				if (null == mUploadMessage)
					return;
				// A cancelled pick or a missing intent sends null to the callback rather than
				// leaving it pending.
				Uri result = intent == null || resultCode != RESULT_OK ? null
						: intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}else{
				// Any other request code shows a file-upload failure toast.
				UiUtil.showToast(this, getResources().getString(getResources().getIdentifier("eg_string_file_upload_falie", "string", getPackageName())));

			}
		}
	}
}
