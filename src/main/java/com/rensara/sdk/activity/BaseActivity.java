package com.rensara.sdk.activity;

import android.app.Activity;

/**
 * Common superclass of the SDK's own full-screen activities.
 */
public class BaseActivity extends Activity {
}
