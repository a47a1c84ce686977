/*
 * Reads and writes the device table through FileInfoService.getDb, so devices and file rows live
 * in one database. Write failures are only logged, so callers get no signal that a save or delete
 * did nothing.
 */
package com.welrara.mediacenter.modle.db;

import android.util.Log;

import com.welrara.mediacenter.bean.Device;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import java.util.List;

/**
 * 设备数据库服务：DeviceMonitorService 写入在线的设备，设备下线时删除
 */
public class DeviceService {
    private static final String TAG = "DeviceService";

    /**
     * @return 在线设备（内部存储、SD卡、USB设备依次排列），出错时返回 null
     */
    public List<Device> getAllLocalDevices() {
        try {
            // Ascending deviceType gives -13, then -12, then -11.
            return FileInfoService.getDb().selector(Device.class).orderBy("deviceType").findAll();
        } catch (DbException e) {
            Log.e(TAG, "getAllLocalDevices error:" + e.getMessage());
            // Null here, unlike FileInfoService queries, which fall back to an empty list.
            return null;
        }
    }

    public void saveDevice(Device device) {
        try {
            // saveOrUpdate works on the deviceID key, so a device seen again overwrites its row.
            FileInfoService.getDb().saveOrUpdate(device);
        } catch (DbException e) {
            Log.e(TAG, "saveDevice error:" + e.getMessage());
        }
    }

    public void deleteDevice(String deviceID) {
        try {
            SqlInfo sqlInfo = new SqlInfo("DELETE FROM device WHERE deviceID = ?");
            sqlInfo.addBindArg(new KeyValue("deviceID", deviceID));
            FileInfoService.getDb().executeUpdateDelete(sqlInfo);
        } catch (DbException e) {
            Log.e(TAG, "deleteDevice error:" + e.getMessage());
        }
    }
}
