/*
 * Drives the SDK's password recovery, user centre and binding screens end to end under
 * Robolectric. Each test acts only through the Connector and EGSDK entry points, taps and typing
 * on the dialog, and the fake server, whose stored accounts and request log the assertions read.
 * Helpers build the dialog for one action or log in as a guest or as a named account. The binding
 * tests gather every callback code in bindResults, so the list's order is the order in which the
 * SDK answered. The centre test relies on ShadowFileChooserParams, registered in @Config, to turn
 * a picked file into a Uri.
 */
package com.rensara.sdk;

import static com.fl.king.GameHost.click;
import static com.fl.king.GameHost.main;
import static com.fl.king.GameHost.open;
import static com.fl.king.GameHost.server;
import static com.fl.king.GameHost.shown;
import static com.fl.king.GameHost.string;
import static com.fl.king.GameHost.type;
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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.fl.king.GameHost;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.fragment.BandingEGAccountFragment;
import com.rensara.sdk.fragment.BandingEmailFragment;
import com.rensara.sdk.fragment.EGNewLoginFragment;
import com.rensara.sdk.fragment.FindEmailNewFragment;
import com.rensara.sdk.fragment.FindPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdStyleNewFragment;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.utils.EGUtil;
import com.zalvovia.sdkconnector.Connector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Password recovery, the user centre and binding. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class RecoveryAndBindingJobsTest {
    /**
     * bindCallback appends here in call order, and the binding tests index into the list. A
     * callback that fires twice or is skipped therefore shifts every later assertion.
     */
    private final List<Integer> bindResults = new ArrayList<Integer>();
    private final EGSDK.BindindCallback bindCallback = (code, userInfo) -> bindResults.add(code);

    @Before
    public void start() throws Exception {
        // Runs before every test, so each one starts from a freshly launched game. The first steps
        // of the tests expect to find no login.
        GameHost.startGame();
    }

    private static NewMainDialogActivity dialog(String action) {
        // setup() takes the activity through create, start and resume, so the fragment for the
        // Action extra is already shown when this returns.
        return Robolectric.buildActivity(NewMainDialogActivity.class, new Intent(main, NewMainDialogActivity.class).putExtra("Action", action)).setup().get();
    }

    private static void guestLogin() throws Exception {
        // Opens the login dialog and presses the entry screen's first-login button. It returns
        // only after Unity gets CBUserLoginSuccess, so later steps never race the login.
        Connector.OpenLogin();
        click(open(NewMainDialogActivity.class), "eg_new_login_entry_firstlogin");
        waitForUnity("CBUserLoginSuccess");
    }

    private static void accountLogin(String account) throws Exception {
        // Registers the account on the fake server with the MD5 of secret1, the same password that
        // is typed in plain text below.
        server.addAccount(account, EGUtil.md5("secret1"));
        // If a session is already open, switching account is the route back to the login dialog.
        // OpenLogin is used only from a logged-out state.
        if (Connector.IsLogin()) {
            Connector.SwitchAccount();
        } else {
            Connector.OpenLogin();
        }
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        // The dialog may open on the entry screen or directly on the account form, for example
        // when a saved account exists. The entry button is pressed only in the first case.
        if (!(shown(dialog) instanceof EGNewLoginFragment)) {
            click(dialog, "eg_new_login_entry_eglogin");
        }
        type(dialog, "eg_new_account_login_username", account);
        type(dialog, "eg_new_account_login_pwd", "secret1");
        click(dialog, "eg_new_account_login_eglogin");
        // The helper finishes once the connector reports this account's name, which covers the
        // network round trip.
        waitFor(() -> account.equals(Connector.GetUserName()));
    }

    @Test
    public void findPasswordByEmail() throws Exception {
        // Gives the account the address that the final, valid attempt must match.
        server.addAccount("player1", EGUtil.md5("secret1")).email = "p1@mail.example";
        NewMainDialogActivity dialog = dialog("Login");
        click(dialog, "eg_new_account_login_forgetpwd");
        assertTrue(shown(dialog) instanceof FindEmailNewFragment);

        // Three bad inputs show the form's checks. A valid account with a bad address gives tip2.
        // A too-short account gives the account tip even while the address is still bad. An empty
        // account gives tip1.
        type(dialog, "eg_new_email_change_pwd_et_account", "player1");
        type(dialog, "eg_new_email_change_pwd_et_email_add", "not-an-email");
        click(dialog, "eg_new_email_findpwd_btn");
        waitForToast(string("eg_new_string_email_chgpwd_tip2"));
        type(dialog, "eg_new_email_change_pwd_et_account", "p1");
        click(dialog, "eg_new_email_findpwd_btn");
        waitForToast(string("eg_new_string_phone_chgpwd_account_tip"));
        type(dialog, "eg_new_email_change_pwd_et_account", "");
        click(dialog, "eg_new_email_findpwd_btn");
        waitForToast(string("eg_new_string_email_chgpwd_tip1"));
        // None of the rejected attempts may reach the server's reset endpoint.
        assertFalse(server.requests.contains("/gameusersdk/user/email_reset_password"));

        type(dialog, "eg_new_email_change_pwd_et_account", "player1");
        type(dialog, "eg_new_email_change_pwd_et_email_add", "p1@mail.example");
        click(dialog, "eg_new_email_findpwd_btn");
        waitFor(() -> shown(dialog) instanceof EGNewLoginFragment);
        // Going back from the login form reached after a successful reset leaves that form in
        // place.
        dialog.goBack();
        GameHost.settle();
        assertTrue(shown(dialog) instanceof EGNewLoginFragment);
    }

    @Test
    public void findPasswordByPhone() throws Exception {
        // The stored phone is the country code followed by the local number, while the form takes
        // the two separately.
        server.addAccount("player1", EGUtil.md5("secret1")).phone = "85291234567";
        NewMainDialogActivity dialog = dialog("ForgetPwd");
        assertTrue(shown(dialog) instanceof FindPwdStyleNewFragment);
        click(dialog, "eg_new_find_pwd_style_phone_btn");
        assertTrue(shown(dialog) instanceof FindPhoneNewFragment);
        type(dialog, "eg_new_findpwd_egaccount", "player1");
        type(dialog, "eg_new_findpwd_input_phone", "91234567");
        click(dialog, "eg_new_findpwd_next_btn");
        // Pressing next before any code has been sent stops at the verification-code tip.
        waitForToast(string("eg_new_string_yzm_tip1"));

        click(dialog, "eg_new_findpwd_input_phone_number_ll");
        // The country-code list is the content of the latest popup window. Row 10 is expected to
        // be +852, which joined with the local 91234567 gives the stored 85291234567.
        ListView codes = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        codes.getAdapter().getView(10, null, codes).findViewById(dialog.getResources().getIdentifier("eg_new_login_list_account_tv", "id", dialog.getPackageName())).performClick();
        assertEquals("+852", GameHost.<android.widget.TextView>view(dialog, "eg_new_findpwd_input_phone_number_tv").getText().toString());

        click(dialog, "eg_new_findpwd_input_yanzma_btn");
        Button codeButton = view(dialog, "eg_new_findpwd_input_yanzma_btn");
        // After a code is sent, the button becomes a countdown: its text starts with the resend
        // label followed by "(", and it can't be pressed again until the countdown ends.
        waitFor(() -> codeButton.getText().toString().startsWith(string("eg_new_string_again_get_yzm") + "("));
        assertFalse(codeButton.isClickable());
        // Reads the code that the fake server sent to the joined number.
        String code = server.codeSentTo("85291234567");

        // Types a code that is certain to be wrong: 111111 when the real code is 000000, otherwise
        // 000000.
        type(dialog, "eg_new_findpwd_input_yanzma_tv", "000000".equals(code) ? "111111" : "000000");
        click(dialog, "eg_new_findpwd_next_btn");
        waitForToast(string("eg_new_string_wrong_code"));
        type(dialog, "eg_new_findpwd_input_yanzma_tv", code);
        click(dialog, "eg_new_findpwd_next_btn");
        waitFor(() -> shown(dialog) instanceof FindPwdPhoneNewFragment);

        // Mismatched new and confirm fields give the not-same toast. Matching fields change the
        // password and return to the login form.
        type(dialog, "eg_new_input_pwd_new_et", "newpass1");
        type(dialog, "eg_new_input_pwd_confirm_et", "newpass2");
        click(dialog, "eg_new_change_pwd_btn");
        waitForToast(string("eg_string_check_pwd_not_same"));
        type(dialog, "eg_new_input_pwd_confirm_et", "newpass1");
        click(dialog, "eg_new_change_pwd_btn");
        waitFor(() -> shown(dialog) instanceof EGNewLoginFragment);
        // The server now holds the MD5 of the new password, not the plain text.
        assertEquals(EGUtil.md5("newpass1"), server.user("player1").password);
    }

    @Test
    public void userCentreShowsTheAccountPageWithItsJavaScriptInterface() throws Exception {
        // Without a login, the centre refuses to open and shows the no-login toast.
        Connector.ShowUserCenter();
        waitForToast(string("eg_string_check_no_login"));
        accountLogin("player1");
        Connector.ShowUserCenter();
        Center center = open(Center.class);
        WebView page = view(center, "eg_new_center_webview");
        // The loaded URL carries the session's long uid, token, device id, app id and language as
        // query parameters on the centre's user path.
        String url = shadowOf(page).getLastLoadedUrl();
        EGSDK.UserInfo user = com.rensara.sdk.api.EGSDKImpl.getInstance().getUserInfo();
        assertTrue(url.contains("uid=" + user.longUid + "&token=" + user.token + "&device_id=" + GameHost.DEVICE_ID + "&app_id=10001"));
        assertTrue(url.contains("&lang=en-US"));
        assertTrue(url.startsWith("https://center.game-sdk.example/index.php/user?"));
        // For a link off the centre host, followLink returns the link and the page's URL doesn't
        // change. A link on the centre host gives null and loads in the page itself.
        assertEquals("https://other.example/faq", GameHost.followLink(page, "https://other.example/faq"));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertNull(GameHost.followLink(page, "https://center.game-sdk.example/index.php/user/visitor"));
        assertEquals("https://center.game-sdk.example/index.php/user/visitor", shadowOf(page).getLastLoadedUrl());

        // The object registered under the name eg_user, called directly the way the page's script
        // would call it.
        EGCenterPlugin plugin = (EGCenterPlugin) shadowOf(page).getJavascriptInterface("eg_user");
        assertEquals(user.token, plugin.getToken());
        // toCopy trims the text before putting it on the clipboard. The toast shows the untrimmed
        // text followed by one space and the success string.
        plugin.toCopy(" GIFT-42 ");
        assertEquals("GIFT-42", ((ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        waitForToast(" GIFT-42  " + string("eg_ucenter_tocope_success"));
        // SuccessRecharge(0) is expected to produce the pay-centre toast.
        plugin.SuccessRecharge(0);
        waitForToast(string("eg_new_pay_center_plugin"));

        Uri[] picked = new Uri[1];
        // Starts a file choice the way a page would. The callback keeps the first Uri it receives.
        page.getWebChromeClient().onShowFileChooser(page, value -> picked[0] = value[0], new Chooser());
        Uri photo = Uri.parse("content://photos/1");
        // Answers the centre's file request with RESULT_OK and a photo Uri. The shadow's
        // parseResult turns this into a one-element array for the callback.
        GameHost.answerScreenWith(center, Center.REQUEST_SELECT_FILE, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0]);

        // cancel finishes the centre. logout then ends the session and sends CBDidLogout to Unity.
        plugin.cancel();
        assertTrue(center.isFinishing());
        plugin.logout();
        waitForUnity("CBDidLogout");
        assertFalse(Connector.IsLogin());
    }

    @Test
    public void bindAccountForAGuest() throws Exception {
        // Binding before any login is refused with the no-login toast and adds no code, so the
        // later get(0) is the code from the close.
        EGSDK.getInstance().bindingUser("bindAccount", bindCallback);
        waitForToast(string("eg_string_check_no_login"));
        guestLogin();
        EGSDK.getInstance().bindingUser("bindAccount", bindCallback);
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        // A guest is shown the account-binding form.
        assertTrue(shown(dialog) instanceof BandingEGAccountFragment);
        // Closing the form without binding reports code 1.
        click(dialog, "eg_new_bind_eg_close_btn");
        assertEquals(1, (int) bindResults.get(0));

        EGSDK.getInstance().bindingUser("bindAccount", bindCallback);
        dialog = open(NewMainDialogActivity.class);
        type(dialog, "eg_new_pay_reg_banding_account_et", "boundname");
        type(dialog, "eg_new_pay_reg_banding_input_pwd_et", "secret1");
        click(dialog, "eg_new_pay_reg_or_banding_btn");
        // Waits for the second code, which a successful bind sets to 0.
        waitFor(() -> bindResults.size() == 2);
        assertEquals(0, (int) bindResults.get(1));
        // The server's third-party record keyed by "1" and this device id now carries the chosen
        // username. The local default account is renamed to match it.
        assertEquals("boundname", server.thirdUser("1", GameHost.DEVICE_ID).username);
        assertEquals("boundname", AccountMgr.getInstance().getDefault().account);

        // An account that is already bound answers 0 at once and opens no dialog.
        EGSDK.getInstance().bindingUser("bindAccount", bindCallback);
        assertEquals(0, (int) bindResults.get(2));
        assertNull(GameHost.started(NewMainDialogActivity.class));
    }

    @Test
    public void bindEmail() throws Exception {
        guestLogin();
        EGSDK.getInstance().bindingUser("bindEmail", bindCallback);
        // A guest has no account to attach an email to, so the SDK shows a toast and then the
        // account-binding form instead.
        waitForToast(string("eg_new_account_binding_email_no_acc"));
        assertTrue(shown(open(NewMainDialogActivity.class)) instanceof BandingEGAccountFragment);

        accountLogin("player1");
        EGSDK.getInstance().bindingUser("bindEmail", bindCallback);
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        assertTrue(shown(dialog) instanceof BandingEmailFragment);
        // An incomplete address is refused with the same tip that the recovery form uses.
        type(dialog, "eg_new_account_bind_et_email_add", "bad@");
        click(dialog, "eg_new_account_bind_email_btn");
        waitForToast(string("eg_new_string_email_chgpwd_tip2"));
        type(dialog, "eg_new_account_bind_et_email_add", "p1@mail.example");
        click(dialog, "eg_new_account_bind_email_btn");
        waitForToast(string("eg_new_account_binding_email_success"));
        assertEquals("p1@mail.example", server.user("player1").email);
        // Exactly one code arrives, so the success path calls back once.
        assertEquals(Arrays.asList(EGSDK.CODE_BIND_EMAIL_SUCCESS), bindResults);

        // Asking again after the email is bound still answers with the bind-email success code.
        EGSDK.getInstance().bindingUser("bindEmail", bindCallback);
        waitFor(() -> bindResults.contains(EGSDK.CODE_BIND_EMAIL_SUCCESS));
    }

    /** What a page asks of the file chooser: one file of any type. */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[] { "*/*" }; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        /**
         * Gives the ACTION_GET_CONTENT intent for any type; the test answers the centre's own
         * request code instead of launching this intent.
         */
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    }
}
