/*
 * Gathers one Cloud DB transaction: the objects read first, then batches of writes. executeQuery
 * runs a cloud-only query and blocks until it ends, filing the results by object type name.
 * executeUpsert and executeDelete turn each object into a native data map handle and queue one
 * entry of operation code and handles per batch, while keeping a running size total. Reads are
 * refused once any write entry is queued, so every query must come before the writes.
 * sortNeedVerifyObjects later flattens the filed reads into needVerifyObjects, and release frees
 * every queued handle and resets all state.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

public class Transaction {
 private static final String TAG = "Transaction";

 private static final int INITIAL_CAPACITY = 2;

 /**
  * Each entry holds an OperationType value and the native handles of one batch, in call order; the
  * handles stay live until release frees them.
  */
 List<AbstractMap.SimpleEntry<Integer, long[]>> transactionList;

 private final CloudDBZone mCloudDBZone;

 /**
  * Sum of getObjectSize over every object queued by upsert or delete; only release sets it back to
  * zero.
  */
 private long mTransactionObjectsSize;

 private List<CloudDBZoneObject> needVerifyObjects;

 /**
  * A TreeMap keyed by type name, so sortNeedVerifyObjects visits the types in name order.
  */
 private Map<String, List<CloudDBZoneObject>> needVerifyObjectsMap;

 public interface Function {
 boolean apply(Transaction transaction);
 }

 enum OperationType {
 NONE(0),
 UPSERT(1),
 DELETE(2),
 QUERY(3);

        private final int value;

        OperationType(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
 }

 Transaction(CloudDBZone cloudDBZone) {
 this.transactionList = new ArrayList<>(INITIAL_CAPACITY);
 this.mCloudDBZone = cloudDBZone;
 this.mTransactionObjectsSize = 0;
 this.needVerifyObjects = new ArrayList<>();
 this.needVerifyObjectsMap = new TreeMap<>();
 }

 List<CloudDBZoneObject> getNeedVerifyObjects() {
 return needVerifyObjects;
 }

 /**
  * Each type's list is sorted in place, then appended to needVerifyObjects without clearing it, so
  * a second call before release adds the same objects again.
  */
 void sortNeedVerifyObjects() {
 List<CloudDBZoneObject> objectsNew = new ArrayList<>();
 for (Map.Entry<String, List<CloudDBZoneObject>> entry : this.needVerifyObjectsMap.entrySet()) {
 List<CloudDBZoneObject> objects = entry.getValue();
 if (objects == null || objects.isEmpty()) {
 continue;
 }
 // The sort fields come from the class of the group's first object; the whole group shares one
 // type name.
 final List<String> sortFields = FieldSortUtils.getSortFields(objects.get(0).getClass());
 Collections.sort(objects, new Comparator() {
 @Override
 public int compare(Object objT, Object objK) {
 return compareObjects((CloudDBZoneObject) objT, (CloudDBZoneObject) objK);
 }

 public int compareObjects(CloudDBZoneObject objT, CloudDBZoneObject objK) {
 return compareCloudDBZoneObject(sortFields, objT, objK);
 }
 });
 objectsNew.addAll(objects);
 }
 this.needVerifyObjects.addAll(objectsNew);
 }

 /**
  * The first field that differs decides the order: for fields [a, b] where a is equal, the
  * comparison of b is returned.
  */
 int compareCloudDBZoneObject(List<String> sortFields, CloudDBZoneObject objT, CloudDBZoneObject objK) {
 for (String fieldName : sortFields) {
 int res = getComparisonResult(objT, objK, fieldName);
 if (res != 0) {
 return res;
 }
 }
 return 0;
 }

 int getComparisonResult(CloudDBZoneObject objT, CloudDBZoneObject objK, String fieldName) {
 Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, objT.getClass());
 FieldType fieldType = CloudDBUtils.getFieldType(field.getGenericType().toString());
 CloudDBUtils.makeAccessible(field);
 try {
 Object objValueT = field.get(objT);
 Object objValueK = field.get(objK);
 // A null in either object counts the field as equal, so the order falls to the next sort field.
 if (objValueT == null || objValueK == null) {
 Log.w(TAG, "Object field is null.");
 return 0;
 }
 switch (fieldType) {
 case OBJECT_FIELD_TYPE_STRING:
 return String.valueOf(objValueT).compareTo(String.valueOf(objValueK));
 case OBJECT_FIELD_TYPE_INT:
 case OBJECT_FIELD_TYPE_SHORT:
 // INT and SHORT values are both parsed as int from their string form; field types other than
 // string, int, short and long compare as equal.
 return CloudDBUtils.compare(Integer.parseInt(objValueT.toString()), Integer.parseInt(objValueK.toString()));
 case OBJECT_FIELD_TYPE_LONG:
 return CloudDBUtils.compare(Long.parseLong(objValueT.toString()), Long.parseLong(objValueK.toString()));
 default:
 return 0;
 }
 } catch (IllegalAccessException e) {
 Log.w(TAG, "getComparisonResult: " + e.getMessage());
 }
 return 0;
 }

 /**
  * The first list seen for a type is stored as it is, and later lists for that type are added to
  * it.
  */
 private void updateNeedVerifyObjectsMap(List<CloudDBZoneObject> objectsAppend) {
 if (objectsAppend.isEmpty()) {
 return;
 }
 String name = objectsAppend.get(0).getObjectTypeName();
 if (!this.needVerifyObjectsMap.containsKey(name)) {
 this.needVerifyObjectsMap.put(name, objectsAppend);
 } else {
 List<CloudDBZoneObject> objects = this.needVerifyObjectsMap.get(name);
 if (objects != null) {
 objects.addAll(objectsAppend);
 }
 }
 }

 public <T extends CloudDBZoneObject> List<T> executeQuery(CloudDBZoneQuery<T> query)
 throws AGConnectCloudDBException {
 CloudDBUtils.checkNotNull(query, "CloudDBZoneQuery must not be null.");
 // Any queued write entry makes a later read throw, which enforces the reads-first order.
 if (!this.transactionList.isEmpty()) {
 throw new IllegalStateException("All transaction read need before all transaction write.");
 }
 Task<CloudDBZoneSnapshot<T>> task =
 this.mCloudDBZone.executeQuery(query,
 CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);
 try {
 // An ExecutionException is only logged here; the isSuccessful check below turns the failure into
 // an exception.
 Tasks.await(task);
 } catch (InterruptedException e) {
 throw new IllegalStateException("Await for query task fail.");
 } catch (ExecutionException ee) {
 Log.w(TAG, "executeQuery: query task failed, execution exception occurred.");
 }

 // AGConnectCloudDBException and IllegalArgumentException are rethrown unchanged, other causes are
 // wrapped, and a missing cause gives a bare IllegalStateException.
 if (!task.isSuccessful()) {
 Log.e(TAG, "executeQuery: query task is failed.");
 Exception e = task.getException();
 if (e == null) {
 throw new IllegalStateException();
 } else if (e instanceof AGConnectCloudDBException) {
 throw (AGConnectCloudDBException) e;
 } else if (e instanceof IllegalArgumentException) {
 throw (IllegalArgumentException) e;
 } else {
 throw new IllegalStateException(e);
 }
 }
 CloudDBZoneSnapshot<T> snapshot = task.getResult();
 CloudDBZoneObjectList<T> objectList = snapshot.getSnapshotObjects();
 int size = objectList.size();
 List<T> result = new ArrayList<>(size);
 List<CloudDBZoneObject> objectsAppend = new ArrayList<>(size);
 for (int i = 0; i < size; i++) {
 result.add(objectList.get(i));
 objectsAppend.add(objectList.get(i));
 }
 // The objects are recorded for verification and copied into result before the snapshot is
 // released.
 updateNeedVerifyObjectsMap(objectsAppend);
 snapshot.release();
 return result;
 }

 private Transaction executeTransactionInternal(OperationType
 operationType,
 List<? extends CloudDBZoneObject> objects) {
 CloudDBUtils.checkNotNull(objects, "The object list must not be null.");
 int size = objects.size();
 // An empty list queues nothing, so it does not block later queries.
 if (size <= 0) {
 return this;
 }
 // Each batch must hold a single object type.
 if (!ObjectTypeUtils.isSameObjectType(objects)) {
 throw new IllegalArgumentException("Only one object type is supported for batch operations.");
 }

 long[] mDataMaps = new long[size];
 for (int i = 0; i < size; i++) {
 CloudDBZoneObject object = objects.get(i);
 // Each native handle made here belongs to transactionList until release.
 mDataMaps[i] = object.generateDataMap(object);
 mTransactionObjectsSize += object.getObjectSize();
 }
 this.transactionList.add(new AbstractMap.SimpleEntry<>(operationType.getValue(), mDataMaps));
 return this;
 }

 public Transaction executeUpsert(List<? extends CloudDBZoneObject> objects) {
 return executeTransactionInternal(OperationType.UPSERT, objects);
 }

 public Transaction executeDelete(List<? extends CloudDBZoneObject> objects) {
 return executeTransactionInternal(OperationType.DELETE, objects);
 }

 /**
  * Frees every native handle and clears both verify collections and the size, so the transaction
  * can be filled again.
  */
 void release() {
 // Release all native data maps in transactionList
 for (AbstractMap.SimpleEntry<Integer, long[]> entry : this.transactionList) {
 long[] objectsDataMaps = entry.getValue();
 for (long objectDataMap : objectsDataMaps) {
 CloudDBZoneObject.releaseNativeObject(objectDataMap);
 }
 }
 this.transactionList.clear();
 this.needVerifyObjects.clear();
 this.needVerifyObjectsMap.clear();
 this.mTransactionObjectsSize = 0;
 }

 /**
  * Entries are never queued with no handles, so this is true exactly when nothing has been queued.
  */
 boolean isTransactionEmpty() {
 for (AbstractMap.SimpleEntry<Integer, long[]> entry : this.transactionList) {
 if (entry.getValue().length != 0) {
 return false;
 }
 }
 return true;
 }

 long getTransactionObjectsSize() {
 return mTransactionObjectsSize;
 }

 /**
  * For each object, a native data map is generated and freed at once before its getObjectSize is
  * added to the total.
  */
 long getNeedVerifyObjectsSize() {
 long size = 0;
 for (CloudDBZoneObject obj : needVerifyObjects) {
 long nativeDataRef =
 obj.generateDataMap(obj);
 CloudDBZoneObject.releaseNativeObject(nativeDataRef);
 size += obj.getObjectSize();
 }
 return size;
 }
}
