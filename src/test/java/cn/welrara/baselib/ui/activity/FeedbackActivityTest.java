/*
 * Robolectric tests of the library's FeedbackActivity and FeedbackResultActivity against the
 * server the Backend rule runs. They cover a successful send, whitespace-only content refused with
 * a toast, a failed send once the server is stopped, and the two input hints.
 */
package cn.welrara.baselib.ui.activity;

import static com.welrara.mediacenter.ScannedFolder.latestToast;
import static com.welrara.mediacenter.ScannedFolder.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrara.baselib.R;
import com.welrara.mediacenter.Backend;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The library's feedback screen against the backend replacement, and its result screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public final Backend backend = new Backend();

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling the main looper runs the tasks the screen posted during setup before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Fills the form, submits it and waits for the screen to start the next one. */
    private static Intent submit(FeedbackActivity feedback, String content, String contact) throws Exception {
        ((EditText) feedback.findViewById(R.id.et_content)).setText(content);
        ((EditText) feedback.findViewById(R.id.et_contact)).setText(contact);
        feedback.findViewById(R.id.btn_submit).performClick();
        return waitForStart(feedback);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackSentReachesTheServer() throws Exception {
        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        Intent result = submit(feedback, "Settings rows are too small", "me@example.com");
        assertEquals(FeedbackResultActivity.class.getName(), result.getComponent().getClassName());
        // With a default of false, this passes only when the screen put true in the result extra.
        assertTrue(result.getBooleanExtra("feedback_result", false));
        assertTrue(feedback.isFinishing());

        // The first feedback the server received must carry the form fields, this app's package
        // name and the app version the test expects.
        Map<String, String> sent = backend.server.getFeedbacks().get(0);
        assertEquals("Settings rows are too small", sent.get("content"));
        assertEquals("me@example.com", sent.get("contact"));
        assertEquals(feedback.getPackageName(), sent.get("packageName"));
        assertEquals("1.1.8", sent.get("appVersion"));

        FeedbackResultActivity done = start(FeedbackResultActivity.class, result);
        assertEquals(done.getString(R.string.feedback_success), text(done, R.id.tv_result));
        // On success the next button only closes the result screen.
        done.findViewById(R.id.btn_next).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void emptyFeedbackIsRefusedWithItsMessage() throws Exception {
        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("   ");
        // Content of only spaces counts as empty.
        feedback.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(feedback.getString(R.string.enter_feed_content_tip), latestToast());
        // No screen is started and the form stays open.
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void resultButtonAfterAFailureOpensTheFormAgain() throws Exception {
        // no server listens: the send fails
        backend.stop();
        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        Intent result = submit(feedback, "It crashes", "");
        // The default here is true, so the check passes only when the extra is explicitly false.
        assertFalse(result.getBooleanExtra("feedback_result", true));
        // Unlike a success, a failure keeps the form open.
        assertFalse(feedback.isFinishing());

        FeedbackResultActivity failed = start(FeedbackResultActivity.class, result);
        assertEquals(failed.getString(R.string.feedback_failed), text(failed, R.id.tv_result));
        Button next = failed.findViewById(R.id.btn_next);
        assertEquals(failed.getString(R.string.try_again), next.getText().toString());
        // After a failure the same button reads try again and starts the form anew, while the
        // result screen stays open.
        next.performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
        assertFalse(failed.isFinishing());
    }

    @Test
    public void contactFieldKeepsItsHintAfterFocus() {
        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        EditText content = feedback.findViewById(R.id.et_content);
        EditText contact = feedback.findViewById(R.id.et_contact);
        // Moving focus between the two fields and back checks that neither hint is cleared by
        // gaining or losing focus.
        contact.requestFocus();
        content.requestFocus();
        assertEquals(feedback.getString(R.string.feedback_contact_hint), contact.getHint().toString());
        contact.requestFocus();
        assertEquals(feedback.getString(R.string.feedback_content_hint), content.getHint().toString());
    }
}
