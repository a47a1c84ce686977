/*
 * A Thread subclass whose constructor writes its cloud path field to the info log and whose run
 * method is empty.
 */
package cn.welrara.baselib.service;

import android.util.Log;

public class HuaweiStorageDeleteThread extends Thread{
    private static final String TAG = "DeleteThread";

    /**
     * 要删除的文件路径
     */
    private String mCloudPath;

    public HuaweiStorageDeleteThread(){
        Log.i(TAG, "cloudPath:" + mCloudPath);
    }

    @Override
    public void run() {

    }
}
