/*
 * Callback for saving a photo: success gives the saved file's path and Uri, and failure gives
 * nothing.
 */
package cn.welrara.baselib.listener;

import android.net.Uri;

/**
 * 拍照完毕后保存图片的监听器
 */

public interface OnSavePhotoListener {
    void onSuccess(String path, Uri uri);

    void onFail();
}
