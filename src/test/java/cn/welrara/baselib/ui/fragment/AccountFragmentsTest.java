/*
 * Exercises the account fragments and activities end to end, with the Backend rule running around
 * every test. Fragments are attached to a plain AppCompatActivity by host, activities are started
 * by start, and both idle the main looper before returning. Server accounts are seeded directly
 * through ServerManager's service, and local login state is seeded through
 * SharedPreferenceService. Results come later than the clicks that cause them, so they are awaited
 * with waitForStart and waitUntil. Tests then check the stored login state, the next screen
 * started, or the latest toast or dialog text.
 */
package cn.welrara.baselib.ui.fragment;

import static com.welrara.mediacenter.ScannedFolder.latestToast;
import static com.welrara.mediacenter.ScannedFolder.waitForStart;
import static com.welrara.mediacenter.ScannedFolder.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.welrara.baselib.bean.UserInfo;
import cn.welrara.baselib.service.ServerManager;
import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.ui.activity.CloseAdActivity;
import cn.welrara.baselib.ui.activity.ForgotPasswordActivity;
import cn.welrara.baselib.ui.activity.RegisterActivity;
import cn.welrara.baselib.ui.activity.SettingsActivity;
import cn.welrara.baselib.utils.BaseAppUtils;
import cn.welrara.baselib.view.CommonEditTextView;

import com.welrara.baselib.R;
import com.welrara.mediacenter.Backend;

/** The account screens (register, login, reset, my account, contact and close ad) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentsTest {

    /**
     * As a JUnit rule it is set up before each test and torn down after it.
     */
    @Rule
    public final Backend backend = new Backend();

    /** A fragment whose host no file names, as the library's caller opens it. */
    private static Activity host(Fragment fragment) {
        // Builds a bare host through the full lifecycle; commitNow attaches the fragment
        // synchronously into the content view, so its views can be found as soon as this returns.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Activity start(Class<? extends Activity> clz) {
        Activity activity = Robolectric.buildActivity(clz).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The id must name a CommonEditTextView, or the cast fails.
     */
    private static void type(Activity activity, int id, String text) {
        ((CommonEditTextView) activity.findViewById(id)).setInputText(text);
    }

    private static String password(Activity login) {
        return ((CommonEditTextView) login.findViewById(R.id.cet_password)).getInputText();
    }

    /**
     * blockingFirst waits for the first reply, so the account exists on the server before the test
     * goes on.
     */
    private static void registerOnServer(String email, String password) {
        ServerManager.getUrlService().register("com.welrara.mediacenter", email, password, null, null)
                .blockingFirst();
    }

    /**
     * Returns the host right after the login click without awaiting the reply, so callers wait
     * with waitForStart or waitUntil.
     */
    private static Activity logIn(String email, String password) {
        Activity login = host(new LoginFragment());
        type(login, R.id.cet_email, email);
        type(login, R.id.cet_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Marks the account as logged in locally only, without contacting the server; the server
     * account has to be created separately with registerOnServer.
     */
    private static void saveLoggedIn(String email, String password) {
        UserInfo userInfo = new UserInfo();
        userInfo.setAccountId(email);
        userInfo.setPassword(password);
        SharedPreferenceService.saveUserInfo(userInfo);
        SharedPreferenceService.setIsLogin(true);
    }

    /** With the account logged in (password oldpass1), asks to change it to newpass1 giving the old one as typed. */
    private static Activity resetPassword(String email, String typedOld) {
        // The server account and the local login share the old password, so only the typed old
        // password decides whether the reset is accepted.
        registerOnServer(email, "oldpass1");
        saveLoggedIn(email, "oldpass1");
        Activity reset = start(ForgotPasswordActivity.class);
        type(reset, R.id.cet_old_password, typedOld);
        type(reset, R.id.cet_new_password, "newpass1");
        type(reset, R.id.cet_confirm_password, "newpass1");
        // Returns without waiting; callers wait for the screen to finish or for a toast.
        reset.findViewById(R.id.btn_reset_password).performClick();
        return reset;
    }

    @Test
    public void registerThenLogIn_staysLoggedInAndUnpaid() throws Exception {
        Activity register = start(RegisterActivity.class);
        type(register, R.id.cet_email, "reg@example.com");
        type(register, R.id.cet_password, "secret1");
        // not without the privacy policy agreed
        register.findViewById(R.id.btn_register).performClick();
        // The refusal toast is shown at once, so it is read without waiting.
        assertEquals(register.getString(R.string.baselib_agree_privacy), latestToast());
        assertFalse(SharedPreferenceService.isLogin());
        // Tapping the check row agrees to the privacy policy, which the second register click
        // needs.
        register.findViewById(R.id.ll_check).performClick();
        register.findViewById(R.id.btn_register).performClick();
        // A successful register starts the settings screen and stores the typed email as the
        // logged-in account.
        assertEquals(SettingsActivity.class.getName(), waitForStart(register).getComponent().getClassName());
        assertTrue(SharedPreferenceService.isLogin());
        assertEquals("reg@example.com", SharedPreferenceService.getUserInfo().getAccountId());

        // Logs out locally and clears the logs, so the pay-query line is looked for only in this
        // login's output.
        SharedPreferenceService.setIsLogin(false);
        ShadowLog.clear();
        Activity login = logIn("reg@example.com", "secret1");
        assertEquals(SettingsActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertTrue(SharedPreferenceService.isLogin());
        // the pay query with the code's product ids answers unpaid: the account stays unpaid
        assertTrue(ShadowLog.getLogsForTag("LoginFragment").stream().anyMatch(l -> l.msg.equals("该用户没有支付过")));
        assertFalse(BaseAppUtils.isVIP());
    }

    @Test
    public void logIn_wrongPasswordGivesWrongPasswordMessage() throws Exception {
        registerOnServer("wrong@example.com", "secret1");
        Activity login = logIn("wrong@example.com", "secret2");
        String expected = login.getString(R.string.email_password_error);
        // The error toast comes only after the reply, so the test polls for it instead of reading
        // it once.
        waitUntil(() -> expected.equals(latestToast()));
        assertFalse(SharedPreferenceService.isLogin());
        // A failed login starts no screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logIn_passwordIsKeptAndFilledInOnlyWithRememberMe() throws Exception {
        registerOnServer("remember@example.com", "secret1");
        // Without the remember-me row tapped, a successful login stores the email with an empty
        // password.
        waitForStart(logIn("remember@example.com", "secret1"));
        assertEquals("remember@example.com", SharedPreferenceService.getUserInfo().getAccountId());
        assertEquals("", SharedPreferenceService.getUserInfo().getPassword());

        // a password stored with remember-me off is not filled in when its email is typed
        saveLoggedIn("remember@example.com", "secret1");
        Activity login = host(new LoginFragment());
        type(login, R.id.cet_email, "remember@example.com");
        assertEquals("", password(login));

        // Tapping the row turns remember-me on; this login then stores the typed password, and a
        // new login screen fills it in once that email is typed.
        login.findViewById(R.id.ll_remember_me).performClick();
        type(login, R.id.cet_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitForStart(login);
        assertEquals("secret1", SharedPreferenceService.getUserInfo().getPassword());
        Activity again = host(new LoginFragment());
        type(again, R.id.cet_email, "remember@example.com");
        assertEquals("secret1", password(again));
    }

    @Test
    public void register_emailAlreadyRegisteredIsRefused() throws Exception {
        registerOnServer("taken@example.com", "secret1");
        Activity register = start(RegisterActivity.class);
        type(register, R.id.cet_email, "taken@example.com");
        type(register, R.id.cet_password, "other12");
        register.findViewById(R.id.ll_check).performClick();
        register.findViewById(R.id.btn_register).performClick();
        String expected = register.getString(R.string.account_exist);
        waitUntil(() -> expected.equals(latestToast()));
        assertFalse(SharedPreferenceService.isLogin());
    }

    @Test
    public void resetPassword_thenLogInWithTheNewOne() throws Exception {
        // Remember-me is on before the reset, so the new password is kept locally after it
        // succeeds.
        SharedPreferenceService.setRememberPassword(true);
        Activity reset = resetPassword("reset@example.com", "oldpass1");
        // The reset screen finishes itself on success, and that is the signal awaited here.
        waitUntil(reset::isFinishing);
        assertEquals("newpass1", SharedPreferenceService.getUserInfo().getPassword());

        SharedPreferenceService.setIsLogin(false);
        Activity login = logIn("reset@example.com", "newpass1");
        assertEquals(SettingsActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertTrue(SharedPreferenceService.isLogin());
    }

    @Test
    public void resetPassword_withoutRememberMeKeepsNoPassword() throws Exception {
        Activity reset = resetPassword("reset3@example.com", "oldpass1");
        waitUntil(reset::isFinishing);
        // With remember-me not set, a successful reset leaves the stored password empty.
        assertEquals("", SharedPreferenceService.getUserInfo().getPassword());
    }

    @Test
    public void resetPassword_wrongOldPasswordIsRefused() throws Exception {
        Activity reset = resetPassword("reset2@example.com", "notmine1");
        String expected = reset.getString(R.string.old_password_error);
        waitUntil(() -> expected.equals(latestToast()));
        // A refused reset keeps the screen open.
        assertFalse(reset.isFinishing());
        // the back arrow it shows leaves the screen
        reset.findViewById(R.id.iv_back).performClick();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void myAccount_deleteAccount() throws Exception {
        registerOnServer("delete@example.com", "secret1");
        saveLoggedIn("delete@example.com", "secret1");
        Activity account = host(new MyAccountFragment());
        // The delete row opens a confirmation dialog; idling lets it show before its positive
        // button is pressed.
        account.findViewById(R.id.ssv_delete_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting logs the account out locally and returns to the settings screen.
        assertEquals(SettingsActivity.class.getName(), waitForStart(account).getComponent().getClassName());
        assertFalse(SharedPreferenceService.isLogin());

        // the account is gone from the server: logging in with it now fails
        String body = ServerManager.getUrlService().loginWithSync("com.welrara.mediacenter", "delete@example.com",
                "secret1").execute().body().string();
        // Logs in directly against the server, bypassing the screens; a login with the deleted
        // account must report error code 3. The body is the assertion message, so a failure shows
        // what came back.
        assertTrue(body, body.contains("\"errorCode\":3"));
    }

    @Test
    public void contactThenCloseAd_staysNotUnlocked() throws Exception {
        Activity contact = host(new ContactInfoFragment());
        ((TextView) contact.findViewById(R.id.et_contact)).setText("wx_12345");
        // A well-formed contact is stored locally and leads to the close-ad screen.
        contact.findViewById(R.id.btn_ok).performClick();
        assertEquals(CloseAdActivity.class.getName(), waitForStart(contact).getComponent().getClassName());
        assertEquals("wx_12345", SharedPreferenceService.getUnlockQQWechat());

        Activity closeAd = start(CloseAdActivity.class);
        // The close-ad text embeds the stored contact through a format argument.
        assertEquals(closeAd.getString(R.string.other_close_ad_tip, "wx_12345"),
                ((TextView) closeAd.findViewById(R.id.tv_content)).getText().toString());
        // Paying with a contact on file shows a dialog instead of finishing. The wait polls until
        // the latest dialog is showing with the expected message, because that dialog may appear
        // after the click returns.
        closeAd.findViewById(R.id.btn_pay).performClick();
        String expected = closeAd.getString(R.string.close_ad_for_contact);
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return dialog != null && dialog.isShowing() && message != null
                    && expected.equals(message.getText().toString());
        });
        assertFalse(closeAd.isFinishing());
    }

    @Test
    public void contact_badFormatIsRefusedBeforeTheServer() throws Exception {
        Activity contact = host(new ContactInfoFragment());
        ((TextView) contact.findViewById(R.id.et_contact)).setText("a.b@qq");
        contact.findViewById(R.id.btn_ok).performClick();
        // The format check runs before any request, so the toast is read at once, nothing is
        // started and no contact is stored.
        assertEquals(contact.getString(R.string.enter_right_contact), latestToast());
        assertEquals(null, shadowOf(contact).getNextStartedActivity());
        assertEquals("", SharedPreferenceService.getUnlockQQWechat());
    }
}
