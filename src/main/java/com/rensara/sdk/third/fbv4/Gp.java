/*
 * Signs the user in with Google through a GoogleApiClient and reports the account to a
 * caller-supplied callback. init builds the client, asking for email and an ID token for the
 * server client id read from string resources. login launches the sign-in screen, and the hosting
 * activity must forward its results to onActivityResult, which parses them and calls notifyResult.
 * Connection failures are resolved through BaseGameUtils under RC_SIGN_IN, guarded by
 * mResolvingConnectionFailure. getInstance lazily creates a shared instance, and init must run
 * before login because getGpAccount uses client and mActivity without null checks.
 */
package com.rensara.sdk.third.fbv4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.basegameutils.BaseGameUtils;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class Gp implements  GoogleApiClient.OnConnectionFailedListener,GoogleApiClient.ConnectionCallbacks  {	
	private static final String TAG ="Gp";
	/**
	 * Null until init runs; onStart, onStop and revokeAccess skip their work while it is null.
	 */
	private GoogleApiClient client;  
	
	private static Gp mGp;
	private boolean mResolvingConnectionFailure = false;

	/**
	 * onActivityResult tells the resolution flow (RC_SIGN_IN) apart from the sign-in screen
	 * (RC_GET_TOKEN) by these request codes.
	 */
	private static final int RC_SIGN_IN      = 9001;  
	private static final int RC_GET_TOKEN    = 9002;

	private Activity mActivity;


	/**
	 * Set by init from the "server_client_id" string resource and passed to requestIdToken, so a
	 * successful account carries an ID token issued for that client.
	 */
	public static String clientId;

	private GpLoginCallback mLoginCallback;

	/**
	 * When false, getGpAccount shows a loading dialog, which onActivityResult dismisses for any
	 * request code.
	 */
	private boolean mSlient = true;


	public interface GpLoginCallback {
		void OnLoginResult(final GpUserInfo user,int code);
	}

	/**
	 * The fields are static, so every GpUserInfo shares the values written by the last successful
	 * sign-in in handleSiginResult.
	 */
	public static class GpUserInfo {
		public static String Name;

		public static String Idtoken;
		public static String UserId;

		public static String getIdtoken(){
			return Idtoken;
		}
		
		public static String getId(){
			return UserId;
		}
	}

	/**
	 * Holds the new user after a success and becomes null after a failure, because notifyResult
	 * overwrites it.
	 */
	public GpUserInfo mLastUser;
	
	/**
	 * Creates the shared instance on the first call, and later calls return the same object.
	 */
	public static Gp getInstance() {  
        if (mGp == null) {  
            mGp = new Gp();  
        }  
        
        return mGp;  
    }  
	
	public void setActivity(Activity actv)
	{
		mActivity = actv;
	}
	
	
	public Gp()
	{
	}
	
	public void init(Activity actv)
	{
		mActivity = actv;
		clientId = RUtils.getString(actv, "server_client_id");

		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(clientId)
					.requestEmail()
					.build();
		client = new GoogleApiClient.Builder(mActivity)
										.addConnectionCallbacks(this)
										.addOnConnectionFailedListener(this)
										.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
										.build();
	}
	
	// 连接成功
    @Override
    public void onConnected(@Nullable Bundle bundle) {
		client.connect();
		
    }
    // 重新连接  
    @Override
    public void onConnectionSuspended(int i) {
		client.connect();
    }
	
	public void connetGoogleClient() {		
		client.connect();
	}
	
	//连接失败
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// While a resolution is in progress, a further failure waits for its result instead of
		// reconnecting or starting a second resolution. The flag is cleared when
		// resolveConnectionFailure returns false or when the RC_SIGN_IN result arrives.
		if (mResolvingConnectionFailure) {//此时等待登录结果
			return;
		} else {
			mResolvingConnectionFailure = true;
			if (mActivity != null && client != null && !BaseGameUtils.resolveConnectionFailure(mActivity, client, connectionResult, RC_SIGN_IN, "There was an issue with sign-in, please try again later.")) {
				mResolvingConnectionFailure = false;
			}
		}
	}

	/*** 登陆*/
	public void login(boolean slient,GpLoginCallback loginback)
	{
		// The silent flag and callback are stored before the screen launches, because the result
		// arrives later through onActivityResult.
		mSlient = slient;
		mLoginCallback = loginback;
		getGpAccount();	
	}
	
	private void getGpAccount() {
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
		// The loading dialog is shown after the screen launches and only for non-silent logins.
		mActivity.startActivityForResult(signInIntent, RC_GET_TOKEN);
		if (!mSlient) {
			if(mActivity!=null)
			{
				UiUtil.showLoading(mActivity,"Loading");
			}
		}
	}

	/**
	 * Dispatches on the request code. RC_SIGN_IN ends a connection resolution, RC_GET_TOKEN
	 * carries the sign-in result, and other codes may show an error.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		EGUtil.log(TAG, "onActivityResult" + requestCode + resultCode);
		if(mActivity!=null)
		{
			UiUtil.dissmissLoading(mActivity);
		}
		if (requestCode == RC_SIGN_IN) {
			// Cleared whatever the result, so the next connection failure can start a new
			// resolution.
			mResolvingConnectionFailure = false;
			EGUtil.log(TAG, "onActivityResult 1 " + requestCode + resultCode);
			if (resultCode == Activity.RESULT_OK) {				
				EGUtil.log(TAG, "onActivityResult 2 " + requestCode + resultCode);
				EGSDKImpl.getInstance().connectGoogle();
			}
        }
		else if (requestCode == RC_GET_TOKEN)
		{
			// A missing or unsuccessful result is reported to the callback as null with -1.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSiginResult(result);
		}
		else if (requestCode == 5001) {
			// This request code and result code are matched as literals, and the only action is to
			// disconnect the client.
			if (resultCode == 10001 && client != null) {
				client.disconnect();
			}
		}
		else {
			if (mActivity != null && client != null) 
			{
				// For any other request code, the error dialog is shown only when the last login
				// type is 4 and Fb's pending action is not FEED. The message is looked up by the
				// resource name "signin_other_error".
				if(EGSDKMgr.getInstance().getLastLoginType()==4)
				{
					if(Fb.getInstance().pendingAction!=Fb.PendingAction.FEED)
					{
						BaseGameUtils.showActivityResultError(mActivity,requestCode,resultCode,mActivity.getResources().getIdentifier("signin_other_error", "string", mActivity.getPackageName()));
					}
				}
            }
        }
	}

	/**
	 * Success reports the user with code 0, and failure (or no result, as for a cancelled screen
	 * without data) reports null with -1.
	 */
	private void handleSiginResult(GoogleSignInResult result)
	{
		if (result != null && result.isSuccess()) {
			// The signed in account is stored in the result.
			GoogleSignInAccount signInAccount = result.getSignInAccount();
			mLastUser = new GpUserInfo();
			mLastUser.Name = signInAccount.getDisplayName();
			mLastUser.UserId = signInAccount.getId();
			mLastUser.Idtoken = signInAccount.getIdToken();
			EGUtil.log(TAG, "name = "+mLastUser.Name + "id = "+mLastUser.UserId);
			notifyResult(mLastUser,0);
        } else {
			// Sign-in failed.
			notifyResult(null, -1);
		}
	}

	/**
	 * A null user is always passed on with -1 whatever code was given, and a non-null user with
	 * the given code. Without a callback the result is only stored in mLastUser.
	 */
	private void notifyResult(GpUserInfo user,int code) {
		EGUtil.log(TAG, "notifyResult:"+code+" user:"+user);
		mLastUser = user;
		if (user == null) {
			if (mLoginCallback != null) {
				EGUtil.log(TAG,"Notify OnLoginCallback.onLoginResult");
				mLoginCallback.OnLoginResult(user,-1);
			}
		} else {
			EGUtil.log(TAG,"Goet user."+"code:" + code);
			EGUtil.log(TAG,"Goet user."+"name:" + user.Name);
			EGUtil.log(TAG,"Goet user."+"token:" + user.UserId);

			if (mLoginCallback != null) {
				EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
				mLoginCallback.OnLoginResult(user,code);
			}
		}
	}

	public void revokeAccess() 
	{
		if (client != null) {
			// Revocation runs asynchronously, and its status is only logged.
			Auth.GoogleSignInApi.revokeAccess(client).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(@NonNull Status status) {
					Log.d(TAG, "revokeAccess:onResult:" + status);
				}
			});
		}
	}

	/**
	 * Meant to be called from the activity's onStop, paired with onStart.
	 */
	public void onStop() {
		if (client != null) {
			client.disconnect();
		}
	}

	public void onStart() {
		if (client != null) {
			client.connect();
		}
	}
}
