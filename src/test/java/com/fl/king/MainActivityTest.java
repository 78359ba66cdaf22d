/*
 * Checks one startup from end to end. After startGame, init has finished, and Unity's Launcher
 * object has received CBCheckUpdateFinish carrying the success flag. GetSdkInfo also reports
 * EG_APP_ID 10001, and the Google key sent by the server is saved in preferences.
 */
package com.fl.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvovia.sdkconnector.Connector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRunsInitAndSdkInitTellsTheLauncher() throws Exception {
        GameHost.startGame();

        assertTrue(Connector.IsInitFinished());
        String[] update = GameHost.unityMessage("CBCheckUpdateFinish");
        assertEquals("Launcher", update[0]);
        assertTrue(update[2].contains("isSuccess#=#equal#=#1"));
        assertTrue(Connector.GetSdkInfo().contains("EG_APP_ID#=#equal#=#10001"));
        assertEquals("eg-google-play-public-key", com.rensara.utils.EGUtil.getParam(GameHost.main, "googleKey", null));
    }
}
