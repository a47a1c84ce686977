/*
 * Lists the five aggregate operations a query can use, each holding its upper-case text, and
 * checks whether a string exactly matches one of those texts.
 */
package com.huawei.agconnect.cloud.database;

enum AggregateQueryType implements v {
    /**
     * AVG
     */
    AVG("AVG"),
    /**
     * SUM
     */
    SUM("SUM"),
    /**
     * MAX
     */
    MAX("MAX"),
    /**
     * MIN
     */
    MIN("MIN"),
    /**
     * COUNT
     */
    COUNT("COUNT");

    private final String value;

    AggregateQueryType(String value) {
        this.value = value;
    }

    /**
     * The match is case-sensitive, so "avg" returns false, and a null field throws
     * NullPointerException.
     */
    static boolean isValid(String field) {
        for (AggregateQueryType type : AggregateQueryType.values()) {
            if (field.equals(type.a())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String a() {
        return this.value;
    }

    @Override
    public String b() {
        return this.value;
    }

    public int c() {
        return this.ordinal();
    }
}
