/*
 * Drives the login screens the way a Unity game does. Each test opens the login through Connector,
 * works the NewMainDialogActivity fragments through GameHost helpers that find views by resource
 * name, and runs against GameHost's fake server. It then checks the messages sent to Unity, the
 * Connector's login state, the AccountMgr singleton and the welcome banner. Server accounts are
 * stored under the EGUtil.md5 hash of the password, so every test seeds them that way. Guest,
 * Facebook and Google logins all end in fast_login and are looked up with server.thirdUser under
 * the keys the test gives.
 */
package com.rensara.sdk;

import static com.fl.king.GameHost.answerScreen;
import static com.fl.king.GameHost.banner;
import static com.fl.king.GameHost.click;
import static com.fl.king.GameHost.open;
import static com.fl.king.GameHost.server;
import static com.fl.king.GameHost.shown;
import static com.fl.king.GameHost.string;
import static com.fl.king.GameHost.type;
import static com.fl.king.GameHost.unityMessage;
import static com.fl.king.GameHost.view;
import static com.fl.king.GameHost.waitFor;
import static com.fl.king.GameHost.waitForToast;
import static com.fl.king.GameHost.waitForUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fl.king.GameHost;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.fragment.EGNewLoginFragment;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.RegNewFragment;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.unity3d.player.UnityPlayer;
import com.zalvovia.sdkconnector.Connector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** The login screens, as a Unity game opens them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Runs before every test, so each test begins from a started game before any Connector call.
     */
    @Before
    public void start() throws Exception {
        GameHost.startGame();
    }

    /**
     * Goes through Connector.OpenLogin, the same entry point the game uses, and returns the
     * NewMainDialogActivity that open hands back for it.
     */
    private static NewMainDialogActivity openLogin() throws Exception {
        Connector.OpenLogin();
        return open(NewMainDialogActivity.class);
    }

    private static NewMainDialogActivity accountLogin(String account, String password) throws Exception {
        NewMainDialogActivity dialog = openLogin();
        // The dialog can start on either of two screens. With no saved account it shows the entry
        // fragment, so the account form has to be reached first. With a saved account it opens
        // straight on the account form, as savedAccountsFillPickAndRemove shows, and the click is
        // skipped.
        if (shown(dialog) instanceof LoginEntryNewFragment) {
            click(dialog, "eg_new_login_entry_eglogin");
        }
        type(dialog, "eg_new_account_login_username", account);
        type(dialog, "eg_new_account_login_pwd", password);
        click(dialog, "eg_new_account_login_eglogin");
        return dialog;
    }

    @Test
    public void entryScreenSwitchesToRegisterAndAsksForThePhonePermission() throws Exception {
        // The phone-state permission starts out denied, so tapping account login brings up the
        // permission tip instead of the account form.
        GameHost.grantPhoneState(false);
        NewMainDialogActivity dialog = openLogin();
        assertTrue(shown(dialog) instanceof LoginEntryNewFragment);
        click(dialog, "eg_new_fragment_header_right_btn");
        assertTrue(shown(dialog) instanceof RegNewFragment);
        click(dialog, "eg_new_fragment_header_left_btn");
        assertTrue(shown(dialog) instanceof LoginEntryNewFragment);

        click(dialog, "eg_new_login_entry_eglogin");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(string("eg_string_user_permission_tips_content"), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // While the tip is up, the entry fragment is still the one shown.
        assertTrue(shown(dialog) instanceof LoginEntryNewFragment);

        // button1 is the dialog's positive button, and pressing it leads to the permission request
        // read back below.
        prompt.findViewById(android.R.id.button1).performClick();
        GameHost.settle();
        // Robolectric only records the request. The test therefore grants the permission itself
        // and delivers the result with the recorded request code and permissions, after which the
        // account form appears.
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        GameHost.grantPhoneState(true);
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        GameHost.settle();
        assertTrue(shown(dialog) instanceof EGNewLoginFragment);
    }

    @Test
    public void accountLoginLogsInShowsTheBannerAndSavesTheAccount() throws Exception {
        // The server keeps the hashed password, so the plain "secret1" typed in the form has to
        // hash to the same value.
        server.addAccount("player1", EGUtil.md5("secret1"));
        NewMainDialogActivity dialog = accountLogin("player1", "secret1");

        waitForUnity("CBUserLoginSuccess");
        // The message array puts the receiving object first and the payload third. The payload
        // carries the uid in the "uid#=#equal#=#" form that is matched here.
        String[] login = unityMessage("CBUserLoginSuccess");
        assertEquals("GameManager", login[0]);
        assertTrue(login[2].contains("uid#=#equal#=#" + server.user("player1").shortUid));
        assertTrue(dialog.isFinishing());
        waitFor(() -> banner() != null);
        assertEquals("player1," + string("eg_string_welcome_new"), banner());
        // The banner's root view must use TYPE_APPLICATION layout params, so it sits in the app's
        // own window layer.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, ((WindowManager.LayoutParams) GameHost.bannerView("eg_user_welcome").getRootView().getLayoutParams()).type);
        // A successful login becomes the saved default account, and the Connector getters report
        // the same user the server holds.
        assertEquals("player1", AccountMgr.getInstance().getDefault().account);
        assertTrue(Connector.IsLogin());
        assertEquals(server.user("player1").shortUid, Connector.GetUserId());
        assertEquals("player1", Connector.GetUserName());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndEmptiesThePassword() throws Exception {
        server.addAccount("player1", EGUtil.md5("secret1"));
        // A saved default account with stored password fields is seeded, so the test can check
        // that a failed login clears the stored new_pwd.
        AccountMgr.getInstance().addDefault(new AccountMgr.Account("player1", "o1", "n1", "0"));
        NewMainDialogActivity dialog = accountLogin("player1", "wrongpass");

        waitForToast(string("eg_new_string_password_error"));
        assertEquals("", AccountMgr.getInstance().getDefault().new_pwd);
        // Both the stored password and the password field end up empty, and no success message
        // reaches Unity.
        assertEquals("", GameHost.<EditText>view(dialog, "eg_new_account_login_pwd").getText().toString());
        assertNull(unityMessage("CBUserLoginSuccess"));
        assertFalse(Connector.IsLogin());
    }

    @Test
    public void anEmailFormNameThatNoAccountHasBoundIsTriedAsAnAccountName() throws Exception {
        // A name shaped like an email that no account has bound still works as a plain account
        // name when the server has an account under it.
        server.addAccount("p1@mail.example", EGUtil.md5("secret1"));
        accountLogin("p1@mail.example", "secret1");

        waitForUnity("CBUserLoginSuccess");
        assertEquals("p1@mail.example", Connector.GetUserName());
    }

    @Test
    public void tooShortInputIsRefusedWithoutARequest() throws Exception {
        // "ab" is below the account length check, so the toast appears and the login path never
        // reaches the server.
        accountLogin("ab", "secret1");

        waitForToast(string("eg_string_check_account_length"));
        assertFalse(server.requests.contains("/gameusersdk/user/login"));
    }

    @Test
    public void registerThenLoginAndTheTermsRules() throws Exception {
        server.addAccount("taken", EGUtil.md5("secret1"));
        NewMainDialogActivity dialog = openLogin();
        click(dialog, "eg_new_fragment_header_right_btn");
        // Opens the terms page from the register screen. Its WebView must load a page on the SDK
        // center host, and followLink returns an outside link unchanged.
        click(dialog, "eg_reg_btn_service_text");
        android.webkit.WebView terms = view(open(DisclaimersNewActivity.class), "eg_new_service_webview");
        assertTrue(shadowOf(terms).getLastLoadedUrl().startsWith("https://center.game-sdk.example/index.php/html?"));
        assertEquals("https://other.example/", GameHost.followLink(terms, "https://other.example/"));

        type(dialog, "eg_reg_et_input_username", "newplayer");
        type(dialog, "eg_reg_et_input_pwd", "secret2");
        // This tap turns the terms check off, so register is refused with the not-checked hint.
        // The second tap turns it back on.
        click(dialog, "eg_reg_btn_service_image");
        click(dialog, "eg_reg_btn_register");
        waitForToast(string("eg_string_user_reg_not_checked_hint"));
        click(dialog, "eg_reg_btn_service_image");

        // Only the name changes. The password typed earlier stays in place for this attempt and
        // the next.
        type(dialog, "eg_reg_et_input_username", "taken");
        click(dialog, "eg_reg_btn_register");
        waitForToast(string("eg_new_string_user_exist_error"));

        type(dialog, "eg_reg_et_input_username", "newplayer");
        click(dialog, "eg_reg_btn_register");
        waitForUnity("CBUserLoginSuccess");
        // The new account reaches the server with the hash of "secret2", is recorded as an
        // EGAccount registration and becomes the saved default.
        assertEquals(EGUtil.md5("secret2"), server.user("newplayer").password);
        assertEquals("EGAccount", GameHost.lastRegistration());
        assertEquals("newplayer", AccountMgr.getInstance().getDefault().account);
    }

    @Test
    public void guestLoginSendsTheDeviceIdAndShowsTheGuestBanner() throws Exception {
        NewMainDialogActivity dialog = openLogin();
        // The guest button logs in with the device id. The server user is found under "1" and
        // GameHost.DEVICE_ID.
        click(dialog, "eg_new_login_entry_firstlogin");

        waitForUnity("CBUserLoginSuccess");
        assertTrue(unityMessage("CBUserLoginSuccess")[2].contains("uid#=#equal#=#" + server.thirdUser("1", GameHost.DEVICE_ID).shortUid));
        waitFor(() -> banner() != null);
        // Guests have no name, so the banner begins with the guest string instead.
        assertEquals(string("eg_string_user_guest") + "," + string("eg_string_welcome_new"), banner());
    }

    @Test
    public void guestLoginWithoutADeviceIdFails() throws Exception {
        // With the device id set to null, the guest login stops before fast_login is requested and
        // shows the network error toast.
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId(null);
        NewMainDialogActivity dialog = openLogin();
        click(dialog, "eg_new_login_entry_firstlogin");

        waitForToast(string("eg_new_string_network_error"));
        assertFalse(server.requests.contains("/gameusersdk/user/fast_login"));
        assertNull(unityMessage("CBUserLoginSuccess"));
    }

    @Test
    public void facebookLoginGoesToFastLoginWithTheFacebookUser() throws Exception {
        // Signs a Facebook user in on the fake device, so the login screen that answerScreen
        // returns with RESULT_OK yields that user. On the server the user is keyed by the Facebook
        // id with "tfb" in front ("fb-1001" becomes "tfbfb-1001").
        LoginManager.signInOnDevice("fb-1001", "Fiona");
        NewMainDialogActivity dialog = openLogin();
        click(dialog, "eg_new_login_entry_facebook");
        answerScreen(dialog, LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK);

        waitForUnity("CBUserLoginSuccess");
        assertTrue(unityMessage("CBUserLoginSuccess")[2].contains("uid#=#equal#=#" + server.thirdUser("2", "tfbfb-1001").shortUid));
        waitFor(() -> banner() != null);
        assertEquals("Fiona," + string("eg_string_welcome_new"), banner());
        assertEquals("Facebook", GameHost.lastRegistration());
    }

    @Test
    public void facebookAndGoogleLoginsThatFailSayTheyFailed() throws Exception {
        NewMainDialogActivity dialog = openLogin();
        // All three failures must show the text that StateCodeUtil gives for code 2.
        String failed = StateCodeUtil.getStringByCode(dialog, 2);
        click(dialog, "eg_new_login_entry_facebook");
        answerScreen(dialog, LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED);
        waitForToast(failed);

        ShadowToast.reset();
        // A current token that runs one hour past now (3600000 ms) is set, and the Facebook tap
        // still ends in the failure toast, here without any screen being answered.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-gone", Arrays.asList("publish_actions"), new Date(System.currentTimeMillis() + 3600000L)));
        dialog = open(NewMainDialogActivity.class);
        click(dialog, "eg_new_login_entry_facebook");
        waitForToast(failed);

        ShadowToast.reset();
        dialog = open(NewMainDialogActivity.class);
        click(dialog, "eg_new_login_entry_google");
        // Google uses request code 9002. The test cancels the screen that was started for that
        // code, and no login reaches Unity.
        shadowOf(dialog).receiveResult(GameHost.screen(dialog, 9002).intent, Activity.RESULT_CANCELED, null);
        waitForToast(failed);
        assertNull(unityMessage("CBUserLoginSuccess"));
    }

    @Test
    public void googleLoginGoesToFastLoginWithTheGoogleUser() throws Exception {
        GoogleSignInAccount.signInOnDevice("g-2002", "Gina");
        NewMainDialogActivity dialog = openLogin();
        click(dialog, "eg_new_login_entry_google");
        answerScreen(dialog, 9002, Activity.RESULT_OK);

        waitForUnity("CBUserLoginSuccess");
        assertTrue(unityMessage("CBUserLoginSuccess")[2].contains("uid#=#equal#=#" + server.thirdUser("4", "g-2002").shortUid));
        waitFor(() -> banner() != null);
        assertEquals("Gina," + string("eg_string_welcome_new"), banner());
        assertEquals("Google", GameHost.lastRegistration());
    }

    @Test
    public void aTapOnTheOtherLoginImageHidesAndShowsFacebookAndGoogle() throws Exception {
        NewMainDialogActivity dialog = openLogin();
        // The toggle is checked on both the entry screen and the account form, because each has
        // its own image and its own pair of buttons.
        tapTogglesOtherLogins(dialog, "eg_new_entry_login_otherlogin_ll_image", "eg_new_login_entry_facebook", "eg_new_login_entry_google");
        click(dialog, "eg_new_login_entry_eglogin");
        assertTrue(shown(dialog) instanceof EGNewLoginFragment);
        tapTogglesOtherLogins(dialog, "eg_new_account_login_otherlogin_image", "eg_new_account_login_otherlogin_facebook", "eg_new_account_login_otherlogin_google");
    }

    /** Touches the image's centre through the window, as a finger does, twice. */
    private static void tapTogglesOtherLogins(Activity dialog, String image, String facebook, String google) throws Exception {
        View toggle = view(dialog, image);
        android.content.res.Resources res = dialog.getResources();
        for (String shown : new String[] { "eg_new_account_otherlogin_other", "eg_new_account_otherlogin_none" }) {
            int[] at = new int[2];
            toggle.getLocationInWindow(at);
            // The tap lands on the view's centre in window coordinates. For example, a view at
            // (100, 200) that is 80 by 40 is tapped at (140, 220).
            float x = at[0] + toggle.getWidth() / 2f, y = at[1] + toggle.getHeight() / 2f;
            View root = dialog.getWindow().getDecorView();
            // The down and up events use the same point and are 10 ms apart, so the root view
            // delivers them as a click on whatever lies under that point.
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            GameHost.settle();
            int visibility = shown.endsWith("other") ? View.GONE : View.VISIBLE;
            assertEquals(visibility, view(dialog, facebook).getVisibility());
            assertEquals(visibility, view(dialog, google).getVisibility());
            // getDrawable gives a new Drawable each time, so the check compares constant states
            // and not the instances.
            assertEquals(res.getDrawable(res.getIdentifier(shown, "drawable", dialog.getPackageName())).getConstantState(),
                    toggle.getBackground().getConstantState());
        }
    }

    @Test
    public void nextRunLogsInByTheLastTypeWithoutTheUi() throws Exception {
        server.addAccount("player1", EGUtil.md5("secret1"));
        accountLogin("player1", "secret1");
        waitForUnity("CBUserLoginSuccess");

        // After a restart, OpenLogin logs in again with the saved account, and no login activity
        // is started for it.
        GameHost.restartGame();
        Connector.OpenLogin();
        waitForUnity("CBUserLoginSuccess");
        assertNull(GameHost.started(NewMainDialogActivity.class));
        assertEquals("player1", Connector.GetUserName());

        LoginManager.signInOnDevice("fb-1001", "Fiona");
        // Switching to Facebook from the account form also works. A Facebook login reports an
        // empty user name while IsLogin is true, which is the condition waited on.
        Connector.SwitchAccount();
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        click(dialog, "eg_new_account_login_otherlogin_facebook");
        answerScreen(dialog, LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK);
        waitFor(() -> "".equals(Connector.GetUserName()) && Connector.IsLogin());

        GameHost.restartGame();
        Connector.OpenLogin();
        waitForUnity("CBUserLoginSuccess");
        // The next restart logs in by the last type used, Facebook, so the user id is the Facebook
        // user's.
        assertEquals(server.thirdUser("2", "tfbfb-1001").shortUid, Connector.GetUserId());
    }

    @Test
    public void storedPasswordThatFailsFallsBackToTheLoginScreen() throws Exception {
        server.addAccount("player1", EGUtil.md5("secret1"));
        accountLogin("player1", "secret1");
        waitForUnity("CBUserLoginSuccess");
        // The server's password changes after the saved login, so the automatic login on restart
        // fails. The dialog then opens on the account form with the stored password cleared.
        server.user("player1").password = EGUtil.md5("changed1");

        GameHost.restartGame();
        Connector.OpenLogin();
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        assertTrue(shown(dialog) instanceof EGNewLoginFragment);
        assertEquals("", AccountMgr.getInstance().getDefault().new_pwd);
        assertNull(unityMessage("CBUserLoginSuccess"));
    }

    @Test
    public void savedAccountsFillPickAndRemove() throws Exception {
        // bob is added last, so bob becomes the default and fills the form. The saved password
        // shows as eight asterisks and not as its stored value.
        AccountMgr.getInstance().addDefault(new AccountMgr.Account("alice", "o1", "n1", "0"));
        AccountMgr.getInstance().addDefault(new AccountMgr.Account("bob", "o2", "n2", "0"));
        NewMainDialogActivity dialog = openLogin();
        assertEquals("bob", GameHost.<EditText>view(dialog, "eg_new_account_login_username").getText().toString());
        assertEquals("********", GameHost.<EditText>view(dialog, "eg_new_account_login_pwd").getText().toString());

        click(dialog, "eg_new_egaccount_list_image_btn");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds alice before the pick. Picking a row fills the username and makes that
        // account the default.
        list.getAdapter().getView(1, null, list).findViewById(dialog.getResources().getIdentifier("eg_new_login_list_account_tv", "id", dialog.getPackageName())).performClick();
        assertEquals("alice", GameHost.<EditText>view(dialog, "eg_new_account_login_username").getText().toString());
        assertEquals("alice", AccountMgr.getInstance().getDefault().account);

        // Removing row 1 now leaves one account, with alice still the default, so after the pick
        // row 1 no longer holds alice.
        list.getAdapter().getView(1, null, list).findViewById(dialog.getResources().getIdentifier("eg_new_login_list_close_ib", "id", dialog.getPackageName())).performClick();
        // AccountMgr is reloaded before the count, so the check covers the stored list as well as
        // memory.
        AccountMgr.getInstance().load();
        assertEquals(1, AccountMgr.getInstance().getAccCnt());
        assertEquals("alice", AccountMgr.getInstance().getDefault().account);
    }

    @Test
    public void logoutSwitchAndTheBannerButtonLogOut() throws Exception {
        server.addAccount("player1", EGUtil.md5("secret1"));
        accountLogin("player1", "secret1");
        waitFor(() -> banner() != null);
        // The banner goes away on its own, and the user stays logged in.
        waitFor(() -> banner() == null);
        assertTrue(Connector.IsLogin());

        Connector.Logout();
        // Logout clears the user id, and the next login dialog opens on the account form.
        waitForUnity("CBDidLogout");
        assertFalse(Connector.IsLogin());
        assertEquals("", Connector.GetUserId());
        assertTrue(shown(open(NewMainDialogActivity.class)) instanceof EGNewLoginFragment);

        accountLogin("player1", "secret1");
        waitForUnity("CBUserLoginSuccess");
        waitFor(() -> banner() != null);
        // The earlier CBDidLogout is still in the sent messages. They are cleared so the wait
        // below only matches the logout caused by the banner's switch button.
        UnityPlayer.sentMessages.clear();
        GameHost.bannerView("eg_user_welcome_switch_btn").performClick();
        waitForUnity("CBDidLogout");
        assertFalse(Connector.IsLogin());
        assertNull(banner());
        assertTrue(shown(open(NewMainDialogActivity.class)) instanceof EGNewLoginFragment);
    }
}
