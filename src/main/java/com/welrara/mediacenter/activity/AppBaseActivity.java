/*
 * Base screen: onCreate registers a local receiver for the scan-finished action and binds
 * DeviceMonitorService. For screens other than PaintBaseActivity, it also sets the layout, injects
 * @ViewInject fields and calls init. Subclasses supply the layout, init and onServiceConnected,
 * and override onScanFinished to react to a finished scan. onDestroy undoes the receiver and the
 * binding. bindService only starts the connection; its callback comes later on the main thread, so
 * onServiceConnected follows init.
 */
package com.welrara.mediacenter.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.welrara.baselib.utils.NetWorkUtils;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.base.PaintBaseActivity;
import com.welrara.mediacenter.service.DeviceMonitorService;

import java.util.List;

import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 应用页面的基础父类Activity：设置布局、注入控件并初始化页面，绑定设备监听服务，
 * 在文件扫描完成时通知页面
 */
public abstract class AppBaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Only local broadcasts carrying exactly this action reach mScanFinishedReceiver, so it must
     * match the string the scan sender uses.
     */
    private static final String ACTION_SCAN_FILE_FINISHED = "com.welrara.top.mediacenter.scan_file_finished";

    /**
     * volatile so that isActive() read on another thread sees the value set in onCreate or
     * onDestroy.
     */
    private volatile boolean mIsActive;

    /**
     * Unbinding a connection that never bound throws, so onDestroy checks this first.
     */
    private boolean mIsBound;

    private final BroadcastReceiver mScanFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onScanFinished();
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppBaseActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsActive = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(mScanFinishedReceiver,
                new IntentFilter(ACTION_SCAN_FILE_FINISHED));
        mIsBound = bindService(new Intent(this, DeviceMonitorService.class), mServiceConnection, BIND_AUTO_CREATE);
        // PaintBaseActivity sets its content, injects and inits in its own onCreate
        if (!(this instanceof PaintBaseActivity)) {
            // The layout must exist before inject looks up the views and before init uses them.
            setContentView(getLayoutRes());
            x.view().inject(this);
            init();
        }
    }

    @Override
    protected void onDestroy() {
        mIsActive = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mScanFinishedReceiver);
        if (mIsBound) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * 页面没有标题栏，标题写到布局的标题控件中
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Searched on every call; a layout without tv_page_title keeps only the window title.
        TextView tvTitle = findViewById(R.id.tv_page_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public abstract int getLayoutRes();

    public abstract void init();

    public abstract void onServiceConnected();

    public void setBackListener() {
        // Only finds the icon in the current layout, so call it after the content view is set.
        View ivBack = findViewById(R.id.iv_page_back);
        if (ivBack != null) {
            ivBack.setOnClickListener(v -> finish());
        }
    }

    public void onScanFinished() {
    }

    public boolean isActive() {
        return mIsActive;
    }

    public boolean showNetWorkTip() {
        return NetWorkUtils.showNetWorkTip(this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
}
