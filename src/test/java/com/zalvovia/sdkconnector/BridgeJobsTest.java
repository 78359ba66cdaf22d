/*
 * Calls each static bridge that a Unity script would call. These are Connector, the Facebook,
 * Firebase, AppsFlyer and AdWords connectors, EGSDK's Google Play Games calls, and Restart. The
 * tests then check the recorded events, the messages to Unity and the screens started. describe
 * and last turn a recorded [name, value] event into one line, sorting a Bundle's keys so the
 * expected strings stay stable. Screens started for a result are answered by request code through
 * GameHost, and each test begins from a freshly started game.
 */
package com.zalvovia.sdkconnector;

import static com.fl.king.GameHost.main;
import static com.fl.king.GameHost.unityMessage;
import static com.fl.king.GameHost.waitFor;
import static com.fl.king.GameHost.waitForUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.fl.king.GameHost;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.third.fbv4.Fb;
import com.tool.restartgame.Restart;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The bridges that a Unity script calls. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

    @Before
    public void start() throws Exception {
        GameHost.startGame();
    }

    private static String describe(Object[] event) {
        // A Bundle value is copied into a TreeMap so its keys print in sorted order. For example,
        // level 3 and character 5 print as {character=5, level=3}.
        Object value = event[1];
        if (value instanceof Bundle) {
            Map<String, Object> params = new java.util.TreeMap<String, Object>();
            for (String key : ((Bundle) value).keySet()) {
                params.put(key, ((Bundle) value).get(key));
            }
            value = params;
        }
        return event[0] + " " + value;
    }

    private static String last(List<Object[]> events) {
        // Throws on an empty list, so call it only after at least one event has been logged.
        return describe(events.get(events.size() - 1));
    }

    @Test
    public void exitAsksFirstAndOkTellsUnity() throws Exception {
        // OnExit shows a confirmation dialog. Its negative button closes the dialog without
        // telling Unity.
        Connector.OnExit();
        GameHost.settle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        assertEquals(GameHost.string("IsExit"), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.settle();
        assertNull(unityMessage("CBExit"));

        Connector.OnExit();
        GameHost.settle();
        // The positive button sends CBExit to the GameManager object.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForUnity("CBExit");
        assertEquals("GameManager", unityMessage("CBExit")[0]);
    }

    @Test
    public void roleInfoIsParsedAndALoginStoresTheServer() {
        // A game login stores the server id and sets mIsEnterGame. The fourth role argument splits
        // on "_" and then on "|", so "30_2_Guild|1" fills mCurRealRmb, mCurVipLevel, mUnionName
        // and mIsFirstInGame with 30, 2, Guild and 1.
        Connector.GameLoginSuccess("u1", "s9", "Server 9", "10", "p1");
        Connector.GameRoleInfo("role-7", "Hero", "12", "30_2_Guild|1");
        GameSdk sdk = GameSdk.getInstance();
        assertEquals("s9", sdk.mServerId);
        assertTrue(sdk.mIsEnterGame);
        assertEquals("role-7", sdk.mPlayerId);
        assertEquals(Arrays.asList("30", "2", "Guild", "1"), Arrays.asList(sdk.mCurRealRmb, sdk.mCurVipLevel, sdk.mUnionName, sdk.mIsFirstInGame));
        try {
            // Without "|" the last part is missing, and the call throws
            // ArrayIndexOutOfBoundsException.
            Connector.GameRoleInfo("role-7", "Hero", "12", "30_2_Guild");
            fail("a value without \"|\" has no first-in-game part");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void facebookFeedSharesAndTheOtherCallsReachFacebook() throws Exception {
        List<Integer> requests = new ArrayList<Integer>();
        // With no Facebook session, a request first opens the login screen. Cancelling that screen
        // gives the callback -1.
        Fb.getInstance().request("join me", requests::add);
        GameHost.answerScreen(main, LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList(-1), requests);

        // The first feed opens the login screen, and cancelling the share after it sends no
        // CBFbShareSuccess. The second feed goes straight to sharing, and an OK answer sends the
        // success message.
        LoginManager.signInOnDevice("fb-1001", "Fiona");
        FacebookConnector.FacebookFeed("new record", "https://game.example/share", "https://game.example/p.png");
        GameHost.answerScreen(main, LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK);
        GameHost.answerScreen(main, ShareDialog.SHARE_REQUEST_CODE, Activity.RESULT_CANCELED);
        assertNull(unityMessage("CBFbShareSuccess"));
        FacebookConnector.FacebookFeed("new record", "https://game.example/share", "https://game.example/p.png");
        GameHost.answerScreen(main, ShareDialog.SHARE_REQUEST_CODE, Activity.RESULT_OK);
        waitForUnity("CBFbShareSuccess");

        // Invite shows a dialog with the preview image. The logging calls must be the last four
        // events, in this order: purchase with its amount in USD, level as the double 7.0, then
        // the tutorial and custom events with no parameters.
        FacebookConnector.Invite("https://game.example/app", "https://game.example/preview.png");
        FacebookConnector.LogPurchase(4.99);
        FacebookConnector.LoggerLevel(7);
        FacebookConnector.LoggerTutorial();
        FacebookConnector.LogEvent("boss_killed");
        GameHost.settle();
        assertEquals("https://game.example/preview.png", AppInviteDialog.shown.get(0).previewImageUrl);
        List<Object[]> events = AppEventsLogger.events;
        assertEquals(Arrays.asList("fb_mobile_purchase 4.99 USD", "fb_mobile_level_achieved 7.0", "fb_mobile_tutorial_completion null", "boss_killed null"),
                Arrays.asList(describe(events.get(events.size() - 4)), describe(events.get(events.size() - 3)),
                        describe(events.get(events.size() - 2)), last(events)));
    }

    @Test
    public void firebaseCallsLogTheirEventsAndANewUserSignsUp() throws Exception {
        // Each call logs its Firebase event name and parameter keys. For example,
        // LogLevelUpEvent's first argument is logged as character, and LogPostScoreEvent's three
        // arguments as character, level and score.
        FirebaseConnector.LogJoinGroupEvent("guild-1");
        FirebaseConnector.LogLevelUpEvent("5", 3);
        FirebaseConnector.LogPostScoreEvent("900", 5, 3);
        FirebaseConnector.LogSelectConEvent("sword", "item-9");
        FirebaseConnector.LogSpendVisualCurEvent("sword", "gems", 40L);
        FirebaseConnector.LogTutorialBeginEvent();
        FirebaseConnector.LogTutorialEndEvent();
        FirebaseConnector.LogUnlockAchivEvent("ach-1");
        FirebaseConnector.LogCustomEvent("boss_killed");
        StringBuilder logged = new StringBuilder();
        for (Object[] event : FirebaseAnalytics.getInstance(main).events) {
            logged.append(describe(event)).append('\n');
        }
        assertEquals("join_group {group_id=guild-1}\nlevel_up {character=5, level=3}\npost_score {character=900, level=5, score=3}\n"
                + "select_content {content_type=sword, item_id=item-9}\n"
                + "spend_virtual_currency {item_name=sword, value=40, virtual_currency_name=gems}\n"
                + "tutorial_begin null\ntutorial_complete null\nunlock_achievement {achievement_id=ach-1}\nboss_killed null\n", logged.toString());

        // A guest's first login also logs a sign_up event with method Device to Firebase, and a
        // completed registration to Facebook.
        com.zalvovia.sdkconnector.Connector.OpenLogin();
        GameHost.click(GameHost.open(NewMainDialogActivity.class), "eg_new_login_entry_firstlogin");
        waitForUnity("CBUserLoginSuccess");
        assertEquals("sign_up {fb_registration_method=Device, method=Device}", last(FirebaseAnalytics.getInstance(main).events));
        assertEquals("fb_mobile_complete_registration {fb_registration_method=Device}", last(AppEventsLogger.events));
    }

    @Test
    public void appsFlyerAndAdWordsGetTheirValues() {
        // The price text is parsed to the float revenue 9.99f, with a fixed content type and the
        // order id as content id.
        AppsFlyerConnector.TrackPurchase("order-1", "9.99", "USD");
        Map<String, Object> purchase = new HashMap<String, Object>();
        purchase.put("af_revenue", 9.99f);
        purchase.put("af_content_type", "category_a");
        purchase.put("af_content_id", "order-1");
        purchase.put("af_currency", "USD");
        assertEquals("af_purchase", AppsFlyerLib.getInstance().events.get(0)[0]);
        assertEquals(purchase, AppsFlyerLib.getInstance().events.get(0)[1]);
        AppsFlyerConnector.TrackEvent("level_5");
        // A plain event gets the single parameter af_param_1=Reach.
        assertEquals("level_5 {af_param_1=Reach}", last(AppsFlyerLib.getInstance().events));
        try {
            // A price that isn't a number makes the parse throw NumberFormatException.
            AppsFlyerConnector.TrackPurchase("order-2", "free", "USD");
            fail("a price that is not a number");
        } catch (NumberFormatException expected) {
        }

        // ConversionReporter's report carries the given name and label after a fixed first entry.
        // PayCheckOrder then adds a report of fixed entries with the value 0.00.
        AdWordsConnector.ConversionReporter("conv-1", "label-1");
        Connector.PayCheckOrder("order-1");
        List<String[]> reports = AdWordsConversionReporter.reports;
        assertEquals("[YOUR_ADWORDS_CONVERSION_ID, conv-1, label-1, true]", Arrays.toString(reports.get(reports.size() - 2)));
        assertEquals("[YOUR_CONVERSION_ID, YOUR_CONVERSION_LABEL, 0.00, true]", Arrays.toString(reports.get(reports.size() - 1)));
    }

    @Test
    public void googlePlayGamesConnectUnlockAndShowAchievements() throws Exception {
        EGSDK.getInstance().connectGoogle();
        GameHost.settle();
        // Answers every sign-in screen that connectGoogle started with RESULT_CANCELED, however
        // many there are.
        for (ShadowActivity.IntentForResult signIn; (signIn = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        }
        GameHost.settle();
        // While not signed in, an unlock is dropped and a screen for request code 9001 is expected
        // instead.
        assertFalse(EGSDKImpl.getInstance().isSignedIn());
        EGSDK.getInstance().achievementUnlock("ach-1");
        GameHost.settle();
        assertTrue(Games.Achievements.unlocked.isEmpty());
        GameHost.screen(main, 9001);

        // With an account on the device, the connection succeeds and the unlock is recorded.
        // Showing achievements then starts the screen for request code 5001.
        GoogleSignInAccount.signInOnDevice("g-2002", "Gina");
        EGSDK.getInstance().connectGoogle();
        waitFor(() -> EGSDKImpl.getInstance().isSignedIn());
        EGSDK.getInstance().achievementUnlock("ach-1");
        assertEquals(Arrays.asList("ach-1"), Games.Achievements.unlocked);
        EGSDK.getInstance().doShowAchievements();
        GameHost.screen(main, 5001);
    }

    @Test
    public void restartRelaunchesAfterTheDelayAndEndsTheProcess() throws Exception {
        Restart restart = Restart.getInstance("Launcher");
        // UnitySendMessage sends to the object name given to getInstance, passing the method and
        // text unchanged.
        restart.UnitySendMessage("OnRestart", "now");
        assertEquals("[Launcher, OnRestart, now]", Arrays.toString(UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        // restart(0) schedules the relaunch about 10000 ms ahead, finishes the main activity and
        // kills the process. The one-second window allows for time passing during the call.
        restart.restart(0);
        long delay = alarms.getNextScheduledAlarm().triggerAtTime - before;
        assertTrue(delay >= 10000 && delay < 11000);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        before = System.currentTimeMillis();
        // A positive delay is used as given, so 3000 schedules about 3000 ms ahead. restart() with
        // no argument waits about 2000 ms.
        restart.restart(3000);
        delay = alarms.getNextScheduledAlarm().triggerAtTime - before;
        assertTrue(delay >= 3000 && delay < 4000);
        before = System.currentTimeMillis();
        restart.restart();
        delay = alarms.getNextScheduledAlarm().triggerAtTime - before;
        assertTrue(delay >= 2000 && delay < 3000);
    }

    @Test
    public void parametersAreJoinedAndMetaDataIsReadAgainAsText() {
        // Null and empty maps give an empty string. Each pair is key, #=#equal#=#, then value, and
        // pairs are joined with #&#and#&# in the HashMap's own order, so either order is accepted.
        assertEquals("", Connector.CreateParamByHashMap(null));
        assertEquals("", Connector.CreateParamByHashMap(new HashMap<String, String>()));
        HashMap<String, String> one = new HashMap<String, String>();
        one.put("uid", "7");
        assertEquals("uid#=#equal#=#7", Connector.CreateParamByHashMap(one));
        one.put("token", "t");
        String two = Connector.CreateParamByHashMap(one);
        assertTrue(two.equals("uid#=#equal#=#7#&#and#&#token#=#equal#=#t") || two.equals("token#=#equal#=#t#&#and#&#uid#=#equal#=#7"));

        // ReadMetaData empties SdkInfoDict before reading, so the stale key disappears. The app id
        // comes back as the text "10001".
        Connector.SdkInfoDict.put("stale", "x");
        Connector.ReadMetaData();
        assertFalse(Connector.SdkInfoDict.containsKey("stale"));
        assertEquals("10001", Connector.SdkInfoDict.get("EG_APP_ID"));
        assertEquals("eg-client-app-key", Connector.SdkInfoDict.get("EG_APP_KEY"));
    }
}
