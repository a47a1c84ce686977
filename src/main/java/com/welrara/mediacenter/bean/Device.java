/*
 * Row of the device table, keyed by deviceID. The two-argument constructor sets that key to the
 * mount path, so DeviceService.saveOrUpdate with the same path replaces the earlier row.
 */
package com.welrara.mediacenter.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 存储设备，deviceType: -13 内部存储，-12 SD卡，-11 USB设备。deviceID 为挂载路径。
 * Serializable, since it goes into an Intent extra.
 */
@Table(name = "device")
public class Device implements Serializable {

    @Column(name = "deviceID", isId = true)
    private String deviceID;

    @Column(name = "deviceType")
    private int deviceType;

    @Column(name = "localMountPath")
    private String localMountPath;

    /**
     * No-argument constructor for xUtils to build objects from table rows.
     */
    public Device() {
    }

    public Device(int deviceType, String localMountPath) {
        this.deviceID = localMountPath;
        this.deviceType = deviceType;
        this.localMountPath = localMountPath;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getLocalMountPath() {
        return localMountPath;
    }
}
