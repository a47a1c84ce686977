/*
 * Base Activity that adds itself to ActivityUtils after creation and removes itself on
 * destruction. Every subclass is therefore registered for exactly the span from onCreate to
 * onDestroy.
 */
package cn.welrara.baselib.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.welrara.baselib.utils.ActivityUtils;

/**
 * 库页面的基础父类Activity：在ActivityUtils中登记自己，供finishAllActivity/finishOtherActivities使用
 */
public class AppBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removal comes before super.onDestroy, so the Activity leaves the registry before the
        // framework tears it down.
        ActivityUtils.removeActivity(this);
        super.onDestroy();
    }
}
