/*
 * Logs game events to Firebase Analytics, with each method packing its arguments into a Bundle
 * under the library's standard parameter keys and logging it under a predefined event name.
 * initFirebase must be called before any log method, since each of them uses mFirebaseAnalytics
 * without a null check. getInstance lazily creates a shared instance, and initFirebase creates the
 * analytics object only once and returns it on later calls.
 */
package com.rensara.sdk.third.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEvent {  
    private static final String TAG = "FirebaseEvent";  
    
    private FirebaseAnalytics mFirebaseAnalytics;
	
	private static FirebaseEvent mFirebaseEvent;  
    public static FirebaseEvent getInstance() {  
        if (mFirebaseEvent == null) {  
            mFirebaseEvent = new FirebaseEvent();  
        }  
        return mFirebaseEvent;  
    }  
	
	public FirebaseEvent()
	{
    }

	/**
	 * Only the first call uses its activity. Later calls return the stored FirebaseAnalytics even
	 * if a different activity is passed.
	 */
	public FirebaseAnalytics initFirebase(Activity activity)
	{
		if (mFirebaseAnalytics == null) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
		}

		return mFirebaseAnalytics;
	}



	/**
	 * Firebase register 
	 */
	public void firelogRegEventByAcc() {
                  
		Bundle bundle = new Bundle();

		// Records a sign-up whose method is always "EGAccount", with no other parameters.
		fireLogRegByType("EGAccount",bundle);  //register
	}

	/**
	 * Writes the method into the caller's bundle, so any keys the caller already put there are
	 * logged with the event. A null bundle is not accepted.
	 */
	public void fireLogRegByType(String regType, Bundle bundle) {
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, regType);

		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
	}

	public void fireJoinGroupEvent(String group_id)
	{
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.GROUP_ID, group_id);

		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, bundle);
	}


	/**
	 * The role id goes under the CHARACTER key and the level as a long. For example, ("r1", 5)
	 * logs LEVEL_UP with CHARACTER "r1" and LEVEL 5.
	 */
	public void fireLevelUpEvent(String role_id, long level)
	{
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CHARACTER, role_id);
		bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);

		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
	}

	public void fireEventPostScore(String role_id, long level, long score)
	{
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CHARACTER, role_id);
		bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
		bundle.putLong(FirebaseAnalytics.Param.SCORE, score);

		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, bundle);
	}

	public void fireSelectConEvent(String content_type, String item_id)
	{
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);

		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	public void fireSpendVisualCurEvent(String item_name, String virtual_currency_name, long value)
	{
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
		bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtual_currency_name);
		bundle.putLong(FirebaseAnalytics.Param.VALUE, value);

		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
	}

	public void logTutorialBeginEvent()
	{
		// Logged with no parameters, as is the completion event below.
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
	}

	public void logTutorialEndEvent()
	{
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
	}

	public void logUnlockAchivEvent(String achievement_id)
	{
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievement_id);

		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
	}

	public void logCustomEvent(String event_name)
	{
		// The name is passed to Firebase as given, with no parameters, so any naming rules are
		// left to the library.
		mFirebaseAnalytics.logEvent(event_name, null);
	}
}
