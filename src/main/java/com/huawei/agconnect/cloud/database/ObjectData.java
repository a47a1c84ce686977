/*
 * Wraps a native record of named, typed values behind the pointer in mNativePtr. Each getter and
 * putter forwards that pointer, with a column index or a field name, to a matching native method;
 * put methods report success as a boolean. Dates have no native type of their own here: they are
 * written and read as 64-bit millisecond values through Date.getTime and new Date(long). The
 * constructor creates the pointer and destroy releases it, leaving it at 0.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Date;

class ObjectData {
    /**
     * 0 means no native object: the constructor rejects it and destroy resets the pointer to it.
     */
    private static final long INVALID_ADDRESS = 0;

    private static final String TAG = "ObjectData";

    private long mNativePtr;

    ObjectData(int initialSize) {
        // Fails fast with IllegalStateException when native allocation returns 0, so a constructed
        // instance starts with a nonzero pointer.
        mNativePtr = nativeCreate(initialSize);
        if (mNativePtr == INVALID_ADDRESS) {
            throw new IllegalStateException("NBObjectData InitialObjectData failed.");
        }
    }

    long getObjectDataPtr() {
        return mNativePtr;
    }

    int getMode() {
        return nativeGetMode(mNativePtr);
    }

    int getValuesCount() {
        return nativeGetValueCount(mNativePtr);
    }

    /**
     * tableSize is passed alongside the array rather than taken from its length; the int result
     * comes straight from native code.
     */
    int setNameTable(String[] nameTable, int tableSize) {
        return nativeSetNameTable(mNativePtr, nameTable, tableSize);
    }

    String getName(int index) {
        return nativeGetNameByIndex(mNativePtr, index);
    }

    int getType(int index) {
        return nativeGetTypeByIndex(mNativePtr, index);
    }

    int getType(String field) {
        return nativeGetTypeByName(mNativePtr, field);
    }

    /**
     * Null checks are separate from the typed getters, which return primitives and so cannot
     * signal a missing value themselves.
     */
    boolean isNull(int index) {
        return nativeIsNullByIndex(mNativePtr, index);
    }

    boolean isNull(String field) {
        return nativeIsNullByName(mNativePtr, field);
    }

    boolean getBoolean(int columnIndex) {
        return nativeGetBooleanByIndex(mNativePtr, columnIndex);
    }

    byte getInt8(int columnIndex) {
        return nativeGetInt8ByIndex(mNativePtr, columnIndex);
    }

    byte getInt8(String field) {
        return nativeGetInt8ByName(mNativePtr, field);
    }

    short getInt16(int columnIndex) {
        return nativeGetInt16ByIndex(mNativePtr, columnIndex);
    }

    short getInt16(String field) {
        return nativeGetInt16ByName(mNativePtr, field);
    }

    int getInt32(int columnIndex) {
        return nativeGetInt32ByIndex(mNativePtr, columnIndex);
    }

    int getInt32(String field) {
        return nativeGetInt32ByName(mNativePtr, field);
    }

    long getInt64(int columnIndex) {
        return nativeGetInt64ByIndex(mNativePtr, columnIndex);
    }

    long getInt64(String field) {
        return nativeGetInt64ByName(mNativePtr, field);
    }

    String getString(int columnIndex) {
        return nativeGetStringByIndex(mNativePtr, columnIndex);
    }

    String getString(String field) {
        return nativeGetStringByName(mNativePtr, field);
    }

    double getDouble(int columnIndex) {
        return nativeGetDoubleByIndex(mNativePtr, columnIndex);
    }

    double getDouble(String field) {
        return nativeGetDoubleByName(mNativePtr, field);
    }

    /**
     * Blobs are read back as char arrays by both index and name.
     */
    char[] getBlob(int columnIndex) {
        return nativeGetBlobByIndex(mNativePtr, columnIndex);
    }

    char[] getBlob(String field) {
        return nativeGetBlobByName(mNativePtr, field);
    }

    Date getDatetime(int columnIndex) {
        // The stored int64 is read as milliseconds since the epoch, the inverse of putDatetime; a
        // stored 1000 becomes a Date one second after the epoch.
        long cTime = nativeGetInt64ByIndex(mNativePtr, columnIndex);
        return new Date(cTime);
    }

    Date getDatetime(String field) {
        long cTime = nativeGetInt64ByName(mNativePtr, field);
        return new Date(cTime);
    }

    boolean putInt8(int index, byte value) {
        return nativePutInt8ByIndex(mNativePtr, index, value);
    }

    boolean putInt8(String field, byte value) {
        return nativePutInt8ByName(mNativePtr, field, value);
    }

    boolean putInt16(int index, short value) {
        return nativePutInt16ByIndex(mNativePtr, index, value);
    }

    boolean putInt16(String field, short value) {
        return nativePutInt16ByName(mNativePtr, field, value);
    }

    boolean putInt32(int index, int value) {
        return nativePutInt32ByIndex(mNativePtr, index, value);
    }

    boolean putInt32(String field, int value) {
        return nativePutInt32ByName(mNativePtr, field, value);
    }

    boolean putInt64(int index, long value) {
        return nativePutInt64ByIndex(mNativePtr, index, value);
    }

    boolean putInt64(String field, long value) {
        return nativePutInt64ByName(mNativePtr, field, value);
    }

    boolean putString(int index, String value) {
        return nativePutStringByIndex(mNativePtr, index, value);
    }

    boolean putString(String field, String value) {
        return nativePutStringByName(mNativePtr, field, value);
    }

    boolean putDouble(int index, double value) {
        return nativePutDoubleByIndex(mNativePtr, index, value);
    }

    boolean putDouble(String field, double value) {
        return nativePutDoubleByName(mNativePtr, field, value);
    }

    /**
     * Float, boolean and text values can only be written by index; there is no by-name form for
     * them.
     */
    boolean putFloat(int index, float value) {
        return nativePutFloatByIndex(mNativePtr, index, value);
    }

    boolean putBoolean(int index, boolean value) {
        return nativePutBooleanByIndex(mNativePtr, index, value);
    }

    boolean putDatetime(int index, Date value) {
        // A null Date throws NullPointerException here before any native call; otherwise the
        // millisecond value is stored as an int64, so new Date(1000) is stored as 1000.
        long timeStamp = value.getTime();
        return nativePutInt64ByIndex(mNativePtr, index, timeStamp);
    }

    boolean putDatetime(String field, Date value) {
        long timeStamp = value.getTime();
        return nativePutInt64ByName(mNativePtr, field, timeStamp);
    }

    /**
     * The index form takes a byte array while the name form takes a char array; length is passed
     * on separately from the array.
     */
    boolean putBlob(int index, byte[] value, int length) {
        return nativePutBlobByIndex(mNativePtr, index, value, length);
    }

    boolean putBlob(String field, char[] value, int length) {
        return nativePutBlobByName(mNativePtr, field, value, length);
    }

    boolean putText(int index, String value) {
        return nativePutTextByIndex(mNativePtr, index, value);
    }

    /**
     * Writing null still takes an int type along with the position, so the null entry carries a
     * type.
     */
    boolean putNull(int index, int type) {
        return nativePutNullByIndex(mNativePtr, index, type);
    }

    boolean putNull(String field, int type) {
        return nativePutNullByName(mNativePtr, field, type);
    }

    /**
     * The argument is a single field name passed to nativeExist.
     */
    boolean exist(String field) {
        return nativeExist(mNativePtr, field);
    }

    /**
     * Removal and existence checks work by field name only.
     */
    boolean remove(String name) {
        return nativeRemove(mNativePtr, name);
    }

    void destroy() {
        // The guard lets destroy be called more than once, and resetting to 0 stops a second
        // native free. Other methods do not check the pointer, so they must not be called after
        // destroy.
        if (mNativePtr != INVALID_ADDRESS) {
            nativeDestroy(mNativePtr);
            mNativePtr = INVALID_ADDRESS;
        }
    }

    private static native long nativeCreate(int initialSize);

    private static native void nativeDestroy(long nativeObjectData);

    private static native int nativeGetMode(long nativeObjectData);

    private static native int nativeGetValueCount(long nativeObjectData);

    private static native String nativeGetNameByIndex(long nativeObjectData, int index);

    private static native int nativeGetTypeByName(long nativeObjectData, String field);

    private static native int nativeGetTypeByIndex(long nativeObjectData, int index);

    private static native boolean nativeIsNullByIndex(long nativeObjectData, int index);

    private static native boolean nativeIsNullByName(long nativeObjectData, String field);

    private static native boolean nativeGetBooleanByIndex(long nativeObjectData, int columnIndex);

    private static native boolean nativePutNullByName(long nativeObjectData, String field, int type);

    private static native boolean nativePutNullByIndex(long nativeObjectData, int index, int type);

    private static native byte nativeGetInt8ByName(long nativeObjectData, String field);

    private static native byte nativeGetInt8ByIndex(long nativeObjectData, int index);

    private static native short nativeGetInt16ByIndex(long nativeObjectData, int columnIndex);

    private static native short nativeGetInt16ByName(long nativeObjectData, String field);

    private static native int nativeGetInt32ByName(long nativeObjectData, String field);

    private static native int nativeGetInt32ByIndex(long nativeObjectData, int columnIndex);

    private static native long nativeGetInt64ByName(long nativeObjectData, String field);

    private static native long nativeGetInt64ByIndex(long nativeObjectData, int columnIndex);

    private static native double nativeGetDoubleByName(long nativeObjectData, String field);

    private static native double nativeGetDoubleByIndex(long nativeObjectData, int columnIndex);

    private static native String nativeGetStringByName(long nativeObjectData, String field);

    private static native String nativeGetStringByIndex(long nativeObjectData, int columnIndex);

    private static native char[] nativeGetBlobByName(long nativeObjectData, String field);

    private static native char[] nativeGetBlobByIndex(long nativeObjectData, int columnIndex);

    private static native boolean nativePutInt8ByName(long nativeObjectData, String field,
        byte value);

    private static native boolean nativePutInt8ByIndex(long nativeObjectData, int index,
        byte value);

    private static native boolean nativePutInt16ByName(long nativeObjectData, String field,
        short value);

    private static native boolean nativePutInt16ByIndex(long nativeObjectData, int index,
        short value);

    private static native boolean nativePutInt32ByName(long nativeObjectData, String field,
        int value);

    private static native boolean nativePutInt32ByIndex(long nativeObjectData, int index,
        int value);

    private static native boolean nativePutInt64ByName(long nativeObjectData, String field,
        long value);

    private static native boolean nativePutInt64ByIndex(long nativeObjectData, int index,
        long value);

    private static native boolean nativePutStringByName(long nativeObjectData, String field,
        String value);

    private static native boolean nativePutStringByIndex(long nativeObjectData, int index,
        String value);

    private static native boolean nativePutTextByIndex(long nativeObjectData, int index,
        String value);

    private static native boolean nativePutDoubleByName(long nativeObjectData, String field,
        double value);

    private static native boolean nativePutDoubleByIndex(long nativeObjectData,
        int index, double value);

    private static native boolean nativePutFloatByIndex(long nativeObjectData, int index,
        float value);

    private static native boolean nativePutBooleanByIndex(long nativeObjectData, int index,
        boolean value);

    private static native boolean nativePutBlobByName(long nativeObjectData, String field,
        char[] value, int size);

    private static native boolean nativePutBlobByIndex(long nativeObjectData, int index,
        byte[] value, int size);

    private static native boolean nativeRemove(long nativeObjectData, String field);
    private static native boolean nativeExist(long nativeObjectData, String field);
    private static native int nativeSetNameTable(long nativeObjectData, String[] tableNames,
                                                 int tableNameSize);
}
