/*
 * Pins the com.rensara.utils rules that login, pay and binding depend on. These cover how
 * EGParserJson turns server JSON into result objects and error codes, and StateCodeUtil's
 * messages. They also cover where EGPreference stores values for each storage state, UiUtil's
 * loading dialog across threads, and EGHttpUtil's parameter encoding and its answer on failure.
 * Each test stands alone and builds its own activity or context.
 */
package com.rensara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The rules that login, pay and binding rest on in com.rensara.utils: the server answers, the stored preferences, the messages. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    /**
     * A successful login answer. %s is the username, so the same template serves both a named
     * login and a guest's empty name.
     */
    private static final String USER = "{\"code\":0,\"reason\":\"ok\",\"result\":{\"userinfo\":{\"isBindPhone\":\"0\",\"isBindEmail\":\"1\","
            + "\"isBindEgAccount\":\"1\",\"isRegistEvent\":\"1\",\"shortUid\":\"10001\",\"uid\":\"1000000001\",\"username\":\"%s\",\"accessToken\":\"tok\"}}}";

    @Test
    public void loginAndFastRegisterAnswers() {
        EGSDK.UserInfo login = EGParserJson.parserLoginJson(String.format(USER, "player1"));
        assertEquals(0, login.code);
        assertEquals("10001", login.uid);
        assertEquals("1000000001", login.longUid);
        assertEquals("player1", login.account);
        assertEquals("tok", login.token);
        // The bound flags arrive as "0" or "1" strings and become booleans: email, account and
        // register event are true, and phone is false.
        assertTrue(login.emailBound && login.accountBound && login.isRegistEvent && !login.phonebound);

        EGSDK.UserInfo guest = EGParserJson.parserFastRegister(String.format(USER, ""));
        assertEquals(0, guest.code);
        // An empty username is read as no account at all.
        assertNull(guest.account);
        assertEquals("10001", guest.uid);

        // A refusal keeps the server's code and sets no uid. Broken JSON or null input gives
        // CODE_USER_LOGIN_FAIL instead of throwing.
        EGSDK.UserInfo refused = EGParserJson.parserLoginJson("{\"code\":2007,\"reason\":\"wrong password\"}");
        assertEquals(2007, refused.code);
        assertNull(refused.uid);
        assertEquals(EGSDK.CODE_USER_LOGIN_FAIL, EGParserJson.parserLoginJson("{broken").code);
        assertEquals(EGSDK.CODE_USER_LOGIN_FAIL, EGParserJson.parserFastRegister(null).code);
    }

    @Test
    public void registerAnswers() {
        assertEquals(0, EGParserJson.parserRegJson("{\"code\":0,\"reason\":\"ok\"}").code);
        // The code is also read when it arrives as a string, as with "2004".
        assertEquals(2004, EGParserJson.parserRegJson("{\"code\":\"2004\",\"reason\":\"taken\"}").code);
        assertEquals(EGSDK.CODE_USER_LOGIN_FAIL, EGParserJson.parserRegJson(null).code);
    }

    @Test
    public void postGetAndOrderAnswers() {
        // Both on success and on refusal, result carries the server's reason text.
        NetWorkMgr.NetworkResult ok = EGParserJson.parserPostJson("{\"code\":0,\"reason\":\"done\"}");
        assertEquals(0, ok.code);
        assertEquals("done", ok.result);
        NetWorkMgr.NetworkResult refused = EGParserJson.parserPostJson("{\"code\":6001,\"reason\":\"wrong code\"}");
        assertEquals(6001, refused.code);
        assertEquals("wrong code", refused.result);
        // Null input gives NETWORK_ERROR, and text that isn't JSON gives SERVER_ERROR.
        assertEquals(EGSDKMgr.NETWORK_ERROR, EGParserJson.parserPostJson(null).code);
        assertEquals(EGSDKMgr.SERVER_ERROR, EGParserJson.parserPostJson("<html>").code);

        // The value inside result comes back as text whether it was a string or a number, so 0.99
        // becomes "0.99". A refusal gives its reason, and code 0 with no result gives
        // SERVER_ERROR.
        assertEquals("1234", EGParserJson.parserGetResult("{\"code\":0,\"result\":{\"egPoint\":\"1234\"}}").result);
        assertEquals("0.99", EGParserJson.parserGetResult("{\"code\":0,\"result\":{\"price\":0.99}}").result);
        assertEquals("no account", EGParserJson.parserGetResult("{\"code\":2010,\"reason\":\"no account\"}").result);
        assertEquals(EGSDKMgr.NETWORK_ERROR, EGParserJson.parserGetResult(null).code);
        assertEquals(EGSDKMgr.SERVER_ERROR, EGParserJson.parserGetResult("{\"code\":0}").code);

        // orderId is read out of result, and a refusal keeps its code, 4017 here.
        assertEquals("EG42", EGParserJson.parserGetOrderId("{\"code\":0,\"result\":{\"orderId\":\"EG42\"}}").result);
        assertEquals(4017, EGParserJson.parserGetOrderId("{\"code\":4017,\"reason\":\"no price\"}").code);
        assertEquals(EGSDKMgr.NETWORK_ERROR, EGParserJson.parserGetOrderId(null).code);

        // True only for a code-0 answer; empty or null text gives false.
        assertTrue(EGParserJson.parserGGJson("{\"code\":0}"));
        assertFalse(EGParserJson.parserGGJson(""));
        assertFalse(EGParserJson.parserGGJson(null));
    }

    @Test
    public void stateCodeMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Known codes map to messages, and -3 and 2 share one message. An unknown code reads
        // "Unknown error: " followed by the number.
        assertEquals("Wrong password.", StateCodeUtil.getStringByCode(activity, 2007));
        assertEquals(StateCodeUtil.getStringByCode(activity, -3), StateCodeUtil.getStringByCode(activity, 2));
        assertEquals("Unknown error: 9999", StateCodeUtil.getStringByCode(activity, 9999));
    }

    @Test
    public void preferencesGoToTheAppsOwnFileWhenMountedAndToSharedPreferencesWhenNot() {
        Context context = RuntimeEnvironment.getApplication();
        // With storage mounted, values go to a file under the app's own files directory, not to
        // external storage. readInt parses the stored text, so "4" gives 4.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EGPreference.saveString(context, "login_type", "4");
        EGPreference.saveInt(context, "eg_cursor", 2);
        assertTrue(new File(context.getFilesDir(), "com.rensara.sdk2/acc").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.rensara.sdk2/acc").exists());
        assertEquals(4, EGPreference.readInt(context, "login_type", 0));
        assertEquals(2, EGPreference.readInt(context, "eg_cursor", 0));

        // Once storage is removed, the other store is used. The value saved while mounted isn't
        // seen there, and a missing key reads as "".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", EGPreference.readString(context, "login_type"));
        EGPreference.saveString(context, "login_type", "x");
        assertEquals("x", EGPreference.readString(context, "login_type"));
        // readInt falls back to its default both for text that isn't a number, such as "x", and
        // for a missing key.
        assertEquals(7, EGPreference.readInt(context, "login_type", 7));
        assertEquals(7, EGPreference.readInt(context, "missing", 7));

        // clearPrefs with storage mounted empties the file store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EGPreference.clearPrefs(context);
        assertEquals("", EGPreference.readString(context, "login_type"));
    }

    @Test
    public void loadingDialogShowsItsTextAndSurvivesTwoDismissals() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UiUtil.showLoading(activity, "Loading…");
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading…", ((android.widget.TextView) loading.findViewById(activity.getResources()
                .getIdentifier("eg_progress_text", "id", activity.getPackageName()))).getText().toString());
        // Two dismissals from a background thread must not throw. After the main looper runs, the
        // dialog is hidden.
        Thread worker = new Thread(() -> {
            UiUtil.dissmissLoading(activity);
            UiUtil.dissmissLoading(activity);
        });
        worker.start();
        worker.join();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // Show and then dismiss from one worker thread: after idling, the latest dialog is hidden,
        // so the two calls take effect in the order they were made.
        Thread network = new Thread(() -> {
            UiUtil.showLoading(activity, "Loading…");
            UiUtil.dissmissLoading(activity);
        });
        network.start();
        network.join();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void httpEncodesParametersAndAnswersNullWhenTheNetworkFails() {
        java.util.Map<String, String> params = new java.util.LinkedHashMap<String, String>();
        // null values are skipped, a space becomes + and & becomes %26.
        params.put("name", "a b&c");
        params.put("skipped", null);
        params.put("n", "1");
        // GET gets a leading ?, while POST gets only the encoded body.
        assertEquals("?name=a+b%26c&n=1", EGHttpUtil.getRequestData("GET", params, "UTF-8"));
        assertEquals("name=a+b%26c&n=1", EGHttpUtil.getRequestData("POST", params, "UTF-8"));
        // An unreachable host makes both calls return null instead of throwing.
        assertNull(EGHttpUtil.get("https://unknown-host.gamevendor.example/x"));
        assertNull(EGHttpUtil.doPost("https://unknown-host.gamevendor.example/x", params, "UTF-8"));
    }
}
