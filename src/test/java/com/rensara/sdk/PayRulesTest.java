/*
 * Checks the rules that payments rest on, without going through the pay screens. One rule is that
 * preparePay refuses an order missing any field. Another is that the EG-points-only path picks its
 * screen from the price in mPayInfo against NetWorkMgr.egpoint, converting the price at 100 points
 * to 1. A third test reuses PaymentJobsTest's login and pay helpers for a Google Play item that is
 * already owned.
 */
package com.rensara.sdk;

import static com.fl.king.GameHost.open;
import static com.fl.king.GameHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fl.king.GameHost;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.gp.IabHelper;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules that the payments rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @Before
    public void start() throws Exception {
        GameHost.startGame();
    }

    @Test
    public void preparePayNeedsEveryField() {
        String[] fields = { "pay_description", "server_id", "role_id", "goodsName", "goodsId" };
        // Each pass blanks exactly one field. An empty string counts as missing.
        for (String missing : fields) {
            Map<String, String> payInfo = new HashMap<String, String>();
            for (String field : fields) {
                payInfo.put(field, field.equals(missing) ? "" : "v");
            }
            List<Integer> told = new ArrayList<Integer>();
            // A missing field makes preparePay return 2 and report 2 once through the callback. A
            // complete map returns 0 and never calls it.
            assertEquals(missing, 2, EGSDKMgr.getInstance().preparePay(payInfo, told::add));
            assertEquals(missing, "[2]", told.toString());
        }
        Map<String, String> complete = new HashMap<String, String>();
        for (String field : fields) {
            complete.put(field, "v");
        }
        List<Integer> told = new ArrayList<Integer>();
        assertEquals(0, EGSDKMgr.getInstance().preparePay(complete, told::add));
        assertTrue(told.isEmpty());
    }

    /** The screen that EG points only ("only") opens for this price and balance. */
    private static String screenFor(String serverPrice, String balance) throws Exception {
        // A fresh map holding only server_price replaces mPayInfo, so nothing left over from an
        // earlier call takes part.
        EGSDKMgr.getInstance().mPayInfo = new HashMap<String, String>();
        EGSDKMgr.getInstance().mPayInfo.put("server_price", serverPrice);
        NetWorkMgr.egpoint = balance;
        EGSDKImpl.getInstance().whichShowByEgPoint("only");
        // The chosen screen is read from the "Action" extra of the started NewMainDialogActivity.
        return GameHost.started(NewMainDialogActivity.class).getStringExtra("Action");
    }

    @Test
    public void pricesTurnIntoPointsAtAHundredAndTheBalanceMustCoverThem() throws Exception {
        // 0.99 becomes 99 points, so 99 covers it and 98 does not. 6.99 needs 699, so 698 falls
        // short.
        assertEquals("EGPointEnoughPay", screenFor("0.99", "99"));
        assertEquals("99", EGSDKMgr.getInstance().mPayInfo.get("egpoint"));
        assertEquals("Recharge", screenFor("0.99", "98"));
        assertEquals("Recharge", screenFor("6.99", "698"));
        // 0.29 must give 29 points, but 0.29 * 100 in double arithmetic is just under 29. This
        // case catches a conversion that simply truncates that product.
        assertEquals("EGPointEnoughPay", screenFor("0.29", "29"));
        assertEquals("29", EGSDKMgr.getInstance().mPayInfo.get("egpoint"));
    }

    @Test
    public void anItemOwnedAtSetupIsVerifiedAndTheNewPurchaseIsReportedOwned() throws Exception {
        GameHost.installPlayStore();
        PaymentJobsTest.login(null);
        // The item is marked as already owned before the purchase starts.
        IabHelper.own("gold_100", "an earlier order");
        PaymentJobsTest.pay("no");
        open(PayGooglePayActivity.class);
        // Passes once the game has been told code 1 and the Google notify request has reached the
        // server.
        GameHost.waitFor(() -> PaymentJobsTest.payResult() == 1 && server.requests.contains("/gamepaysdk/pay/sdk/google/notify"));
    }
}
