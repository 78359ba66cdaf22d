/*
 * Wraps the Facebook SDK behind one shared instance for login, link sharing, game requests, app
 * invites and app event logging. init must run first: it starts the SDK and registers the login,
 * share and request callbacks on one CallbackManager, which only fires when the host activity
 * forwards results through onActivityResult. login, request and feed each set pendingAction and
 * call getToken, which reuses the current token or starts a publish-permission login.
 * getUserInfoByToken then loads the user's name, and handleUserInfoByPendingAction branches on
 * pendingAction to finish the login, show the share dialog or show the request dialog. Results go
 * back through the stored callback for that action.
 */
package com.rensara.sdk.third.fbv4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fb {
    private static final String TAG = "Fb";

    /**
     * Records which operation started the token flow. getUserInfoByToken and
     * handleUserInfoByPendingAction branch on it, and it is saved by name across activity
     * recreation.
     */
    public enum PendingAction {
        NONE,
        LOGIN,
        REQUEST,
        FEED,
        POST_STATUS_UPDATE,
        POST_PHOTO
    }

    /**
     * Name and Btoken are static, so every FbUserInfo instance reads and writes the same single
     * pair of values, including the one held in mLastUser.
     */
    public static class FbUserInfo {
        public static String getBtoken() {
            return Btoken;
        }

        public static String Name;
        public static String Btoken;
    }

    /**
     * result is 0 with a filled user on success and -1 on any failure, in which case userInfo can
     * be null.
     */
    public interface LoginCallback {
        void onLoginResult(FbUserInfo userInfo, int result);
    }

    /**
     * count is the number of request recipients on success, -2 on cancel and -1 on failure.
     */
    public interface InviteCallback {
        void onInviteResut(int count);
    }

    /**
     * result is 0 on a successful share, -2 on cancel and -1 on failure.
     */
    public interface FeedCallback {
        void onFeedResult(int result);
    }

    static private Fb mFb;
    public FbUserInfo mLastUser;
    private LoginCallback mLoginCallback;
    private InviteCallback mInviteCallback;

    private FeedCallback mFeedCallback;
    private Map<String, String> mFeedInfo;
    private Map<String, String> mRequestInfo;

    private ShareDialog shareDialog;

    GameRequestDialog requestDialog;

    /**
     * The same key is written by onSaveInstanceState and read back in onCreate.
     */
    private final String PENDING_ACTION_BUNDLE_KEY =
            "com.rensara.sdk.third.fb.any:PendingAction";
    public PendingAction pendingAction;
    private Activity mActivity;

    /**
     * Stays true unless login(false, ...) is called, and only login sets it. request and feed
     * therefore reuse whatever the last login chose when deciding whether to show the loading
     * indicator.
     */
    private boolean mLoginSilent = true;

    private CallbackManager callbackManager;

    /**
     * The token the current flow works with. getUserInfoByToken treats null as failure of the
     * pending action.
     */
    AccessToken mToken;

    /**
     * Created on the first call and reused afterwards.
     */
    public static Fb getInstance() {
        if (mFb == null) {
            mFb = new Fb();
        }

        return mFb;
    }

    private boolean autoLogin;


    public Fb() {
        // Read only here. Later changes made through EGSDKMgr, including the one in the login
        // onCancel handler, do not update this field.
        autoLogin = EGSDKMgr.getInstance().isAutoLogin();

        pendingAction = PendingAction.NONE;
    }

    /**
     * Must precede every other call, because callbackManager and both dialogs are only created
     * here. The dialogs are bound to the activity passed in, not to one set later with
     * setActivity.
     */
    public void init(Activity activity) {
        mActivity = activity;
        FacebookSdk.sdkInitialize(this.mActivity.getApplicationContext());
        AppEventsLogger.activateApp(this.mActivity.getApplication());

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // On success the new token replaces any cached one before the user info
                        // lookup.
                        Fb.this.mToken = loginResult.getAccessToken();
                        EGUtil.log(TAG, "onSuccess token:" + Fb.this.mToken);

                        Fb.this.getUserInfoByToken();
                    }

                    @Override
                    public void onCancel() {
                        EGUtil.log(TAG, "onCancel == " + pendingAction + "autoLogin==" + autoLogin);
                        // A cancelled login during auto login turns auto login off and restarts
                        // the login through EGSDK. Any other cancel continues with the token
                        // getToken read: with null, the pending action's failure callback fires.
                        if (autoLogin &&
                                pendingAction.equals(PendingAction.LOGIN))
                        {
                            EGSDKMgr.getInstance().setAutoLogin(false);
                            EGSDK.getInstance().login();
                        }
                        else {
                            Fb.this.getUserInfoByToken();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        EGUtil.log(TAG, "onError:" + exception.getLocalizedMessage());
                        // Clearing the token sends getUserInfoByToken down its failure branch, so
                        // the caller hears -1.
                        Fb.this.mToken = null;

                        Fb.this.getUserInfoByToken();
                    }
                });

        shareDialog = new ShareDialog(this.mActivity);

        // Share results from the feed flow arrive in shareCallback through the same
        // CallbackManager.
        shareDialog.registerCallback(callbackManager, shareCallback);

        requestDialog = new GameRequestDialog(this.mActivity);
        requestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        // Reports how many recipients the request reached. For example, a request
                        // sent to three friends reports 3.
                        int reqCount = result.getRequestRecipients().size();
                        EGUtil.log(TAG, "req result ok " + reqCount);
                        if (mInviteCallback != null) {
                            mInviteCallback.onInviteResut(reqCount);
                        }
                    }

                    public void onCancel() {
                        EGUtil.log(TAG, "req result cancel");
                        if (mInviteCallback != null) {
                            mInviteCallback.onInviteResut(-2);
                        }
                    }

                    public void onError(FacebookException error) {
                        if (error != null) {
                            Toast.makeText(Fb.this.mActivity, "Request error:" + error.toString(), Toast.LENGTH_SHORT).show();
                        }

                        if (mInviteCallback != null) {
                            mInviteCallback.onInviteResut(-1);
                        }

                        EGUtil.log(TAG, "req result failed " + error.toString());
                    }
                }
        );
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Maps share outcomes to the feed callback: 0 on success, -2 on cancel, -1 on error.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            EGUtil.log("HelloFacebook", "Canceled");
            if (mFeedCallback != null) {
                mFeedCallback.onFeedResult(-2);
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (mFeedCallback != null) {
                mFeedCallback.onFeedResult(-1);
            }

            EGUtil.log("HelloFacebook",
                    String.format("Error: %s", error.toString()));
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            EGUtil.log("HelloFacebook", "Success!" + result.getPostId());
            if (mFeedCallback != null) {
                mFeedCallback.onFeedResult(0);
            }
        }

    };

    public void onCreate(Bundle savedInstanceState) {
        // The bundle must hold the name stored by onSaveInstanceState. valueOf throws for a null
        // or unknown name.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }
    }

    /**
     * The outcome arrives later through the LoginCallback. This method itself returns before the
     * login finishes.
     */
    public void login(boolean isSilent, LoginCallback callback) {
        EGUtil.log(TAG, "login");

        mLoginSilent = isSilent;
        this.mLoginCallback = callback;

        pendingAction = PendingAction.LOGIN;

        getToken();
    }

    private void getToken() {
        EGUtil.log(TAG, "1. getToken");
        this.mToken = AccessToken.getCurrentAccessToken();
        // A new login is started when there is no token, the token has expired, or a non-login
        // action lacks publish_actions. For example, feed with a valid token lacking that
        // permission opens the login dialog, while login with the same token takes the cached
        // path.
        if (this.mToken == null || this.mToken.isExpired() ||
            (pendingAction != PendingAction.LOGIN && !hasPublishPermission())) {

            // The login UI must start on the UI thread. Its result comes back through
            // callbackManager into the callback registered in init.
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    EGUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                    LoginManager.getInstance().logInWithPublishPermissions(
                            Fb.this.mActivity,
                            Arrays.asList("publish_actions"));
                }
            });
        } else {
            EGUtil.log(TAG, "1. getToken cached");
            getUserInfoByToken();
        }
    }

    /**
     * Resolves the pending action from mToken: with no token it fails that action, otherwise it
     * fetches the user's name asynchronously and hands off to handleUserInfoByPendingAction.
     */
    private void getUserInfoByToken() {
        EGUtil.log(TAG, "2. getUserInfoByToken");
        if (this.mToken == null) {
            this.mLastUser = null;
            // FEED gives the feed callback -1 and REQUEST the invite callback; LOGIN and the other
            // actions report through notifyResult instead.
            if (pendingAction == PendingAction.FEED) {
                if (mFeedCallback != null) {
                    mFeedCallback.onFeedResult(-1);
                }
            } else if (pendingAction == PendingAction.REQUEST) {
                if (mInviteCallback != null) {
                    mInviteCallback.onInviteResut(-1);
                }
            } else {
                notifyResult(this.mLastUser, -1);
            }

            EGUtil.log(TAG, "2. getUserInfoByToken null");
            return;
        }

        if (!mLoginSilent && mActivity != null) {
            // The indicator is dismissed in the request callback once the response arrives.
            UiUtil.showLoading(mActivity, "Loading");
        }

        EGUtil.log(TAG, "2. getUserInfoByToken token_for_business");
        // Loads the user's profile with the current token. Only the name field is read from the
        // result.
        GraphRequest request = GraphRequest.newMeRequest(
                this.mToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        EGUtil.log(TAG, "2. getUserInfoByToken requestme ok");

                        if (mActivity != null) {
                            UiUtil.dissmissLoading(mActivity);
                        }

                        // Reset first so that a missing profile leaves no stale user behind.
                        Fb.this.mLastUser = null;

                        if (jsonObject != null) {
                            EGUtil.log(TAG, "got user info:" + jsonObject.toString());
                            Fb.this.mLastUser = new FbUserInfo();
                            Fb.this.mLastUser.Name = jsonObject.optString("name");

                            handleUserInfoByPendingAction();
                        } else {
                            // No user data during auto login: ask for a fresh login; otherwise the
                            // pending action fails like one without a token.
                            if (autoLogin && pendingAction.equals(PendingAction.LOGIN)){
                                Fb.this.mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        EGUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                                        LoginManager.getInstance().logInWithPublishPermissions(
                                            Fb.this.mActivity,
                                            Arrays.asList("publish_actions"));
                                    }
                                });
                            } else {
                                Fb.this.mToken = null;
                                Fb.this.getUserInfoByToken();
                            }
                        }
                    }
                }
        );
        request.executeAsync();
    }

    private void handleUserInfoByPendingAction() {
        EGUtil.log(TAG, "3. handleUserInfoByPendingAction");

        // Login needs a second request for token_for_business. Only when that field is stored does
        // the login callback get 0 with the user.
        if (pendingAction == PendingAction.LOGIN) {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "token_for_business");
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/",
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            EGUtil.log(TAG, "response = " + response.toString());

                            if (response.getError() == null) {
                                try {
                                    // This assumes mLastUser was set just before this call. A JSON
                                    // parse failure fails the login with -1.
                                    Fb.this.mLastUser.Btoken = response.getJSONObject().getString("token_for_business");

                                    Fb.this.notifyResult(Fb.this.mLastUser, 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    notifyResult(Fb.this.mLastUser, -1);
                                }
                            } else {
                                notifyResult(Fb.this.mLastUser, -1);
                            }
                        }
                    }
            );
            request.executeAsync();
        } else if (pendingAction == PendingAction.FEED) {
            // The feed fails with -1 when there is no user, no feed info, or the share dialog
            // cannot show link content.
            boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
            if (mLastUser == null || mFeedInfo == null || !canShow) {
                if (mFeedCallback != null) {
                    mFeedCallback.onFeedResult(-1);
                }
                EGUtil.log(TAG, "feed failed. " + mLastUser + "/" + mFeedInfo + "/" + canShow);
                return;
            }

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                EGUtil.log(TAG, "feed can show now");
                final ShareLinkContent.Builder cb = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(mFeedInfo.get("Url")));

                EGUtil.log(TAG, " Url=" + mFeedInfo.get("Url"));
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        shareDialog.show(cb.build());
                    }
                });
            }
        } else if (pendingAction == PendingAction.REQUEST) {
            // Request fails with -1 when the user or the request info is missing. NONE,
            // POST_STATUS_UPDATE and POST_PHOTO match no branch here, so those end without any
            // callback.
            if (mLastUser == null || mRequestInfo == null) {
                EGUtil.log(TAG, "request failed");

                if (mInviteCallback != null) {
                    mInviteCallback.onInviteResut(-1);
                }

                return;
            }

            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    EGUtil.log(TAG, "request dialog now");
                    String ToId = mRequestInfo.get("ToIds");
                    String ActionType = mRequestInfo.get("ActionType");
                    String ObjId = mRequestInfo.get("ObjectId");

                    final GameRequestContent.Builder cb = new GameRequestContent.Builder();

                    if (ToId != null) {
                        cb.setTo(ToId);
                    }

                    if (ActionType != null) {
                        // With no ActionType the request becomes TURN, and an unrecognised value
                        // leaves the type unset. request() only stores "Message", so its requests
                        // have no recipient, no object id and type TURN.
                        if (ActionType.contentEquals("askfor")) {
                            cb.setActionType(GameRequestContent.ActionType.ASKFOR);
                        } else if (ActionType.contentEquals("send")) {
                            cb.setActionType(GameRequestContent.ActionType.SEND);
                        }
                    } else {
                        cb.setActionType(GameRequestContent.ActionType.TURN);
                    }

                    if (ObjId != null) {
                        cb.setObjectId(ObjId);
                    }

                    cb.setMessage(mRequestInfo.get("Message"));

                    requestDialog.show(cb.build());
                }
            });
        }
    }

    public void logout() {
        EGUtil.log(TAG, "logout");

        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Only the message is stored. The request info and pendingAction are set on the UI thread just
     * before getToken, so the whole flow starts there.
     */
    public void request(String body, InviteCallback callback) {
        EGUtil.log(TAG, "message=" + body);

        mInviteCallback = callback;

        final String message = body;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mRequestInfo = new HashMap<String, String>();
                mRequestInfo.put("Message", message);

                pendingAction = PendingAction.REQUEST;

                getToken();
            }
        });
    }

    /**
     * Keeps the caller's map itself, so a change to it before the dialog shows changes the shared
     * link. Only the "Url" entry is read.
     */
    public void feed(final Map<String, String> info, FeedCallback callback) {
        mFeedCallback = callback;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mFeedInfo = info;

                pendingAction = PendingAction.FEED;

                getToken();
            }
        });
    }

    /**
     * Shows the app invite dialog only if the SDK reports it can. Nothing is reported back in
     * either case.
     */
    public void invite(final String appLinkUrl, final String previewImageUrl) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    AppInviteDialog.show(Fb.this.mActivity, content);
                }
            }
        });
    }

    /**
     * The host activity must forward its results here, or no login, share or request callback
     * runs. init must have created callbackManager first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EGUtil.log(TAG, "onActivityResult");

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        EGUtil.log(TAG, "onSaveInstanceState");

        // Saved by name so onCreate can restore it with valueOf.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    /**
     * Stores the user and forwards it to the login callback. With a null user, the callback is
     * told -1.
     */
    private void notifyResult(FbUserInfo user, int status) {
        EGUtil.log(TAG, "notifyResult:" + status + " user:" + user);

        // A failed result also clears the stored user, since user is null then.
        this.mLastUser = user;

        if (user == null) {
            if (this.mLoginCallback != null) {
                EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                this.mLoginCallback.onLoginResult(user, -1);
            }
        } else {
            EGUtil.log(TAG, "Goet user.code:" + status);
            EGUtil.log(TAG, "Goet user.name:" + user.Name);
            EGUtil.log(TAG, "Goet user.token:" + user.Btoken);
            if (this.mLoginCallback != null) {
                EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                this.mLoginCallback.onLoginResult(user, status);
            }
        }
    }

    /**
     * Checks the SDK's current token, not mToken, for the publish_actions permission.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    public void loggerLevel(int level) {
        AppEventsLogger logger = AppEventsLogger.newLogger(this.mActivity);
        // The level is passed as the event's value to sum.
        logger.logEvent("fb_mobile_level_achieved", level);
    }

    public void loggerTutorial() {
        AppEventsLogger logger = AppEventsLogger.newLogger(this.mActivity);
        logger.logEvent("fb_mobile_tutorial_completion");
    }

    public void logPurchase(double d) {
        AppEventsLogger logger = AppEventsLogger.newLogger(this.mActivity);
        // The amount is always logged in USD. For example, 0.99 becomes BigDecimal 0.99 through
        // valueOf.
        logger.logPurchase(BigDecimal.valueOf(d), Currency.getInstance("USD"));
    }

    public void logEvent(String event) {
        AppEventsLogger logger = AppEventsLogger.newLogger(this.mActivity);
        logger.logEvent(event);
    }

}
