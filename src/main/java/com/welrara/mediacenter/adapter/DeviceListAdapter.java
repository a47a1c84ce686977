/*
 * Fills a list of storage devices, picking an icon and label from the device's type code and
 * describing each device by its free and total space. Free space is shown in the largest of G, M
 * or K whose value, truncated to one decimal, is at least 0.1. Below that it falls back to raw
 * bytes.
 */
package com.welrara.mediacenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.bean.Device;

import java.io.File;
import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<Device> {
  private int mLayoutRes;
  private List<Device> mDevices;
  private Context mContext;

  public DeviceListAdapter(Context context, int resource, List<Device> objects) {
    super(context, resource, objects);
    mLayoutRes = resource;
    mDevices = objects;
    mContext = context;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {

    View itemView = convertView;
    if (convertView == null) {
      itemView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
    }
    ImageView deviceIcon = itemView.findViewById(R.id.iv_device_icon);
    TextView deviceName = itemView.findViewById(R.id.tv_device_name);
    TextView deviceDes = itemView.findViewById(R.id.tv_device_des);
    Device device = getItem(position);
    // A null item, or a type code other than these three, leaves the row's views unchanged.
    if (device != null) {
      int deviceType = device.getDeviceType();
      // -12: SD card, -13: internal storage, -11: USB device
      if (deviceType == -12) {
        deviceIcon.setImageResource(R.drawable.icon_device_sd2);
        deviceName.setText(mContext.getString(R.string.sd) + device.getLocalMountPath());
        deviceDes.setText(getStorageSpaceDes(device.getLocalMountPath()));
      } else if (deviceType == -13) {
        deviceIcon.setImageResource(R.drawable.icon_device_internal_storage);
        deviceName.setText(mContext.getString(R.string.internel_storage) + device.getLocalMountPath());
        deviceDes.setText(getStorageSpaceDes(device.getLocalMountPath()));
      } else if (deviceType == -11) {
        deviceIcon.setImageResource(R.drawable.icon_device_u);
        deviceName.setText(mContext.getString(R.string.usb_device) + device.getLocalMountPath());
        deviceDes.setText(getStorageSpaceDes(device.getLocalMountPath()));
      }
    }
    return itemView;
  }

  private String getStorageSpaceDes(String path) {
    File file = new File(path);
    long space = file.getFreeSpace();   //Byte
    String des;
    // Each value is multiplied by 10, truncated by the long cast and divided by 10, which cuts to
    // one decimal instead of rounding. For example, 52,428,800 bytes gives 0.0 in GB (0.488
    // truncated to 0) but 50.0 in MB, so the text uses "50.0M". 1,610,612,736 bytes gives 1.5 in
    // GB and "1.5G".
    float spaceMB = (long) (space * 1.0 / 1024 / 1024 * 10) * 1.0f / 10;
    float spaceGB = (long) (space * 1.0 / 1024 / 1024 / 1024 * 10) * 1.0f / 10;
    float spaceKB = (long) (space * 1.0 / 1024 * 10) * 1.0f / 10;
    // A truncated value of 0.1 equals the float 0.1f, so the G unit applies from 0.1 GiB, about
    // 107,374,182 bytes.
    if (spaceGB >= 0.1f) {
      des = mContext.getString(R.string.left_space, spaceGB + "G");
    } else if (spaceMB >= 0.1f) {
      des = mContext.getString(R.string.left_space, spaceMB + "M");
    } else if (spaceKB >= 0.1f) {
      des = mContext.getString(R.string.left_space, spaceKB + "K");
    } else {
      des = mContext.getString(R.string.left_space, space + "B");
    }

    // Total space is always given in G, truncated to one decimal in float arithmetic, and it is
    // appended after two spaces.
    float totalGB = (int) (file.getTotalSpace() * 1.0f / 1024f / 1024f / 1024f * 10) * 1.0f / 10;
    des += "  "+mContext.getString(R.string.total_space, totalGB + "G");

    return des;
  }
}
