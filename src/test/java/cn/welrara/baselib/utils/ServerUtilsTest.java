package cn.welrara.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import cn.welrara.baselib.bean.BaseServerResponse;
import cn.welrara.baselib.service.OnServerCallback;

/** ServerUtils.feedBack, as its callers call it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerUtilsTest {

    private static BackendServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = BackendServer.start(10099);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Returns "ok" or the failure code. */
    private static String feedBack(String content, String contact) throws InterruptedException {
        final String[] outcome = new String[1];
        ServerUtils.feedBack(content, contact, "cn.welrara.filemanager", "1.1.8", new OnServerCallback() {
            @Override
            public void onSuccess(BaseServerResponse response) {
                outcome[0] = "ok";
            }

            @Override
            public void onFailed(int code, String msg) {
                outcome[0] = String.valueOf(code);
            }
        });
        for (int i = 0; i < 400 && outcome[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    @Test
    public void feedBack_reachesServerWithEachValueUnderItsName() throws Exception {
        int before = sServer.getFeedbacks().size();
        assertEquals("ok", feedBack("Scan misses my USB drive", "me@example.com"));
        Map<String, String> sent = sServer.getFeedbacks().get(before);
        assertEquals("Scan misses my USB drive", sent.get("content"));
        assertEquals("me@example.com", sent.get("contact"));
        assertEquals("cn.welrara.filemanager", sent.get("packageName"));
        assertEquals("1.1.8", sent.get("appVersion"));
    }

    @Test
    public void feedBack_missingFieldIsAFailure() throws Exception {
        int before = sServer.getFeedbacks().size();
        assertEquals("2", feedBack("content only", null));
        assertEquals(before, sServer.getFeedbacks().size());
    }
}
