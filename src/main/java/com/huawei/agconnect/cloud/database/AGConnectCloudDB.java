package com.huawei.agconnect.cloud.database;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The core class for Cloud DB, which provides various methods to operate cloud database.
 * The methods for opening, closing, or deleting a cloud DB zone and creating data object type can be found below.
 * You must call {@link #initialize(Context)} before getting an instance.
 * <p>For example, you can get the instance of {@link AGConnectCloudDB},
 * which implies that the Cloud DB are enabled.
 * <pre>{@code
 * AGConnectCloudDB cloudDB = AGConnectCloudDB.getInstance(AGConnectInstance,AGConnectAuth);
 * }</pre>
 *
 */
public class AGConnectCloudDB {
    /**
     * Guards the lookup-then-create in getInstance so that two threads asking for the same route
     * policy never both run nativeGetInstance.
     */
    private static final Object LOCK = new Object();

    /**
     * Holds one instance per route policy. Entries are added in getInstance and never removed
     * here.
     */
    private static final Map<AGCRoutePolicy, AGConnectCloudDB>
        CLOUDDB_MAP = new ConcurrentHashMap<>(); // The map of CloudDB instances.
    /**
     * Set by initialize and shared by all instances. Zone paths are rebuilt from it on every open
     * and delete, so a later initialize call changes where later zones are looked up.
     */
    private static String sDatabasePath; // The path of database.
    private final AGCRoutePolicy routePolicy; // The route policy of instance.
    /**
     * Set only after nativeCreateObjectType returns without throwing, and never reset. Until then,
     * every open on this instance fails.
     */
    private volatile boolean isCreateObjectTypeSuccess = false;
    private volatile String mRegionName = "UNKNOWN";

    public enum EventType {USER_KEY_CHANGED,}

    private static final String TAG = "AGConnectCloudDB";

    /**
     * createObjectType rejects any ObjectTypeInfo whose format version differs from this value.
     */
    private static final int CURRENT_FORMAT_VERSION = 2;

    /**
     * getInstance passes the route name as the region, replacing the "UNKNOWN" default.
     */
    private AGConnectCloudDB(AGCRoutePolicy routePolicy, String region) {
        this.routePolicy = routePolicy;
        this.mRegionName = region;
    }

    private static final String LIBRARY_NATURALBASE_CLOUD = "naturalbase_cloud_jni";
    static {
        // Older Android versions do not resolve dependent libraries from the app's own library
        // directory, so on API 17 and lower these are loaded explicitly before the main library.
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                System.loadLibrary("c_secshared");
                System.loadLibrary("protobuf");
                System.loadLibrary("cryptonb");
                System.loadLibrary("sslnb");
                System.loadLibrary("sqlcipher");
            }
            System.loadLibrary(LIBRARY_NATURALBASE_CLOUD);
        }
        catch (Throwable th) {
            Log.e(TAG, "Load jni library failed for: " + th.getMessage());
        }
    }

    /**
     * Initialize the database path, after which instances can be obtained.
     *
     * @param context Application Context injected from application.
     */
    public static void initialize(Context context) {
        Validator.checkNotNull(context, "Context must not be null.");
        // Keeps only the parent directory of the probe file. For example,
        // "/data/user/0/pkg/databases/privatedefault" becomes "/data/user/0/pkg/databases".
        String dbFilePath = getDatabasePath(context);
        sDatabasePath = dbFilePath.substring(0, dbFilePath.lastIndexOf(File.separator));
    }

    /**
     * Get the instance of {@link AGConnectCloudDB}, which implies that the Cloud DB are enabled.
     * It is constructed by the default {@link AGConnectInstance} and {@link AGConnectAuth}.
     * This method must be used after {@link #initialize(Context)}.
     *
     * @return the instance of {@link AGConnectCloudDB}
     */
    @Deprecated
    public static AGConnectCloudDB getInstance() {
        return getInstance(AGConnectInstance.getInstance(), AGConnectAuth.getInstance());
    }

    /**
     * UNKNOWN puts zones directly in the database directory. Any other policy adds a lower-cased
     * subdirectory, so route name "ABC" gives "/abc".
     */
    private static String getRegionPath(AGCRoutePolicy routePolicy) {
        if (AGCRoutePolicy.UNKNOWN.equals(routePolicy)) {
            return "";
        }
        return File.separator + routePolicy.getRouteName().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Get the instance of {@link AGConnectCloudDB}, which implies that the Cloud DB are enabled.
     * It is constructed by the AGConnectInstance and {@link AGConnectAuth} specified by user.
     * This method must be used after {@link #initialize(Context)}.
     *
     * @param instance AGConnect instance providing the route policy
     * @param auth AGConnect auth instance
     * @return the instance of {@link AGConnectCloudDB}
     */
    public static AGConnectCloudDB getInstance(AGConnectInstance instance, AGConnectAuth auth) {
        checkDatabasePath();
        if (instance == null) {
            throw new IllegalArgumentException("AGConnectInstance should not be null.");
        }
        // The default instance, not the one passed in, must have a known route policy. Its route
        // name is handed to native code as the default route.
        AGConnectInstance agcInstance = AGConnectInstance.getInstance();
        if (agcInstance == null || agcInstance.getOptions() == null
                || agcInstance.getOptions().getRoutePolicy() == AGCRoutePolicy.UNKNOWN) {
            throw new IllegalStateException("Failed to get default region info.");
        }
        synchronized (LOCK) {
            // The cache is keyed by the passed instance's route policy only. A later call with the
            // same policy but a different auth returns the cached instance, and that auth is never
            // used.
            AGCRoutePolicy routePolicy = instance.getOptions().getRoutePolicy();
            AGConnectCloudDB cloudDB = CLOUDDB_MAP.get(routePolicy);
            if (cloudDB != null) {
                return cloudDB;
            }
            // Runs once per route policy, before caching. If it throws, nothing is cached and the
            // next call tries again. The directory passes through NFKC normalization and keeps a
            // trailing separator.
            nativeGetInstance(new CertificateService(instance, auth), "1.9.1.301",
                    Normalizer.normalize(sDatabasePath + File.separator, Normalizer.Form.NFKC),
                    routePolicy.getRouteName(), agcInstance.getOptions().getRoutePolicy().getRouteName());
            cloudDB = new AGConnectCloudDB(routePolicy, routePolicy.getRouteName());
            CLOUDDB_MAP.put(routePolicy, cloudDB);
            return cloudDB;
        }
    }

    private static void checkDatabasePath() {
        // Both null and empty mean initialize has not been called.
        if (sDatabasePath == null || sDatabasePath.isEmpty()) {
            throw new IllegalStateException("Should call initialize first.");
        }
    }

    private static String getDatabasePath(Context context) {
        try {
            // The file name only serves to locate the app's database directory. The canonical path
            // resolves symbolic links and relative parts.
            File dbFile = context.getDatabasePath("privatedefault");
            return dbFile.getCanonicalPath();
        } catch (IOException exp) {
            Log.e(TAG, "getDatabasePath: get database canonical path failed.");
            throw new IllegalStateException("Failed to get database path.");
        }
    }

    /**
     * Opens the cloud DB zone with the specified configuration information.
     *
     * @param config the configuration information for opening the cloud DB zone
     * @param isAllowToCreate the marker of auto creation.
     *                        true means automatically creating a cloud DB zone if it has not been created,
     *                        and false means the opposite.
     * @return the instance of {@link CloudDBZone}
     * @throws AGConnectCloudDBException the exceptions contained error information
     */
    @Deprecated
    public CloudDBZone openCloudDBZone(CloudDBZoneConfig config, boolean isAllowToCreate)
        throws AGConnectCloudDBException {
        return innerOpenCloudDBZone(config, isAllowToCreate, false);
    }

    /**
     * Opens the cloud DB zone with the specified configuration information asynchronously.
     *
     * @param config the configuration information for opening the cloud DB zone
     * @param isAllowToCreate the marker of auto creation.
     *      true means automatically creating a cloud DB zone if it has not been created,
     *      and false means the opposite.
     * @return the task of open CloudDBZone
     */
    public Task<CloudDBZone> openCloudDBZone2(final CloudDBZoneConfig config, final boolean isAllowToCreate) {
        return Tasks.callInBackground(new Callable<CloudDBZone>() {
            @Override
            public CloudDBZone call() throws Exception {
                return innerOpenCloudDBZone(config, isAllowToCreate, true);
            }
        });
    }

    /**
     * Shared by the synchronous and task-based opens. isFromTask is passed through to native code.
     */
    private CloudDBZone innerOpenCloudDBZone(final CloudDBZoneConfig config,
            boolean isAllowToCreate, boolean isFromTask) throws AGConnectCloudDBException {
        Validator.checkNotNull(config, "Config must not be null.");
        // A local-only zone has nowhere to keep data unless persistence is on.
        if (!config.getPersistenceEnabled() && config.getSyncProperty()
                == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY) {
            throw new IllegalArgumentException("Local only mode must be with persistence enabled.");
        }
        if (!isCreateObjectTypeSuccess) {
            throw new IllegalStateException("Failed to open the CloudDBZone "
                    + "because the object type has not been created.");
        }
        CloudDBZone cloudDBZone = new CloudDBZone(mRegionName, config);
        Log.d(TAG, "innerOpenCloudDBZone: start open the CloudDBZone.");
        // For route name "ABC" and zone "zone1", this gives sDatabasePath + "/abc/zone1".
        // deleteCloudDBZone must build the same path.
        String zonePath = Normalizer.normalize(
            sDatabasePath + getRegionPath(routePolicy) + File.separator + config.getCloudDBZoneName(),
            Normalizer.Form.NFKC);
        // The config is destroyed after every open attempt, whether the native call succeeds or
        // throws.
        try {
            nativeOpenNaturalStore(isAllowToCreate, config.generateCloudDBZoneConfig(),
                cloudDBZone, zonePath, isFromTask);
        } finally {
            config.destroy();
        }
        return cloudDBZone;
    }

    /**
     * Closes the specified cloud DB zone.
     *
     * @param zone the instance of {@link CloudDBZone}
     * @throws AGConnectCloudDBException the exceptions contained error information
     */
    public void closeCloudDBZone(CloudDBZone zone) throws AGConnectCloudDBException {
        // A null zone or an empty ID is treated as already closed: a warning, no exception.
        if (zone == null) {
            Log.w(TAG, "closeCloudDBZone: the zone to be closed is null.");
            return;
        }
        String cloudDBZoneName = zone.getID();
        if (Validator.isEmpty(cloudDBZoneName)) {
            Log.w(TAG, "closeCloudDBZone: zone may have been closed.");
            return;
        }
        // Closing is refused while snapshot subscribers remain registered.
        if (zone.hasSnapshot()) {
            throw new IllegalStateException("There is registered subscriber, please remove it first.");
        }
        // The native store is closed before the Java side releases its resources.
        nativeCloseNaturalStore(cloudDBZoneName);
        zone.releaseNSResources();
    }
    /**
     * Delete the cloud DB zone with the specified name.
     *
     * @param cloudDBZoneName the name of the cloud DB zone
     * @throws AGConnectCloudDBException the exceptions contained error information
     */
    public void deleteCloudDBZone(String cloudDBZoneName) throws AGConnectCloudDBException {
        // An empty name is ignored with a warning, whereas enableNetwork and disableNetwork throw
        // for one.
        if (Validator.isEmpty(cloudDBZoneName)) {
            Log.w(TAG, "deleteCloudDBZone: invalid zone name.");
            return;
        }
        // The path must match the one innerOpenCloudDBZone builds for the same zone name, or a
        // different directory is targeted.
        nativeDeleteNaturalStore(cloudDBZoneName, Normalizer.normalize(
            sDatabasePath + getRegionPath(routePolicy) + File.separator + cloudDBZoneName, Normalizer.Form.NFKC));
    }
    /**
     * Create the corresponding data object types.
     *
     * @param objectTypeInfo object type information
     * @throws AGConnectCloudDBException the exceptions contained error information
     */
    public void createObjectType(ObjectTypeInfo objectTypeInfo) throws AGConnectCloudDBException {
        Validator.checkNotNull(objectTypeInfo, "The object type info must not be null.");
        List<Class<?>> objectTypes = objectTypeInfo.getObjectTypes();
        if (objectTypes == null) {
            throw new IllegalArgumentException("The object type list must not be null.");
        }
        long version = objectTypeInfo.getObjectTypeVersion();
        if (version <= 0) {
            throw new IllegalArgumentException("The version of object type should be greater than 0.");
        }
        int formatVersion = objectTypeInfo.getFormatVersion();
        if (formatVersion != CURRENT_FORMAT_VERSION) {
            throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                "The format version of input object types is %d, but current supported version is %d.",
                formatVersion, CURRENT_FORMAT_VERSION));
        }
        // Schemas keep list order. An empty list passes validation and sends an empty array to
        // native code.
        int objectTypeCount = objectTypes.size();
        long[] objectTypeSchemaList = new long[objectTypeCount];
        Set<String> objectTypeNames = new HashSet<>(Maps.initialCapacity(objectTypeCount));
        for (int index = 0; index < objectTypeCount; ++index) {
            Class<?> objectType = objectTypes.get(index);
            if (objectType == null) {
                throw new IllegalArgumentException("The class of table to be created is null.");
            }
            // Names are compared after English lower-casing, so "Book" and "book" count as
            // duplicates.
            String typeName = NameUtils.tableName(objectType).toLowerCase(Locale.ENGLISH);
            if (!objectTypeNames.add(typeName)) {
                throw new IllegalArgumentException("There are the same object type name in list.");
            }
            objectTypeSchemaList[index] = CloudDBZoneObjectSchema.build(objectType).getSchemaPtr();
        }
        nativeCreateObjectType(objectTypeSchemaList, version);
        // Reached only if the native call did not throw. A failed call leaves opens blocked.
        isCreateObjectTypeSuccess = true;
    }

    /**
    * Get the configs of cloudDBZones stored on local store.
    *
    * @return the list of the {@link CloudDBZoneConfig}
    * @throws AGConnectCloudDBException when invoke native method to get local configs failed.
    */
    public List<CloudDBZoneConfig> getCloudDBZoneConfigs() throws AGConnectCloudDBException {
        List<CloudDBZoneConfig> localNSConfigs = new ArrayList<>();
        // Native code fills the list in place. A failure throws before anything is returned.
        nativeGetNaturalStoreConfigs(localNSConfigs);
        return localNSConfigs;
    }

    /**
    * Enable network for the cloudDBZone.
    *
    * @param cloudDBZoneName the name of cloudDBZone
    */
    public void enableNetwork(String cloudDBZoneName) {
        // Unlike deleteCloudDBZone, an empty name throws here.
        if (Validator.isEmpty(cloudDBZoneName)) {
            Log.e(TAG, "enableNetwork: the CloudDBZone name is null or empty.");
            throw new IllegalArgumentException("Input CloudDBZone name is invalid.");
        }
        nativeEnableNetwork(cloudDBZoneName);
        Log.i(TAG, "enableNetwork: enable network success!");
    }

    /**
    * Disable network for the cloudDBZone.
    *
    * @param cloudDBZoneName the name of cloudDBZone
    */
    public void disableNetwork(String cloudDBZoneName) {
        if (Validator.isEmpty(cloudDBZoneName)) {
            Log.e(TAG, "disableNetwork: the CloudDBZone name is null or empty!");
            throw new IllegalArgumentException("Input CloudDBZone name is invalid.");
        }
        nativeDisableNetwork(cloudDBZoneName);
        Log.i(TAG, "disableNetwork: disable network success!");
    }

    /**
     * Set user key in the background with weak check of the user key format.
     *
     * @param userKey user key
     * @param userRekey rekey of user key
     * @return the start result of setUserKey task
     */
    @Deprecated
    public Task<Boolean> setUserKey(String userKey, String userRekey) {
        // Uses the weak format check.
        return setUserKey(userKey, userRekey, false);
    }

    /**
     * Set user key in the background.
     * A null rekey is passed on as an empty string.
     *
     * @param userKey user key
     * @param userRekey rekey of user key
     * @param isStrongCheck if use strong check of user key
     * @return the start result of setUserKey task
     */
    public Task<Boolean> setUserKey(final String userKey, final String userRekey, final boolean isStrongCheck) {
        Validator.checkNotNull(userKey, "User key must not be null.");
        // A null rekey becomes an empty string, so native code never receives null for it. The
        // user key itself must be non-null.
        final String tempUserRekey = userRekey == null ? "" : userRekey;
        // The task yields true only if the native call returned. A native exception fails the task
        // instead.
        return Tasks.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                nativeSetUserKey(userKey, tempUserRekey, isStrongCheck);
                return true;
            }
        });
    }

    /**
     * Update the data encryption key in the background.
     *
     * @return the start result of UpdateDataEncryptionKey task
     */
    public Task<Boolean> updateDataEncryptionKey() {
        // Success gives true. A native exception fails the task.
        return Tasks.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                nativeUpdateDataEncryptionKey();
                return true;
            }
        });
    }

    /**
     * Add a dataEncryptionKey listener.
     *
     * @param listener DataEncryptionKey event listener
     */
    public void addDataEncryptionKeyListener(final OnDataEncryptionKeyChangeListener listener) {
        Validator.checkNotNull(listener, "DataEncryptionKeyListener must not be null.");
        nativeAddDataEncryptionKeyListener(listener);
    }

    /**
     * Add a event listener to listen for events.
     *
     * @param listener Event listener
     */
    public void addEventListener(EventListener listener) {
        Validator.checkNotNull(listener, "EventListener must not be null.");
        nativeAddEventListener(listener);
    }


    /**
    * An interface for informing AGConnectCloudDB event
    */
    public interface EventListener {
        /**
        * A callback for particular event.
        *
        * @param eventType The type of event
        */
        void onEvent(EventType eventType);
    }

    /**
     * An interface for listening to data encryption key changes.
     */
    public interface OnDataEncryptionKeyChangeListener {
        /**
        * A callback for data encryption key changes.
        *
        * @return whether to fetch the data encryption key from the cloud.
        */
        boolean needFetchDataEncryptionKey();
    }

    private native static void nativeGetInstance(CertificateService authInstance, String sdkVersion,
            String defaultDir, String routePolicy, String defaultRoutePolicy);

    private native void nativeOpenNaturalStore(boolean isAllowCreate, long handle,
            CloudDBZone cse, String defaultPath, boolean isFromTask) throws AGConnectCloudDBException;

    private native void nativeCloseNaturalStore(String zoneName) throws AGConnectCloudDBException;

    private native void nativeDeleteNaturalStore(String zoneName, String dbDir) throws AGConnectCloudDBException;

    private native void nativeCreateObjectType(long[] modelSchemaArray, long version)
        throws AGConnectCloudDBException;

    private native void nativeGetNaturalStoreConfigs(List<CloudDBZoneConfig> localNCseConfigs)
            throws AGConnectCloudDBException;

    private native void nativeEnableNetwork(String zoneName);

    private native void nativeDisableNetwork(String zoneName);

    private native void nativeSetUserKey(String userKey, String userRekey, boolean isStrongCheck)
            throws AGConnectCloudDBException;

    private native void nativeUpdateDataEncryptionKey() throws AGConnectCloudDBException;

    private native void nativeAddDataEncryptionKeyListener(OnDataEncryptionKeyChangeListener listener);

    private native void nativeAddEventListener(EventListener listener);

}
