/*
 * Checks the manager rules behind login, pay and binding. These are which path EGSDKImpl.login
 * takes, the range kept for the last login type, the saved account list and its storage, the bind
 * check for an unknown user, and NetWorkMgr's register and login against the fake server. A fresh
 * game and the EGSDKMgr singleton are set up before each test. loginWith returns the action of the
 * dialog that login() opened, or null if it opened none.
 */
package com.rensara.sdk.mgr;

import static com.fl.king.GameHost.main;
import static com.fl.king.GameHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.fl.king.GameHost;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules in com.rensara.sdk.mgr that login, pay and binding rest on. */
@RunWith(RobolectricTestRunner.class)
public class MgrRulesTest {
    private EGSDKMgr mgr;

    @Before
    public void start() throws Exception {
        GameHost.startGame();
        mgr = EGSDKMgr.getInstance();
    }

    /** The action of the login dialog that login() opened, or null when it opened none. */
    private static String loginWith(boolean autoLogin, int lastType) throws Exception {
        // Both settings are written before login(), which reads them to choose its path.
        EGSDKMgr.getInstance().setAutoLogin(autoLogin);
        EGSDKMgr.getInstance().setLastLoginType(lastType);
        EGSDKImpl.getInstance().login();
        GameHost.settle();
        Intent dialog = GameHost.started(NewMainDialogActivity.class);
        return dialog == null ? null : dialog.getStringExtra("Action");
    }

    @Test
    public void loginChoosesItsPathByPermissionAutoLoginAndLastType() throws Exception {
        // No saved account and no auto-login gives Loginentry. A saved default account gives
        // Login. Auto-login with last type 3 still falls back to Loginentry.
        assertEquals("Loginentry", loginWith(false, 0));
        AccountMgr.getInstance().addDefault(new AccountMgr.Account("alice", "o", "n", "0"));
        assertEquals("Login", loginWith(false, 0));
        assertEquals("Loginentry", loginWith(true, 3));

        // Without phone-state permission, auto-login with last type 1 also falls back to the entry
        // screen. The permission is then restored so the next steps can log in.
        GameHost.grantPhoneState(false);
        assertEquals("Loginentry", loginWith(true, 1));
        GameHost.grantPhoneState(true);

        // With the permission granted, type 1 opens no dialog and logs in as a guest, which
        // creates the server's third-party record for "1" and this device.
        assertNull(loginWith(true, 1));
        GameHost.waitForUnity("CBUserLoginSuccess");
        assertNotNull(server.thirdUser("1", GameHost.DEVICE_ID));

        // Type 2 starts the Facebook login screen and type 4 starts a screen for request code
        // 9002. Neither opens the dialog.
        assertNull(loginWith(true, 2));
        assertNotNull(GameHost.screen(main, LoginManager.LOGIN_REQUEST_CODE));
        assertNull(loginWith(true, 4));
        assertNotNull(GameHost.screen(main, 9002));
    }

    @Test
    public void autoLoginWithoutADefaultAccountStopsAutoLoginAndShowsTheEntryScreen() throws Exception {
        // Auto-login with no saved account shows the entry screen and hides the loading dialog. It
        // also turns auto-login off and never posts a login request.
        assertEquals("Loginentry", loginWith(true, 0));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(mgr.isAutoLogin());
        assertFalse(server.requests.contains("/gameusersdk/user/login"));
    }

    @Test
    public void lastLoginTypeKeepsOnlyZeroToFour() {
        // 4 is kept. 5 and -1 are out of range and leave the value at 4, while 0 is accepted.
        mgr.setLastLoginType(4);
        mgr.setLastLoginType(5);
        mgr.setLastLoginType(-1);
        assertEquals(4, mgr.getLastLoginType());
        mgr.setLastLoginType(0);
        assertEquals(0, mgr.getLastLoginType());
    }

    @Test
    public void accountListRulesAndTheirStorage() {
        AccountMgr accounts = AccountMgr.getInstance();
        // Adding alice again replaces her entry rather than adding a third, and makes it the
        // default with n3. Bob stays at index 1, so the default sits at index 0.
        accounts.addDefault(new AccountMgr.Account("alice", "o1", "n1", "0"));
        accounts.addDefault(new AccountMgr.Account("bob", "o2", "n2", "0"));
        accounts.addDefault(new AccountMgr.Account("alice", "o3", "n3", "0"));
        assertEquals(2, accounts.getAccCnt());
        assertEquals("n3", accounts.getDefault().new_pwd);
        assertEquals("bob", accounts.getAt(1).account);

        // setDefault(1) moves bob to the front. delDefaultPwd clears only his new_pwd, and load()
        // rereads storage to prove that both changes were saved.
        accounts.setDefault(1);
        assertEquals("bob", accounts.getDefault().account);
        accounts.delDefaultPwd();
        accounts.load();
        assertEquals("bob", accounts.getDefault().account);
        assertEquals("", accounts.getDefault().new_pwd);
        assertEquals("n3", accounts.getByName("alice").new_pwd);

        // Index 0 is now bob, so removing it leaves alice alone, as the default.
        accounts.removeAt(0);
        accounts.load();
        assertEquals(1, accounts.getAccCnt());
        assertEquals("alice", accounts.getDefault().account);
        assertTrue(accounts.getByName("bob") == null);
    }

    @Test
    public void bindCheckShowsAnUnexpectedServerAnswer() throws Exception {
        EGSDK.UserInfo stranger = new EGSDK.UserInfo();
        stranger.longUid = "999";
        mgr.mUserInfo = stranger;
        // The fail() callback proves that an unexpected answer never reaches the caller. Only the
        // token-error toast appears, and no dialog opens.
        mgr.checkIsBind("bindEmail", (code, userInfo) -> fail("no bind result"));
        GameHost.waitForToast(GameHost.string("eg_new_string_access_token_error"));
        assertNull(GameHost.started(NewMainDialogActivity.class));
    }

    @Test
    public void netWorkMgrRegistersAndLogsInAgainstTheServer() throws Exception {
        // -9 marks a code that hasn't been delivered yet, so each waitFor ends once its callback
        // has run.
        int[] codes = { -9, -9, -9 };
        NetWorkMgr.getInstance().doRegister("player9", EGUtil.md5("secret9"), (code, user) -> codes[0] = code);
        GameHost.waitFor(() -> codes[0] != -9);
        // doLogin takes the MD5 of the password and the MD5 of the password followed by the
        // account name.
        NetWorkMgr.getInstance().doLogin("player9", EGUtil.md5("secret9"), EGUtil.md5("secret9player9"), "0", (code, user) -> codes[1] = code);
        GameHost.waitFor(() -> codes[1] != -9);
        assertEquals(0, codes[0]);
        assertEquals(0, codes[1]);
        assertEquals("player9", mgr.getUserInfo().account);

        // A wrong password answers PASSWORD_ERROR and clears the stored user info.
        NetWorkMgr.getInstance().doLogin("player9", EGUtil.md5("wrong9"), EGUtil.md5("wrong9player9"), "0", (code, user) -> codes[2] = code);
        GameHost.waitFor(() -> codes[2] != -9);
        assertEquals(EGSDKMgr.PASSWORD_ERROR, codes[2]);
        assertNull(mgr.getUserInfo());
    }
}
