/*
 * Builds the SDK dialog once for each action name and checks which fragment it shows and that a
 * key view of that screen exists. It then drives one dialog through createFragmentForDialog and
 * goBack to trace the back stack. GameHost.settle follows every navigation step, so fragment
 * transactions have finished before shown() is read.
 */
package com.rensara.sdk.activity;

import static com.fl.king.GameHost.main;
import static com.fl.king.GameHost.shown;
import static com.fl.king.GameHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fl.king.GameHost;
import com.rensara.sdk.fragment.BandingEGAccountFragment;
import com.rensara.sdk.fragment.BandingEmailFragment;
import com.rensara.sdk.fragment.ChooseWhichPaymentFragment;
import com.rensara.sdk.fragment.EGBandingNewFragment;
import com.rensara.sdk.fragment.EGNewLoginFragment;
import com.rensara.sdk.fragment.FindEmailNewFragment;
import com.rensara.sdk.fragment.FindPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdStyleNewFragment;
import com.rensara.sdk.fragment.GameNewPayInputPwdFragment;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.RechargeAndBuyNewFragment;
import com.rensara.sdk.fragment.RegBandingEGAccountFragment;
import com.rensara.sdk.fragment.RegNewFragment;
import com.rensara.sdk.mgr.EGSDKMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The SDK's dialog: each action's screen, and the back stack. */
@RunWith(RobolectricTestRunner.class)
public class NewMainDialogActivityTest {

    @Before
    public void start() throws Exception {
        GameHost.startGame();
    }

    /**
     * setup() runs create, start and resume, so the fragment for the Action extra is on screen
     * when this returns.
     */
    private static NewMainDialogActivity dialog(String action) {
        return Robolectric.buildActivity(NewMainDialogActivity.class, new Intent(main, NewMainDialogActivity.class).putExtra("Action", action)).setup().get();
    }

    private static void go(NewMainDialogActivity dialog, String action, boolean clear) throws InterruptedException {
        // With clear set to false, the new screen stacks on the current one. With clear set to
        // true, the earlier entries are dropped, as the back-stack test traces.
        dialog.createFragmentForDialog(action, clear);
        GameHost.settle();
    }

    private static void back(NewMainDialogActivity dialog) throws InterruptedException {
        dialog.goBack();
        GameHost.settle();
    }

    @Test
    public void eachActionShowsItsScreen() {
        // Gives the pay screens a server_price before any dialog is built from the table.
        EGSDKMgr.getInstance().mPayInfo = new HashMap<String, String>();
        EGSDKMgr.getInstance().mPayInfo.put("server_price", "0.99");
        Object[][] screens = {
                { "Loginentry", LoginEntryNewFragment.class, "eg_new_login_entry_eglogin" },
                { "Login", EGNewLoginFragment.class, "eg_new_account_login_username" },
                { "Reg", RegNewFragment.class, "eg_reg_btn_register" },
                { "ForgetPwd", FindPwdStyleNewFragment.class, "eg_new_find_pwd_style_phone_btn" },
                { "Phone", FindPhoneNewFragment.class, "eg_new_findpwd_input_yanzma_btn" },
                { "Email", FindEmailNewFragment.class, "eg_new_email_findpwd_btn" },
                { "PhoneChangePwd", FindPwdPhoneNewFragment.class, "eg_new_change_pwd_btn" },
                { "GooglePay", ChooseWhichPaymentFragment.class, "eg_new_choose_payment_google_pay_btn" },
                { "EGPointEnoughPay", GameNewPayInputPwdFragment.class, "eg_new_pay_input_ensure_buy_btn" },
                { "BandingSuccess", EGBandingNewFragment.class, "eg_new_pay_banding_success_btn" },
                { "Recharge", RechargeAndBuyNewFragment.class, "eg_new_pay_recharge2h5_btn" },
                { "Banding", RegBandingEGAccountFragment.class, "eg_new_pay_reg_bind_close_btn" },
                { "BindAccount", BandingEGAccountFragment.class, "eg_new_bind_eg_close_btn" },
                { "BindEmail", BandingEmailFragment.class, "eg_new_account_bind_email_btn" } };
        // Each row holds an action, the expected fragment class and a view id that the screen must
        // contain. The action is the assertion message, so a failing row names itself.
        for (Object[] screen : screens) {
            NewMainDialogActivity dialog = dialog((String) screen[0]);
            assertEquals((String) screen[0], screen[1], shown(dialog).getClass());
            // Called only to prove that the id resolves on the shown screen.
            view(dialog, (String) screen[2]);
        }
    }

    @Test
    public void backStackFollowsWhereIndexAndClears() throws Exception {
        NewMainDialogActivity dialog = dialog("Login");
        // From Login, Email and then back returns to Login.
        go(dialog, "Email", false);
        back(dialog);
        assertTrue(shown(dialog) instanceof EGNewLoginFragment);

        // Each go with clear set to false stacks one entry, so back from Phone returns to
        // ForgetPwd and then to Login.
        go(dialog, "ForgetPwd", false);
        go(dialog, "Phone", false);
        back(dialog);
        assertTrue(shown(dialog) instanceof FindPwdStyleNewFragment);
        back(dialog);
        assertTrue(shown(dialog) instanceof EGNewLoginFragment);

        go(dialog, "Email", false);
        // With clear set to true, the earlier entries are gone. Back from Phone has nothing to
        // return to, so Phone stays shown.
        go(dialog, "Phone", true);
        back(dialog);
        assertTrue(shown(dialog) instanceof FindPhoneNewFragment);
    }
}
