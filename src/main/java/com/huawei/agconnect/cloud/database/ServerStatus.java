/*
 * Holds one server timestamp, built through the package-private build and setServerTimestamp
 * chain.
 */
package com.huawei.agconnect.cloud.database;

/**
 * synchronous result
 *
 */
public final class ServerStatus {
    private long serverTimestamp;

    private ServerStatus(){}

    ServerStatus setServerTimestamp(Long serverTimestamp){
        // A null timestamp is stored as 0, so
        // ServerStatus.build().setServerTimestamp(null).getServerTimestamp() returns 0; both paths
        // return this for chaining.
        if(null == serverTimestamp) {
            this.serverTimestamp = 0L;
            return this;
        }
        this.serverTimestamp = serverTimestamp;
        return this;
    }

    static ServerStatus build(){
        return new ServerStatus();
    }


    /**
     * get server timestamp
     * @return server timestamp, 0 if none was set
     */
    public long getServerTimestamp(){
        return serverTimestamp;
    }



}
