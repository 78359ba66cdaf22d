/*
 * Drives the game and the Android and third-party pieces around it in Robolectric tests. reset
 * clears singleton fields by reflection, empties the recording lists and starts a fresh EgServer.
 * startGame and restartGame both end in launch, which builds MainActivity, calls Connector.SdkInit
 * and runs the main looper until init finishes and the server's settings are stored. Tests then
 * find and play the activities the SDK starts with open, screen and answerScreen, drive views with
 * click and type, and read outcomes through unityMessage, lastRegistration, banner and the toast
 * wait. The static server and main fields are shared by every test and replaced on each start.
 */
package com.fl.king;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.gamevendor.egserver.EgServer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.rensara.sdk.pay.gp.IabHelper;
import com.rensara.utils.EGUtil;
import com.unity3d.player.UnityPlayer;
import com.zalvovia.sdkconnector.Connector;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the Unity engine and the phone around the SDK in tests: a fresh SDK and EG server, the
 * game's main activity resumed, the screens that the SDK starts opened, and the sign-in screens of
 * Facebook and Google answered.
 */
public class GameHost {
    /**
     * This id is given to the shadow TelephonyManager by grantPhoneState, so tests can compare the
     * SDK's device id against it.
     */
    public static final String DEVICE_ID = "356938035643809";
    public static EgServer server;
    public static MainActivity main;

    /** Forgets the SDK's and the stand-ins' singletons, so each test starts like a new process. */
    public static void reset() throws Exception {
        // Each pair names a class and one of its static fields, which reset sets to null by
        // reflection. If a class or field is renamed, Class.forName or getDeclaredField throws,
        // and every test fails at its start.
        String[][] singletons = {
                { "com.rensara.sdk.api.EGSDK", "mEGSDK" }, { "com.rensara.sdk.api.EGSDKImpl", "mInstance" },
                { "com.rensara.sdk.mgr.EGSDKMgr", "mInstance" }, { "com.rensara.sdk.mgr.AccountMgr", "mInstance" },
                { "com.rensara.sdk.mgr.NetWorkMgr", "mInstance" }, { "com.rensara.sdk.third.fbv4.Fb", "mFb" },
                { "com.rensara.sdk.third.fbv4.Gp", "mGp" }, { "com.rensara.sdk.pay.gp.GGPay", "mGGPay" },
                { "com.rensara.sdk.third.firebase.FirebaseEvent", "mFirebaseEvent" },
                { "com.zalvovia.sdkconnector.GameSdk", "instance" }, { "com.tool.restartgame.Restart", "_instance" },
                { "com.rensara.sdk.widget.FloatViewWelcome", "mFloatViewWelcome" }, { "com.rensara.utils.UiUtil", "mDialog" },
                { "com.rensara.sdk.activity.NewMainDialogActivity", "mInstance" },
                { "com.google.firebase.analytics.FirebaseAnalytics", "instance" } };
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field fragShow = Class.forName("com.rensara.sdk.fragment.LoginEntryNewFragment").getDeclaredField("fragShow");
        fragShow.setAccessible(true);
        // fragShow is put back to true rather than cleared like the fields above.
        fragShow.set(null, true);
        com.rensara.sdk.mgr.NetWorkMgr.egpoint = "-100";
        UnityPlayer.sentMessages.clear();
        UnityPlayer.currentActivity = null;
        AppEventsLogger.events.clear();
        AppInviteDialog.shown.clear();
        Games.Achievements.unlocked.clear();
        // The null pair clears the device account that restartGame later reads back through
        // getDeviceAccount; GoogleSignInAccount is cleared the same way below.
        LoginManager.signInOnDevice(null, null);
        AccessToken.setCurrentAccessToken(null);
        GoogleSignInAccount.signInOnDevice(null, null);
        IabHelper.resetStore();
        server = EgServer.start();
    }

    /** The game started again on the same phone: a new process, the SDK's saved state and the Facebook token kept. */
    public static MainActivity restartGame() throws Exception {
        // reset replaces the server and clears the Facebook token and both device accounts, so
        // these are captured first and restored afterwards. reset never touches SharedPreferences,
        // which is how the SDK's saved state outlives the restart.
        EgServer kept = server;
        AccessToken token = AccessToken.getCurrentAccessToken();
        String[] facebook = LoginManager.getDeviceAccount();
        GoogleSignInAccount google = GoogleSignInAccount.getDeviceAccount();
        reset();
        // reset has just started a new EgServer. This assignment puts the earlier server, with the
        // state it holds, back in the shared field instead.
        server = kept;
        AccessToken.setCurrentAccessToken(token);
        if (facebook != null) {
            LoginManager.signInOnDevice(facebook[0], facebook[1]);
        }
        if (google != null) {
            GoogleSignInAccount.signInOnDevice(google.getId(), google.getDisplayName());
        }
        return launch();
    }

    /** A phone that gives the SDK its id, then the game started and SdkInit called as Unity does. */
    public static MainActivity startGame() throws Exception {
        reset();
        server.reset();
        // Unlike restartGame, this path also clears the server and grants phone state, so the SDK
        // starts with permission and reads DEVICE_ID.
        grantPhoneState(true);
        return launch();
    }

    private static MainActivity launch() throws Exception {
        // setup runs create, start, post-create and resume. So MainActivity.onCreate has already
        // read the meta-data and initialised EGSDK by the time SdkInit is called.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Connector.SdkInit();
        // Besides init, this also waits until thirdpay and googleKey are stored in preferences, so
        // each test starts with the server's settings in place.
        waitFor(() -> Connector.IsInitFinished() && EGUtil.getParam(main, "thirdpay", null) != null
                && EGUtil.getParam(main, "googleKey", null) != null);
        return main;
    }

    public static void grantPhoneState(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        } else {
            shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        }
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The id is set whether the permission is granted or denied; the grant alone decides
        // whether the SDK may read it.
        shadowOf(tm).setDeviceId(DEVICE_ID);
    }

    public static void installPlayStore() {
        PackageInfo store = new PackageInfo();
        // Registering a package under this name makes EGUtil.googleStoreExist return true, since
        // that method only checks that the package is present.
        store.packageName = "com.android.vending";
        shadowOf((RuntimeEnvironment.getApplication()).getPackageManager()).installPackage(store);
    }

    /** Runs the main thread, its clock moving on, until the condition holds (10 s of real time at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, while idleFor moves the main looper's clock 50 ms on
        // each pass. Delayed posts therefore run far sooner than in real time, and background
        // threads get real time through the short sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // The test fails with an AssertionError once ten real seconds pass without the
            // condition holding. The condition is always checked after each idle, including the
            // first.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Lets the main thread and the SDK's requests settle without waiting for anything in particular. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 300;
        // Roughly 300 ms of real time pass here. Each pass still advances the looper clock by 50
        // ms, so delayed posts totalling a few seconds can also run.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The method of the last registration that Facebook app events were told of, or null. */
    public static String lastRegistration() {
        String method = null;
        for (Object[] event : AppEventsLogger.events) {
            // Every event is scanned, so a later registration overrides an earlier one. Each
            // recorded event is a name followed by its parameters Bundle.
            if ("fb_mobile_complete_registration".equals(event[0])) {
                method = ((android.os.Bundle) event[1]).getString("fb_registration_method");
            }
        }
        return method;
    }

    /** The last message that Unity received for this method, or null. */
    public static String[] unityMessage(String method) {
        String[] found = null;
        for (String[] message : UnityPlayer.sentMessages) {
            // Each message holds the object, the method and the argument in that order; the last
            // match wins.
            if (message[1].equals(method)) {
                found = message;
            }
        }
        return found;
    }

    public static void waitForUnity(String method) throws InterruptedException {
        waitFor(() -> unityMessage(method) != null);
    }

    public static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String string(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /** The activity of this type that the SDK started last, or null; every started activity is taken off the list. */
    public static Intent started(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent found = null;
        // The whole queue is drained, so activities of other types started meanwhile are gone for
        // later calls, and a later call sees only newer starts.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** Opens the activity of this type that the SDK started last, as the system would. */
    public static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, because a captured local
        // must be effectively final.
        waitFor(() -> (found[0] = started(type)) != null);
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** The view with this id name on the activity's screen. */
    @SuppressWarnings("unchecked")
    public static <V extends android.view.View> V view(Activity activity, String idName) {
        V view = (V) activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        // getIdentifier gives 0 for an unknown name, and findViewById then returns null. So both a
        // wrong name and a view missing from the screen fail this assertion.
        assertNotNull(idName + " is not shown", view);
        return view;
    }

    public static void click(Activity activity, String idName) throws InterruptedException {
        view(activity, idName).performClick();
        // The click handler may post work or start requests, so settle gives them time before the
        // test reads results.
        settle();
    }

    public static void type(Activity activity, String idName, String text) {
        GameHost.<android.widget.EditText>view(activity, idName).setText(text);
    }

    /** The screen started on this activity for requestCode (waited for); other started screens are taken off the list. */
    public static ShadowActivity.IntentForResult screen(Activity host, int requestCode) throws InterruptedException {
        ShadowActivity.IntentForResult[] screen = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            // Pulls started-for-result intents one at a time until one carries this request code,
            // discarding those that don't. The loop stops when the queue is empty, so waitFor can
            // idle and try again.
            for (ShadowActivity.IntentForResult next; screen[0] == null && (next = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
                screen[0] = next.requestCode == requestCode ? next : null;
            }
            return screen[0] != null;
        });
        return screen[0];
    }

    /** Plays the screen that a stand-in started on this activity for requestCode, answering with its own intent. */
    public static void answerScreen(Activity host, int requestCode, int resultCode) throws InterruptedException {
        answerScreenWith(host, requestCode, resultCode, null);
    }

    /** Plays the screen started on this activity for requestCode, answering with data (its own intent when null). */
    public static void answerScreenWith(Activity host, int requestCode, int resultCode, Intent data) throws InterruptedException {
        ShadowActivity.IntentForResult screen = screen(host, requestCode);
        // receiveResult finds the pending request by the intent it was started with and calls the
        // host's onActivityResult with that request code. When no data is given, the original
        // intent is sent back as the result.
        shadowOf(host).receiveResult(screen.intent, resultCode, data == null ? screen.intent : data);
        settle();
    }

    /** The fragment that the SDK's dialog shows. */
    public static android.support.v4.app.Fragment shown(com.rensara.sdk.activity.NewMainDialogActivity dialog) {
        return dialog.getSupportFragmentManager().findFragmentById(
                dialog.getResources().getIdentifier("eg_new_account_login_frame", "id", dialog.getPackageName()));
    }

    /** Lets the page's client follow a link: the address handed to another app, or null when the page loaded it. */
    public static String followLink(android.webkit.WebView page, String url) {
        // The started-activity list is cleared first, so the intent read after the call can only
        // come from this link.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        page.getWebViewClient().shouldOverrideUrlLoading(page, url);
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return out == null ? null : out.getDataString();
    }

    /** The welcome banner's view with this id name, or null when no banner shows. */
    public static android.view.View bannerView(String idName) {
        android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Searches the views added straight to the window manager, via its shadow, rather than any
        // activity's layout, and returns the first view with a matching id.
        for (android.view.View root : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            android.view.View view = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The text of the welcome banner, or null when none shows. */
    public static String banner() {
        android.view.View text = bannerView("eg_user_welcome_text");
        return text == null ? null : ((android.widget.TextView) text).getText().toString();
    }
}
