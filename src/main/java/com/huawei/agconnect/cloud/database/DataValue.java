/*
 * Pairs a FieldType with a Java value so it can be passed to native code, either as a new native
 * value through getHandle or as an encrypted string through encryptedObject. Typed constructors
 * reject a FieldType that does not match their parameter type, while the Object constructor
 * accepts any pairing. Date values are stored as epoch milliseconds on both paths.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Date;

class DataValue {
    private final FieldType type;

    private final Object object;

    /**
     * Fallback overload, chosen for boxed or Object-typed arguments. It does no type check, so a
     * mismatched pairing reaches native code unchanged; only a Date is converted, to getTime()
     * milliseconds.
     */
    DataValue(FieldType fieldType, Object value) {
        type = fieldType;
        if (value instanceof Date) {
            object = ((Date) value).getTime();
        } else {
            object = value;
        }
    }

    DataValue(FieldType fieldType, boolean value) {
        if (fieldType != FieldType.OBJECT_FIELD_TYPE_BOOLEAN) {
            throw new IllegalArgumentException(
                    "Field type does not match field " + "value, " + "field type is " + fieldType
                            + " value type is boolean.");
        }
        type = fieldType;
        object = value;
    }

    DataValue(FieldType fieldType, byte value) {
        if (fieldType != FieldType.OBJECT_FIELD_TYPE_BYTE) {
            throw new IllegalArgumentException(
                    "Field type does not match field " + "value, " + "field type is " + fieldType
                            + " value type is byte.");
        }
        type = fieldType;
        object = value;
    }

    DataValue(FieldType fieldType, short value) {
        if (fieldType != FieldType.OBJECT_FIELD_TYPE_SHORT) {
            throw new IllegalArgumentException(
                    "Field type does not match field " + "value, " + "field type is " + fieldType
                            + " value type is short.");
        }
        type = fieldType;
        object = value;
    }

    DataValue(FieldType fieldType, int value) {
        if (fieldType != FieldType.OBJECT_FIELD_TYPE_INT) {
            throw new IllegalArgumentException(
                    "Field type does not match field " + "value, " + "field type is " + fieldType
                            + " value type is int.");
        }
        type = fieldType;
        object = value;
    }

    /**
     * The overload follows the static argument type, so new
     * DataValue(FieldType.OBJECT_FIELD_TYPE_INT, 5L) lands here and throws: the literal is long
     * while the type is INT.
     */
    DataValue(FieldType fieldType, long value) {
        if (fieldType != FieldType.OBJECT_FIELD_TYPE_LONG) {
            throw new IllegalArgumentException(
                    "Field type does not match field " + "value, " + "field type is " + fieldType
                            + " value type is long.");
        }
        type = fieldType;
        object = value;
    }

    DataValue(FieldType fieldType, float value) {
        if (fieldType != FieldType.OBJECT_FIELD_TYPE_FLOAT) {
            throw new IllegalArgumentException(
                    "Field type does not match field " + "value, " + "field type is " + fieldType
                            + " value type is float.");
        }
        type = fieldType;
        object = value;
    }

    DataValue(FieldType fieldType, double value) {
        if (fieldType != FieldType.OBJECT_FIELD_TYPE_DOUBLE) {
            throw new IllegalArgumentException(
                    "Field type does not match field " + "value, " + "field type is " + fieldType
                            + " value type is double.");
        }
        type = fieldType;
        object = value;
    }

    DataValue(FieldType fieldType, byte[] value) {
        if (fieldType != FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY) {
            throw new IllegalArgumentException(
                    "Field type does not match field " + "value, " + "field type is " + fieldType
                            + " value type is byte " + "array.");
        }
        type = fieldType;
        object = value;
    }

    DataValue(FieldType fieldType, String value) {
        if (fieldType != FieldType.OBJECT_FIELD_TYPE_STRING) {
            throw new IllegalArgumentException(
                    "Field type does not match field " + "value, " + "field type is " + fieldType
                            + " value type is String.");
        }
        type = fieldType;
        object = value;
    }

    /**
     * A null value passes the type check and then throws NullPointerException at getTime. A
     * matching Date is stored as milliseconds, so the epoch itself becomes 0L.
     */
    DataValue(FieldType fieldType, Date value) {
        if (fieldType != FieldType.OBJECT_FIELD_TYPE_DATE) {
            throw new IllegalArgumentException(
                    "Field type does not match field " + "value, " + "field type is " + fieldType
                            + " value type is Date.");
        }
        type = fieldType;
        object = value.getTime();
    }

    DataValue(FieldType fieldType, Text value) {
        if (fieldType != FieldType.OBJECT_FIELD_TYPE_TEXT) {
            throw new IllegalArgumentException(
                    "Field type does not match field " + "value, " + "field type is " + fieldType
                            + " value type is Text.");
        }
        type = fieldType;
        object = value;
    }

    private static native long nativeCreate(int fieldType, Object value);

    private static native String nativeEncryptedObject(String masterKeyPath, long callback, String appId,
        String packageName, int fieldType, Object value);

    /**
     * Creates a new native value from the type code and stored object on each call; the handle is
     * not cached.
     */
    long getHandle() {
        return nativeCreate(type.getValue(), object);
    }

    /**
     * Passes the same type code and stored object as getHandle, along with the caller's key path,
     * callback handle, app id and package name, and returns the native result string.
     */
    String encryptedObject(String masterKeyPath, long callback, String appId, String packageName) {
        return nativeEncryptedObject(masterKeyPath, callback, appId, packageName, type.getValue(), object);
    }
}
