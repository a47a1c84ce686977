package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Represents the CloudDBZoneObject list return from the query results. It can be used to traverse cursor.
 */
public class CloudDBZoneObjectList<E extends CloudDBZoneObject> {
    private static final String TAG = "CloudDBZoneObjectList";

    /**
     * Zero means no native list. Public accessors throw IllegalStateException on zero, and release
     * sets it back to zero.
     */
    private long mNativeObjectListHandle = 0L;

    /**
     * Cursor shared by next and hasNext. It only moves forward and is never reset.
     */
    private int pos = 0;

    private String mRegionName;

    private CloudDBZoneObjectList() {
    }

    /**
     * Create CloudDBZoneObjectList by cursor handle.
     *
     * @param regionName the endpoint of cursor belongs
     * @param cursorHandle a Native handle pointing to a memory.
     */
    CloudDBZoneObjectList(String regionName, long cursorHandle) {
        mRegionName = regionName;
        mNativeObjectListHandle = nativeCreate(cursorHandle);
    }

    /**
     * Get native object list handle.
     *
     * @return native handle
     */
    long getObjectListHandle() {
        return mNativeObjectListHandle;
    }

    /**
     * Get the size of the object list.
     *
     * @return The count of the list.
     */
    public int size() {
        if (mNativeObjectListHandle == 0L) {
            throw new IllegalStateException("Native handle is invalid.");
        }
        // Size is asked from the native side on every call, including each hasNext and next.
        return nativeSize(mNativeObjectListHandle);
    }

    /**
     * Returns the element corresponding to index.
     *
     * @param index index into the set to return the element at, an integer greater than or equal to 0.
     * @return The element in the CloudDBZoneObjectList corresponding to index, null if no element is returned.
     */
    public E get(int index) throws AGConnectCloudDBException {
        if (mNativeObjectListHandle == 0L) {
            throw new IllegalStateException("Native handle is invalid.");
        }
        if (mRegionName.isEmpty()) {
            throw new IllegalStateException("Region name is empty.");
        }
        List<E> cloudDBZoneObjectList = new ArrayList<>(1);
        // The native side adds the object to this list. An empty list means nothing was returned
        // for the index, and null is returned.
        nativeGet(mNativeObjectListHandle, index, cloudDBZoneObjectList);
        Log.i(TAG, "get: after nativeGetObjectFromCursor.");
        if (cloudDBZoneObjectList.isEmpty()) {
            Log.w(TAG, "get: cloudDBZoneObjectList is empty.");
            return null;
        }
        return cloudDBZoneObjectList.get(0);
    }

    /**
     * Returns the next item in the CloudDBZoneObjectList.
     *
     * @return next item in the CloudDBZoneObjectList.
     * @throws NoSuchElementException There is no next element in CloudDBZoneObjectList.
     */
    public E next() throws AGConnectCloudDBException {
        if (mNativeObjectListHandle == 0L) {
            throw new IllegalStateException("Native handle is invalid.");
        }
        int size = size();
        if (pos < size) {
            // The cursor moves before get, so an element whose get throws is not retried. For
            // example, with size 3, calls return indexes 0, 1 and 2, then pos is 3 and the next
            // call throws.
            pos++;
            return get(pos - 1);
        }
        Log.w(TAG, "next: there is no next element, size: " + size + " pos: " + pos);
        throw new NoSuchElementException("There is no next element.");
    }

    /**
     * Returns true if there is a next element.
     *
     * @return true if there is another CloudDBZoneObject after current Object, false if there is not a next element.
     */
    public boolean hasNext() {
        if (mNativeObjectListHandle == 0L) {
            throw new IllegalStateException("Native handle is invalid.");
        }
        return pos < size();
    }

    /**
     * Release native object list handle.
     *
     * @return true if release successfully, otherwise return false
     */
    boolean release() {
        boolean result = true;
        // Releasing again is a no-op that returns true.
        if (mNativeObjectListHandle != 0L) {
            result = nativeRelease(mNativeObjectListHandle);
            mNativeObjectListHandle = 0L;
        }
        return result;
    }

    void setNativeHandle(long objectListHandle) {
        // The previous handle is replaced without being released.
        mNativeObjectListHandle = objectListHandle;
    }

    private static native long nativeCreate(long nativeCursorHandle);

    private native int nativeSize(long objectListHandle);

    private native void nativeGet(long objectListHandle, int index, List<E> objectList)
        throws AGConnectCloudDBException;

    private static native boolean nativeRelease(long objectListHandle);
}
