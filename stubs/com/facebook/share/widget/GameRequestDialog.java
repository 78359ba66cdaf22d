package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Facebook's game request dialog: show starts the request screen for a result; the
 * recipients come back in its "to" extra.
 */
public class GameRequestDialog {
    public static final int REQUEST_CODE = 64208;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerRequest(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                Result result = data == null ? null : new Result(data.getStringExtra("to"));
                CallbackManager.dispatch(resultCode, data, callback, result);
            }
        });
    }

    /**
     * Only the message and recipients go into the intent; actionType and objectId are dropped.
     */
    public void show(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.GAME_REQUEST").putExtra("message", content.message);
        if (content.to != null) {
            intent.putExtra("to", content.to);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Has no request id, unlike the real Result.
     */
    public static class Result {
        private final List<String> recipients;

        Result(String to) {
            this.recipients = to == null ? new ArrayList<String>() : Arrays.asList(to.split(","));
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
