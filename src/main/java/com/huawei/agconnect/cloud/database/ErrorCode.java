/*
 * Holds a single error constant and exposes its integer code through getCode.
 */
package com.huawei.agconnect.cloud.database;

enum ErrorCode {
    INDEX_NOT_FOUND(1001007);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
