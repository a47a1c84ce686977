/*
 * A Thread subclass that keeps the cloud path and local path given to its constructor; its run
 * method is empty, so starting it does no work with them.
 */
package cn.welrara.baselib.service;

public class HuaWeiStorageUploadThread extends Thread {
    private static final String TAG = "StorageUploadThread";

    /**
     * 云存储中的文件路径
     */
    private String mCloudPath;

    /**
     * 要上传的本地文件路径
     */
    private String mLocalPath;

    public HuaWeiStorageUploadThread(String cloudPath, String localPath) {
        this.mCloudPath = cloudPath;
        this.mLocalPath = localPath;
    }

    @Override
    public void run() {
    }
}
