/*
 * Declares seven callbacks with the same signatures as the Activity methods, so an implementer can
 * be handed each event as the activity receives it.
 */
package com.rensara.sdk.mgr;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity lifecycle calls that the game's main activity forwards to the SDK.
 */
public interface EGSDKLifeCycle {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);
}
