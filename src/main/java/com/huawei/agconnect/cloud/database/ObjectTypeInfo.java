package com.huawei.agconnect.cloud.database;

import java.util.List;

/**
 * Plain holder for the registered object type classes plus two version numbers. Nothing is
 * validated, and each getter returns the default (null or 0) until its setter is called.
 */
public class ObjectTypeInfo {
    private List<Class<? extends CloudDBZoneObject>> objectTypes;
    private long objectTypeVersion;
    private int formatVersion;
    /**
     * get object types
     *
     * @return the object types
     */
    public List<Class<? extends CloudDBZoneObject>> getObjectTypes() {
        return objectTypes;
    }

    /**
     * set object types
     *
     * @param objectTypes object types
     */
    public void setObjectTypes(List<Class<? extends CloudDBZoneObject>> objectTypes) {
        // Stores the reference itself, so later changes to the caller's list are seen through
        // getObjectTypes.
        this.objectTypes = objectTypes;
    }

    /**
     * get the object type version
     *
     * @return object type version
     */
    public long getObjectTypeVersion() {
        return objectTypeVersion;
    }

    /**
     * set the object type version
     *
     * @param objectTypeVersion object type version
     */
    public void setObjectTypeVersion(long objectTypeVersion) {
        this.objectTypeVersion = objectTypeVersion;
    }

    /**
     * get object type format Version
     *
     * @return format Version
     */
    public int getFormatVersion() {
        return formatVersion;
    }

    /**
     * set object type format version
     *
     * @param formatVersion format version
     */
    public void setFormatVersion(int formatVersion) {
        this.formatVersion = formatVersion;
    }
}
