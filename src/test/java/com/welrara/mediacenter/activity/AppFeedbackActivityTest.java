/*
 * Submits the feedback form against the BackendServer that the Backend rule runs for each test,
 * then follows the result screen the form opens. submit fills both fields and taps the button.
 * result polls with the main looper idled until an intent is started, then builds
 * AppFeedbackResultActivity from it. The tests cover a delivered message, input refused before any
 * request, and a stopped server.
 */
package com.welrara.mediacenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrara.mediacenter.Backend;
import com.welrara.mediacenter.R;
import com.welrara.mediacenter.ScannedFolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;


/** The feedback form against the backend replacement, and its result screen. */
@RunWith(RobolectricTestRunner.class)
public class AppFeedbackActivityTest {

    @Rule
    public final Backend backend = new Backend();

    private AppFeedbackActivity mForm;

    @Before
    public void setUp() throws Exception {
        mForm = Robolectric.buildActivity(AppFeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppFeedbackActivity.class)).setup().get();
    }

    /**
     * Each call overwrites both fields, so the refusal test can submit three times in a row on the
     * same form.
     */
    private void submit(String content, String contact) {
        ((EditText) mForm.findViewById(R.id.et_content)).setText(content);
        ((EditText) mForm.findViewById(R.id.et_contact)).setText(contact);
        mForm.findViewById(R.id.btn_submit).performClick();
    }

    /** Waits for the result screen the form opens, and opens it. */
    private AppFeedbackResultActivity result() throws Exception {
        // waitForStart polls until the form queues an intent, which gives the request time to
        // complete.
        Intent intent = ScannedFolder.waitForStart(mForm);
        assertEquals(AppFeedbackResultActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppFeedbackResultActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sentFeedbackReachesServerAndShowsSuccess() throws Exception {
        submit("Scan misses my USB drive", "me@example.com");
        AppFeedbackResultActivity result = result();
        // getFeedbacks holds what reached the server; index 0 is this test's only submission.
        Map<String, String> sent = backend.server.getFeedbacks().get(0);
        assertEquals("Scan misses my USB drive", sent.get("content"));
        assertEquals("me@example.com", sent.get("contact"));
        // Success finishes the form, and the result screen's next button then finishes only the
        // result screen.
        assertTrue(mForm.isFinishing());
        assertEquals(mForm.getString(R.string.feedback_success), text(result, R.id.tv_result));
        result.findViewById(R.id.btn_next).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void emptyContentEmojiAndNoNetworkAreRefused() {
        // Whitespace-only content counts as empty. Each refusal shows its own toast, queues no
        // activity and sends nothing to the server.
        submit("   ", "me@example.com");
        assertEquals(mForm.getString(R.string.input_feedback_content_tip), ScannedFolder.latestToast());
        submit("Great app \uD83D\uDE00", "me@example.com");
        assertEquals(mForm.getString(R.string.can_not_input_emoj), ScannedFolder.latestToast());
        ConnectivityManager connectivity = (ConnectivityManager) mForm.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stops the third submit, whose text passes both earlier checks, at
        // the connection check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit("Great app", "me@example.com");
        assertEquals(mForm.getString(R.string.s_net_unconnect), ScannedFolder.latestToast());
        assertNull(shadowOf(mForm).peekNextStartedActivity());
        assertTrue(backend.server.getFeedbacks().isEmpty());
    }

    @Test
    public void serverErrorShowsFailureWhoseButtonReopensTheForm() throws Exception {
        // Stopping the server before submitting makes the request fail. The form stays open, and
        // the result's button starts a new form instead of only closing.
        backend.stop();
        submit("Scan misses my USB drive", "me@example.com");
        AppFeedbackResultActivity result = result();
        assertFalse(mForm.isFinishing());
        assertEquals(mForm.getString(R.string.feedback_failed), text(result, R.id.tv_result));
        result.findViewById(R.id.btn_next).performClick();
        assertEquals(AppFeedbackActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
