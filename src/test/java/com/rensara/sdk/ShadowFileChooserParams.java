/*
 * Stands in for WebChromeClient.FileChooserParams.parseResult under Robolectric, so a file picked
 * in a test reaches the page's callback as an array of Uri.
 */
package com.rensara.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the device's WebView provider, which Robolectric lacks, for the file chooser's answer. */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
    @Implementation
    public static Uri[] parseResult(int resultCode, Intent data) {
        // Returns null for a non-OK result, a null Intent or an Intent without a data Uri.
        // Otherwise it returns that single Uri; for example, RESULT_OK with a content Uri gives a
        // one-element array.
        return resultCode != Activity.RESULT_OK || data == null || data.getData() == null ? null : new Uri[] { data.getData() };
    }
}
