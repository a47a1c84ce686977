/*
 * Collects the parts of a cloud database query on the Java side: entity, target fields, SQL text,
 * order, limit, offset, condition, bound arguments and snapshot conditions. It then turns them
 * into a native request. Selection arguments are queued as closures and only reach native code
 * when generateNativeFetchRequest runs, after the native handle exists. The handle lives in a
 * static ThreadLocal, so it belongs to the calling thread, not to the instance.
 * generateNativeFetchRequest, then generateSnapshotCondition, then destroy must all run on the
 * same thread.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class FetchRequest {
    private String mEntityName;

    private String mTargetFields;

    private String mClassName;

    /**
     * Held by reference: getSqlRequest hands out this same builder, while setSqlRequest stores a
     * copy of the builder passed in.
     */
    private StringBuilder mSqlRequest;

    /**
     * Unlike the SQL builder, setOrder keeps the caller's builder itself, so the caller's later
     * appends show up here.
     */
    private StringBuilder mOrder;

    /**
     * Saved copy used by stashTargetFields and revertTargetFields; it starts as the empty string,
     * so a revert with no prior stash clears the target fields.
     */
    private String mTempTargetFields;

    private String mLimit;

    private String mOffset;

    private String mDatabaseName;

    private String mQueryCondition;

    /**
     * Deferred native calls, one per addSelectionArgs call, replayed in insertion order once a
     * native handle exists.
     */
    private final List<Runnable> mArgList;

    private final List<SnapshotCondition> snapshotConditions;

    /**
     * Counts every addSelectionArgs call, including values of an unhandled type that only log a
     * warning when replayed.
     */
    private int mArgNum;

    /**
     * Static and per thread: every FetchRequest created on one thread shares this single slot, and
     * each constructor resets it to 0.
     */
    private static ThreadLocal<Long> mFetchHandleThreadLocal = new ThreadLocal<Long>();

    FetchRequest(String entityName, Class<? extends CloudDBZoneObject> clazz) {
        mArgList = new ArrayList<Runnable>();
        snapshotConditions = new ArrayList<SnapshotCondition>();
        mSqlRequest = new StringBuilder();
        mOrder = new StringBuilder();
        mClassName = clazz.getCanonicalName();
        mEntityName = entityName;
        mTargetFields = "";
        mTempTargetFields = "";
        mFetchHandleThreadLocal.set(0L);
    }

    long getFetchHandle() {
        Long handle = mFetchHandleThreadLocal.get();
        return handle == null ? 0L : handle.longValue();
    }

    String getDatabaseName() {
        return mDatabaseName;
    }

    void setDatabaseName(String mDatabaseName) {
        this.mDatabaseName = mDatabaseName;
    }

    String getEntityName() {
        return mEntityName;
    }

    void setEntityName(String mEntityName) {
        this.mEntityName = mEntityName;
    }

    String getTargetFields() {
        return mTargetFields;
    }

    void setTargetFields(String mTargetFields) {
        this.mTargetFields = mTargetFields;
    }

    StringBuilder getSqlRequest() {
        return mSqlRequest;
    }

    void setSqlRequest(StringBuilder mSqlRequest) {
        this.mSqlRequest = new StringBuilder(mSqlRequest);
    }

    StringBuilder getOrder() {
        return mOrder;
    }

    void setOrder(StringBuilder mOrder) {
        this.mOrder = mOrder;
    }

    String getLimit() {
        return mLimit;
    }

    void setLimit(String limit) {
        this.mLimit = limit;
    }

    String getOffset() {
        return mOffset;
    }

    void setOffset(String offset) {
        this.mOffset = offset;
    }

    void stashTargetFields() {
        this.mTempTargetFields = this.mTargetFields;
    }

    void revertTargetFields() {
        this.mTargetFields = this.mTempTargetFields;
    }

    <T> void addSelectionArgs(T value) {
        // The value's type is checked only when the closure runs, not when it is queued. Float is
        // widened to double, and Short and Byte to int, so a Short 7 goes through the int path as
        // 7. A null value or any other type matches no branch and only logs a warning.
        mArgList.add(new Runnable() {
            @Override
            public void run() {
                if (value instanceof Integer) {
                    nativeAddSelectionArgsInt(getFetchHandle(), (Integer) value);
                } else if (value instanceof Boolean) {
                    nativeAddSelectionArgsBoolean(getFetchHandle(), (Boolean) value);
                } else if (value instanceof Long) {
                    nativeAddSelectionArgsLong(getFetchHandle(), (Long) value);
                } else if (value instanceof Double) {
                    nativeAddSelectionArgsDouble(getFetchHandle(), (Double) value);
                } else if (value instanceof String) {
                    nativeAddSelectionArgsString(getFetchHandle(), (String) value);
                } else if (value instanceof Float) {
                    nativeAddSelectionArgsDouble(getFetchHandle(), ((Float) value).floatValue());
                } else if (value instanceof Short) {
                    nativeAddSelectionArgsInt(getFetchHandle(), ((Short) value).shortValue());
                } else if (value instanceof Byte) {
                    nativeAddSelectionArgsInt(getFetchHandle(), ((Byte) value).byteValue());
                } else {
                    Log.w("FetchRequest", "Failed to add argument into request,"
                            + " because value type is invalid.");
                }
            }
        });
        mArgNum++;
    }

    int getArgCount() {
        return mArgNum;
    }

    void generateNativeFetchRequest() {
        // Native code receives this request object and returns the handle. The handle is stored
        // before the queued arguments run because each closure reads it back through
        // getFetchHandle.
        mFetchHandleThreadLocal.set(nativeGenerateNativeFetchRequest(this));
        for (Runnable arg : mArgList) {
            arg.run();
        }
    }

    void destroy() {
        Long handle = mFetchHandleThreadLocal.get();
        // Only a nonzero handle is passed to native destroy; removing the entry afterwards makes
        // getFetchHandle return 0 again on this thread.
        if (handle != null && handle.longValue() != 0L) {
            nativeDestroy(handle);
        }
        mFetchHandleThreadLocal.remove();
    }

    String getQueryCondition() {
        return mQueryCondition;
    }

    void setQueryCondition(String queryCondition) {
        this.mQueryCondition = queryCondition;
    }

    void addSubscriptionCondition(SnapshotCondition condition) {
        snapshotConditions.add(condition);
    }

    void generateSnapshotCondition() {
        // One native condition handle per added condition, in the order they were added; with no
        // conditions a zero-length array is still passed.
        long[] snapshotNativeHandles = new long[snapshotConditions.size()];
        for (int i = 0; i < snapshotConditions.size(); i++) {
            snapshotNativeHandles[i] = snapshotConditions.get(i).generateNativeHandle();
        }
        // Reads the current thread's fetch handle, so generateNativeFetchRequest must already have
        // run on this thread.
        generateNativeSnapshotCondition(getFetchHandle(),
            snapshotNativeHandles);
    }

    private native long nativeGenerateNativeFetchRequest(FetchRequest request);

    private native void nativeAddSelectionArgsInt(long fetchHandle, int value);

    private native void nativeAddSelectionArgsBoolean(long fetchHandle, boolean value);

    private native void nativeAddSelectionArgsLong(long fetchHandle, long value);

    private native void nativeAddSelectionArgsDouble(long fetchHandle, double value);

    private native void nativeAddSelectionArgsString(long fetchHandle, String value);

    private static native void generateNativeSnapshotCondition(long fetchHandle,
        long[] snapshotConditions);

    private static native void nativeDestroy(long nativeHandle);

    static class SnapshotCondition {
        private final String fieldName;

        private final FieldType fieldType;

        private final String expression;

        private final DataValue dataValue;

        SnapshotCondition(String expression) {
            this(null, FieldType.OBJECT_FIELD_TYPE_RELATE, expression, null);
        }

        SnapshotCondition(String fieldName, FieldType fieldType, String expression,
            DataValue dataValue) {
            this.fieldName = fieldName;
            this.fieldType = fieldType;
            this.expression = expression;
            this.dataValue = dataValue;
        }

        public long generateNativeHandle() {
            long dataHandle;
            // Relation conditions send -1 in place of a data handle. Every other type reads the
            // handle from dataValue, which must therefore be non-null.
            if (fieldType == FieldType.OBJECT_FIELD_TYPE_RELATE) {
                dataHandle = -1;
            } else {
                dataHandle = dataValue.getHandle();
            }
            return nativeCreate(fieldName, fieldType.getValue(), expression,
                dataHandle);
        }

        private static native long nativeCreate(String fieldName, int type, String expression,
            long dataValue);
    }
}
