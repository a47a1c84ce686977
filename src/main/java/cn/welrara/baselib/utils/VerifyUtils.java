/*
 * Validates email text against a regex and checks email and password input in a fixed order. The
 * first rule that fails shows its own toast through ViewUtils and returns false. Both checking
 * methods need ViewUtils' app context set beforehand.
 */
package cn.welrara.baselib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welrara.baselib.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyUtils {

    private VerifyUtils() {
    }

    public static boolean checkEmailFormat(String mail) {
        String regex = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";

        Pattern pattern = Pattern.compile(regex);
        // A null mail throws here; the two callers below test for empty text first.
        Matcher matcher = pattern.matcher(mail);

        return matcher.matches();
    }

    /**
     * The context argument is not read; toasts go through ViewUtils' stored app context.
     */
    public static boolean checkEmailAndPasswordType(Context context, String email, String pwd) {
        if (TextUtils.isEmpty(email)) {
            ViewUtils.showToast(R.string.s_email_null);
            return false;
        }
        if (!VerifyUtils.checkEmailFormat(email)) {
            ViewUtils.showToast(R.string.s_email_wrong);
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            ViewUtils.showToast(R.string.s_password_null);
            return false;
        }
        // Replacing each whitespace run with "N" changes the string only if it holds whitespace,
        // so inequality means a space, tab or newline is present.
        if (!pwd.equals(pwd.replaceAll("\\s+", "N"))) {
            ViewUtils.showToast(R.string.s_password_can_not_contain_space);
            return false;
        }
        // Length counts UTF-16 chars and must be within 6 to 20 inclusive.
        if (pwd.length() < 6 || pwd.length() > 20) {
            ViewUtils.showToast(R.string.password_len_tip);
            return false;
        }

        return true;
    }

    public static boolean checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            ViewUtils.showToast(R.string.s_email_null);
            return false;
        }
        if (!VerifyUtils.checkEmailFormat(email)) {
            ViewUtils.showToast(R.string.s_email_wrong);
            return false;
        }
        return true;
    }

}
