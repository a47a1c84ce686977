/*
 * Keeps the device table and each device's file records in step with the storage volumes that are
 * present. Both receivers only queue work through refreshDevices onto one executor thread, so
 * updateDevices runs one pass at a time. Each pass drops devices no longer found, then saves and
 * scans new ones, and with rescan also rescans those already online. mScanInfos is the shared
 * in-memory view of online devices, written on that thread and read through getDeviceScanInfo;
 * onDestroy stops the executor and clears the map.
 */
package com.welrara.mediacenter.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.modle.db.DeviceService;
import com.welrara.mediacenter.modle.db.FileInfoService;
import com.welrara.mediacenter.utils.StorageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设备监控服务：查找内部存储(-13)、SD卡(-12)、USB设备(-11)，记录到数据库，发送设备上线/下线广播，
 * 并为每个设备启动一个 FileScanThread 扫描文件。收到 refresh_all_devices 时重新查找并扫描所有设备。
 */
public class DeviceMonitorService extends Service {
    private static final String TAG = "DeviceMonitorService";

    /**
     * 在线设备的扫描信息，key 为 deviceID；设备下线时移除，正在进行的扫描随之停止
     */
    private final Map<String, DeviceScanInfo> mScanInfos = new ConcurrentHashMap<>();

    /**
     * 设备查找在此单线程中依次进行
     */
    private ExecutorService mRefreshExecutor;

    private final IBinder mBinder = new Binder();

    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh request rescans devices already online as well as adding new ones.
            refreshDevices(true);
        }
    };

    /**
     * SD卡、USB设备插拔
     */
    private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "media action:" + intent.getAction());
            // Mount changes only add or remove devices; a device that is already online is not
            // rescanned here.
            refreshDevices(false);
        }
    };

    /**
     * Pairs an online device with its latest scan thread; mScanThread is only replaced inside
     * startScan, which runs on the executor thread.
     */
    public static class DeviceScanInfo {
        private final Device mDevice;
        private FileScanThread mScanThread;

        DeviceScanInfo(Device device) {
            mDevice = device;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRefreshExecutor = Executors.newSingleThreadExecutor();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshReceiver,
                new IntentFilter("com.welrara.top.mediacenter.refresh_all_devices"));
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: URI for the volume, and a filter with these actions but
        // no data scheme would not match them.
        mediaFilter.addDataScheme("file");
        registerReceiver(mMediaReceiver, mediaFilter);
        // The first pass finds the current volumes and also cleans up devices left in the database
        // that are no longer present.
        refreshDevices(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshReceiver);
        unregisterReceiver(mMediaReceiver);
        // shutdownNow interrupts a pass in progress; an interrupted join in updateDevices returns
        // at once, leaving the rest of that pass undone.
        mRefreshExecutor.shutdownNow();
        mScanInfos.clear();
    }

    /**
     * @return 设备在线时不为 null
     */
    public DeviceScanInfo getDeviceScanInfo(String deviceID) {
        return mScanInfos.get(deviceID);
    }

    /**
     * @param rescan 是否重新扫描已在线的设备（新上线的设备总会扫描）
     */
    private void refreshDevices(final boolean rescan) {
        // 服务销毁后仍可能收到已发出的广播
        if (mRefreshExecutor.isShutdown()) {
            return;
        }
        mRefreshExecutor.execute(new Runnable() {
            @Override
            public void run() {
                updateDevices(rescan);
            }
        });
    }

    private void updateDevices(boolean rescan) {
        DeviceService deviceService = new DeviceService();
        List<Device> foundDevices = findDevices();
        Set<String> foundIDs = new HashSet<>();
        for (Device device : foundDevices) {
            foundIDs.add(device.getDeviceID());
        }
        // 下线的设备：在线表中或数据库中（包括上次运行留下的）有，但现在找不到
        Set<String> knownIDs = new HashSet<>(mScanInfos.keySet());
        List<Device> savedDevices = deviceService.getAllLocalDevices();
        if (savedDevices != null) {
            for (Device device : savedDevices) {
                knownIDs.add(device.getDeviceID());
            }
        }
        // Example: the database holds A and B, the map holds B, and this pass finds B and C. A is
        // removed and announced down, C is saved, announced up and scanned, and B is rescanned
        // only when rescan is true.
        for (String deviceID : knownIDs) {
            if (!foundIDs.contains(deviceID)) {
                DeviceScanInfo scanInfo = mScanInfos.remove(deviceID);
                // 等正在进行的扫描停下，免得它在删除记录后再写入
                if (scanInfo != null && scanInfo.mScanThread != null) {
                    try {
                        // Waits at most 10 seconds; if the thread is still running after that, the
                        // removal goes on anyway.
                        scanInfo.mScanThread.join(10000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // File records go before the device record, and the down broadcast follows both,
                // so receivers that reload on it no longer see the device.
                new FileInfoService().deleteDeviceFileInfos(deviceID);
                deviceService.deleteDevice(deviceID);
                Log.i(TAG, "device down:" + deviceID);
                sendLocalBroadcast("com.welrara.top.mediacenter.devicedown");
            }
        }
        for (Device device : foundDevices) {
            DeviceScanInfo scanInfo = mScanInfos.get(device.getDeviceID());
            if (scanInfo == null) {
                // The device is saved and put in the map before the up broadcast and the scan
                // start, so both already find it.
                deviceService.saveDevice(device);
                scanInfo = new DeviceScanInfo(device);
                mScanInfos.put(device.getDeviceID(), scanInfo);
                Log.i(TAG, "device up:" + device.getDeviceID());
                sendLocalBroadcast("com.welrara.top.mediacenter.deviceup");
                startScan(scanInfo);
            } else if (rescan) {
                startScan(scanInfo);
            }
        }
    }

    private List<Device> findDevices() {
        List<Device> devices = new ArrayList<>();
        // Internal storage is always listed; SD card and USB entries come only from the mounted
        // volumes StorageUtils reports.
        devices.add(new Device(-13, Environment.getExternalStorageDirectory().getPath()));
        for (String path : StorageUtils.getSdCardPaths(this)) {
            devices.add(new Device(-12, path));
        }
        for (String path : StorageUtils.getUSBPaths(this)) {
            devices.add(new Device(-11, path));
        }
        return devices;
    }

    /**
     * 每个设备同时只有一个扫描线程；扫描前删除该设备的记录，扫描结束时记录即为这次找到的文件
     */
    private void startScan(DeviceScanInfo scanInfo) {
        // A rescan request while this device's scan is still running is dropped, not queued.
        if (scanInfo.mScanThread != null && scanInfo.mScanThread.isAlive()) {
            return;
        }
        new FileInfoService().deleteDeviceFileInfos(scanInfo.mDevice.getDeviceID());
        scanInfo.mScanThread = new FileScanThread(this, scanInfo.mDevice);
        scanInfo.mScanThread.start();
    }

    private void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }
}
