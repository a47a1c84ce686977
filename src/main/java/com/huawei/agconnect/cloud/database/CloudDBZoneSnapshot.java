/*
 * Carries a query snapshot's result lists along with flags for pending local writes and cloud
 * origin, and frees the native memory behind them through release.
 */
package com.huawei.agconnect.cloud.database;

public class CloudDBZoneSnapshot<T extends CloudDBZoneObject> {

    private CloudDBZoneObjectList<T> snapshotObjects;

    private CloudDBZoneObjectList<T> upsertedObjects;

    private CloudDBZoneObjectList<T> deletedObjects;

    private boolean isPendingWrites;

    private boolean isSourceFromCloud;

    /**
     * Zero means there is no native snapshot; release calls nativeRelease only when this is
     * non-zero.
     */
    private long nativeHandle = 0;

    private static final String TAG = "CloudDBZoneSnapshot";

    CloudDBZoneSnapshot() {}

    public boolean hasPendingWrites() {
        return isPendingWrites;
    }

    public boolean isFromCloud() {
        return isSourceFromCloud;
    }

    public CloudDBZoneObjectList<T> getSnapshotObjects() {
        return snapshotObjects;
    }

    public CloudDBZoneObjectList<T> getUpsertedObjects() {
        return upsertedObjects;
    }

    public CloudDBZoneObjectList<T> getDeletedObjects() {
        return deletedObjects;
    }

    void setHasPendingWrites(boolean isPendingWrites) {
        this.isPendingWrites = isPendingWrites;
    }

    void setIsFromCloud(boolean isFromCloud) {
        this.isSourceFromCloud = isFromCloud;
    }

    void setSnapshotObjects(CloudDBZoneObjectList<T> snapshotObjects) {
        this.snapshotObjects = snapshotObjects;
    }

    /**
     * With a native handle, frees it once and zeroes the handles of all three lists instead of
     * releasing each list. Without one, only snapshotObjects is released. nativeHandle is reset to
     * 0 at the end, so a second call takes the else branch.
     */
    public void release() {
        if (nativeHandle != 0) {
            nativeRelease(nativeHandle);
            if (snapshotObjects != null) {
                snapshotObjects.setNativeHandle(0);
            }
            if (upsertedObjects != null) {
                upsertedObjects.setNativeHandle(0);
            }
            if (deletedObjects != null) {
                deletedObjects.setNativeHandle(0);
            }
        } else {
            if (snapshotObjects != null) {
                snapshotObjects.release();
            }
        }
        nativeHandle = 0;
    }

    private native void nativeRelease(long nativeHandle);

}
