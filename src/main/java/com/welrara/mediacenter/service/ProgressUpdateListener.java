/*
 * Callback that receives a single progress value as work advances.
 */
package com.welrara.mediacenter.service;

public interface ProgressUpdateListener {

    /**
     * @param progress 0-100
     */
    void onUpdateProgress(int progress);
}
