package com.welrara.mediacenter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import cn.welrara.baselib.service.SharedPreferenceService;

/** AdConfigManager asks the backend replacement and caches "show ads" for its version only. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {

    private static BackendServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = BackendServer.start(10099);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    private static Boolean fetch() throws InterruptedException {
        final Boolean[] result = new Boolean[1];
        AdConfigManager.fetchAdConfig(shouldShowAd -> result[0] = shouldShowAd);
        for (int i = 0; i < 400 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void serverSaysShow_answersTrueAndCachesThisVersion() throws Exception {
        sServer.setShowAd("tencent", 18, true);
        assertEquals(Boolean.TRUE, fetch());
        assertTrue(AdConfigManager.isAdShowCached());
        assertFalse(SharedPreferenceService.isAdConfigShowForVersion(17));
    }

    @Test
    public void serverSaysNoShow_answersFalseAndCachesNothing() throws Exception {
        sServer.setShowAd("tencent", 18, false);
        assertEquals(Boolean.FALSE, fetch());
        assertFalse(AdConfigManager.isAdShowCached());
    }
}
