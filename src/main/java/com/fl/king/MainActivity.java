/*
 * Hosts the Unity player and connects it to EGSDK. onCreate has Connector read the manifest
 * meta-data into SdkInfoDict, then starts the SDK with the app id, key and channel id taken from
 * that map. Each later callback calls the superclass first and then the EGSDK singleton's method
 * of the same name.
 */
package com.fl.king;

import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.api.EGSDK;
import com.unity3d.player.UnityPlayerActivity;
import com.zalvovia.sdkconnector.Connector;

/**
 * The game's main activity: it starts the SDK with the manifest's meta-data and forwards the
 * lifecycle calls that the SDK needs (the Facebook and Google login results among them).
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must run before init, because the three values passed next come from the
        // SdkInfoDict that it fills.
        Connector.ReadMetaData();
        EGSDK.getInstance().init(this, Connector.SdkInfoDict.get("EG_APP_ID"), Connector.SdkInfoDict.get("EG_APP_KEY"),
                Connector.SdkInfoDict.get("EG_CHANNEL_ID"), savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EGSDK.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EGSDK.getInstance().onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EGSDK.getInstance().onSaveInstanceState(outState);
    }
}
