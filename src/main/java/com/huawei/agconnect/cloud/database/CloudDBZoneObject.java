package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Date;

/**
 * Represent the object in the CloudDBZone.
 * <P>Create a class extends CloudDBZoneObject class, such as,
 * <code>
 * <br>public class Book extends CloudDBZoneObject {
 * <br>    //...
 * <br>}
 * </code>
 */
public abstract class CloudDBZoneObject {
    private static final String TAG = "CloudDBZoneObject";

    /**
     * Limit of 2 * 1024 * 1024 = 2,097,152 bytes on the estimated object size; the check uses >=,
     * so an object of exactly this size is also rejected.
     */
    private static final int MAX_OBJECT_SIZE = 2 * 1024 * 1024;

    private final String entityName;

    private final String packageName;

    /**
     * Running size estimate, reset at the start of each generateDataMap call and increased by the
     * put helpers. It is kept on this instance, not on the object being serialized.
     */
    private long mObjectSize;

    /**
     * Written into slot fieldCount + 1, which addDefaultFieldNames names "naturalbase_version".
     */
    long mVersion;

    /**
     * Create an object of this class. All the fields of this class can be set.
     *
     * @param clazz The java class that can be mapped to data in Cloud.
     */
    protected CloudDBZoneObject(Class<? extends CloudDBZoneObject> clazz) {
        entityName = a.b(clazz);
        packageName = clazz.getCanonicalName();
        mVersion = 0L;
    }

    /**
     * Release native object.
     *
     * @param handle the address of native object
     */
    static void releaseNativeObject(long handle) {
        nativeDestroy(handle);
    }

    /**
     * Create native object.
     *
     * @return the address of native object
     */
    private long createNativeObject() {
        long handle = nativeCreate(entityName, packageName, mObjectSize);
        // A zero handle is the only failure signal from the native side.
        if (handle == 0L) {
            throw new IllegalStateException("Create native object failed.");
        }
        return handle;
    }

    /**
     * Get the type name.
     *
     * @return the type name
     */
    public String getObjectTypeName() {
        return entityName;
    }

    /**
     * Get the object size
     *
     * @return the object size
     */
    long getObjectSize() {
        return mObjectSize;
    }

    /**
     * Set the version number of the object.
     *
     * @param version the version number of the object
     */
    void setObjectVersion(long version) {
        mVersion = version;
    }

    /**
     * Get the package name.
     *
     * @return the package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Generate the NBObject data.
     *
     * @param obj an instance of the CloudDBZoneObject subclass.
     * @return the native handle of CloudDBZoneObject.
     * @throws IllegalArgumentException the capacity of object exceeds the limit
     */
    long generateDataMap(CloudDBZoneObject obj) throws IllegalArgumentException {
        // Only fields declared on the concrete class are read, not inherited ones. Slot 0 is
        // reserved for "rowid", and declared field i goes to slot i + 1. For example, 3 fields
        // give tableSize 13: fields in slots 1-3, version in 4, default names in 4-12.
        Field[] fields = obj.getClass().getDeclaredFields();
        int fieldCount = fields.length;
        // "rowid" plus the nine default fields appended after the declared ones
        int tableSize = fieldCount + 10;
        ObjectData data = new ObjectData(tableSize);
        final String[] fieldName = new String[tableSize];
        fieldName[0] = "rowid";
        // Reset here so that a second call does not add to the previous total.
        mObjectSize = 0L;
        try {
            for (int i = 1; i <= fieldCount; i++) {
                Field f = fields[i - 1];
                w.a(f);
                String attrName = a.e(f);
                fieldName[i] = attrName;
                try {
                    Object value = f.get(obj);
                    assignObjectData(i, f.getGenericType(), value, data);
                } catch (IllegalAccessException e) {
                    // An unreadable field is logged and skipped. Its name stays in the table but
                    // its slot gets no value.
                    Log.w(TAG, "generateDataMap: " + e.getMessage());
                }
            }
            // Size is checked only after every field has been written. The catch also sees the
            // 200-character string rule and NumberFormatException from the parse calls, since both
            // are IllegalArgumentException. In each case the partly filled data is destroyed
            // before rethrowing.
            checkObjectSizeValidate();
        } catch (IllegalArgumentException exception) {
            data.destroy();
            throw exception;
        }
        // Only the version slot gets a value. The other default slots get names only.
        data.putInt64(fieldCount + 1, obj.mVersion);
        addDefaultFieldNames(fieldCount, fieldName);
        data.setNameTable(fieldName, tableSize);
        long handle = createNativeObject();
        nativePutNBObjectData(handle, data.getObjectDataPtr());
        return handle;
    }

    /**
     * Check the string value of obj.
     *
     * @param obj an instance of CloudDBZoneObject subclass.
     * @throws IllegalArgumentException : the string value contains illegal character.
     */
    void checkStringFieldValid(CloudDBZoneObject obj) throws IllegalArgumentException {
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field f : fields) {
            w.a(f);
            try {
                Object value = f.get(obj);
                if (value instanceof String) {
                    w.b((String) value);
                    w.c((String) value);
                } else if (value instanceof Text) {
                    w.c(((Text) value).get());
                }
            } catch (IllegalAccessException e) {
                Log.w(TAG, "checkStringFieldValid: " + e.getMessage());
            }
        }
    }

    /**
     * Add the default field names.
     *
     * @param fieldCount the count of the fields
     * @param fieldName the array of fields name
     */
    private void addDefaultFieldNames(int fieldCount, final String[] fieldName) {
        fieldName[fieldCount + 1] = "naturalbase_version";
        fieldName[fieldCount + 2] = "naturalbase_changedfieldsbitmap";
        fieldName[fieldCount + 3] = "naturalbase_syncstatus";
        fieldName[fieldCount + 4] = "naturalbase_deleted";
        fieldName[fieldCount + 5] = "naturalbase_operationtype";
        fieldName[fieldCount + 6] = "naturalbase_accesstime";
        fieldName[fieldCount + 7] = "naturalbase_operationtime";
        fieldName[fieldCount + 8] = "naturalbase_creator";
        fieldName[fieldCount + 9] = "naturalbase_lastmodifier";
    }

    /**
     * Check whether the capacity of object exceeds the limit, if it exceeds the limit, throw the exception.
     */
    private void checkObjectSizeValidate() {
        if (mObjectSize >= MAX_OBJECT_SIZE) {
            throw new IllegalArgumentException("The capacity of object exceeds the limit.");
        }
    }

    private void assignObjectData(int index, Type fieldType, Object value, ObjectData data) {
        // Null is checked after the type lookup. A null of any declared type is stored with the
        // invalid type code and adds nothing to the size.
        FieldType typeOfField = w.a(fieldType.toString());
        if (value == null) {
            data.putNull(index, FieldType.OBJECT_FIELD_TYPE_INVALID.getValue());
            return;
        }
        switch (typeOfField) {
            case OBJECT_FIELD_TYPE_BOOLEAN:
                putBooleanToObjectData(index, value, data);
                break;
            case OBJECT_FIELD_TYPE_BYTE:
                putByteToObjectData(index, value, data);
                break;
            case OBJECT_FIELD_TYPE_SHORT:
                putShortToObjectData(index, value, data);
                break;
            case OBJECT_FIELD_TYPE_INT:
                putIntegerToObjectData(index, value, data);
                break;
            case OBJECT_FIELD_TYPE_LONG:
                putLongToObjectData(index, value, data);
                break;
            case OBJECT_FIELD_TYPE_FLOAT:
                putFloatToObjectData(index, value, data);
                break;
            case OBJECT_FIELD_TYPE_DOUBLE:
                putDoubleToObjectData(index, value, data);
                break;
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                putBlobToObjectData(index, value, fieldType, data);
                break;
            case OBJECT_FIELD_TYPE_STRING:
                putStringToObjectData(index, value, data);
                break;
            case OBJECT_FIELD_TYPE_DATE:
                putDateToObjectData(index, value, data);
                break;
            case OBJECT_FIELD_TYPE_TEXT:
                // A TEXT field whose value is not a Text leaves its slot unset.
                if (value instanceof Text) {
                    putTextToObjectData(index, (Text) value, data);
                }
                break;
            default:
                break;
        }
    }

    private void putBooleanToObjectData(int index, Object value, ObjectData data) {
        // Sizes added per type match the Java widths: 1 for boolean and byte, 2 for short, 4 for
        // int and float, 8 for long and double. Values go through toString, so both primitive and
        // boxed fields parse.
        mObjectSize += 1L;
        data.putBoolean(index, Boolean.parseBoolean(value.toString()));
    }

    private void putByteToObjectData(int index, Object value, ObjectData data) {
        mObjectSize += 1L;
        data.putInt8(index, Byte.parseByte(value.toString()));
    }

    private void putShortToObjectData(int index, Object value, ObjectData data) {
        mObjectSize += 2L;
        data.putInt16(index, Short.parseShort(value.toString()));
    }

    private void putIntegerToObjectData(int index, Object value, ObjectData data) {
        mObjectSize += 4L;
        data.putInt32(index, Integer.parseInt(value.toString()));
    }

    private void putLongToObjectData(int index, Object value, ObjectData data) {
        mObjectSize += 8L;
        data.putInt64(index, Long.parseLong(value.toString()));
    }

    private void putFloatToObjectData(int index, Object value, ObjectData data) {
        mObjectSize += 4L;
        data.putFloat(index, Float.parseFloat(value.toString()));
    }

    private void putDoubleToObjectData(int index, Object value, ObjectData data) {
        mObjectSize += 8L;
        data.putDouble(index, Double.parseDouble(value.toString()));
    }

    private void putStringToObjectData(int index, Object value, ObjectData data) {
        String stringValue = String.valueOf(value);
        stringValue = checkStringValue(stringValue);
        data.putString(index, stringValue);
    }

    private void putTextToObjectData(int index, Text textValue, ObjectData data) {
        String stringValue = textValue.get();
        // A Text holding null leaves the slot unset and adds nothing to the size.
        if (stringValue != null) {
            w.c(stringValue);
            // Size counts encoded bytes in the platform default charset, so "é" adds 2 under
            // UTF-8.
            mObjectSize += stringValue.getBytes(Charset.defaultCharset()).length;
            data.putText(index, stringValue);
        }
    }

    private void putDateToObjectData(int index, Object value, ObjectData data) {
        // Size counts the length of the date's toString text rather than a fixed width. It is
        // added even when the value is not a Date, but only a Date is stored.
        mObjectSize += value.toString().getBytes(Charset.defaultCharset()).length;
        if (value instanceof Date) {
            data.putDatetime(index, (Date) value);
        }
    }

    private void putBlobToObjectData(int index, Object value, Type valueType, ObjectData data) {
        // A non-array value stores nothing and adds no size.
        if (value.getClass().isArray()) {
            /* DB kernel get byte array. */
            int len = Array.getLength(value);
            mObjectSize += len;
            byte[] byteValueArr = new byte[len];
            // Array.getByte only reads primitive byte arrays, so a Byte[] is read through each
            // element's toString.
            boolean isByteWrapperArray = "class [Ljava.lang.Byte;".equals(valueType.toString());
            for (int i = 0; i < len; i++) {
                if (isByteWrapperArray) {
                    byteValueArr[i] = Byte.parseByte(Array.get(value, i).toString());
                } else {
                    byteValueArr[i] = Array.getByte(value, i);
                }
            }
            data.putBlob(index, byteValueArr, len);
        }
    }

    private String checkStringValue(String stringValue) {
        // The limit is in chars (UTF-16 units): 200 passes, 201 throws. The size added below is in
        // bytes. Text values have no such limit.
        if (stringValue.length() > 200) {
            throw new IllegalArgumentException("String type length cannot be greater than 200.");
        }
        w.c(stringValue);
        mObjectSize += stringValue.getBytes(Charset.defaultCharset()).length;
        return stringValue;
    }

    String getAttributeNameByFieldName(String fieldName) {
        Field f = a.a(getClass(), fieldName);
        // If no field matches, the given name is returned unchanged.
        return f == null ? fieldName : f.getName();
    }

    private static native long nativeCreate(String entityName, String packageName, long size);

    private static native void nativePutNBObjectData(long handle, long objectData);

    private static native void nativeDestroy(long handle);
}
