/*
 * A Thread subclass with a log tag; its run method is empty, so starting it does no work.
 */
package cn.welrara.baselib.service;

public class HuaweiStorageDownloadThread extends Thread {
    private static final String TAG = "DownloadThread";

    @Override
    public void run() {
    }
}
