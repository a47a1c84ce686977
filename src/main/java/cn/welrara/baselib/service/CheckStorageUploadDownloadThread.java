/*
 * A Thread subclass with a log tag; its run method is empty, so starting it does no work.
 */
package cn.welrara.baselib.service;

public class CheckStorageUploadDownloadThread extends Thread{
    private static final String TAG = "CheckUploadThread";

    @Override
    public void run() {
    }
}
