/*
 * Cancels one snapshot registration. remove unregisters it in native code by its register id,
 * notifies the callback once and then zeroes the handle, so repeat calls do nothing.
 */
package com.huawei.agconnect.cloud.database;

public class ListenerHandler {
    private static final String TAG = "ListenerHandler";

    /**
     * Static, so removals on all handler instances are serialized against each other.
     */
    private static final Object LOCK = new Object();

    private String mRegionName;

    private long nativeNSHandle;

    private String registerId;

    private Callback callBack;

    ListenerHandler(String regionName, long nsHandle, String registerId,Callback callback) {
        mRegionName = regionName;
        nativeNSHandle = nsHandle;
        this.registerId = registerId;
        callBack = callback;
    }

    /**
     * Leaves the native handle at 0 and the callback null, so calling remove on such an instance
     * has no effect.
     */
    private ListenerHandler() {
        callBack = null;
    }

    /**
     * remove SnapshotListener
     */
    public void remove() {
        synchronized (LOCK) {
            if (nativeNSHandle != 0) {
                nativeUnRegisterSnapshot(nativeNSHandle, registerId);
            }

            if (callBack != null) {
                callBack.onRemove(this);
                callBack = null;
            }
            nativeNSHandle = 0;
        }
    }

    private native void nativeUnRegisterSnapshot(long nativeHandle, String registerId);

    interface Callback {
        void onRemove(ListenerHandler listenerHandler);
    }
}
