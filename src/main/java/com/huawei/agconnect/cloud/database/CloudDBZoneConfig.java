package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.util.regex.Pattern;

/**
 * CloudDBZoneConfig is used to set the attributes of the specific CloudDBZone, for example, sync property and
 * access property. Currently, CloudDBZone supports two types of sync property and one type of access property.
 *
 * @see CloudDBZoneSyncProperty
 * @see CloudDBZoneAccessProperty
 */
public class CloudDBZoneConfig {
    private static final String TAG = "CloudDBZoneConfig";
    private static final String EMPTY_STRING = "";
    private static final long INVALID_ADDRESS = 0L;

    private static final long CLOUDDBZONE_SIZE_MIN = 1048576L;
    private static final long CLOUDDBZONE_SIZE_DEFAULT = 104857600L;
    private static final long CLOUDDBZONE_SIZE_UNLIMITED = -1L;
    private static final int KEY_MAX_LENGTH = 128;
    private static final int CLOUDDBZONE_NAME_MAX_LENGTH = 20;
    private static final Pattern NATURAL_STORE_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{0,19}$");

    private String cloudDBZoneName;
    private CloudDBZoneSyncProperty syncProperty;
    private CloudDBZoneAccessProperty accessProperty;
    private boolean isPersistenceEnabled;
    private long nsCapacity;
    private String dbEncryptedKey;
    private String dbEncryptedReKey;
    private boolean isEncrypted;

    private long nativeHandle = INVALID_ADDRESS;

    /**
     * Constructor used by JNI, DO NOT EDIT.
     *
     * @see CloudDBZoneSyncProperty
     * @see CloudDBZoneAccessProperty
     */
    private CloudDBZoneConfig(String name, int sync, int access) {
        this.cloudDBZoneName = name;
        this.syncProperty = CloudDBZoneSyncProperty.valueOf(sync);
        this.accessProperty = CloudDBZoneAccessProperty.valueOf(access);
    }

    /**
     * Constructor of CloudDBZoneConfig object.
     *
     * @param name The name of CloudDBZone.
     * @param syncProperty The sync property of CloudDBZone, which should not be null.
     * @param accessProperty The access property of CloudDBZone, which should not be null.
     */
    public CloudDBZoneConfig(String name, CloudDBZoneSyncProperty syncProperty,
        CloudDBZoneAccessProperty accessProperty) {
        w.a(name, "The name of CloudDBZone must not be null.");
        w.a(syncProperty, "CloudDBZoneSyncProperty must not be null.");
        w.a(accessProperty, "CloudDBZoneAccessProperty must not be null.");
        checkInput(name);

        this.cloudDBZoneName = name;
        this.syncProperty = syncProperty;
        this.accessProperty = accessProperty;
        this.isPersistenceEnabled = true;
        this.dbEncryptedKey = EMPTY_STRING;
        this.dbEncryptedReKey = EMPTY_STRING;
        this.isEncrypted = false;
        this.nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
    }

    /**
     * SyncProperty is aim to define the cloud object data saved to the CloudDB or the local end.
     */
    public enum CloudDBZoneSyncProperty {
        /**
         * Subject data is only saved in the local environment.
         */
        CLOUDDBZONE_LOCAL_ONLY(1),
        /**
         * Subject data is saved in the cloud while caching in the local environment.
         */
        CLOUDDBZONE_CLOUD_CACHE(2);

        private final int value;

        private CloudDBZoneSyncProperty(int code) {
            this.value = code;
        }

        static CloudDBZoneSyncProperty valueOf(int value) {
            switch (value) {
                case 1:
                    return CLOUDDBZONE_LOCAL_ONLY;
                case 2:
                    return CLOUDDBZONE_CLOUD_CACHE;
                default:
                    return null;
            }
        }

        int getValue() {
            return this.value;
        }
    }

    /**
     * AccessProperty is aim at defining the cloud object access range.
     */
    public enum CloudDBZoneAccessProperty {
        /**
         * Subject access range is publicly visible.
         */
        CLOUDDBZONE_PUBLIC(1);

        private final int value;

        private CloudDBZoneAccessProperty(int code) {
            this.value = code;
        }

        static CloudDBZoneAccessProperty valueOf(int value) {
            if (value == 1) {
                return CLOUDDBZONE_PUBLIC;
            }

            return null;
        }

        int getValue() {
            return this.value;
        }
    }

    private void checkInput(String name) {
        if (w.a(name) || name.length() > CLOUDDBZONE_NAME_MAX_LENGTH || !isCloudDBZoneNameValid(name)) {
            throw new IllegalArgumentException("CloudDBZone name is invalid.");
        }
    }

    private boolean isCloudDBZoneNameValid(String name) {
        return NATURAL_STORE_NAME.matcher(name).matches();
    }

    int getSyncPropertyValue() {
        return this.syncProperty.getValue();
    }

    int getAccessPropertyValue() {
        return this.accessProperty.getValue();
    }

    /**
     * Getter method to get the name of the CloudDBZone.
     *
     * @return CloudDBZone name.
     */
    public String getCloudDBZoneName() {
        return cloudDBZoneName;
    }

    /**
     * Get the sync property of the CloudDBZone.
     *
     * @return The sync property.
     *
     * @see CloudDBZoneSyncProperty
     */
    public CloudDBZoneSyncProperty getSyncProperty() {
        return syncProperty;
    }

    /**
     * Get the access property of the CloudDBZone.
     *
     * @return The access property.
     */
    public CloudDBZoneAccessProperty getAccessProperty() {
        return accessProperty;
    }

    /**
     * Get whether persistence is enabled for the CloudDBZone.
     *
     * @return The value of PersistenceEnabled for corresponding CloudDBZone.
     */
    public boolean getPersistenceEnabled() {
        return isPersistenceEnabled;
    }

    /**
     * Get nscapacity of the CloudDBZone.
     *
     * @return The value of capacity for corresponding CloudDBZone.
     */
    public long getCapacity() {
        return nsCapacity;
    }

    /**
     * Check whether encryption is enabled for the CloudDBZone.
     *
     * @return whether encryption is enabled for the corresponding CloudDBZone
     */
    public boolean isEncrypted() {
        return isEncrypted;
    }

    /**
     * Set whether enabled the persistence for the CloudDBZone. The persistence is enabled by default.
     *
     * @param isPersistenceEnabled Whether to enable the persistence
     */
    public void setPersistenceEnabled(boolean isPersistenceEnabled) {
        this.isPersistenceEnabled = isPersistenceEnabled;
    }

    /**
     * Set the key and the new key to encrypt the CloudDBZone data for security.
     * If the newKey is null, it will not change the key used. If the key is null, it will disable the encryption.
     *
     * @param key encryption key to be stored
     * @param newKey new encryption key that is used to replace the old encryption key
     */
    public void setEncryptedKey(String key, String newKey) {
        if (w.a(key)) {
            if (!w.a(newKey)) {
                throw new IllegalArgumentException("Invalid parameters: key is null, but rekey is not null.");
            }
            isEncrypted = false;
            return;
        }
        if (newKey == null) {
            newKey = EMPTY_STRING;
        }

        if (key.length() > KEY_MAX_LENGTH || newKey.length() > KEY_MAX_LENGTH) {
            throw new IllegalArgumentException("Invalid parameters: length of key or rekey exceeds range of 128.");
        }
        dbEncryptedKey = key;
        dbEncryptedReKey = newKey;
        isEncrypted = true;
    }

    /**
     * Set the CloudDB instance root directory size. The size must be least(1048576) or -1, DEFAULT is 104857600.
     * 1、If the set value < 1048576, will set default size.
     * 2、If the set value = -1, unlimited capacity will be used.
     *
     * @param capacity CloudDB instance root directory size
     */
    public void setCapacity(long capacity) {
        if (!isPersistenceEnabled) {
            throw new IllegalArgumentException("Not support setCapacity with persistence disabled.");
        }

        if ((capacity >= CLOUDDBZONE_SIZE_MIN) || (capacity == CLOUDDBZONE_SIZE_UNLIMITED)) {
            nsCapacity = capacity;
        } else {
            Log.w(TAG, "setCapacity: Capacity out of range.");
            // Sets the value to the default size
            nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
        }
    }

    long generateCloudDBZoneConfig() {
        nativeHandle = nativeCreateNSConfig(this);
        return nativeHandle;
    }

    void destroy() {
        if (nativeHandle != INVALID_ADDRESS) {
            nativeDestroy(nativeHandle);
        }
        nativeHandle = INVALID_ADDRESS;
    }

    private native long nativeCreateNSConfig(CloudDBZoneConfig cloudDBZoneConfig);

    private native void nativeDestroy(long jcloudDBZoneConfigHandle);
}
