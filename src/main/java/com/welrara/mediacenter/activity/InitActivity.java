/*
 * Gates app start on privacy consent before opening the splash screen. A stored agreement skips
 * straight to SplashAdActivity. Otherwise a dialog that cannot be dismissed either saves consent
 * and continues, or finishes this screen.
 */
package com.welrara.mediacenter.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.welrara.baselib.service.SharedPreferenceService;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.dialog.PrivacyDialog;

public class InitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it finishes at once, returning to the
        // activity already below it instead of running the flow again.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_start);
        boolean agreePrivacy = SharedPreferenceService.isAgreePrivacy();
        if (agreePrivacy) {
            goToSplash();
        } else {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog(this);
        // Neither back nor an outside touch closes the dialog, so the user must pick yes or no.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new PrivacyDialog.OnConfirmCancelListener() {
            @Override
            public void onYes() {
                SharedPreferenceService.setAgreePrivacy(true);
                goToSplash();
            }

            @Override
            public void onNo() {
                finish();
            }
        });
        dialog.show();
    }

    private void goToSplash() {
        // Skips navigation if this screen is already closing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Intent intent = new Intent(this, SplashAdActivity.class);
        startActivity(intent);
        // Finishing here keeps the gate out of the back stack behind the splash screen.
        finish();
    }
}
