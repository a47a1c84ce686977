/*
 * Validates a CloudDBZoneObject subclass by reflection and builds a matching schema that lives in
 * native memory, reached through the mSchemaPtr handle. build runs the checks on the table name,
 * the field count and the primary keys first, and only then creates the native schema. It adds
 * columns in a fixed order: a rowid column, then each declared field once it passes its own
 * checks, then the system columns. Each column is a FieldInfo whose settings live in its own
 * native object and are attached to the schema by addFieldInfo. The static lookup helpers map a
 * Java field name to its Field or to the name used in the schema.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.annotations.NotNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

class CloudDBZoneObjectSchema {
    private static final int TABLE_NAME_MIN_LENGTH = 1;

    private static final int TABLE_NAME_MAX_LENGTH = 30;

    private static final int FIELD_NAME_MIN_LENGTH = 1;

    private static final int FIELD_NAME_MAX_LENGTH = 30;

    private static final int DEFAULT_COLLECTION_LENGTH = 16;

    private static final int MAX_STRING_TYPE_FIELDS_COUNT = 100;

    private static final int MAX_PRIMARYKEY_FIELDS_COUNT = 5;

    private static final int MAX_COMPOSITE_INDEX_CONUT = 48;

    private static final int MAX_COMPOSITE_INDEX_SIZE = 5;

    private static final String TAG = "CloudDBZoneObjectSchema";

    /**
     * Accepts names of 1 to 30 characters that start with an ASCII letter, continue with letters,
     * digits or underscores, and end with a letter or digit; the second branch covers a single
     * letter. For example "user_id" matches, while "id_" (trailing underscore) and "2id" (leading
     * digit) do not.
     */
    private static final Pattern NAME_CHECKER =
        Pattern.compile("(^[a-zA-Z][A-Za-z0-9_]{0,28}[A-Za-z0-9]$)|(^[a-zA-Z]$)");

    private static final Pattern INDEX_NAME_CHECKER = Pattern.compile("" + "^[a-zA-Z][A-Za-z0-9_]{0,29}$");

    /**
     * Native schema handle assigned once in the constructor; getSchemaName and addFieldInfo pass
     * it to native code, and getSchemaPtr returns it to callers.
     */
    private long mSchemaPtr;

    /**
     * Only build calls this in the shown code, and build validates the class before reaching it.
     */
    private CloudDBZoneObjectSchema(String name, String className) {
        setSchemaPtr(name, className);
    }

    /**
     * Throws IllegalArgumentException at the first broken rule. validCheck and validPrimaryKeys
     * run before the constructor, so a class that fails them never creates a native schema. A
     * failure inside the field loop comes after the native schema exists and after rowid and any
     * earlier fields have been added to it.
     */
    static CloudDBZoneObjectSchema build(Class<? extends CloudDBZoneObject> cls) {
        // tableName must pass isObjectTypeNameValid in validCheck, and it becomes the native
        // schema name, paired with the canonical class name.
        String tableName = com.huawei.agconnect.cloud.database.a.b(cls);
        Log.d(TAG, "build: start build schema of " + tableName);
        // getDeclaredFields returns only fields declared on cls itself, not inherited ones, and
        // Java reflection guarantees no order, so user column order follows the order the runtime
        // returns.
        Field[] fields = cls.getDeclaredFields();
        validCheck(tableName, fields);
        validPrimaryKeys(cls);
        CloudDBZoneObjectSchema schema = new CloudDBZoneObjectSchema(tableName, cls.getCanonicalName());
        // rowid is added before any user field and directly here; it is not among the SystemFields
        // names and is not part of addDefaultField.
        addRowIdField(schema);
        // fieldNames collects the lowercased name of each field seen so far, for the duplicate
        // check below.
        Set<String> fieldNames = c.a(fields.length);
        int stringFieldCount = 0;
        for (Field field : fields) {
            String fieldName = com.huawei.agconnect.cloud.database.a.e(field);
            // The name check runs before verifyField, so an invalid or reserved name is reported
            // ahead of any type or annotation error on the same field. The name checked here comes
            // from a different call than the Java field name that verifyField puts in its
            // messages.
            if (!isFieldNameValid(fieldName)) {
                throw new IllegalArgumentException("Field name " + fieldName + " is invalid.");
            }
            verifyField(cls, field);

            // verifyField derives the type the same way, from the string form of the generic type,
            // so both see the same FieldType for a field.
            FieldType fieldType = w.a(field.getGenericType().toString());
            // Only declared String fields are counted, so the 101st one throws. The two String
            // system columns that addDefaultField adds later fall outside this limit.
            if (fieldType == FieldType.OBJECT_FIELD_TYPE_STRING) {
                stringFieldCount++;

                if (stringFieldCount > MAX_STRING_TYPE_FIELDS_COUNT) {
                    throw new IllegalArgumentException("The count of string type field exceeds the limit.");
                }
            }

            // Set.add returns false for a repeat. Lowercasing with Locale.ENGLISH makes the check
            // case-insensitive whatever the device locale, so "Name" and "name" collide.
            if (!fieldNames.add(fieldName.toLowerCase(Locale.ENGLISH))) {
                throw new IllegalArgumentException("There are the same field name in object type class.");
            }
            // A new native FieldInfo is made for each field and passed to the schema by its
            // handle.
            FieldInfo fieldInfo = new FieldInfo();
            fieldInfo.setFieldName(fieldName);
            fieldInfo.setFieldType(fieldType.getValue());
            fieldInfo.setPrimaryKey(com.huawei.agconnect.cloud.database.a.a(cls, field));
            fieldInfo.setNotNull(com.huawei.agconnect.cloud.database.a.b(cls, field));
            fieldInfo.setDefaultValue(com.huawei.agconnect.cloud.database.a.d(field));
            fieldInfo.setEncrypted(com.huawei.agconnect.cloud.database.a.a(field));
            schema.addFieldInfo(fieldInfo);
        }
        // System columns come after all user columns and skip isFieldNameValid and verifyField.
        // They may therefore use combinations those checks forbid, such as a byte-array column
        // with a default value.
        addDefaultField(schema);
        return schema;
    }

    /**
     * The list of primary key names returned for cls must hold 1 to 5 entries, and each entry must
     * be non-empty and resolve to a Field of the class. For example, six key names throw at the
     * count check before any name is resolved.
     */
    static void validPrimaryKeys(Class<? extends CloudDBZoneObject> cls) {
        List<String> keys = com.huawei.agconnect.cloud.database.a.a(cls);
        if (keys.isEmpty()) {
            throw new IllegalArgumentException("The class " + cls.getSimpleName() + " does not have primary key.");
        }
        if (keys.size() > MAX_PRIMARYKEY_FIELDS_COUNT) {
            throw new IllegalArgumentException("The count of primary key exceeds the limit.");
        }
        for (String key : keys) {
            if (key.isEmpty()) {
                throw new IllegalArgumentException("The primary key is empty string.");
            }
            if (com.huawei.agconnect.cloud.database.a.a(cls, key) == null) {
                throw new IllegalArgumentException(
                    "The primary key '" + key + "' does not exist in the class '" + cls.getSimpleName() + "'.");
            }
        }
    }

    /**
     * Stores the handle returned by nativeCreateSchema; no other code assigns mSchemaPtr.
     */
    private void setSchemaPtr(String name, String className) {
        mSchemaPtr = nativeCreateSchema(name, className);
    }

    /**
     * Returns a non-empty prefix only for Date and ByteArray; an empty result tells verifyField
     * that the extra limits for those two types do not apply.
     */
    private static String generateErrorMsgPrefix(FieldType fieldType) {
        String prefix = "";
        switch (fieldType) {
            case OBJECT_FIELD_TYPE_DATE:
                prefix = "Date type ";
                break;
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                prefix = "ByteArray type ";
                break;
            default:
        }
        return prefix;
    }

    /**
     * Enforces the per-field type and annotation rules. Unsupported types are rejected first. Date
     * and ByteArray fields may not be not-null, carry a default or be a primary key. A primary key
     * may not be Text or carry a default. Any other not-null field needs a default. For example, a
     * non-key field with NotNull and hasDefault false throws, while the same field with a default
     * passes.
     */
    private static void verifyField(Class<? extends CloudDBZoneObject> cls, Field field) {
        String fieldName = field.getName();
        FieldType fieldType = w.a(field.getGenericType().toString());
        boolean notNull = field.getAnnotation(NotNull.class) != null;
        boolean hasDefault = com.huawei.agconnect.cloud.database.a.c(field);
        boolean isPrimaryKey = com.huawei.agconnect.cloud.database.a.a(cls, field);
        boolean fieldTypeNotSupported = com.huawei.agconnect.cloud.database.a.b(field);

        // Either test alone rejects the field, so a type that maps to a valid FieldType can still
        // be refused.
        if (fieldType == FieldType.OBJECT_FIELD_TYPE_INVALID || fieldTypeNotSupported) {
            throw new IllegalArgumentException("The type of " + fieldName + " field is not supported.");
        }

        String errorMsgPrefix = generateErrorMsgPrefix(fieldType);
        // For Date and ByteArray these three checks run before the primary-key block, so a Date
        // primary key fails here with the Date-specific message.
        if (errorMsgPrefix.length() > 0) {
            if (notNull) {
                throw new IllegalArgumentException(errorMsgPrefix + "can not be set as not null value.");
            }
            if (hasDefault) {
                throw new IllegalArgumentException(errorMsgPrefix + "can not be set as default value.");
            }
            if (isPrimaryKey) {
                throw new IllegalArgumentException(errorMsgPrefix + "can not be set as primary key.");
            }
        }

        // A not-null primary key without a default passes; the not-null-needs-default rule applies
        // only to non-key fields.
        if (isPrimaryKey) {
            if (fieldType == FieldType.OBJECT_FIELD_TYPE_TEXT) {
                throw new IllegalArgumentException("Text type can not be set as primary key.");
            }
            if (hasDefault) {
                throw new IllegalArgumentException("The primary key is forbidden to set default value.");
            }
        } else {
            if (notNull && (!hasDefault)) {
                throw new IllegalArgumentException("The field should be set default value while it is set not null.");
            }
        }
    }

    /**
     * An object type with a valid name but no declared fields fails here, before anything native
     * is created.
     */
    private static void validCheck(String tableName, Field[] fields) {
        if (!isObjectTypeNameValid(tableName)) {
            throw new IllegalArgumentException("The object name is invalid.");
        }

        if (fields.length == 0) {
            throw new IllegalArgumentException("The object type does not define any field.");
        }
    }

    /**
     * Each schema gets this long column, with default 0, that is neither a key nor not-null.
     */
    private static void addRowIdField(CloudDBZoneObjectSchema schema) {
        FieldInfo rowIdField = new FieldInfo();
        rowIdField.setFieldName("rowid");
        rowIdField.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        rowIdField.setPrimaryKey(false);
        rowIdField.setNotNull(false);
        // 0L selects the DataValue(FieldType, long) overload, which checks that the type is LONG.
        rowIdField.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L));
        schema.addFieldInfo(rowIdField);
    }

    /**
     * Adds nine system columns in a fixed order; naturalbase_ttl and natural_version_index are
     * reserved in SystemFields but are not added here.
     */
    private static void addDefaultField(CloudDBZoneObjectSchema schema) {
        addVersionField(schema);
        addChangedField(schema);
        addSyncStatusField(schema);
        addDeleteStatusField(schema);
        addSyncOperationTypeField(schema);
        addAccessTimeField(schema);
        addOperationTimeField(schema);
        addCreatorField(schema);
        addLastModifierField(schema);
    }

    private static void addVersionField(CloudDBZoneObjectSchema schema) {
        FieldInfo versionField = new FieldInfo();
        versionField.setFieldName("naturalbase_version");
        versionField.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        versionField.setPrimaryKey(false);
        versionField.setNotNull(false);
        versionField.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L));
        schema.addFieldInfo(versionField);
    }

    private static void addChangedField(CloudDBZoneObjectSchema schema) {
        FieldInfo changedField = new FieldInfo();
        changedField.setFieldName("naturalbase_changedfieldsbitmap");
        changedField.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY.getValue());
        changedField.setPrimaryKey(false);
        changedField.setNotNull(false);
        // setDefaultValue would skip a null, so the empty array is what gives this column a
        // default.
        changedField.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY, new byte[0]));
        schema.addFieldInfo(changedField);
    }

    private static void addSyncStatusField(CloudDBZoneObjectSchema schema) {
        FieldInfo syncStatusField = new FieldInfo();
        syncStatusField.setFieldName("naturalbase_syncstatus");
        syncStatusField.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE.getValue());
        syncStatusField.setPrimaryKey(false);
        syncStatusField.setNotNull(false);
        // The cast selects the byte overload; an uncast int literal would resolve to the int
        // constructor and throw, because the type is BYTE.
        syncStatusField.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE, (byte) 1));
        schema.addFieldInfo(syncStatusField);
    }

    private static void addDeleteStatusField(CloudDBZoneObjectSchema schema) {
        FieldInfo deleteStatusField = new FieldInfo();
        deleteStatusField.setFieldName("naturalbase_deleted");
        deleteStatusField.setFieldType(FieldType.OBJECT_FIELD_TYPE_BOOLEAN.getValue());
        deleteStatusField.setPrimaryKey(false);
        deleteStatusField.setNotNull(false);
        deleteStatusField.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_BOOLEAN, false));
        schema.addFieldInfo(deleteStatusField);
    }

    private static void addSyncOperationTypeField(CloudDBZoneObjectSchema schema) {
        FieldInfo syncOperationTypeField = new FieldInfo();
        syncOperationTypeField.setFieldName("naturalbase_operationtype");
        syncOperationTypeField.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE.getValue());
        syncOperationTypeField.setPrimaryKey(false);
        syncOperationTypeField.setNotNull(false);
        syncOperationTypeField.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE, (byte) 0));
        schema.addFieldInfo(syncOperationTypeField);
    }

    private static void addAccessTimeField(CloudDBZoneObjectSchema schema) {
        FieldInfo accessTimeField = new FieldInfo();
        accessTimeField.setFieldName("naturalbase_accesstime");
        accessTimeField.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        accessTimeField.setPrimaryKey(false);
        accessTimeField.setNotNull(false);
        accessTimeField.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L));
        schema.addFieldInfo(accessTimeField);
    }

    private static void addOperationTimeField(CloudDBZoneObjectSchema schema) {
        FieldInfo operationTimeField = new FieldInfo();
        operationTimeField.setFieldName("naturalbase_operationtime");
        operationTimeField.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        operationTimeField.setPrimaryKey(false);
        operationTimeField.setNotNull(false);
        operationTimeField.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L));
        schema.addFieldInfo(operationTimeField);
    }

    private static void addCreatorField(CloudDBZoneObjectSchema schema) {
        FieldInfo creatorField = new FieldInfo();
        creatorField.setFieldName("naturalbase_creator");
        creatorField.setFieldType(FieldType.OBJECT_FIELD_TYPE_STRING.getValue());
        creatorField.setPrimaryKey(false);
        creatorField.setNotNull(false);
        creatorField.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, "0"));
        schema.addFieldInfo(creatorField);
    }

    private static void addLastModifierField(CloudDBZoneObjectSchema schema) {
        FieldInfo lastModifierField = new FieldInfo();
        lastModifierField.setFieldName("naturalbase_lastmodifier");
        lastModifierField.setFieldType(FieldType.OBJECT_FIELD_TYPE_STRING.getValue());
        lastModifierField.setPrimaryKey(false);
        lastModifierField.setNotNull(false);
        lastModifierField.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, ""));
        schema.addFieldInfo(lastModifierField);
    }

    /**
     * Exact, case-sensitive lookup in the reserved name set.
     */
    private static boolean isSystemField(String fieldName) {
        return SystemFields.SYSTEM_FIELD_NAME_SET.contains(fieldName);
    }

    long getSchemaPtr() {
        return mSchemaPtr;
    }

    /**
     * Reads the name back from native code on each call; nothing is cached on the Java side.
     */
    String getSchemaName() {
        return nativeGetSchemaName(mSchemaPtr);
    }

    /**
     * Only the native handle of fieldInfo is passed; this object keeps no reference to the Java
     * FieldInfo.
     */
    void addFieldInfo(FieldInfo fieldInfo) {
        nativeAddFieldInfo(mSchemaPtr, fieldInfo.nativeHandle);
    }

    /**
     * Rejects in order: the w.a check, a length outside 1 to 30, a reserved system name, then the
     * pattern. Each step before the pattern logs a warning, and a pattern mismatch returns false
     * with no log. For example, "naturalbase_deleted" passes the length and pattern rules but
     * fails as reserved.
     */
    private static boolean isFieldNameValid(String fieldName) {
        if (w.a((CharSequence) fieldName)) {
            Log.w(TAG, "isFieldNameValid: field name " + fieldName + " is invalid.");
            return false;
        }
        int length = fieldName.length();
        // The pattern also caps names at 30; this check gives that limit its own log message.
        if (length > FIELD_NAME_MAX_LENGTH || length < FIELD_NAME_MIN_LENGTH) {
            Log.w(TAG, "isFieldNameValid: the length of field name must be between 1 and 30.");
            return false;
        }
        if (isSystemField(fieldName)) {
            Log.w(TAG, "isFieldNameValid: prohibit using system predefined field: " + fieldName);
            return false;
        }
        return NAME_CHECKER.matcher(fieldName).matches();
    }

    /**
     * Same steps as isFieldNameValid except that reserved system names are not checked.
     */
    private static boolean isObjectTypeNameValid(String objectName) {
        if (w.a((CharSequence) objectName)) {
            Log.w(TAG, "isObjectTypeNameValid: object type name:" + objectName + " is invalid.");
            return false;
        }
        int length = objectName.length();
        if (length > TABLE_NAME_MAX_LENGTH || length < TABLE_NAME_MIN_LENGTH) {
            Log.w(TAG, "isObjectTypeNameValid: the length of object type name must be between 1 and 30.");
            return false;
        }
        return NAME_CHECKER.matcher(objectName).matches();
    }

    private static boolean isIndexNameValid(String indexName) {
        if (indexName == null) {
            return true;
        }
        return INDEX_NAME_CHECKER.matcher(indexName).matches();
    }

    /**
     * Throws IllegalArgumentException when no Field is found for name in clazz.
     */
    static Field getFieldByName(String name, Class<? extends CloudDBZoneObject> clazz) {
        w.a(name, "Field name must not be null.");
        Field field = com.huawei.agconnect.cloud.database.a.a(clazz, name);
        if (field == null) {
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
        return field;
    }

    /**
     * Resolves by Java field name through getDeclaredField, so only fields declared on clazz
     * itself are found. The result comes from the same call build uses for column names, so it
     * matches the name stored in the schema.
     */
    static String getMappingNameByName(String name, Class<? extends CloudDBZoneObject> clazz) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
        return com.huawei.agconnect.cloud.database.a.e(field);
    }

    private static native long nativeCreateSchema(String name, String className);

    private static native String nativeGetSchemaName(long schemaPtr);

    private static native void nativeAddFieldInfo(long schemaPtr, long fileInfoNativeHandle);

    /**
     * Eleven reserved names: the nine columns that addDefaultField creates plus naturalbase_ttl
     * and natural_version_index. isFieldNameValid rejects any user field named in this set.
     */
    static class SystemFields {
        static final String[] SYSTEM_FIELD_NAMES = new String[] {"naturalbase_version", "naturalbase_changedfieldsbitmap",
            "naturalbase_syncstatus", "naturalbase_deleted", "naturalbase_operationtype", "naturalbase_accesstime",
            "naturalbase_operationtime", "naturalbase_creator", "naturalbase_lastmodifier", "naturalbase_ttl",
            "natural_version_index"};

        /**
         * Wrapped as unmodifiable, so the shared static set cannot be changed at runtime.
         */
        static final Set<String> SYSTEM_FIELD_NAME_SET =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(SYSTEM_FIELD_NAMES)));
    }

    /**
     * Java wrapper around one native field descriptor; each getter and setter forwards to native
     * code with nativeHandle and holds no other state.
     */
    static class FieldInfo {
        private long nativeHandle;

        FieldInfo() {
            this.nativeHandle = nativeCreateFieldInfo();
        }

        /**
         * Zero is treated as no handle, so a new native descriptor is created instead.
         */
        FieldInfo(long nativeHandle) {
            if (nativeHandle != 0L) {
                this.nativeHandle = nativeHandle;
            } else {
                this.nativeHandle = nativeCreateFieldInfo();
            }
        }

        String getFieldName() {
            return nativeGetFieldName(nativeHandle);
        }

        void setFieldName(String fieldName) {
            nativeSetFieldName(nativeHandle, fieldName);
        }

        int getFieldType() {
            return nativeGetFieldType(nativeHandle);
        }

        void setFieldType(int fieldType) {
            nativeSetFieldType(nativeHandle, fieldType);
        }

        boolean isPrimaryKey() {
            return nativeIsPrimeKey(nativeHandle);
        }

        void setPrimaryKey(boolean isPrimaryKey) {
            nativeSetPrimeKey(nativeHandle, isPrimaryKey);
        }

        boolean isNotNull() {
            return nativeIsNotNull(nativeHandle);
        }

        void setNotNull(boolean isNotNull) {
            nativeSetNotNull(nativeHandle, isNotNull);
        }

        boolean isEncrypted() {
            return nativeGetEncrypted(nativeHandle);
        }

        void setEncrypted(boolean encrypted) {
            nativeSetEncrypted(nativeHandle, encrypted);
        }

        /**
         * A null leaves the field without a default; otherwise a new native value is made from the
         * DataValue on this call and passed by its handle.
         */
        void setDefaultValue(DataValue defaultValue) {
            if (defaultValue == null) {
                return;
            }
            nativeSetDefaultValue(nativeHandle, defaultValue.getHandle());
        }

        private native long nativeCreateFieldInfo();

        private native String nativeGetFieldName(long handle);

        private native void nativeSetFieldName(long handle, String fieldName);

        private native void nativeSetFieldType(long handle, int fieldType);

        private native int nativeGetFieldType(long handle);

        private native boolean nativeIsPrimeKey(long handle);

        private native void nativeSetPrimeKey(long handle, boolean isPrimeKey);

        private native boolean nativeIsNotNull(long handle);

        private native void nativeSetNotNull(long handle, boolean isNotNull);

        private native void nativeSetEncrypted(long handle, boolean isEncrypted);

        private native boolean nativeGetEncrypted(long handle);

        private native void nativeSetDefaultValue(long handle, long defaultValueHandle);

    }
}
