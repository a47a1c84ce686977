/*
 * Shows a grid of media-type entries and a list of local storage devices, and opens the matching
 * viewer screen when either is tapped. Each open path first checks storage permission; if it is
 * missing, a tip dialog is shown whose confirm button requests it. On Android 10 and below the
 * request code (1002–1007) is the value onPermissionGranted switches on to reopen the chosen
 * screen, and mDevicePosition keeps the tapped device row for that round trip. While resumed, a
 * local broadcast receiver reloads the device list and a banner ad is shown; onPause undoes both.
 */
package com.welrara.mediacenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.welrara.baselib.utils.DeviceUtils;
import cn.welrara.baselib.utils.PixeUtils;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.adapter.DeviceListAdapter;
import com.welrara.mediacenter.base.AppCommonTipDialog;
import com.welrara.mediacenter.base.PaintBaseActivity;
import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.bean.MainTypeInfo;
import com.welrara.mediacenter.data.Configs;
import com.welrara.mediacenter.modle.db.DeviceService;
import com.welrara.mediacenter.utils.AdConfigManager;
import com.welrara.mediacenter.utils.AppUtils;
import com.welrara.top.ad_sdk.GroupAdSDK;
import com.welrara.top.ad_sdk.listener.OnBannerAdListener;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能主页，可以查看图片，视频，音频等类型
 */
public class MainTypeActivity extends PaintBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {


    private static final String TAG = "MainTypeActivity";

    @ViewInject(R.id.fl_banner_ad)
    private FrameLayout mBannerAdContainer;

    @ViewInject(R.id.grid_type)
    private GridLayout mGridType;

    //存储设备列表
    @ViewInject(R.id.list_storage)
    private ListView mListStorage;

    //设备列表适配器
    private DeviceListAdapter mAdapter;
    //设备上下线广播接收器
    private DeviceUpDownReceiver mDeviceUpDownReceiver;
    //设备位置
    private int mDevicePosition;

    /**
     * The layout must contain every view injected above, including root_container used for inset
     * handling.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.activity_main_type;
    }

    /**
     * The menu grid is built before the list click listener is attached; neither step depends on
     * the device list, which is loaded in onResume.
     */
    @Override
    public void init() {
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        // Devices are reloaded on every resume so the list reflects storage changes made while
        // this screen was in the background.
        super.onResume();
        loadDevices();
        // The receiver is created once and reused, so the same instance can be unregistered in
        // onPause.
        if (mDeviceUpDownReceiver == null) {
            mDeviceUpDownReceiver = new DeviceUpDownReceiver();
        }
        // Both the device-up and device-down actions go to the same receiver, which simply reloads
        // the list.
        IntentFilter filter = new IntentFilter("com.welrara.top.mediacenter.deviceup");
        filter.addAction("com.welrara.top.mediacenter.devicedown");
        LocalBroadcastManager.getInstance(this).registerReceiver(mDeviceUpDownReceiver, filter);
        // 加载Banner广告
        loadBannerAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume; because onResume always runs before
        // onPause, the receiver is non-null here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeviceUpDownReceiver);
        // 销毁Banner广告
        GroupAdSDK.getInstance().destroyBannerAd(this, mBannerAdContainer);
    }

    @Override
    public void onServiceConnected() {

    }


    /**
     * Ignores the intent's action and extras; any delivered broadcast triggers a full reload from
     * DeviceService.
     */
    class DeviceUpDownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "设备上下线广播");
            loadDevices();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is saved because a permission grant with code 1006 calls
        // startManageFileActivity(mDevicePosition) to open the same device afterwards.
        this.mDevicePosition = position;
        startManageFileActivity(position);
    }


    private void loadBannerAd() {
        // 检查广告开关状态，关闭时不展示广告
        if (!AdConfigManager.isAdShowCached()) return;
        // The listener only logs failures; the show, click and dismiss callbacks deliberately do
        // nothing.
        GroupAdSDK.getInstance().showBannerAd(this, mBannerAdContainer, new OnBannerAdListener() {
            @Override
            public void onShow() {}

            @Override
            public void onShowFailed(int errorCode, String errorMsg) {
                Log.w(TAG, "Banner ad show failed: " + errorCode + " " + errorMsg);
            }

            @Override
            public void onAdLoadFailed(int adPlatform, String errorMsg) {
                Log.w(TAG, "Banner ad load failed: " + adPlatform + " " + errorMsg);
            }

            @Override
            public void onClick() {}

            @Override
            public void onDismiss() {}
        });
    }

    /**
     * 加载设备
     */
    private void loadDevices() {
        DeviceService deviceService = new DeviceService();
        // A new adapter is built from a fresh query each time. When the query returns null or an
        // empty list, whatever adapter was set before is left in place.
        List<Device> devices = deviceService.getAllLocalDevices();
        if (devices != null && devices.size() > 0) {
            mAdapter = new DeviceListAdapter(this, R.layout.adapter_device_list, devices);
            mListStorage.setAdapter(mAdapter);
        }
    }


    private void handleWindowInsets() {
        View rootView = findViewById(R.id.root_container);
        // The top, left and right system-bar insets pad the root, while the bottom inset pads only
        // the banner container so the ad sits above the navigation bar. Returning CONSUMED stops
        // child views from receiving the insets again.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
            mBannerAdContainer.setPadding(0, 0, 0, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private void initView() {
        handleWindowInsets();
        //添加主菜单
        mGridType.removeAllViews();
        List<MainTypeInfo> infos = AppUtils.getMainTypeInfos();
        for (MainTypeInfo info : infos) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_main_type, null, false);
            // The MainTypeInfo stored as the tag is what mMainTypeClickListener reads back to
            // decide which screen to open.
            view.setTag(info);
            view.setOnClickListener(mMainTypeClickListener);
            ImageView ivType = view.findViewById(R.id.iv_type);
            TextView tvType = view.findViewById(R.id.tv_type_des);
            ivType.setImageResource(info.getImgRes());
            tvType.setText(info.getDesRes());
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Each cell is a quarter of the screen width, giving four columns. For example, on a
            // 1080 px wide screen every entry is 270 px wide, with a 20 dp top margin.
            layoutParams.width = DeviceUtils.getScreenWidth(x.app()) / 4;
            layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = PixeUtils.dip2px(x.app(), 20);
            mGridType.addView(view, layoutParams);
        }
    }

    private void initEvent() {
        mListStorage.setOnItemClickListener(this);
    }

    /**
     * Uses the same code, 1006, and message as the manage-file path, so a later grant routes to
     * startManageFileActivity.
     */
    private void requestStoragePermission() {
        if (AppUtils.hasStoragePermission(this)) {
            return;
        } else {
            showStoragePermissionTipDialog(1006,
                    getString(R.string.manage_file_for_storage));
        }
    }

    private final View.OnClickListener mMainTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MainTypeInfo info = (MainTypeInfo) v.getTag();
            int type = info.getType();
            // Type 1 is images, 2 audio, 3 video, 4 APKs, 5 settings and 6 documents; any other
            // value does nothing. Only settings opens without a storage permission check.
            if (type == 4) {
                startApkViewActivity();
            } else if (type == 1) {
                startImageViewActivity();
            } else if (type == 2) {
                startAudioViewActivity();
            } else if (type == 3) {
                startVideoViewActivity();
            } else if (type == 5) {
                Intent intent = new Intent(MainTypeActivity.this, SettingsActivity.class);
                startActivity(intent);
            } else if (type == 6) {
                startDocumentViewActivity();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen in a new task instead of finishing this activity,
        // so it stays on the back stack.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        //重新加载所有存储设备
        refreshAllDevices();
        if (requestCode == 1002) {
            startApkViewActivity();
        } else if (requestCode == 1007) {
            // Note that video uses code 1007 while 1006 is taken by manage-file; the codes do not
            // follow the menu type numbers.
            startVideoViewActivity();
        } else if (requestCode == 1004) {
            startAudioViewActivity();
        } else if (requestCode == 1005) {
            startDocumentViewActivity();
        } else if (requestCode == 1003) {
            startImageViewActivity();
        } else if (requestCode == 1006) {
            startManageFileActivity(mDevicePosition);
        }
    }

    /**
     * 重新加载所有存储设备
     */
    public void refreshAllDevices() {
        // Only other components listening for this action react. This activity's own receiver is
        // registered for the up/down actions, so its list updates only if those follow.
        Intent intent = new Intent("com.welrara.top.mediacenter.refresh_all_devices");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void startApkViewActivity() {
        if (AppUtils.hasStoragePermission(this)) {
            Intent intent = new Intent(this, ApkViewActivity.class);
            startActivity(intent);
        } else {
            String message = getString(R.string.get_package_for_storage);
            showStoragePermissionTipDialog(1002, message);
        }
    }

    private void startImageViewActivity() {
        if (AppUtils.hasStoragePermission(this)) {
            Intent intent = new Intent(this, PhotoViewActivity.class);
            startActivity(intent);
        } else {
            String message = getString(R.string.get_image_for_storage);
            showStoragePermissionTipDialog(1003, message);
        }
    }

    private void startAudioViewActivity() {
        if (AppUtils.hasStoragePermission(this)) {
            Intent intent = new Intent(this, AudioViewActivity.class);
            startActivity(intent);
        } else {
            String message = getString(R.string.get_audio_for_storage);
            showStoragePermissionTipDialog(1004, message);
        }
    }

    private void startVideoViewActivity() {
        if (AppUtils.hasStoragePermission(this)) {
            Intent intent = new Intent(this, VideoGroupActivity.class);
            startActivity(intent);
        } else {
            String message = getString(R.string.get_video_for_storage);
            showStoragePermissionTipDialog(1007, message);
        }
    }

    private void startDocumentViewActivity() {
        if (AppUtils.hasStoragePermission(this)) {
            Intent intent = new Intent(this, DocumentViewActivity.class);
            startActivity(intent);
        } else {
            String message = getString(R.string.get_document_for_storage);
            showStoragePermissionTipDialog(1005, message);
        }
    }

    private void startManageFileActivity(int position) {
        if (AppUtils.hasStoragePermission(this)) {
            // The position comes from the list click, so it indexes the adapter that was current
            // when the row was tapped.
            Device device = mAdapter.getItem(position);
            Intent intent = new Intent(this, AllFileListActivity.class);
            intent.putExtra("extral_local_device", device);
            // Media type 2 is passed as a fixed value to AllFileListActivity together with the
            // chosen device.
            intent.putExtra("extral_media_type", 2);
            startActivity(intent);
        } else {
            String message = getString(R.string.manage_file_for_storage);
            showStoragePermissionTipDialog(1006, message);
        }
    }

    private void showStoragePermissionTipDialog(final int permissionType, String message) {
        String permissionDesc = getString(R.string.permission_storage);
        // Above Android 10 the dialog describes all-files access instead of the classic storage
        // permission, matching the request made on confirm.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            permissionDesc = getString(R.string.permission_access_file);
        }
        showPermissionRequestTipDialog(permissionDesc, message,
                new AppCommonTipDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // On Android 10 and below, runtime permissions are requested with
                        // permissionType as the request code, which is what lets
                        // onPermissionGranted reopen the chosen screen.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            // Android 10 及以下动态申请权限
                            EasyPermissions.requestPermissions(MainTypeActivity.this,
                                    "", permissionType, Configs.STORAGE_PERMISSIONS);
                        } else {
                            // Above Android 10 the fixed code 2005 is used instead, so the
                            // originally chosen screen is not remembered across this request.
                            AppUtils.checkAccessAllFilesPermission(
                                    MainTypeActivity.this, 2005);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only the all-files request code is handled here; other results fall through after the
        // superclass call.
        if (requestCode == 2005) {
            // >= Android 11 获取所有文件权限请求结果
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // When all-files access has been granted, only the device rescan runs; the user
                // has to tap the entry again to open it.
                boolean hasExternalStoragePermission = Environment.isExternalStorageManager();
                if (hasExternalStoragePermission) {
                    // 重新加载所有存储设备
                    refreshAllDevices();
                }
            }
        }
    }
}
