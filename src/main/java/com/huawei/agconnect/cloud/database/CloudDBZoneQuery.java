package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud Database Query API. Complete Java object query.
 */
public class CloudDBZoneQuery<T extends CloudDBZoneObject> {
    private static final String TAG = "CloudDBZoneQuery";

    private static final int MAX_QUERY_TYPE_COUNT = 30;

    private static final int INVALID_OFFSET = -1;

    /**
     * Serializes the native request build in getFetchRequest and getAggregateFetchRequest.
     */
    private final Object lock = new Object();

    /**
     * OrderBy field names in sort order. They set the cursor column order in both the local SQL
     * and the cloud condition.
     */
    private final List<String> allOrderBys = new ArrayList<>();

    private JSONArray queryConditions;

    /**
     * Holds at most one condition, since putAggregateQueryConditions replaces the array.
     */
    private JSONArray aggregateQueryConditions;

    /**
     * Rebuilt on each generation from queryConditions and aggregateQueryConditions. Encryption and
     * pagination write only here.
     */
    private JSONArray tempConditions;

    private boolean isSorted = false;

    private boolean isPaginate = false;

    private boolean hasLimit = false;

    private List<String> primaryKeys = new ArrayList<>();

    private FetchRequest mFetchRequest;

    private T paginateObject = null;

    private QueryType lastQueryType = PredicateQueryType.DEFAULT_TYPE;

    private PaginateQueryType paginateType;

    private String paginateOrderByType = null;

    private Class<T> mClazz;

    private final StringBuilder allGroupStr = new StringBuilder();

    /**
     * Number of groups currently open, raised by beginGroup and lowered by endGroup.
     */
    private int beginGroupCount = 0;

    private int allQueryTypeCount = 0;

    /**
     * Consumed by appendRelationType, which resets it to true after every use.
     */
    private boolean shouldAppendAnd = true;

    private CloudDBZoneQuery() {
    }

    private CloudDBZoneQuery(FetchRequest fetchRequest, Class<T> clazz) {
        mFetchRequest = fetchRequest;
        mClazz = clazz;
        queryConditions = new JSONArray();
        aggregateQueryConditions = new JSONArray();
        // Primary keys come from the entity class. Pagination appends them to the sort so the
        // cursor names a single row.
        primaryKeys = CloudDBZoneObjectHelper.getPrimaryKeys(clazz);
    }

    /**
     * Query object from cloudDBZone according to input Class.
     *
     * @param clazz class to query
     * @param <T> Class of query object
     * @return query object
     */
    public static <T extends CloudDBZoneObject> CloudDBZoneQuery<T> where(Class<T> clazz) {
        // Checked first because the table name is read from the class.
        Validator.requireNonNull(clazz, "Entity class must not be null.");

        FetchRequest fetchRequest = new FetchRequest(CloudDBZoneObjectHelper.getTableName(clazz), clazz);

        return new CloudDBZoneQuery<>(fetchRequest, clazz);
    }

    /**
     * Check the number of query conditions.
     */
    void checkAllQueryTypeCount() {
        // Counts before checking, so the 30th condition passes and the 31st throws. The count is
        // never reduced.
        ++allQueryTypeCount;
        if (allQueryTypeCount > MAX_QUERY_TYPE_COUNT) {
            throw new IllegalArgumentException("Query type exceeds the limit.");
        }
    }

    /**
     * Add normal query conditions.
     *
     * @param query json format data converted from the conditions
     */
    void putQueryConditions(JSONObject query) {
        queryConditions.put(query);
    }

    /**
     * Add aggregation query conditions.
     *
     * @param query json format data converted from the conditions
     */
    void putAggregateQueryConditions(JSONObject query) {
        // Creates a new array on each call, so only the most recent aggregate condition is kept.
        aggregateQueryConditions = new JSONArray();
        aggregateQueryConditions.put(query);
    }

    /**
     * Build the query condition.
     *
     * @param condition query conditions
     * @return query object
     */
    private CloudDBZoneQuery<T> jointQuery(QueryCondition condition) {
        condition.apply(mFetchRequest);
        return this;
    }

    /**
     * Query data by a specific field value of Java object.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> equalTo(String field, boolean value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Query data by a specific field value of Java object.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> equalTo(String field, byte value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Query data by a specific field value of Java object.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> equalTo(String field, short value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Query data by a specific field value of Java object.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> equalTo(String field, int value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Query data by a specific field value of Java object.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> equalTo(String field, long value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Query data by a specific field value of Java object.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> equalTo(String field, double value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Query data by a specific field value of Java object.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> equalTo(String field, float value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Query data by a specific field value of Java object.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> equalTo(String field, String value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Query data by a specific field value of Java object.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> equalTo(String field, Date value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Query data by a specific field value of Java object.
     *
     * @param field  Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> equalTo(String field, Text value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.EQUAL_TO));
    }

    /**
     * Query data whose specific field value is not equal to the input
     * parameter value.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> notEqualTo(String field, boolean value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Query data whose specific field value is not equal to the input
     * parameter value.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> notEqualTo(String field, byte value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Query data whose specific field value is not equal to the input
     * parameter value.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> notEqualTo(String field, short value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Query data whose specific field value is not equal to the input
     * parameter value.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> notEqualTo(String field, int value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Query data whose specific field value is not equal to the input
     * parameter value.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> notEqualTo(String field, long value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Query data whose specific field value is not equal to the input
     * parameter value.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> notEqualTo(String field, double value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Query data whose specific field value is not equal to the input
     * parameter value.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> notEqualTo(String field, float value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Query data whose specific field value is not equal to the input
     * parameter value.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> notEqualTo(String field, String value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Query data whose specific field value is not equal to the input
     * parameter value.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> notEqualTo(String field, Date value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Query data whose specific field value is not equal to the input
     * parameter value.
     *
     * @param field Query field
     * @param value Query value
     * @return Query object
     */
    public CloudDBZoneQuery<T> notEqualTo(String field, Text value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.NOT_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to byte
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThan(String field, byte value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to short
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThan(String field, short value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to int
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThan(String field, int value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to long
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThan(String field, long value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to double
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThan(String field, double value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to float
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThan(String field, float value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to String
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThan(String field, String value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to Date
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThan(String field, Date value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Query the value corresponding to the current field is greater than the
     * input parameter value.
     *
     * @param field  Query field
     * @param value Query value, applying to text
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThan(String field, Text value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * or equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to byte
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String field, byte value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * or equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to short
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String field, short value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * or equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to int
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String field, int value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * or equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to long
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String field, long value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * or equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to double
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String field, double value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * or equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to float
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String field, float value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * or equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to String
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String field, String value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is greater than
     * or equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to Date
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String field, Date value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is greater than or
     * equal to the input parameter value.
     *
     * @param field  Query field
     * @param value Query value, applying to Text
     * @return Query object
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String field, Text value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is less than the
     * input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to byte
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThan(String field, byte value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Query the value corresponding to the current field is less than the
     * input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to short
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThan(String field, short value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Query the value corresponding to the current field is less than the
     * input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to int
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThan(String field, int value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Query the value corresponding to the current field is less than the
     * input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to long
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThan(String field, long value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Query the value corresponding to the current field is less than the
     * input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to double
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThan(String field, double value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Query the value corresponding to the current field is less than the
     * input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to float
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThan(String field, float value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Query the value corresponding to the current field is less than the
     * input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to String
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThan(String field, String value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Query the value corresponding to the current field is less than the
     * input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to Date
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThan(String field, Date value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Query the value corresponding to the current field is less than the
     * input parameter value.
     *
     * @param field  Query field
     * @param value Query value, applying to Text
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThan(String field, Text value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN));
    }

    /**
     * Query the value corresponding to the current field is less than or
     * equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to byte
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String field, byte value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is less than or
     * equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to short
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String field, short value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is less than or
     * equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to int
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String field, int value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is less than or
     * equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to long
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String field, long value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is less than or
     * equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to double
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String field, double value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is less than or
     * equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to float
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String field, float value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is less than or
     * equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to String
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String field, String value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is less than or
     * equal to the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to Date
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String field, Date value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is less than or
     * equal to the input parameter value.
     *
     * @param field  Query field
     * @param value Query value, applying to Text
     * @return Query object
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String field, Text value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.LESS_THAN_OR_EQUAL_TO));
    }

    /**
     * Query the value corresponding to the current field is shown in
     * the input parameter array.
     *
     * @param field Query field
     * @param values Query value, applying to Byte array
     * @return Query object
     */
    public CloudDBZoneQuery<T> in(String field, Byte[] values) {
        return jointQuery(ConditionFactory.create(this, field, values, PredicateQueryType.IN));
    }

    /**
     * Query the value corresponding to the current field is shown in
     * the input parameter array.
     *
     * @param field Query field
     * @param values Query value, applying to Short array
     * @return Query object
     */
    public CloudDBZoneQuery<T> in(String field, Short[] values) {
        return jointQuery(ConditionFactory.create(this, field, values, PredicateQueryType.IN));
    }

    /**
     * Query the value corresponding to the current field is shown in
     * the input parameter array.
     *
     * @param field Query field
     * @param values Query value, applying to Integer array
     * @return Query object
     */
    public CloudDBZoneQuery<T> in(String field, Integer[] values) {
        return jointQuery(ConditionFactory.create(this, field, values, PredicateQueryType.IN));
    }

    /**
     * Query the value corresponding to the current field is shown in
     * the input parameter array.
     *
     * @param field Query field
     * @param values Query value, applying to Long array
     * @return Query object
     */
    public CloudDBZoneQuery<T> in(String field, Long[] values) {
        return jointQuery(ConditionFactory.create(this, field, values, PredicateQueryType.IN));
    }

    /**
     * Query the value corresponding to the current field is shown in
     * the input parameter array.
     *
     * @param field Query field
     * @param values Query value, applying to Double array
     * @return Query object
     */
    public CloudDBZoneQuery<T> in(String field, Double[] values) {
        return jointQuery(ConditionFactory.create(this, field, values, PredicateQueryType.IN));
    }

    /**
     * Query the value corresponding to the current field is shown in
     * the input parameter array.
     *
     * @param field Query field
     * @param values Query value, applying to Float array
     * @return Query object
     */
    public CloudDBZoneQuery<T> in(String field, Float[] values) {
        return jointQuery(ConditionFactory.create(this, field, values, PredicateQueryType.IN));
    }

    /**
     * Query the value corresponding to the current field is shown in
     * the input parameter array.
     *
     * @param field Query field
     * @param values Query value, applying to String array
     * @return Query object
     */
    public CloudDBZoneQuery<T> in(String field, String[] values) {
        return jointQuery(ConditionFactory.create(this, field, values, PredicateQueryType.IN));
    }

    /**
     * Query the value corresponding to the current field is shown in
     * the input parameter array.
     *
     * @param field  Query field
     * @param values Query value, applying to Text array
     * @return Query object
     */
    public CloudDBZoneQuery<T> in(String field, Text[] values) {
        return jointQuery(ConditionFactory.create(this, field, values, PredicateQueryType.IN));
    }

    /**
     * Query the value corresponding to the current field is shown in
     * the input parameter array.
     *
     * @param field Query field
     * @param values Query value, applying to Date array
     * @return Query object
     */
    public CloudDBZoneQuery<T> in(String field, Date[] values) {
        return jointQuery(ConditionFactory.create(this, field, values, PredicateQueryType.IN));
    }

    /**
     * Sort the query results by the current field in ascending order.
     *
     * @param field Query field
     * @return Query object
     */
    public CloudDBZoneQuery<T> orderByAsc(String field) {
        return jointQuery(ConditionFactory.create(this, field, PredicateQueryType.ORDER_BY_ASC));
    }

    /**
     * Sort the query results by the current field in descending order.
     *
     * @param field Query field
     * @return Query object
     */
    public CloudDBZoneQuery<T> orderByDesc(String field) {
        return jointQuery(ConditionFactory.create(this, field, PredicateQueryType.ORDER_BY_DESC));
    }

    /**
     * Limit the number of returned query results.
     *
     * @param number input parameter
     * @return Query object
     */
    public CloudDBZoneQuery<T> limit(int number) {
        // Zero is accepted; only negative numbers throw.
        if (number < 0) {
            throw new IllegalArgumentException("Input Limit can not less than 0.");
        }
        hasLimit = true;
        mFetchRequest.setLimit(" limit " + number);
        // Clears any offset left by an earlier limit(number, offset).
        mFetchRequest.setOffset("");
        addLimitCondition(number, INVALID_OFFSET);
        return this;
    }

    /**
     * Limit the number of returned query results,
     * starting with input offset.
     *
     * @param number input parameter
     * @param offset input parameter
     * @return Query object
     */
    public CloudDBZoneQuery<T> limit(int number, int offset) {
        // Zero is accepted for both values; a negative number or offset throws.
        if (number < 0 || offset < 0) {
            throw new IllegalArgumentException("Input Limit and Offset can not less than 0.");
        }
        hasLimit = true;
        mFetchRequest.setLimit(" limit " + number);
        mFetchRequest.setOffset(" offset " + offset);
        addLimitCondition(number, offset);
        return this;
    }

    /**
     * Query the data results that start at the paging query object. This object is included in results.
     *
     * @param object initial query object
     * @return Query object with paging query object condition
     */
    public CloudDBZoneQuery<T> startAt(T object) {
        return jointQuery(ConditionFactory.create(this, PaginateQueryType.START_AT, object));
    }

    /**
     * Query the data results that start after the paging query object.
     *
     * @param object initial query object
     * @return Query object with paging query object condition
     */
    public CloudDBZoneQuery<T> startAfter(T object) {
        return jointQuery(ConditionFactory.create(this, PaginateQueryType.START_AFTER, object));
    }

    /**
     * Query the data results that end at the paging query object. This object is included in results.
     *
     * @param object initial query object
     * @return Query object with paging query object condition
     */
    public CloudDBZoneQuery<T> endAt(T object) {
        return jointQuery(ConditionFactory.create(this, PaginateQueryType.END_AT, object));
    }

    /**
     * Query the data results that end before the paging query object.
     *
     * @param object initial query object
     * @return Query object with paging query object condition
     */
    public CloudDBZoneQuery<T> endBefore(T object) {
        return jointQuery(ConditionFactory.create(this, PaginateQueryType.END_BEFORE, object));
    }

    /**
     * Query the value corresponding to the current field is beginsWith
     * the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to String
     * @return Query object
     */
    public CloudDBZoneQuery<T> beginsWith(String field, String value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.BEGINS_WITH));
    }

    /**
     * Query the value corresponding to the current field is beginsWith
     * the input parameter value.
     *
     * @param field  Query field
     * @param value Query value, applying to Text
     * @return Query object
     */
    public CloudDBZoneQuery<T> beginsWith(String field, Text value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.BEGINS_WITH));
    }

    /**
     * Query the value corresponding to the current field is endsWith
     * the input parameter value.
     *
     * @param field Query field
     * @param value Query value, applying to String
     * @return Query object
     */
    public CloudDBZoneQuery<T> endsWith(String field, String value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.ENDS_WITH));
    }

    /**
     * Query the value corresponding to the current field is endWith
     * the input parameter value.
     *
     * @param field  Query field
     * @param value Query value, applying to Text
     * @return Query object
     */
    public CloudDBZoneQuery<T> endsWith(String field, Text value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.ENDS_WITH));
    }

    /**
     * Check that the attribute value in the returned object is null.
     *
     * @param field Query field
     * @return Query object
     */
    public CloudDBZoneQuery<T> isNull(String field) {
        return jointQuery(ConditionFactory.create(this, field, PredicateQueryType.IS_NULL));
    }

    /**
     * Check that the attribute value in the returned object is non-null.
     *
     * @param field Query field
     * @return Query object
     */
    public CloudDBZoneQuery<T> isNotNull(String field) {
        return jointQuery(ConditionFactory.create(this, field, PredicateQueryType.IS_NOT_NULL));
    }

    /**
     * Check whether the field value specified in the query condition contains
     * the specified substring.
     *
     * @param field Query field
     * @param value Query value, applying to String
     * @return Query object
     */
    public CloudDBZoneQuery<T> contains(String field, String value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.CONTAINS));
    }

    /**
     * Check whether the field value specified in the query condition contains
     * the specified substring.
     *
     * @param field  Query field
     * @param value Query value, applying to Text
     * @return Query object
     */
    public CloudDBZoneQuery<T> contains(String field, Text value) {
        return jointQuery(ConditionFactory.create(this, field, value, PredicateQueryType.CONTAINS));
    }

    /**
     * Base check that two query conditions cannot appear together in a row.
     *
     * @param baseRelation relationship between query conditions
     */
    void checkBaseQueryTypeBefore(RelationType baseRelation) {
        // and/or must follow a value condition or an endGroup. Calling it as the first condition,
        // or after any type that is neither, throws.
        boolean valueCondition = ConditionTypeChecks.VALUE_CONDITION.matches(lastQueryType.getName());
        if (lastQueryType == PredicateQueryType.DEFAULT_TYPE
            || (!valueCondition && lastQueryType != RelationType.END_GROUP)) {
            throw new IllegalArgumentException("near \"" + baseRelation.getName() + "\": syntax error.");
        }
    }

    /**
     * Composite type query:
     *
     * And.
     *
     * @return Query object
     */
    public CloudDBZoneQuery<T> and() {
        return jointQuery(ConditionFactory.create(this, RelationType.AND));
    }

    /**
     * Composite type query:
     *
     * Or.
     *
     * @return Query object
     */
    public CloudDBZoneQuery<T> or() {
        return jointQuery(ConditionFactory.create(this, RelationType.OR));
    }

    /**
     * Composite type query:
     *
     * beginGroup.
     *
     * @return Query object
     */
    public CloudDBZoneQuery<T> beginGroup() {
        return jointQuery(ConditionFactory.create(this, RelationType.BEGIN_GROUP));
    }

    /**
     * Composite type query:
     *
     * endGroup.
     *
     * @return Query object
     */
    public CloudDBZoneQuery<T> endGroup() {
        return jointQuery(ConditionFactory.create(this, RelationType.END_GROUP));
    }

    /**
     * Check if the string is valid.
     *
     * @param groupStr string to check
     * @return returns true for valid direction and false for invalid
     */
    private boolean checkGroupDirectionValidity(String groupStr) {
        // Each '(' pushes the ')' it expects, and any other character must match the top of the
        // stack. "(())" passes. "())(" fails at the second ')'. "((" fails because the stack is
        // left non-empty. An empty string passes.
        Deque<Character> stack = new LinkedList<>();
        for (int i = 0; i < groupStr.length(); ++i) {
            char ch = groupStr.charAt(i);
            if (ch == '(') {
                stack.push(')');
            } else {
                if (stack.isEmpty() || stack.peek() != ch) {
                    return false;
                }
                stack.pop();
            }
        }
        return stack.isEmpty();
    }

    /**
     * Check:
     *
     * <p>The query condition cannot end with {@code and} or {@code or}</p>
     * <p>{@code beginGroup} and {@code endGroup} come in pairs with right direction</p>
     */
    void checkQueryConditionValidity() {
        // Rejects a query that ends in and() or or().
        if (lastQueryType == RelationType.OR || lastQueryType == RelationType.AND) {
            throw new IllegalArgumentException("near \"" + lastQueryType.getName() + "\": syntax error.");
        }

        // allGroupStr records every beginGroup and endGroup in call order, so this catches an
        // endGroup that comes before its beginGroup even when the counts match.
        if (!checkGroupDirectionValidity(allGroupStr.toString())) {
            throw new IllegalArgumentException("The query beginGroup and endGroup should come in pairs with right direction.");
        }
    }

    /**
     * Append a symbol to the current query statement.
     *
     * @param sb stringbuild that stores the current query conditions
     * @param relationType the type of query relationship to append current symbol
     */
    void appendRelationType(StringBuilder sb, RelationType relationType) {
        // A false flag suppresses one symbol only, because the flag is reset to true on every
        // call.
        if (shouldAppendAnd) {
            sb.append(relationType.getSymbol());
        }
        shouldAppendAnd = true;
    }

    /**
     * Performs an aggregation query and returns a FetchRequest.
     *
     * @param field aggregate fields
     * @param aggregateQueryType aggregate type
     * @param secretKey secret key info
     * @param keyPosition key position
     * @param isKeyEncrypt whether to encrypt
     * @return FetchRequest
     */
    FetchRequest getAggregateFetchRequest(String field, AggregateQueryType aggregateQueryType, String secretKey,
                                          long keyPosition, boolean isKeyEncrypt) {
        // The aggregate condition is applied to the request inside the lock, together with the
        // native request build, so concurrent aggregate queries do not mix their conditions.
        AggregateCondition aggregateCondition = new AggregateCondition(this, field, aggregateQueryType);
        synchronized (lock) {
            aggregateCondition.apply(mFetchRequest);
            // stashTargetFields and revertTargetFields bracket the aggregate target fields, so
            // those fields apply only to this native request.
            mFetchRequest.stashTargetFields();
            String targetFields = mFetchRequest.getTargetFields();
            String nick = aggregateCondition.getAlias();
            // An aggregate type named avg with alias a appends avg("a") to the existing target
            // fields.
            mFetchRequest.setTargetFields(targetFields + aggregateQueryType.getName() + "(\"" + nick + "\")");
            generateAggregateQueryCondition(secretKey, keyPosition, isKeyEncrypt);
            mFetchRequest.generateNativeFetchRequest();
            mFetchRequest.revertTargetFields();
        }

        return mFetchRequest;
    }

    /**
     * Generates a query object.
     *
     * @return FetchRequest Generates a query object
     */
    FetchRequest getFetchRequest() {
        synchronized (lock) {
            mFetchRequest.generateNativeFetchRequest();
        }
        return mFetchRequest;
    }

    /**
     * Generate the json query statement of an aggregation query from
     * queryConditions and aggregateQueryConditions.
     *
     * @param secretKey secret key info
     * @param keyPosition key position
     * @param isKeyEncrypt whether to encrypt
     */
    private void generateAggregateQueryCondition(String secretKey, long keyPosition, boolean isKeyEncrypt) {
        // Unlike generateQueryCondition, pagination rules are only verified here and no cursor
        // condition is added. The syntax check also runs before encryption rather than after it.
        try {
            if (paginateObject != null) {
                verifyPaginationQuery(queryConditions);
                verifyPaginationQuery(aggregateQueryConditions);
            }
            generateTempQueryConditions();
            checkQueryConditionValidity();
            encryptionQueryCondition(secretKey, keyPosition, isKeyEncrypt);

            JSONObject json = new JSONObject();
            json.put("queryConditions", tempConditions);

            String jsonStr = json.toString();
            mFetchRequest.setQueryCondition(jsonStr);
        } catch (JSONException e) {
            Log.w(TAG, "generate query condition failed.");
            // JSON failures are logged and rethrown as an IllegalArgumentException with no
            // message.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Generate a query statement.
     *
     * @param secretKey secret key info
     * @param keyPosition key position
     * @param isKeyEncrypt whether to encrypt
     */
    void generateQueryCondition(String secretKey, long keyPosition, boolean isKeyEncrypt) {
        // The order matters. Encryption runs on tempConditions before pagination, so the OrderBy
        // and cursor conditions that pagination adds are not encrypted by
        // encryptionQueryCondition; supplementsCloudPaginateQuery encrypts the cursor values
        // itself. The syntax check runs last, once every condition is in place.
        try {
            generateTempQueryConditions();
            encryptionQueryCondition(secretKey, keyPosition, isKeyEncrypt);
            generatePaginationCondition(secretKey, keyPosition, isKeyEncrypt);
            checkQueryConditionValidity();

            JSONObject json = new JSONObject();
            json.put("queryConditions", tempConditions);
            String jsonStr = json.toString();
            mFetchRequest.setQueryCondition(jsonStr);
        } catch (JSONException e) {
            // Any JSON failure surfaces as an IllegalArgumentException with no message.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Gets the names of the OrderBy fields in the query.
     *
     * @return list of the OrderBy field names as a string
     */
    String getIndexByQueryCondition() {
        // Reads tempConditions, so the result reflects the most recent generation and must follow
        // one. The result is in List.toString form, for example "[age, id]". Non-string field
        // names are skipped.
        List<String> list = new ArrayList<>();
        try {
            for (int i = 0; i < tempConditions.length(); ++i) {
                Object conditionType = tempConditions.getJSONObject(i).get("conditionType");
                if (PredicateQueryType.ORDER_BY.getName().equals(conditionType)) {
                    Object fieldName = tempConditions.getJSONObject(i).get("fieldName");
                    if (!(fieldName instanceof String)) {
                        continue;
                    }
                    // Cuts a '#' suffix such as the one encryption adds. "age#ope" yields "age".
                    String newFieldName = ((String) fieldName).split("#")[0];
                    list.add(newFieldName);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
        return list.toString();
    }

    /**
     * Gets the boolean tag used for paging queries.
     *
     * @return the boolean tag used for paging queries
     */
    boolean getPaginateFlag() {
        // Returns the same flag as isPaginate().
        return isPaginate;
    }

    /**
     * Check that the query type does not appear inside a group.
     *
     * @param keyword errors conditions
     */
    void verifyQueryConditionTypeShouldNotAppearInGroup(String keyword) {
        // beginGroupCount is the number of groups still open. Any open group rejects the keyword.
        if (beginGroupCount != 0) {
            throw new IllegalArgumentException("near \"" + keyword + "\": syntax error.");
        }
    }

    /**
     * Check if the query type occurs next to the composite conditions (And, Or).
     *
     * @param keyword keyword is wrong
     */
    void verifyQueryConditionTypeShouldNotNearByOrAnd(String keyword) {
        if (lastQueryType == RelationType.OR || lastQueryType == RelationType.AND) {
            throw new IllegalArgumentException("near \"" + keyword + "\": syntax error.");
        }
    }

    /**
     * Adds query information to the temporary OrderBy list.
     *
     * @param field The field to be added
     */
    void addAllOrderBys(String field) {
        allOrderBys.add(field);
    }

    /**
     * Record a beginGroup or endGroup bracket.
     *
     * @param relationType query condition
     */
    void appendAllGroupStr(RelationType relationType) {
        // endGroup decrements the count even without a matching beginGroup, so the count can go
        // below zero. allGroupStr still keeps the order for checkQueryConditionValidity.
        if (relationType == RelationType.BEGIN_GROUP) {
            allGroupStr.append('(');
            ++beginGroupCount;
        } else if (relationType == RelationType.END_GROUP) {
            allGroupStr.append(')');
            --beginGroupCount;
        } else {
            Log.w(TAG, "append group failed.");
        }
    }

    /**
     * Bind the type of query (ascending/descending).
     *
     * @param paginateOrderByType Paging flag for different types of queries
     */
    void setPaginateOrderByType(String paginateOrderByType) {
        this.paginateOrderByType = paginateOrderByType;
    }

    /**
     * Checks whether the query is sorted.
     *
     * @return true if the query is sorted
     */
    boolean isSorted() {
        return isSorted;
    }

    /**
     * Sets whether the query is sorted.
     *
     * @param sorted sorted or not
     */
    void setSorted(boolean sorted) {
        isSorted = sorted;
    }

    /**
     * Checks whether the current conditional statement is used for paging query.
     *
     * @return true if it is used for paging query
     */
    boolean isPaginate() {
        return isPaginate;
    }

    /**
     * Set the type of the last added query condition.
     *
     * @param lastQueryType last query type
     */
    void setLastQueryType(QueryType lastQueryType) {
        this.lastQueryType = lastQueryType;
    }

    /**
     * Obtains the type of the last added query condition.
     *
     * @return the last query type
     */
    QueryType getLastQueryType() {
        return lastQueryType;
    }

    /**
     * Obtains the specific query class type.
     *
     * @return specific query class type
     */
    Class<T> getClazz() {
        return mClazz;
    }

    /**
     * Sets the object in paging query.
     *
     * @param paginateObject object in paging query
     */
    void setPaginateObject(T paginateObject) {
        this.paginateObject = paginateObject;
    }

    /**
     * Obtains the object in paging query.
     *
     * @return the object in paging query
     */
    T getPaginateObject() {
        return paginateObject;
    }

    /**
     * Set the type of a paged query.
     *
     * @param paginateType type of paged query
     */
    void setPaginateType(PaginateQueryType paginateType) {
        this.paginateType = paginateType;
    }

    /**
     * Set whether the query is a paging query.
     *
     * @param paginate paging query or not
     */
    void setPaginate(boolean paginate) {
        isPaginate = paginate;
    }

    /**
     * Set whether the next relation symbol should be appended.
     *
     * @param needAnd append the relation symbol or not
     */
    void isNeedAppendAnd(boolean needAnd) {
        shouldAppendAnd = needAnd;
    }

    /**
     * Check if a limit has been set.
     *
     * @return if a limit has been set, true is returned, otherwise false is returned.
     */
    boolean isHasLimit() {
        return hasLimit;
    }

    /**
     * Encrypt data in query conditions.
     *
     * @param secretKey secret key info
     * @param keyPosition key position
     * @param isKeyEncrypt whether to encrypt
     * @throws JSONException JSONException
     */
    private void encryptionQueryCondition(String secretKey, long keyPosition, boolean isKeyEncrypt) throws JSONException {
        // Rewrites matching conditions in tempConditions only, so queryConditions keep their
        // plaintext values and each later generation starts from them again. For an encrypted
        // field "age", the condition becomes fieldName "age#ope", the string field type and the
        // encrypted value.
        if (!isKeyEncrypt) {
            Log.d(TAG, "no need to encrypt");
            return;
        }
        for (int i = 0; i < tempConditions.length(); i++) {
            JSONObject condition = tempConditions.getJSONObject(i);
            String type = condition.getString("conditionType");
            if (ConditionTypeChecks.ENCRYPTABLE.matches(type)) {
                // Every encryptable condition must carry fieldType and value. A missing key raises
                // JSONException, which both callers turn into IllegalArgumentException.
                FieldType fieldType = FieldType.fromValue(condition.getInt("fieldType"));
                Object valueObject = condition.get("value");
                DataValue dataValue = new DataValue(fieldType, valueObject);
                String fieldName = condition.getString("fieldName");
                Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
                if (CloudDBZoneObjectHelper.isEncryptedField(field)) {
                    condition.put("fieldName", fieldName + "#ope");
                    condition.put("fieldType", FieldType.OBJECT_FIELD_TYPE_STRING.getValue());
                    String tableName = CloudDBZoneObjectHelper.getTableName(mClazz);
                    condition.put("value", dataValue.encryptedObject(secretKey, keyPosition, tableName, fieldName));
                }
            }
        }
    }

    /**
     * Generate a temporary query statement based on the query conditions to be processed.
     */
    private void generateTempQueryConditions() {
        // Rebuilds tempConditions from scratch on each generation, copying only conditionType,
        // fieldName, fieldType and value. Entries added by encryption or pagination therefore
        // never accumulate across calls. Aggregate conditions follow the normal ones and carry
        // only their type and field name.
        tempConditions = new JSONArray();
        try {
            for (int i = 0; i < queryConditions.length(); ++i) {
                JSONObject condition = queryConditions.getJSONObject(i);
                JSONObject newCondition = new JSONObject();
                if (condition.has("conditionType")) {
                    newCondition.put("conditionType", condition.getString("conditionType"));
                }
                if (condition.has("fieldName")) {
                    newCondition.put("fieldName", condition.getString("fieldName"));
                }
                if (condition.has("fieldType")) {
                    newCondition.put("fieldType", condition.getInt("fieldType"));
                }
                if (condition.has("value")) {
                    newCondition.put("value", condition.get("value"));
                }
                tempConditions.put(i, newCondition);
            }
            for (int i = 0; i < aggregateQueryConditions.length(); ++i) {
                JSONObject condition = aggregateQueryConditions.getJSONObject(i);
                JSONObject newCondition = new JSONObject();
                if (condition.has("conditionType")) {
                    newCondition.put("conditionType", condition.getString("conditionType"));
                }
                if (condition.has("fieldName")) {
                    newCondition.put("fieldName", condition.getString("fieldName"));
                }
                // Aggregate entries are placed after the normal ones. With three normal conditions
                // and one aggregate, the aggregate goes at index 3.
                tempConditions.put(queryConditions.length() + i, newCondition);
            }
        } catch (JSONException e) {
            Log.w(TAG, "generate temp query conditions failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Check whether the field already has an OrderBy condition.
     *
     * @param fieldName the field name to be checked
     * @return indicates whether the field has an OrderBy condition
     */
    private boolean isPrimaryKeyInCondition(String fieldName) {
        // True when tempConditions already holds an ORDER_BY condition for this exact field name.
        // Other condition types are ignored.
        try {
            for (int i = 0; i < tempConditions.length(); ++i) {
                JSONObject condition = tempConditions.getJSONObject(i);
                if (PredicateQueryType.ORDER_BY.getName().equals(condition.getString("conditionType"))
                    && fieldName.equals(condition.getString("fieldName"))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "check primary key in condition failed.");
            throw new IllegalArgumentException();
        }
        return false;
    }

    /**
     * Generate a paged query statement.
     *
     * @param secretKey secret key info
     * @param keyPosition key position
     * @param isKeyEncrypt whether to encrypt
     * @throws JSONException JSONException
     */
    private void generatePaginationCondition(String secretKey, long keyPosition, boolean isKeyEncrypt) throws JSONException {
        if (paginateObject == null) {
            return;
        }
        verifyPaginationQuery(queryConditions);
        verifyPaginationQuery(aggregateQueryConditions);
        supplementsOrderByFields();
        supplementsCloudPaginateQuery(secretKey, keyPosition, isKeyEncrypt);
        supplementsLocalPaginateQuery();
        addLocalPaginateQueryArgs();
    }

    /**
     * Complete the OrderBy field.
     */
    private void supplementsOrderByFields() {
        // Forces every primary key into the sort so the pagination cursor identifies a single row.
        // Without a user sort, " order by " is added once and each key follows in ascending order.
        // With a user sort, keys not already sorted are appended in the user's direction.
        StringBuilder strBuilder = mFetchRequest.getOrder();
        if (!isSorted) {
            strBuilder.append(" order by ");
        }
        // The default branch sets isSorted to true, so only the first primary key takes it. Later
        // keys go through the user-sort branch with paginateOrderByType already ascending, which
        // gives the same ascending result.
        for (String primaryKey : primaryKeys) {
            // user defined sort type
            if (isSorted) {
                // This checks the JSON conditions. The next check uses allOrderBys, which tracks
                // what the SQL order clause already holds.
                if (!isPrimaryKeyInCondition(primaryKey)) {
                    addPrimaryKeyToOrderByCondition(primaryKey, paginateOrderByType);
                }
                if (!allOrderBys.contains(primaryKey)) {
                    // Each entry in this branch has the form ",<quoted key> <direction> " with a
                    // trailing space. The previous entry's space or comma is dropped here before
                    // the separator is added.
                    removeLastInvalidCharacter(strBuilder);
                    strBuilder.append(',');
                    strBuilder.append(ConditionFactory.quoteName(primaryKey));
                    strBuilder.append(' ');
                    strBuilder.append(paginateOrderByType);
                    strBuilder.append(' ');
                    allOrderBys.add(primaryKey);
                }
            } else {
                // default sort type
                addPrimaryKeyToOrderByCondition(primaryKey, PredicateQueryType.ORDER_BY_ASC.getName());
                // In the default branch entries end with a comma instead. For key id the clause
                // becomes " order by <quoted id> <ascending name>,".
                strBuilder.append(ConditionFactory.quoteName(primaryKey));
                strBuilder.append(' ');
                strBuilder.append(PredicateQueryType.ORDER_BY_ASC.getName());
                strBuilder.append(',');
                allOrderBys.add(primaryKey);
                // Fixes the direction to ascending, so later keys and the local tuple comparison
                // use it too.
                paginateOrderByType = PredicateQueryType.ORDER_BY_ASC.getName();
                isSorted = true;
            }
        }
        // Removes at most one trailing comma or space left by the last entry.
        removeLastInvalidCharacter(strBuilder);
    }

    /**
     * Delete a trailing comma or space.
     *
     * @param strBuilder the data to be deleted
     */
    private void removeLastInvalidCharacter(StringBuilder strBuilder) {
        // Deletes a single character only. A builder ending in ", " loses just the space.
        int len = strBuilder.length();
        if (len == 0) {
            return;
        }
        char ch = strBuilder.charAt(len - 1);
        if (ch == ',' || ch == ' ') {
            strBuilder.deleteCharAt(len - 1);
        }
    }

    /**
     * Check the EqualTo value of the query object.
     *
     * @param element a piece of data
     * @throws JSONException JSONException
     */
    private void verifyConditionEqualTo(JSONObject element) throws JSONException {
        String fullName = element.getString("fieldName");
        // Drops any '#' suffix so the schema lookup uses the declared field name.
        String fieldName = fullName.split("#")[0];
        Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
        FieldType type = Validator.toFieldType(field.getGenericType().toString());
        // Text fields are rejected as EqualTo filters in a paginated query.
        if (type == FieldType.OBJECT_FIELD_TYPE_TEXT) {
            throw new IllegalArgumentException("The query of pagination EqualTo field does not support Text.");
        }
    }

    /**
     * Check the OrderBy value of the query object.
     *
     * @param element a piece of data
     * @throws JSONException JSONException
     */
    private void verifyConditionOrderBy(JSONObject element) throws JSONException {
        String fullName = element.getString("fieldName");
        // Drops any '#' suffix before the schema lookup, as in verifyConditionEqualTo.
        String fieldName = fullName.split("#")[0];
        Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
        String orderByType = element.getString("value");
        // Every OrderBy must use the single direction held in paginateOrderByType, because the
        // local tuple comparison applies one operator to all columns.
        if (!paginateOrderByType.equals(orderByType)) {
            throw new IllegalArgumentException("The query of pagination OrderBy support only one type.");
        }

        FieldType type = Validator.toFieldType(field.getGenericType().toString());
        // Byte arrays, Text and booleans cannot be pagination sort keys. addLocalPaginateQueryArgs
        // has no case for them either.
        if (type == FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY || type == FieldType.OBJECT_FIELD_TYPE_TEXT
            || type == FieldType.OBJECT_FIELD_TYPE_BOOLEAN) {
            throw new IllegalArgumentException("The query of pagination OrderBy field does not support ByteArray, Boolean, Text.");
        }
    }

    /**
     * Check data paging query conditions.
     *
     * @param queryConditions query conditions
     * @throws JSONException JSONException
     */
    private void verifyPaginationQuery(JSONArray queryConditions) throws JSONException {
        // Pagination rules on the raw conditions: no OrderBy field may repeat, no aggregate is
        // allowed, only the listed condition types may appear, and every EqualTo must come before
        // the first OrderBy. For example, equalTo("a", 1).orderByAsc("b") passes, while
        // orderByAsc("b").equalTo("a", 1) is rejected.
        Set<String> allOrderBySet = new HashSet<>(allOrderBys);
        // A set smaller than the list means some field was sorted twice. The list [age, age] gives
        // a set of size 1.
        if (allOrderBys.size() != allOrderBySet.size()) {
            throw new IllegalArgumentException("The query of pagination OrderBy has duplicate field.");
        }
        boolean hasOrderBy = false;
        for (int i = 0; i < queryConditions.length(); i++) {
            JSONObject condition = queryConditions.getJSONObject(i);
            String type = condition.getString("conditionType");
            if (AggregateQueryType.isValid(type)) {
                throw new IllegalArgumentException("The query condition of pagination does not support aggregate query.");
            }
            if (!ConditionTypeChecks.PAGINATION_ALLOWED.matches(type)) {
                throw new IllegalArgumentException("The query condition of pagination only support EqualTo, OrderBy, Limit, LessThan, LessThanOrEqualTo, GreaterThan, GreaterThanOrEqualTo.");
            }

            if (ConditionTypeChecks.EQUAL_TO.matches(type)) {
                // OrderBy must behind EqualTo
                if (hasOrderBy) {
                    throw new IllegalArgumentException("The " + type + " must be before OrderBy in the query of pagination.");
                }
                verifyConditionEqualTo(condition);
            }

            if (PredicateQueryType.ORDER_BY.getName().equals(type)) {
                verifyConditionOrderBy(condition);
                hasOrderBy = true;
            }

        }
    }

    /**
     * Set the required partial conditions to native clouddb local query.
     */
    private void addLocalPaginateQueryArgs() {
        // Adds one selection argument per OrderBy field, in allOrderBys order, to fill the
        // placeholders built by supplementsLocalPaginateQuery. Each value is read from the
        // pagination object by reflection.
        for (String fieldName : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
            Validator.requireNonNull(field);
            try {
                Object object = field.get(paginateObject);
                if (object == null) {
                    // A null value is rejected because the cursor needs a value for every primary
                    // and OrderBy key.
                    throw new IllegalArgumentException("The query object primary or OrderBy key values must be set.");
                }
                FieldType type = Validator.toFieldType(field.getGenericType().toString());
                // Numeric values go through their string form and back into the matching boxed
                // type. An int field holding 42 becomes "42" and then Integer 42.
                String value = object.toString();
                switch (type) {
                    case OBJECT_FIELD_TYPE_BYTE:
                        mFetchRequest.addSelectionArgs(Byte.valueOf(value));
                        break;
                    case OBJECT_FIELD_TYPE_SHORT:
                        mFetchRequest.addSelectionArgs(Short.valueOf(value));
                        break;
                    case OBJECT_FIELD_TYPE_INT:
                        mFetchRequest.addSelectionArgs(Integer.valueOf(value));
                        break;
                    case OBJECT_FIELD_TYPE_LONG:
                        mFetchRequest.addSelectionArgs(Long.valueOf(value));
                        break;
                    case OBJECT_FIELD_TYPE_FLOAT:
                        mFetchRequest.addSelectionArgs(Float.valueOf(value));
                        break;
                    case OBJECT_FIELD_TYPE_DOUBLE:
                        mFetchRequest.addSelectionArgs(Double.valueOf(value));
                        break;
                    case OBJECT_FIELD_TYPE_STRING:
                        mFetchRequest.addSelectionArgs(String.valueOf(object));
                        break;
                    case OBJECT_FIELD_TYPE_DATE:
                        // Dates are passed as epoch milliseconds through addSelectionArgsDate.
                        addSelectionArgsDate(field);
                        break;
                    default:
                        // Boolean, Text, byte array and any other unlisted type end here and abort
                        // the query.
                        throw new IllegalArgumentException("The query object has illegal type field.");
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }
        }
    }

    /**
     * Date type data is converted to a timestamp.
     *
     * @param field attribute of query object
     * @throws IllegalAccessException IllegalAccessException
     */
    private void addSelectionArgsDate(Field field) throws IllegalAccessException {
        Object object = field.get(paginateObject);
        // Only a Date instance adds an argument. A Date 1000 ms after the epoch adds 1000L.
        if (object instanceof Date) {
            mFetchRequest.addSelectionArgs(((Date) object).getTime());
        }
    }

    /**
     * Add the cloud paging query condition.
     *
     * @param secretKey secret key info
     * @param keyPosition key position
     * @param isKeyEncrypt whether to encrypt
     * @throws JSONException JSONException
     */
    private void supplementsCloudPaginateQuery(String secretKey, long keyPosition, boolean isKeyEncrypt) throws JSONException {
        // Sends the same cursor to the cloud: a condition whose type is the pagination type name
        // and whose value lists the object's OrderBy values in allOrderBys order.
        JSONArray argsJsonArray = new JSONArray();
        for (String fieldName : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
            Validator.requireNonNull(field);
            Object object;
            try {
                object = field.get(paginateObject);
                if (object == null) {
                    throw new IllegalArgumentException("The query object primary or OrderBy key values must be set.");
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }
            // A value is encrypted only when encryption is requested and the field itself is
            // marked encrypted.
            if (isKeyEncrypt && CloudDBZoneObjectHelper.isEncryptedField(field)) {
                FieldType fieldType = Validator.toFieldType(field.getGenericType().toString());
                DataValue dataValue = new DataValue(fieldType, object);
                String tableName = CloudDBZoneObjectHelper.getTableName(mClazz);
                object = dataValue.encryptedObject(secretKey, keyPosition, tableName, fieldName);
            }
            // Dates are sent as epoch milliseconds and Text as its wrapped content. Other values
            // go in unchanged.
            if (object instanceof Date) {
                argsJsonArray.put(((Date) object).getTime());
            } else if (object instanceof Text) {
                argsJsonArray.put(((Text) object).get());
            } else {
                argsJsonArray.put(object);
            }
        }
        JSONObject condition = new JSONObject();
        condition.put("conditionType", paginateType.getName());
        condition.put("value", argsJsonArray);
        // Appended after the OrderBy conditions that supplementsOrderByFields added to
        // tempConditions.
        tempConditions.put(condition);
    }

    /**
     * Complete the local query statement on the native side.
     */
    private void supplementsLocalPaginateQuery() {
        // Builds a row-value comparison over every OrderBy column and appends it to the local SQL.
        // For allOrderBys [age, id], START_AFTER and ascending order, the tail reads ("age","id")
        // > (?,?), placed after whatever symbol appendRelationType adds. Both the column list and
        // the placeholders come from allOrderBys, so addLocalPaginateQueryArgs must add its
        // arguments in the same order.
        StringBuilder strBuilder = mFetchRequest.getSqlRequest();
        // Emits no relation symbol if isNeedAppendAnd(false) was called last. Either way the flag
        // is true again afterwards.
        appendRelationType(strBuilder, RelationType.AND);
        strBuilder.append('(');
        for (String fieldName : allOrderBys) {
            strBuilder.append('\"');
            strBuilder.append(fieldName);
            strBuilder.append('\"');
            strBuilder.append(',');
        }
        int len = strBuilder.length();
        // Overwrites the comma after the last quoted column with the closing bracket, so the list
        // never ends in ",)".
        strBuilder.replace(len - 1, len, ")");

        // For a descending sort every operator flips. Starting at the object means "<=" rather
        // than ">=", because rows earlier in the result order hold larger values.
        switch (paginateType) {
            case START_AT:
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    strBuilder.append(" >= ");
                } else {
                    strBuilder.append(" <= ");
                }
                break;
            case START_AFTER:
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    strBuilder.append(" > ");
                } else {
                    strBuilder.append(" < ");
                }
                break;
            case END_AT:
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    strBuilder.append(" <= ");
                } else {
                    strBuilder.append(" >= ");
                }
                break;

            case END_BEFORE:
                if (PredicateQueryType.ORDER_BY_ASC.getName().equals(paginateOrderByType)) {
                    strBuilder.append(" < ");
                } else {
                    strBuilder.append(" > ");
                }
                break;
            default:
                break;
        }

        strBuilder.append('(');
        for (int i = 0; i < allOrderBys.size(); i++) {
            strBuilder.append('?');
            strBuilder.append(',');
        }
        len = strBuilder.length();
        // Same step for the placeholders: the last "?," becomes "?)", giving exactly one
        // placeholder per OrderBy column.
        strBuilder.replace(len - 1, len, ")");
        mFetchRequest.setSqlRequest(strBuilder);
    }

    /**
     * Add an OrderBy condition for the primary key to the temporary query conditions.
     *
     * @param key key to be added
     * @param orderByType sort type (ascending/descending)
     */
    private void addPrimaryKeyToOrderByCondition(String key, String orderByType) {
        try {
            CloudDBZoneObjectSchema.getFieldByName(key, mClazz);
            JSONObject json = new JSONObject();
            json.put("fieldName", key);
            json.put("conditionType", PredicateQueryType.ORDER_BY.getName());
            json.put("value", orderByType);
            // Appended after the copied conditions, so it lands after any encrypted condition and
            // before the cloud cursor condition.
            tempConditions.put(json);
        } catch (JSONException e) {
            Log.w(TAG, "addPaginateOrderByCondition: add direction condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Add limit semantics to the json object.
     *
     * @param number limit limit the number of returned
     * @param offset limit the offset of the returned result (starting from 0)
     */
    private void addLimitCondition(int number, int offset) {
        // A limit is rejected inside an open group or directly after and/or.
        verifyQueryConditionTypeShouldNotAppearInGroup(PredicateQueryType.LIMIT_CONDITION.getName());
        verifyQueryConditionTypeShouldNotNearByOrAnd(PredicateQueryType.LIMIT_CONDITION.getName());
        try {
            JSONObject value = new JSONObject();
            // INVALID_OFFSET marks the one-argument form, which sends no offset key.
            if (offset != INVALID_OFFSET) {
                value.put("offset", offset);
            }
            value.put("number", number);

            // Only one limit condition is kept; a later limit() replaces the existing value in
            // place. limit(10, 5) followed by limit(20) leaves {"number":20} with no offset.
            for (int i = 0; i < queryConditions.length(); ++i) {
                JSONObject condition = queryConditions.getJSONObject(i);
                if (PredicateQueryType.LIMIT_CONDITION.getName().equals(condition.getString("conditionType"))) {
                    condition.put("value", value);
                    return;
                }
            }

            JSONObject json = new JSONObject();
            json.put("conditionType", PredicateQueryType.LIMIT_CONDITION.getName());
            json.put("value", value);

            queryConditions.put(json);
        } catch (JSONException e) {
            Log.w(TAG, "addLimitCondition: add limit condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Query data policy
     */
    public enum CloudDBZoneQueryPolicy {
        /**
         * getIndex returns 1 for local only, 2 for cloud only and 3 for the default policy.
         */
        POLICY_QUERY_FROM_LOCAL_ONLY(1), POLICY_QUERY_FROM_CLOUD_ONLY(2), POLICY_QUERY_DEFAULT(3);

        private final int sourceIndex;

        CloudDBZoneQueryPolicy(int sourceIndex) {
            this.sourceIndex = sourceIndex;
        }

        public int getIndex() {
            return this.sourceIndex;
        }
    }

    /**
     * Aggregation query result
     */
    static class AggregateQueryResult<E extends Number> {
        private E result;

        /**
         * Return format is unified as Number
         *
         * @return Number
         */
        Number getNumberResult() {
            return this.result;
        }
    }
}
