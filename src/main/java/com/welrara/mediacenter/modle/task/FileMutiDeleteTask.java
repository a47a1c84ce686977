/*
 * Deletes the files of a FileInfo list on the AsyncTask worker thread, reporting percentage
 * progress after each file and a result code at the end through the optional Callback on the main
 * thread. The caller's list is pruned in place from the worker thread, so it should be left alone
 * until onFinished arrives.
 */
package com.welrara.mediacenter.modle.task;

import android.content.Context;
import android.os.AsyncTask;

import com.welrara.mediacenter.bean.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除多个文件（只删文件，数据库记录由调用者删除）。
 * 结果：0 全部删除，4 删除失败，8 部分删除；回调在主线程。
 * 删不掉的文件会从传入的列表里移除，回调时列表只剩已删除的文件。
 */
public class FileMutiDeleteTask extends AsyncTask<Void, Integer, Integer> {

    public interface Callback {
        /**
         * @param progress 0-100
         */
        void onProgress(int progress);

        void onFinished(int errCode);
    }

    private Callback mCallback;
    private List<FileInfo> mFileInfos;

    /**
     * @param context 调用者都传 null，不使用
     */
    public FileMutiDeleteTask(Callback callback, Context context, List<FileInfo> fileInfos) {
        mCallback = callback;
        mFileInfos = fileInfos;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int total = mFileInfos.size();
        List<FileInfo> notDeleted = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            File file = new File(mFileInfos.get(i).getPath());
            // 已经不存在的文件算作已删除
            if (file.exists() && !file.delete()) {
                notDeleted.add(mFileInfos.get(i));
            }
            // Progress is the share of files handled so far in integer percent: with 3 files it
            // reports 33, 66, then 100. An empty list skips the loop, so nothing is divided by
            // zero.
            publishProgress((i + 1) * 100 / total);
        }
        mFileInfos.removeAll(notDeleted);
        if (notDeleted.isEmpty()) {
            return 0;
        } else if (mFileInfos.isEmpty()) {
            // Reached only when some deletion failed and, after pruning, no file is left in the
            // list.
            return 4;
        }
        return 8;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mCallback != null) {
            mCallback.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mCallback != null) {
            mCallback.onFinished(result);
        }
    }
}
