package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google's AdWords conversion tracking (an ad service): it keeps and logs each
 * conversion it is given instead of reporting it.
 */
public class AdWordsConversionReporter {
    /** Each report as {conversionId, label, value, repeatable}. */
    public static final List<String[]> reports = new CopyOnWriteArrayList<String[]>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        reports.add(new String[] { conversionId, label, value, String.valueOf(isRepeatable) });
        Log.i("AdWords", "conversion " + conversionId + " " + label + " " + value + " repeatable=" + isRepeatable);
    }
}
