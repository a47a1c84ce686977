package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CloudDBZone object, which manages the CloudDBZone data source and contains
 * interfaces for operating on the data in CloudDBZone.
 */
public class CloudDBZone {
    private static final String TAG = "CloudDBZone";
    private static final int MAX_SUBSCRIBE_FIELD_COUNT = 5;
    private static final int MIN_SUBSCRIBE_FIELD_COUNT = 1;
    /**
     * The limits are 2 * 1024 * 1024 = 2,097,152 for written objects and 5 * 1024 * 1024 =
     * 5,242,880 for objects verified in a transaction.
     */
    private static final int MAX_OBJECT_LIST_CAPACITY = 1024 * 1024 * 2;
    private static final int MAX_QUERY_OBJECT_LIST_CAPACITY = 1024 * 1024 * 5;
    private static final int MAX_OBJECT_LIST_SIZE = 1000;
    private static final int MAX_FAILED_COUNT = 5;
    /**
     * A value of 0 means the zone has not been created or opened, and checkCloudDBZoneHandle
     * rejects every operation while it is 0.
     */
    private long mNativeNSHandle = 0;
    private String mRegionName;
    private String mCloudDBZoneID;
    private CloudDBZoneConfig mCloudDBZoneConfig = null;
    private final List<ListenerHandler> listenerHandlers = new ArrayList<>();
    /**
     * The callback hands the ListenerHandler back here, and removing it keeps listenerHandlers in
     * step with the active subscriptions.
     */
    private final ListenerHandler.Callback callBack = new ListenerHandler.Callback() {
        @Override
        public void onRemove(ListenerHandler listenerHandler) {
            listenerHandlers.remove(listenerHandler);
        }
    };

    CloudDBZone(String regionName, CloudDBZoneConfig cloudDBZoneConfig) {
        mRegionName = regionName;
        mCloudDBZoneConfig = cloudDBZoneConfig;
    }

    String getID() {
        return mCloudDBZoneID;
    }

    /**
     * After this, every operation that checks the handle fails with "has not been created or
     * opened."
     */
    void releaseNSResources() {
        mNativeNSHandle = 0;
        mCloudDBZoneID = null;
    }

    /**
     * Subscribes to the data changes in the CloudDBZone based on the given query
     * condition and policy.
     *
     * @param query the query object, with conditions on fields.
     * @param policy The query policy, which can either obtain only cache data or
     *               obtain cloud data first and then the cache data.
     * @param onSnapshotListener Callback to be triggered upon data changes.
     * @return Callback objects used to cancel the subscription.
     * @throws AGConnectCloudDBException The snapshot query fails to be created.
     */
    public <T extends CloudDBZoneObject> ListenerHandler subscribeSnapshot(CloudDBZoneQuery<T> query,
            CloudDBZoneQuery.CloudDBZoneQueryPolicy policy, OnSnapshotListener<T> onSnapshotListener)
            throws AGConnectCloudDBException {
        w.a(query, "CloudDBZoneQuery must not be null.");
        w.a(onSnapshotListener, "Listener must not be null.");
        w.a(policy, "Query policy must not be null.");

        // Mode and policy are checked before the handle. A wrong mode is therefore reported even
        // for a zone that has not been opened.
        if (mCloudDBZoneConfig.getSyncProperty() != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            throw new IllegalArgumentException("Snapshot only support cloud cache mode.");
        }

        if (policy == CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY) {
            throw new IllegalArgumentException("Invalid query policy because POLICY_QUERY_FROM_LOCAL_ONLY "
                    + "is not supported.");
        }

        checkCloudDBZoneHandle();

        boolean isNeedEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
        query.generateQueryCondition(mRegionName, mNativeNSHandle, isNeedEncrypt);
        FetchRequest fetchRequest = query.getFetchRequest();
        try {
            // Any JSON problem, such as a missing "queryConditions" array, is reported as an
            // IllegalArgumentException with no message.
            checkSubscribeQuery(fetchRequest.getQueryCondition());
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
        // The snapshot condition is built only after the query has passed the subscription checks.
        fetchRequest.generateSnapshotCondition();

        // A one-element array used as an out parameter; the native call stores the snapshot ID in
        // slot 0.
        String[] snapshotIDRef = new String[1];
        nativeAddSnapshotListener(mNativeNSHandle, fetchRequest.getFetchHandle(), policy.getIndex(), onSnapshotListener,
                snapshotIDRef);
        // callBack removes the handler from listenerHandlers, which keeps hasSnapshot accurate
        // after a listener is removed.
        ListenerHandler listenerHandler = new ListenerHandler(mRegionName, mNativeNSHandle, snapshotIDRef[0], callBack);
        listenerHandlers.add(listenerHandler);
        return listenerHandler;
    }

    void remove(ListenerHandler listenerHandler) {
        listenerHandlers.remove(listenerHandler);
    }

    boolean hasSnapshot() {
        return !listenerHandlers.isEmpty();
    }

    /**
     * The argument is the failure condition, so passing true throws.
     */
    private void checkSubscribeQueryCondition(boolean checkResult) {
        if (checkResult) {
            throw new IllegalArgumentException("Invalid query object. Only support 1 to "
                    + MAX_SUBSCRIBE_FIELD_COUNT + " conditions.");
        }
    }

    /**
     * The query JSON must hold a "queryConditions" array with at least one entry. Conditions for
     * which u.g.a is true are skipped, and every other condition is counted. Each counted
     * condition must be an EqualTo on a field that is not Text, with at most
     * MAX_SUBSCRIBE_FIELD_COUNT (5) of them. A sixth counted condition is rejected.
     */
    private void checkSubscribeQuery(String query) throws JSONException {
        JSONObject jsonObject = new JSONObject(query);
        JSONArray jsonArray = jsonObject.getJSONArray("queryConditions");
        int queryLength = jsonArray.length();
        checkSubscribeQueryCondition((queryLength < MIN_SUBSCRIBE_FIELD_COUNT));
        int subscribeRefConditionCount = 0;
        for (int i = 0; i < queryLength; i++) {
            JSONObject json = jsonArray.getJSONObject(i);

            if (!u.g.a(json.getString("conditionType"))) {
                if (!"EqualTo".equals(json.getString("conditionType"))) {
                    throw new IllegalArgumentException("Invalid query object. Only support EqualTo condition.");
                }
                // A missing or JSON-null fieldType is not treated as Text and passes this check.
                if (!json.isNull("fieldType")
                        && FieldType.OBJECT_FIELD_TYPE_TEXT.getValue() == json.getInt("fieldType")) {
                    throw new IllegalArgumentException("Invalid query object. Not support EqualTo condition on Text "
                            + "field.");
                }
                subscribeRefConditionCount++;
                checkSubscribeQueryCondition(subscribeRefConditionCount > MAX_SUBSCRIBE_FIELD_COUNT);
            }
        }
    }

    /**
     * Runs on the caller's thread, so a null list, a list of more than 1,000 objects or mixed
     * object types throws at once instead of failing the Task. An empty list passes here.
     */
    private void verifyObjectList(List<? extends CloudDBZoneObject> data) {
        w.a(data, "The object list must not be null.");
        if (data.size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("The size of object list exceeds the limit.");
        }
        if (!b.a(data)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }
    }

    /**
     * Executes the <b>Upsert</b> operation.
     *
     * @param data The list of objects to be upserted to the cloud.
     * @return Task for determining whether the Upsert operation is complete.
     */
    public Task<Integer> executeUpsert(final List<? extends CloudDBZoneObject> data) {
        verifyObjectList(data);
        return Tasks.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                checkCloudDBZoneHandle();
                // An empty list completes with 0 and no native call. Note that the handle check
                // above still runs first.
                if (data.isEmpty()) {
                    Log.w(TAG, "executeUpsert: objectList is empty when executeUpsert!");
                    return 0;
                }
                long[] bufferHandleList = new long[data.size()];
                // Every object has the same type, as verifyObjectList enforced, so the first one's
                // type name stands for the whole batch.
                String modelName = data.get(0).getObjectTypeName();
                generateNativeHandles(data, bufferHandleList);

                Log.i(TAG, "executeUpsert: before nativeUpsert!");
                int upsertCount = nativeUpsert(mNativeNSHandle, modelName, bufferHandleList);
                Log.i(TAG, "executeUpsert: after nativeUpsert!");
                return upsertCount;
            }
        });
    }

    /**
     * Executes the <b>Upsert</b> operation.
     *
     * @param cloudDBZoneObject The object to be inserted or updated.
     * @return Task for determining whether the Upsert operation is complete.
     * @see #executeUpsert(List)
     */
    public Task<Integer> executeUpsert(CloudDBZoneObject cloudDBZoneObject) {
        w.a(cloudDBZoneObject, "CloudDBZoneObject must not be null.");
        // A single object goes through the list path, so the list limits and the empty-list
        // handling apply to it too.
        List<CloudDBZoneObject> data = new ArrayList<>(1);
        data.add(cloudDBZoneObject);
        return executeUpsert(data);
    }

    /**
     * Executes the <b>Delete</b> operation.
     *
     * @param data The list of objects to be deleted in the cloud.
     * @return Task for determining whether the <b>Delete</b> operation is
     *         complete.
     */
    public Task<Integer> executeDelete(final List<? extends CloudDBZoneObject> data) {
        verifyObjectList(data);
        return Tasks.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                checkCloudDBZoneHandle();
                if (data.isEmpty()) {
                    Log.w(TAG, "executeDelete: the object list is empty.");
                    return 0;
                }
                long[] bufferHandleList = new long[data.size()];
                String modelName = data.get(0).getObjectTypeName();
                generateNativeHandles(data, bufferHandleList);

                Log.i(TAG, "executeDelete: before nativeDelete!");
                int deleteCount = nativeDelete(mNativeNSHandle, modelName, bufferHandleList);
                Log.i(TAG, "executeDelete: after nativeDelete!");
                return deleteCount;
            }
        });
    }

    /**
     * Fills bufferHandleList in list order, one handle per object. On any
     * IllegalArgumentException, the handles created so far are released before the exception is
     * rethrown. The caller then gets no handles back.
     */
    private void generateNativeHandles(List<? extends CloudDBZoneObject> list, long[] bufferHandleList)
            throws AGConnectCloudDBException {
        int size = list.size();
        long totalObjectSize = 0;
        for (int i = 0; i < size; i++) {
            try {
                CloudDBZoneObject object = list.get(i);
                bufferHandleList[i] = object.generateDataMap(object);
                totalObjectSize += object.getObjectSize();
            } catch (IllegalArgumentException e) {
                releaseObjects(bufferHandleList);
                throw e;
            }
        }

        // The total size limit applies only to a non-persistent cloud cache zone. Other zone
        // configurations accept any total object size.
        boolean isVerifySize = !mCloudDBZoneConfig.getPersistenceEnabled()
                && mCloudDBZoneConfig.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE;
        // MAX_OBJECT_LIST_CAPACITY is 2 * 1024 * 1024 = 2,097,152. The sum is kept as a long so
        // that many objects cannot wrap it around.
        if (isVerifySize && totalObjectSize > MAX_OBJECT_LIST_CAPACITY) {
            releaseObjects(bufferHandleList);
            throw new IllegalArgumentException("The capacity of objects exceeds the limit.");
        }
    }

    /**
     * Executes the <b>Delete</b> operation.
     *
     * @param cloudDBZoneObject The object to be deleted in the cloud.
     * @return Task for determining whether the <b>Delete</b> operation is
     *         complete.
     * @see #executeDelete(List)
     */
    public Task<Integer> executeDelete(CloudDBZoneObject cloudDBZoneObject) {
        w.a(cloudDBZoneObject, "CloudDBZoneObject must not be null.");
        List<CloudDBZoneObject> data = new ArrayList<>(1);
        data.add(cloudDBZoneObject);
        return executeDelete(data);
    }

    /**
     * Queries the data in the CloudDBZone based on the given query conditions and
     * indexes.
     *
     * @param query The objects to be queried.
     * @param policy The query policy, which can either obtain only cache data or
     *               obtain cloud data first and then the cache data.
     * @return Task for determining whether the query is complete.
     */
    public <T extends CloudDBZoneObject> Task<CloudDBZoneSnapshot<T>> executeQuery(final CloudDBZoneQuery<T> query,
            final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        w.a(query, "CloudDBZoneQuery must not be null.");
        w.a(policy, "Query policy must not be null.");
        return Tasks.callInBackground(new Callable<CloudDBZoneSnapshot<T>>() {
            @Override
            public CloudDBZoneSnapshot<T> call() throws Exception {
                checkCloudDBZoneHandle();
                CloudDBZoneSnapshot<T> snapshot = new CloudDBZoneSnapshot<>();
                FetchRequest fetchRequest = null;
                boolean isNeedEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                // This runs before the try block, so if it throws there is no fetch request yet to
                // destroy.
                query.generateQueryCondition(mRegionName, mNativeNSHandle, isNeedEncrypt);
                try {
                    fetchRequest = query.getFetchRequest();
                    long fetchHandle = fetchRequest.getFetchHandle();
                    CloudDBZoneObjectList<T> objects = new CloudDBZoneObjectList<>(mRegionName, fetchHandle);
                    nativeQueryObjectList(mNativeNSHandle, fetchHandle, policy.getIndex(), objects.getObjectListHandle(),
                            snapshot);
                    Log.i(TAG, "executeQuery: after native query.");
                    snapshot.setSnapshotObjects(objects);
                } catch (AGConnectCloudDBException ex) {
                    // An empty query type gives the message "query with pagination from the cloud
                    // database failed: <index> no such index for query."
                    throw modifyQueryExceptionMessage(query, "", ex);
                } finally {
                    // The fetch request is destroyed whether the query succeeds or throws, but
                    // only if one was obtained.
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
                return snapshot;
            }
        });
    }

    private void verifyAggregateQueryParameter(final CloudDBZoneQuery<? extends CloudDBZoneObject> query,
            final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        w.a(query, "CloudDBZoneQuery must not be null.");
        w.a(policy, "Query policy must not be null.");
        w.a(fieldName, "Field name must not be null.");
    }

    /**
     * Executes the <b>Query</b> operation to calculate the average of the specified
     * fields.
     *
     * @param query The objects to be queried.
     * @param fieldName specified field name
     * @param policy The query policy, which can either obtain only cache data or
     *               obtain cloud data first and then the cache data.
     * @return Task for determining whether the <b>Query</b> operation is complete.
     */
    public Task<Double> executeAverageQuery(final CloudDBZoneQuery<? extends CloudDBZoneObject> query,
            final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        verifyAggregateQueryParameter(query, fieldName, policy);
        return Tasks.callInBackground(new Callable<Double>() {
            @Override
            public Double call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    boolean isNeedEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                    fetchRequest = query.getAggregateFetchRequest(fieldName, AggregateQueryType.AVG, mRegionName,
                            mNativeNSHandle, isNeedEncrypt);
                    CloudDBZoneQuery.AggregateQueryResult<? extends Number> result =
                            aggregateQuery(fieldName, query, fetchRequest, policy, AggregateQueryType.AVG);
                    Number value = result.getNumberResult();
                    // When there is no result, the average is 0.0. COUNT passes null through
                    // instead.
                    return value == null ? 0.0 : value.doubleValue();
                } catch (AGConnectCloudDBException ex) {
                    int code = ex.getCode();
                    // This builds the same message as modifyQueryExceptionMessage with the AVG
                    // query type. Any other error code is rethrown unchanged.
                    if (code == ErrorCode.INDEX_NOT_FOUND.getCode()) {
                        String indexErrorMsg = buildErrorMsgForPaginateQuery(AggregateQueryType.AVG.a(),
                                query.getIndexByQueryCondition());
                        throw new AGConnectCloudDBException(indexErrorMsg, code);
                    }
                    throw ex;
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    private Task<Number> executeAggregateQuery(final CloudDBZoneQuery<? extends CloudDBZoneObject> query,
            final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy,
            final AggregateQueryType aggregateQueryType) {
        verifyAggregateQueryParameter(query, fieldName, policy);
        return Tasks.callInBackground(new Callable<Number>() {
            @Override
            public Number call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    boolean isNeedEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                    fetchRequest = query.getAggregateFetchRequest(fieldName, aggregateQueryType, mRegionName,
                            mNativeNSHandle, isNeedEncrypt);
                    CloudDBZoneQuery.AggregateQueryResult<? extends Number> result =
                            aggregateQuery(fieldName, query, fetchRequest, policy, aggregateQueryType);
                    return result.getNumberResult();
                } catch (AGConnectCloudDBException ex) {
                    throw modifyQueryExceptionMessage(query, aggregateQueryType.a(), ex);
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    private <T extends Number> CloudDBZoneQuery.AggregateQueryResult<T> aggregateQuery(final String fieldName,
            final CloudDBZoneQuery<? extends CloudDBZoneObject> query, FetchRequest fetchRequest,
            CloudDBZoneQuery.CloudDBZoneQueryPolicy policy, AggregateQueryType aggregateQueryType)
            throws AGConnectCloudDBException {
        CloudDBZoneQuery.AggregateQueryResult<T> aggregateQueryResult = new CloudDBZoneQuery.AggregateQueryResult<>();
        // The native query receives the schema's mapping name for the field, not the field name
        // the caller passed.
        String mappingFieldName = CloudDBZoneObjectSchema.getMappingNameByName(fieldName, query.getClazz());
        nativeAggregateQuery(mNativeNSHandle, fetchRequest.getFetchHandle(), mappingFieldName, policy.getIndex(),
                aggregateQueryType.c(), aggregateQueryResult);
        return aggregateQueryResult;
    }

    /**
     * Executes the <b>Query</b> operation to calculate the sum of the specified
     * fields.
     *
     * @param query The objects to be queried.
     * @param fieldName specified field name
     * @param policy The query policy, which can either obtain only cache data or
     *               obtain cloud data first and then the cache data.
     * @return Task for determining whether the <b>Query</b> operation is complete.
     */
    public Task<Number> executeSumQuery(final CloudDBZoneQuery<? extends CloudDBZoneObject> query,
            final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        return executeAggregateQuery(query, fieldName, policy, AggregateQueryType.SUM);
    }

    /**
     * Executes the <b>Query</b> operation to calculate the maximum value of the
     * specified fields.
     *
     * @param query The objects to be queried.
     * @param fieldName specified field name
     * @param policy The query policy, which can either obtain only cache data or
     *               obtain cloud data first and then the cache data.
     * @return Task for determining whether the <b>Query</b> operation is complete.
     */
    public Task<Number> executeMaximumQuery(final CloudDBZoneQuery<? extends CloudDBZoneObject> query,
            final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        return executeAggregateQuery(query, fieldName, policy, AggregateQueryType.MAX);
    }

    /**
     * Executes the <b>Query</b> operation to calculate the minimum value of the
     * specified fields.
     *
     * @param query The objects to be queried.
     * @param fieldName specified field name
     * @param policy The query policy, which can either obtain only cache data or
     *               obtain cloud data first and then the cache data.
     * @return Task for determining whether the <b>Query</b> operation is complete.
     */
    public Task<Number> executeMinimalQuery(final CloudDBZoneQuery<? extends CloudDBZoneObject> query,
            final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        return executeAggregateQuery(query, fieldName, policy, AggregateQueryType.MIN);
    }

    /**
     * Executes the <b>Query</b> operation to calculate the number of the specified
     * fields.
     *
     * @param query The objects to be queried.
     * @param fieldName specified field name
     * @param policy The query policy, which can either obtain only cache data or
     *               obtain cloud data first and then the cache data.
     * @return Task for determining whether the <b>Query</b> operation is complete.
     */
    public Task<Long> executeCountQuery(final CloudDBZoneQuery<? extends CloudDBZoneObject> query,
            final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        verifyAggregateQueryParameter(query, fieldName, policy);
        return Tasks.callInBackground(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    boolean isNeedEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                    fetchRequest = query.getAggregateFetchRequest(fieldName, AggregateQueryType.COUNT, mRegionName,
                            mNativeNSHandle, isNeedEncrypt);
                    CloudDBZoneQuery.AggregateQueryResult<? extends Number> result =
                            aggregateQuery(fieldName, query, fetchRequest, policy, AggregateQueryType.COUNT);
                    Number count = result.getNumberResult();
                    // A missing count stays null rather than becoming 0.
                    return count == null ? null : count.longValue();
                } catch (AGConnectCloudDBException ex) {
                    throw modifyQueryExceptionMessage(query, AggregateQueryType.COUNT.a(), ex);
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Executes the <b>Query</b> operation to obtain the unsynchronized records.
     *
     * @param query The objects to be queried.
     * @return Task for determining whether the <b>Query</b> operation is complete.
     */
    public <T extends CloudDBZoneObject> Task<CloudDBZoneSnapshot<T>> executeQueryUnsynced(
            final CloudDBZoneQuery<T> query) {
        w.a(query, "CloudDBZoneQuery must not be null.");
        return Tasks.callInBackground(new Callable<CloudDBZoneSnapshot<T>>() {
            @Override
            public CloudDBZoneSnapshot<T> call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    // Paginated queries are rejected inside the task, so the failure comes through
                    // the Task rather than being thrown to the caller.
                    if (query.getPaginateFlag()) {
                        throw new IllegalArgumentException("The query condition of pagination does not support query "
                                + "of unsynchronized objects.");
                    }
                    query.checkQueryConditionValidity();
                    query.generateQueryCondition(mRegionName, mNativeNSHandle,
                            isNeedEncrypt(mCloudDBZoneConfig, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY));
                    fetchRequest = query.getFetchRequest();
                    long fetchHandle = fetchRequest.getFetchHandle();
                    CloudDBZoneObjectList<T> objects = new CloudDBZoneObjectList<>(mRegionName, fetchHandle);
                    nativeQueryUnsynced(mNativeNSHandle, fetchHandle, objects.getObjectListHandle());
                    CloudDBZoneSnapshot<T> snapshot = new CloudDBZoneSnapshot<>();
                    snapshot.setSnapshotObjects(objects);
                    // Results here are always local. hasPendingWrites is true exactly when at
                    // least one unsynchronized object was found.
                    snapshot.setIsFromCloud(false);
                    snapshot.setHasPendingWrites(objects.size() != 0);
                    return snapshot;
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Executes the <b>Query</b> operation to obtain the status of the server
     * CloudDBZone.
     *
     * @return Task for determining whether the <b>Query</b> operation is complete.
     */
    public Task<ServerStatus> executeServerStatusQuery() {
        // The mode is checked on the caller's thread, and only CLOUDDBZONE_LOCAL_ONLY is rejected.
        if (mCloudDBZoneConfig.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY) {
            throw new IllegalArgumentException("Cannot query the server status in CLOUDDBZONE_LOCAL_ONLY mode.");
        }
        return Tasks.callInBackground(new Callable<ServerStatus>() {
            @Override
            public ServerStatus call() throws Exception {
                checkCloudDBZoneHandle();
                ServerStatus status = ServerStatus.build();
                nativeServerStatusQuery(mNativeNSHandle, status);
                return status;
            }
        });
    }

    /**
     * Obtains the configuration of this CloudDBZone object.
     *
     * @return The configuration of the CloudDBZone.
     */
    public CloudDBZoneConfig getCloudDBZoneConfig() {
        return mCloudDBZoneConfig;
    }

    private void checkCloudDBZoneHandle() {
        if (mNativeNSHandle == 0) {
            throw new IllegalArgumentException("The CloudDBZone has not been created or opened.");
        }
    }

    /**
     * Executes transactions on cloud database.
     *
     * @param function A function that contains detailed transaction operations and
     *                 returns a Boolean value.
     * @return Task for determining whether the transaction is complete.
     * @throws IllegalArgumentException If the config sync property is not cloud
     *                                  cache mode.
     */
    public Task<Boolean> runTransaction(final Transaction.Function function) {
        w.a(function, "Function must not be null.");
        // The mode check throws at once. The handle check runs later, inside the background task.
        if (mCloudDBZoneConfig.getSyncProperty() != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            throw new IllegalArgumentException("Transaction is supported only in cloud cache mode.");
        }
        return Tasks.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                checkCloudDBZoneHandle();
                return getCloudDBZoneResult(function);
            }
        });
    }

    private Boolean getCloudDBZoneResult(Transaction.Function function) throws AGConnectCloudDBException {
        Transaction localTransaction = new Transaction(this);
        boolean transactionResult = false;
        int failedCount = 0;
        // Runs the function and commits at most MAX_FAILED_COUNT (5) times. The count grows after
        // every attempt, so with five failed commits the loop ends and returns false. A successful
        // commit ends the loop at once.
        while (!transactionResult && failedCount < MAX_FAILED_COUNT) {
            try {
                // If the caller's function returns false, the transaction stops with false and is
                // not retried. The finally block still releases the transaction.
                if (!function.apply(localTransaction)) {
                    Log.w(TAG, "getCloudDBZoneResult: apply caller function failed, terminate transaction.");
                    return false;
                }
                transactionResult = getTransactionResult(localTransaction);
                failedCount++;
            } finally {
                // The same Transaction instance is passed to every attempt, and it is released
                // after each one, whether the attempt succeeded, failed or threw.
                localTransaction.release();
            }
        }
        return transactionResult;
    }

    /**
     * The count limit covers only UPSERT and DELETE entries, and it is summed across all of them.
     * For example, an upsert of 600 objects plus a delete of 500 gives 1,100, which exceeds 1,000
     * and is rejected.
     */
    private void verifyTransaction(Transaction localTransaction) {
        int objectSize = 0;
        for (AbstractMap.SimpleEntry<Integer, long[]> transactionEntry : localTransaction.transactionList) {
            if (transactionEntry.getKey() == Transaction.OperationType.UPSERT.getValue()
                    || transactionEntry.getKey() == Transaction.OperationType.DELETE.getValue()) {
                objectSize += transactionEntry.getValue().length;
                if (objectSize > MAX_OBJECT_LIST_SIZE) {
                    throw new IllegalArgumentException("The size of object list exceeds the limit.");
                }
            }
        }
        if (localTransaction.getTransactionObjectsSize() > MAX_OBJECT_LIST_CAPACITY) {
            throw new IllegalArgumentException("The capacity of objects exceeds the limit.");
        }
        if (localTransaction.getNeedVerifyObjects().size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("The size of object list to be verified exceeds the limit.");
        }
        // Objects to verify have their own limits: at most 1,000 objects and 5 * 1024 * 1024 =
        // 5,242,880 in total. Written objects are limited to 2,097,152.
        if (localTransaction.getNeedVerifyObjectsSize() > MAX_QUERY_OBJECT_LIST_CAPACITY) {
            throw new IllegalArgumentException("The capacity of objects to be verified exceeds the limit.");
        }
    }

    private boolean getTransactionResult(Transaction localTransaction) throws AGConnectCloudDBException {
        // Sorting comes before the limit checks and before the buffer handles are built. The
        // handle array therefore follows the sorted order of the objects to verify.
        localTransaction.sortNeedVerifyObjects();
        verifyTransaction(localTransaction);
        List<CloudDBZoneObject> verifyList = localTransaction.getNeedVerifyObjects();
        int verifyListSize = verifyList.size();
        long[] verifyListBufferHandle = new long[verifyListSize];
        try {

            // encapsulate objects into buffer handle
            for (int i = 0; i < verifyListSize; i++) {
                CloudDBZoneObject verifyObject = verifyList.get(i);
                verifyListBufferHandle[i] = verifyObject.generateDataMap(verifyObject);
            }

            // The objects to verify were already turned into buffers above. An empty transaction
            // counts as success without any native call, and those buffers are freed in the
            // finally block.
            if (localTransaction.isTransactionEmpty()) {
                Log.i(TAG, "getTransactionResult: nothing need to execute in the transaction, transaction succeed.");
                return true;
            } else {
                boolean result =
                        nativeRunTransaction(mNativeNSHandle, verifyListBufferHandle, localTransaction.transactionList);
                // Once the native transaction has run, the handles are not released here. Nulling
                // the array makes releaseObjects in the finally block do nothing.
                verifyListBufferHandle = null;
                return result;
            }
        } finally {
            // This also runs for an empty transaction and when generateDataMap throws part way.
            // Slots that were never filled are still 0 and are skipped.
            releaseObjects(verifyListBufferHandle);
        }
    }

    /**
     * A null array means no handles are left to free. A 0 entry marks a slot that was never
     * filled, so only non-zero handles are released.
     */
    private void releaseObjects(long[] dataMaps) {
        if (dataMaps == null) {
            return;
        }
        for (long dataMap : dataMaps) {
            if (dataMap != 0) {
                CloudDBZoneObject.releaseNativeObject(dataMap);
            }
        }
    }

    /**
     * Returns false in two cases and true otherwise. The first is persistence disabled,
     * CLOUDDBZONE_CLOUD_CACHE sync and POLICY_QUERY_FROM_LOCAL_ONLY. The second is
     * CLOUDDBZONE_LOCAL_ONLY sync with persistence enabled. For example, cloud cache with
     * persistence disabled gives false for a local-only policy and true for any other policy.
     */
    private boolean isNeedEncrypt(CloudDBZoneConfig dbZoneConfig, CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        boolean isNeedEncrypt = !dbZoneConfig.getPersistenceEnabled()
                && dbZoneConfig.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE
                && policy == CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY;
        // The expression above is the case that does not need encryption, so it is negated here.
        // The local-only persistent case is then removed below.
        isNeedEncrypt = !isNeedEncrypt;
        if (isNeedEncrypt && dbZoneConfig.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY && dbZoneConfig.getPersistenceEnabled()) {
            return false;
        }
        return isNeedEncrypt;
    }

    private AGConnectCloudDBException modifyQueryExceptionMessage(CloudDBZoneQuery<? extends CloudDBZoneObject> query,
            String fieldName, AGConnectCloudDBException ex) {
        int code = ex.getCode();
        AGConnectCloudDBException newEx = ex;
        // Only INDEX_NOT_FOUND gets a new message, which keeps the same code. Any other exception
        // is returned as it is.
        if (code == ErrorCode.INDEX_NOT_FOUND.getCode()) {
            String indexErrorMsg = buildErrorMsgForPaginateQuery(fieldName, query.getIndexByQueryCondition());
            newEx = new AGConnectCloudDBException(indexErrorMsg, code);
        }
        return newEx;
    }

    /**
     * An empty queryType leaves the word out. For example, queryType "X" with index "i" gives
     * "query X with pagination from the cloud database failed: i no such index for query."
     */
    private String buildErrorMsgForPaginateQuery(String queryType, String delimiter) {
        StringBuilder builder = new StringBuilder();
        builder.append("query ");
        if (!queryType.isEmpty()) {
            builder.append(queryType).append(' ');
        }
        builder.append("with pagination from the cloud database failed: ")
                .append(delimiter)
                .append(" no such index for query.");
        return builder.toString();
    }

    private native void nativeAddSnapshotListener(long nsHandle, long fetchHandle, int policy,
            OnSnapshotListener<? extends CloudDBZoneObject> listener, String[] snapshotID)
            throws AGConnectCloudDBException;

    private native int nativeUpsert(long nsHandle, String modelName, long[] buffers) throws AGConnectCloudDBException;

    private native int nativeDelete(long nsHandle, String modelName, long[] buffers) throws AGConnectCloudDBException;

    private native <T extends CloudDBZoneObject> void nativeQueryObjectList(long mNativeNSHandle, long encodeCondition,
            int policy, long javaObjectListHandle, CloudDBZoneSnapshot<T> objectList)
            throws AGConnectCloudDBException;

    private native <T extends Number> void nativeAggregateQuery(long nsHandle, long encodeCondition, String fieldName,
            int policy, int aggregateQueryType, CloudDBZoneQuery.AggregateQueryResult<T> queryResult)
            throws AGConnectCloudDBException;

    private native void nativeQueryUnsynced(long mNativeNSHandle, long encodeCondition, long javaObjectListHandle)
            throws AGConnectCloudDBException;

    private native void nativeServerStatusQuery(long nsHandle, ServerStatus status) throws AGConnectCloudDBException;

    private native boolean nativeRunTransaction(long nsHandle, long[] needVerifyObjects,
            List<AbstractMap.SimpleEntry<Integer, long[]>> operationList) throws AGConnectCloudDBException;
}
