package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for Facebook login (a sign-in service). The login screen is started for a result on
 * the given activity, like the real one; the intent carries the account signed in on the device
 * (signInOnDevice, like the Facebook app's account on a phone), and whoever plays the screen
 * hands that intent back as the result. The host activity's onActivityResult reaches the
 * CallbackManager, which signs that account in with the asked permissions.
 */
public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final String EXTRA_USER_ID = "facebook.user_id";
    private static final String EXTRA_PERMISSIONS = "facebook.permissions";
    private static final LoginManager INSTANCE = new LoginManager();
    private static String[] deviceAccount;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The Facebook account on this device, or none with a null id. */
    public static synchronized void signInOnDevice(String userId, String name) {
        deviceAccount = userId == null ? null : new String[] { userId, name };
    }

    /** {userId, name} of the account on this device, or null. */
    public static synchronized String[] getDeviceAccount() {
        return deviceAccount;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerRequest(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                LoginResult result = null;
                if (data != null && data.hasExtra(EXTRA_USER_ID)) {
                    // The token always expires one hour after login; the real SDK takes the expiry
                    // from the server's answer.
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_USER_ID),
                            data.getStringArrayListExtra(EXTRA_PERMISSIONS), new Date(System.currentTimeMillis() + 3600000L));
                    AccessToken.setCurrentAccessToken(token);
                    result = new LoginResult(token);
                }
                CallbackManager.dispatch(resultCode, data, callback, result);
            }
        });
    }

    /**
     * Permissions are not checked here; the real one throws for read permissions.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN");
        String[] account = getDeviceAccount();
        // With no device account the intent carries no user, so even RESULT_OK ends in onError.
        if (account != null) {
            intent.putExtra(EXTRA_USER_ID, account[0]);
            intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        }
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
