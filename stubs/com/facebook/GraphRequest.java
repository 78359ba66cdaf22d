package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Graph API request about "/me": it answers from the account signed in on the
 * device (LoginManager.signInOnDevice) for a valid token of that account, and with an error
 * otherwise. token_for_business is derived from the user id.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final Bundle parameters;
    private final Callback callback;

    /**
     * graphPath and httpMethod are ignored; every request answers as a "/me" GET would.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /**
     * Answers on the main thread from the device account without any network call; the real SDK
     * sends the request to the Graph API in the background.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    private GraphResponse execute() {
        String[] account = LoginManager.getDeviceAccount();
        if (accessToken == null || accessToken.isExpired() || account == null || !account[0].equals(accessToken.getUserId())) {
            return new GraphResponse(null, new FacebookException("Invalid OAuth access token."));
        }
        try {
            JSONObject me = new JSONObject().put("id", account[0]);
            String fields = parameters.getString("fields");
            if (fields != null && fields.contains("token_for_business")) {
                me.put("token_for_business", "tfb" + account[0]);
            } else {
                me.put("name", account[1]);
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}
