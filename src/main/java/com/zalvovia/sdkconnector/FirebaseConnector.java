/*
 * Passes Unity-facing logging calls straight to the FirebaseEvent singleton, one method per event
 * kind. Every argument is forwarded unchanged, with no checks, threading or stored state.
 */
package com.zalvovia.sdkconnector;

import com.rensara.sdk.third.firebase.FirebaseEvent;

public class FirebaseConnector {

    public static void LogJoinGroupEvent(String groupId) {
        FirebaseEvent.getInstance().fireJoinGroupEvent(groupId);
    }

    public static void LogLevelUpEvent(String character, int level) {
        FirebaseEvent.getInstance().fireLevelUpEvent(character,level);
    }

    public static void LogPostScoreEvent(String character, int level, int score) {
        FirebaseEvent.getInstance().fireEventPostScore(character,level,score);
    }

    public static void LogSelectConEvent(String itemName, String itemId) {
        FirebaseEvent.getInstance().fireSelectConEvent(itemName,itemId);
    }

    /**
     * The spent amount is a long and is passed through without conversion.
     */
    public static void LogSpendVisualCurEvent(String itemName, String curName, long virAmount) {
        FirebaseEvent.getInstance().fireSpendVisualCurEvent(itemName,curName,virAmount);
    }

    /**
     * Begin and end are separate calls, and nothing here tracks whether a begin was logged before
     * an end.
     */
    public static void LogTutorialBeginEvent() {
        FirebaseEvent.getInstance().logTutorialBeginEvent();
    }

    public static void LogTutorialEndEvent() {
        FirebaseEvent.getInstance().logTutorialEndEvent();
    }

    public static void LogUnlockAchivEvent(String achiId) {
        FirebaseEvent.getInstance().logUnlockAchivEvent(achiId);
    }

    public static void LogCustomEvent(String customName) {
        FirebaseEvent.getInstance().logCustomEvent(customName);
    }


}
