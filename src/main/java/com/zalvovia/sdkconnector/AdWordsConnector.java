/*
 * Forwards a conversion report to the AdWords conversion reporter, using the application context
 * of the Unity player's current activity.
 */
package com.zalvovia.sdkconnector;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.unity3d.player.UnityPlayer;

public class AdWordsConnector {


    public static void ConversionReporter(String conversionId,String conversionLabel) {
        AdWordsConversionReporter.reportWithConversionId(UnityPlayer.currentActivity.getApplicationContext(),
        "YOUR_ADWORDS_CONVERSION_ID",conversionId,conversionLabel,true);
    }

}
