/*
 * Lets the user centre's WebView pick files. It starts a chooser activity on the Center activity
 * and parks the page's callback in Center's public fields, where Center's result handler finds it.
 * The two request codes come from the constructor, so the newer and the older chooser paths arrive
 * in Center under different codes.
 */
package com.rensara.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rensara.sdk.activity.Center;

/**
 * Opens the file chooser for a page in the user centre; Center.onActivityResult hands the picked
 * file back to the page.
 */
public class EGWebChromeClient extends WebChromeClient {
	private final Center mCenter;
	private final int mFileChooserResultCode;
	private final int mRequestSelectFile;

	public EGWebChromeClient(Center center, int fileChooserResultCode, int requestSelectFile) {
		mCenter = center;
		mFileChooserResultCode = fileChooserResultCode;
		mRequestSelectFile = requestSelectFile;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// An earlier callback that is still waiting is answered with null before it is replaced,
		// so that page request ends as cancelled rather than left hanging.
		if (mCenter.uploadMessage != null) {
			mCenter.uploadMessage.onReceiveValue(null);
		}
		mCenter.uploadMessage = filePathCallback;
		mCenter.startActivityForResult(fileChooserParams.createIntent(), mRequestSelectFile);
		// Returning true tells the WebView that this client has taken the request and will answer
		// the callback.
		return true;
	}

	/** The chooser of WebViews older than Android 5.0. */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		mCenter.mUploadMessage = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
		mCenter.startActivityForResult(Intent.createChooser(intent, null), mFileChooserResultCode);
	}
}
