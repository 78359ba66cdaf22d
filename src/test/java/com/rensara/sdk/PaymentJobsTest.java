/*
 * Pays the way a Unity game does, against the fake server and a fake Play Store. The "thirdpay"
 * preference picks the way: "no" goes to Google Play, "yes" shows the payment choice and "only"
 * goes straight to EG points. login signs in as a guest or as an account holding 150 points, and
 * pay sends the game's calls in order. The result the game gets is read back from the SDK log by
 * payResult. PayRulesTest reuses these helpers.
 */
package com.rensara.sdk;

import static com.fl.king.GameHost.click;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.fl.king.GameHost;
import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.fragment.ChooseWhichPaymentFragment;
import com.rensara.sdk.fragment.EGBandingNewFragment;
import com.rensara.sdk.fragment.GameNewPayInputPwdFragment;
import com.rensara.sdk.fragment.RechargeAndBuyNewFragment;
import com.rensara.sdk.fragment.RegBandingEGAccountFragment;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.pay.gp.IabHelper;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.utils.EGUtil;
import com.zalvovia.sdkconnector.Connector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Paying as a Unity game does, with the "thirdpay" setting choosing the way. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private static final String GOODS = "gold_100";

    @Before
    public void start() throws Exception {
        GameHost.startGame();
        GameHost.installPlayStore();
        // Every test sells gold_100 at 0.99, which is 99 EG points.
        server.setPrice(GOODS, "0.99");
    }

    /** The last pay result that the game was told (GameSdk logs it), or -1. */
    static int payResult() {
        String[] messages = { "支付成功！", "取消支付！", "支付失败！" };
        int result = -1;
        // Logs are scanned in order and each match overwrites result, so the last message logged
        // decides. The code is the message's index in the array: the tests treat 0 as paid, 1 as
        // owned and 2 as failed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDK")) {
            for (int code = 0; code < messages.length; code++) {
                result = messages[code].equals(item.msg) ? code : result;
            }
        }
        return result;
    }

    static void login(String account) throws Exception {
        Connector.OpenLogin();
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        if (account == null) {
            click(dialog, "eg_new_login_entry_firstlogin");
        } else {
            // An account login gets 150 points. The guest path (null) sets no balance.
            server.addAccount(account, EGUtil.md5("secret1")).egPoints = 150;
            click(dialog, "eg_new_login_entry_eglogin");
            type(dialog, "eg_new_account_login_username", account);
            type(dialog, "eg_new_account_login_pwd", "secret1");
            click(dialog, "eg_new_account_login_eglogin");
        }
        waitForUnity("CBUserLoginSuccess");
    }

    static void pay(String thirdPay) throws Exception {
        // Stored in GameHost.main's preferences before the order starts, since that is where the
        // setting is read.
        EGUtil.savePref(GameHost.main, "thirdpay", thirdPay);
        // The login and role calls come before the order. Without them the order fails with code 2
        // before any screen, as missingRoleOrServerFailsBeforeAnyScreen shows.
        Connector.GameLoginSuccess("u1", "s1", "Server 1", "10", "p1");
        Connector.GameRoleInfo("role-7", "Hero", "10", "30_2_Guild|1");
        Connector.PayStartOrder("cp-order-1", "Gold x100", 0.99, GOODS, "extra");
        GameHost.settle();
    }

    private static void enterPaymentPassword(NewMainDialogActivity dialog, String password) throws Exception {
        type(dialog, "eg_new_pay_egpoint_input_pwd_et", password);
        click(dialog, "eg_new_pay_input_ensure_buy_btn");
    }

    @Test
    public void googlePlayUnpaidFailsAndPaidIsVerified() throws Exception {
        login(null);
        pay("no");
        PayGooglePayActivity activity = open(PayGooglePayActivity.class);
        // No purchase has been paid yet, so the first Google Play attempt ends with code 2 and the
        // activity finishes.
        waitFor(() -> payResult() == 2);
        assertTrue(activity.isFinishing());

        // Only the next purchase of this item is paid, so the second order succeeds and sends the
        // Google notify request.
        IabHelper.payNextPurchase(GOODS);
        pay("no");
        activity = open(PayGooglePayActivity.class);
        waitFor(() -> payResult() == 0);
        assertTrue(activity.isFinishing());
        assertTrue(server.requests.contains("/gamepaysdk/pay/sdk/google/notify"));
    }

    @Test
    public void missingRoleOrServerFailsBeforeAnyScreen() throws Exception {
        login(null);
        Connector.PayStartOrder("cp-order-1", "Gold x100", 0.99, GOODS, "extra");
        GameHost.settle();
        assertEquals(2, payResult());
        assertNull(GameHost.started(PayGooglePayActivity.class));
    }

    @Test
    public void withoutThePlayStoreTheInstallTipShows() throws Exception {
        // With the Play Store package removed, the order stops at the install tip.
        shadowOf(GameHost.main.getPackageManager()).removePackage("com.android.vending");
        login(null);
        pay("no");
        waitForToast(string("eg_string_install_gg_tip"));
    }

    @Test
    public void choiceWithEnoughPointsPaysWithThePassword() throws Exception {
        login("player1");
        pay("yes");
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        assertTrue(shown(dialog) instanceof ChooseWhichPaymentFragment);
        click(dialog, "eg_new_choose_payment_egpay_btn");
        waitFor(() -> shown(dialog) instanceof GameNewPayInputPwdFragment);
        assertEquals("EG points: 150", GameHost.<TextView>view(dialog, "eg_new_pay_egpoint_remainder_tv").getText().toString());
        // Price 0.99 is shown as 99 points against the 150 held.
        assertEquals("Price: 0.99 (99 EG points)", GameHost.<TextView>view(dialog, "eg_new_pay_input_orderid_number_tv").getText().toString());

        // An empty password and a too-short one are refused with their own toasts. "secret1" pays,
        // leaving 150 - 99 = 51 points.
        enterPaymentPassword(dialog, "");
        waitForToast(string("eg_new_pay_input_pwd_isnull_tip"));
        enterPaymentPassword(dialog, "ab");
        waitForToast(string("eg_new_pay_input_pwd_check_tip"));
        enterPaymentPassword(dialog, "secret1");
        waitFor(() -> payResult() == 0);
        assertEquals(51, server.user("player1").egPoints);
    }

    @Test
    public void threeWrongPaymentPasswordsFail() throws Exception {
        login("player1");
        pay("yes");
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        click(dialog, "eg_new_choose_payment_egpay_btn");
        waitFor(() -> shown(dialog) instanceof GameNewPayInputPwdFragment);
        // Each wrong password shows the password error. After the third, the pay fails with code 2
        // and the balance stays at 150.
        for (int attempt = 0; attempt < 3; attempt++) {
            enterPaymentPassword(dialog, "wrong1");
            waitForToast(string("eg_new_string_password_error"));
        }
        waitFor(() -> payResult() == 2);
        assertEquals(150, server.user("player1").egPoints);
    }

    @Test
    public void choiceWithTooFewPointsGoesToRechargeAndBack() throws Exception {
        login("player1");
        // 50 points is below the 99 needed, so the EG pay button leads to recharge, and closing
        // recharge returns to the choice.
        server.user("player1").egPoints = 50;
        pay("yes");
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        click(dialog, "eg_new_choose_payment_egpay_btn");
        waitFor(() -> shown(dialog) instanceof RechargeAndBuyNewFragment);
        click(dialog, "eg_new_gamepay_close_img");
        assertTrue(shown(dialog) instanceof ChooseWhichPaymentFragment);
        click(dialog, "eg_new_choose_payment_egpay_btn");
        waitFor(() -> shown(dialog) instanceof RechargeAndBuyNewFragment);
        click(dialog, "eg_new_pay_recharge2h5_btn");
        H5PayActivity h5 = open(H5PayActivity.class);
        assertTrue(shadowOf((android.webkit.WebView) view(h5, "eg_new_h5pay_webview")).getLastLoadedUrl().startsWith("https://center.game-sdk.example/index.php/recharge/index?uid="));
        assertEquals("https://pay.other.example/", GameHost.followLink(view(h5, "eg_new_h5pay_webview"), "https://pay.other.example/"));

        // 120 now covers 99, so after SuccessRecharge the next dialog opens on the password screen
        // and the H5 activity finishes.
        server.user("player1").egPoints = 120;
        ((EGCenterPlugin) shadowOf((android.webkit.WebView) view(h5, "eg_new_h5pay_webview")).getJavascriptInterface("eg_user")).SuccessRecharge(0);
        NewMainDialogActivity next = open(NewMainDialogActivity.class);
        assertTrue(shown(next) instanceof GameNewPayInputPwdFragment);
        assertTrue(h5.isFinishing());
    }

    @Test
    public void choiceForAGuestBindsAnAccountFirst() throws Exception {
        login(null);
        pay("yes");
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        click(dialog, "eg_new_choose_payment_egpay_btn");
        // A guest has no account to pay from, so the EG pay button first asks for an account to be
        // bound. After binding, the choice comes back under the new name.
        assertTrue(shown(dialog) instanceof RegBandingEGAccountFragment);
        type(dialog, "eg_new_pay_reg_banding_account_et", "payer1");
        type(dialog, "eg_new_pay_reg_banding_input_pwd_et", "secret1");
        click(dialog, "eg_new_pay_reg_or_banding_btn");
        waitFor(() -> shown(dialog) instanceof EGBandingNewFragment);
        click(dialog, "eg_new_pay_banding_success_btn");
        assertTrue(shown(dialog) instanceof ChooseWhichPaymentFragment);
        assertEquals("payer1", Connector.GetUserName());
    }

    @Test
    public void egPointsOnlySkipsTheChoice() throws Exception {
        login("player1");
        pay("only");
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        // With "only", the choice is skipped and the password screen comes first.
        assertTrue(shown(dialog) instanceof GameNewPayInputPwdFragment);
        enterPaymentPassword(dialog, "secret1");
        waitFor(() -> payResult() == 0);
        assertEquals(51, server.user("player1").egPoints);
    }

    @Test
    public void egPointsOnlyForAGuestBindsFirst() throws Exception {
        login(null);
        pay("only");
        NewMainDialogActivity dialog = open(NewMainDialogActivity.class);
        assertTrue(shown(dialog) instanceof RegBandingEGAccountFragment);
        type(dialog, "eg_new_pay_reg_banding_account_et", "payer1");
        type(dialog, "eg_new_pay_reg_banding_input_pwd_et", "secret1");
        click(dialog, "eg_new_pay_reg_or_banding_btn");
        // The newly bound account was given no points here, so binding leads on to recharge.
        waitFor(() -> shown(dialog) instanceof RechargeAndBuyNewFragment);
    }
}
