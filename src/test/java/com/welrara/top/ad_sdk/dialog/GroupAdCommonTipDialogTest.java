/*
 * Shows GroupAdCommonTipDialog twice in an AppCompat activity under Robolectric. The first dialog
 * is fully configured, to check its title, linkified message and button texts, and that Yes runs
 * the confirm listener and dismisses it. The second has only a cancel listener, to check that No
 * is visible, runs that listener alone and dismisses it.
 */
package com.welrara.top.ad_sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrara.top.ad_sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GroupAdCommonTipDialogTest {

    @Test
    public void showsItsTextsAndItsButtonsAct() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup creates the activity, since AppCompat views need an
        // AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        // calls[0] counts confirm callbacks and calls[1] counts cancel callbacks, so each dialog's
        // listener can be checked on its own.
        final int[] calls = new int[2];

        GroupAdCommonTipDialog confirmDialog = new GroupAdCommonTipDialog(activity);
        confirmDialog.setCustomTitle("Title");
        confirmDialog.setCustomMessage("Watch an ad? www.example.com");
        confirmDialog.setMessageLinkType(Linkify.WEB_URLS);
        confirmDialog.setYesText("Watch");
        confirmDialog.setConfirmListener(new GroupAdCommonTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                calls[0]++;
            }
        });
        confirmDialog.show();
        // Running the queued main-looper work lets show finish before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title", text(confirmDialog, R.id.tv_custom_title));
        TextView message = confirmDialog.findViewById(R.id.tv_message);
        assertEquals("Watch an ad? www.example.com", message.getText().toString());
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);
        assertEquals("Watch", text(confirmDialog, R.id.tv_dialog_yes));
        // No text was set for the No button, so it falls back to the cancel string resource.
        assertEquals(activity.getString(R.string.cancel), text(confirmDialog, R.id.tv_dialog_no));
        confirmDialog.findViewById(R.id.tv_dialog_yes).performClick();
        assertEquals(1, calls[0]);
        // A tap on Yes also dismisses the dialog.
        assertFalse(confirmDialog.isShowing());

        GroupAdCommonTipDialog cancelDialog = new GroupAdCommonTipDialog(activity);
        cancelDialog.setCancelListener(new GroupAdCommonTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                calls[1]++;
            }
        });
        cancelDialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The No button is visible even though nothing else on this dialog was customised.
        assertEquals(View.VISIBLE, cancelDialog.findViewById(R.id.tv_dialog_no).getVisibility());
        cancelDialog.findViewById(R.id.tv_dialog_no).performClick();
        assertEquals(1, calls[1]);
        // The tap on No must not reach the first dialog's confirm listener, whose count stays at
        // 1.
        assertEquals(1, calls[0]);
        assertFalse(cancelDialog.isShowing());
    }

    private static String text(GroupAdCommonTipDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
