/*
 * Maps each field kind to the integer code that getValue hands to native code, and resolves Java
 * class names to those kinds. The static block fills two tables: one keyed by wrapper class names,
 * one keyed by array names in the JVM form that Class.getName returns, such as
 * "[Ljava.lang.Long;". Any name or code not found resolves to OBJECT_FIELD_TYPE_INVALID, never to
 * null.
 */
package com.huawei.agconnect.cloud.database;

import java.util.HashMap;
import java.util.Map;

enum FieldType {
    /**
     * Each constant's integer is what getValue returns; SnapshotCondition passes it to native
     * code.
     */
    OBJECT_FIELD_TYPE_RELATE(-1),

    OBJECT_FIELD_TYPE_INVALID(0),

    OBJECT_FIELD_TYPE_BOOLEAN(1),

    OBJECT_FIELD_TYPE_BYTE(2),

    OBJECT_FIELD_TYPE_SHORT(3),

    OBJECT_FIELD_TYPE_INT(4),

    OBJECT_FIELD_TYPE_LONG(5),

    OBJECT_FIELD_TYPE_FLOAT(6),

    OBJECT_FIELD_TYPE_DOUBLE(7),

    OBJECT_FIELD_TYPE_BYTE_ARRAY(8),

    OBJECT_FIELD_TYPE_STRING(9),

    OBJECT_FIELD_TYPE_DATE(10),

    OBJECT_FIELD_TYPE_TEXT(11);

    private final int value;

    private static final Map<String, FieldType> boxedTypes = new HashMap<String, FieldType>();

    private static final Map<String, FieldType> boxedArrayTypes =
            new HashMap<String, FieldType>();

    static {
        // Boolean has no entry, so getBoxedType("java.lang.Boolean") returns
        // OBJECT_FIELD_TYPE_INVALID; String, Date and Text appear only in the array table.
        boxedTypes.put("java.lang.Integer", OBJECT_FIELD_TYPE_INT);
        boxedTypes.put("java.lang.Long", OBJECT_FIELD_TYPE_LONG);
        boxedTypes.put("java.lang.Float", OBJECT_FIELD_TYPE_FLOAT);
        boxedTypes.put("java.lang.Double", OBJECT_FIELD_TYPE_DOUBLE);
        boxedTypes.put("java.lang.Short", OBJECT_FIELD_TYPE_SHORT);
        boxedTypes.put("java.lang.Byte", OBJECT_FIELD_TYPE_BYTE);
        boxedArrayTypes.put("[Ljava.lang.Integer;", OBJECT_FIELD_TYPE_INT);
        boxedArrayTypes.put("[Ljava.lang.Long;", OBJECT_FIELD_TYPE_LONG);
        boxedArrayTypes.put("[Ljava.lang.Float;", OBJECT_FIELD_TYPE_FLOAT);
        boxedArrayTypes.put("[Ljava.lang.Double;", OBJECT_FIELD_TYPE_DOUBLE);
        boxedArrayTypes.put("[Ljava.lang.Short;", OBJECT_FIELD_TYPE_SHORT);
        boxedArrayTypes.put("[Ljava.lang.Byte;", OBJECT_FIELD_TYPE_BYTE);
        boxedArrayTypes.put("[Ljava.lang.String;", OBJECT_FIELD_TYPE_STRING);
        boxedArrayTypes.put("[Ljava.util.Date;", OBJECT_FIELD_TYPE_DATE);
        boxedArrayTypes.put("[Lcom.huawei.agconnect.cloud.database.Text;",
            OBJECT_FIELD_TYPE_TEXT);
    }

    FieldType(int value) {
        this.value = value;
    }

    static boolean isBoxedClassName(String name) {
        return boxedTypes.containsKey(name);
    }

    static boolean isBoxedArrayClassName(String name) {
        return boxedArrayTypes.containsKey(name);
    }

    static FieldType getBoxedType(String boxedClassName) {
        // Checking containsKey first turns an unknown name into OBJECT_FIELD_TYPE_INVALID instead
        // of the null a plain get would return.
        if (!isBoxedClassName(boxedClassName)) {
            return OBJECT_FIELD_TYPE_INVALID;
        }
        return boxedTypes.get(boxedClassName);
    }

    static FieldType getBoxedArrayType(String boxedArrayClassName) {
        if (!isBoxedArrayClassName(boxedArrayClassName)) {
            return OBJECT_FIELD_TYPE_INVALID;
        }
        return boxedArrayTypes.get(boxedArrayClassName);
    }

    int getValue() {
        return this.value;
    }

    public static FieldType fromValue(int value) {
        // Linear scan over all constants: fromValue(-1) yields OBJECT_FIELD_TYPE_RELATE, while an
        // unknown code such as 42 yields OBJECT_FIELD_TYPE_INVALID.
        for (FieldType type : FieldType.values()) {
            if (type.value == value) {
                return type;
            }
        }

        return OBJECT_FIELD_TYPE_INVALID;
    }
}
