package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

/**
 * Stand-in for Facebook's share dialog: show starts the share screen for a result with the link;
 * RESULT_OK means the post was made, and its id comes back to the registered callback.
 */
public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerRequest(SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // The post id is a fresh random UUID; the real one comes from Facebook's answer.
                Sharer.Result result = data == null ? null : new Sharer.Result(UUID.randomUUID().toString());
                CallbackManager.dispatch(resultCode, data, callback, result);
            }
        });
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent("com.facebook.SHARE", content.getContentUrl()), SHARE_REQUEST_CODE);
    }
}
