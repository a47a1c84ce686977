/*
 * Lists audio files from the local file database, drops those under 100 KB, and lets the user
 * play, share or delete them. Loading runs on an IO thread through RxJava. Preview images are then
 * filled in two items at a time, and each batch is pushed to the adapter through updateData.
 * Playing and sharing first ask the system media scanner for a content URI and fall back to a
 * FileProvider URI; for playback, the main-looper handler also acts as a two-second timeout. Edit
 * mode rests on three pieces of shared state: the adapter flag, the per-item select flag and
 * mSelectFileInfos. The click handlers, cancelFileOP and the delete flow must keep all three in
 * step.
 */
package com.welrara.mediacenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.adapter.AudioViewAdapter;
import com.welrara.mediacenter.base.PaintBaseActivity;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.modle.db.FileInfoService;
import com.welrara.mediacenter.modle.task.FileMutiDeleteTask;
import com.welrara.mediacenter.utils.AppUtils;
import com.welrara.mediacenter.utils.DialogUtils;
import com.welrara.mediacenter.utils.MediaFileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import momo.cn.edu.fjnu.androidutils.utils.ToastUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the adapter's OnRecyclerItemClickListener, so row taps drive both playback and
 * selection.
 */
public class AudioViewActivity extends PaintBaseActivity implements View.OnClickListener, OnRecyclerItemClickListener<FileInfo> {
    private static final String TAG = "AudioViewActivity";

    @ViewInject(R.id.rv_content)
    private RecyclerView mRvContent;

    /**
     * Created with an empty list; setItems from updateData replaces its content after each load
     * and each preview batch.
     */
    private AudioViewAdapter mAdapter;

    @ViewInject(R.id.tv_no_data)
    private TextView mTvNoData;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_audio_view;
    }

    @Override
    public void init() {
        // Must exist before any click handler runs, because the handlers add to, remove from and
        // iterate this list.
        mSelectFileInfos = new ArrayList<>(10);
        mLayoutFileOp.setVisibility(View.GONE);
        // Runs on the main looper, so openAudioUri always starts playback from the UI thread. A
        // what 2 message is the timeout posted by loadAudioOpen; it carries the FileInfo and
        // builds a FileProvider URI itself. A what 5 message carries a URI the scan callback has
        // already resolved.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    Log.i(TAG, "获取音频媒体库URI超时，准备使用FileProvider方式播放");
                    FileInfo fileInfo = (FileInfo) msg.obj;
                    Uri uri = FileProvider.getUriForFile(x.app(),
                            getPackageName() + ".fileprovider", new File(fileInfo.getPath()));
                    openAudioUri(uri);
                } else if (msg.what == 5) {
                    Log.i(TAG, "正在打开音频播放");
                    Uri uri = (Uri) msg.obj;
                    openAudioUri(uri);
                }
            }
        };
        mLayoutFileShare.setOnClickListener(this);
        mLayoutFileDelete.setOnClickListener(this);
        mLayoutFileCancel.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);

        mRvContent.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new AudioViewAdapter(this, new ArrayList<>(), this);
        mRvContent.setAdapter(mAdapter);

        // Only the first load shows the loading dialog; reloads from onScanFinished refresh
        // without it.
        loadData(true);
        setTitleConfig(R.string.type_audio);
    }

    private long mLastUpdateDataTime = 0;

    @Override
    protected void onDestroy() {
        // Disposes each pending RxJava chain and drops queued handler messages, so no list update,
        // database write or player launch fires after the activity is gone. Without this, a queued
        // timeout message would still open the player.
        if (mLoadDisposable != null && !mLoadDisposable.isDisposed()) {
            mLoadDisposable.dispose();
        }
        if (mLoadPreviewPhotoDisposable != null && !mLoadPreviewPhotoDisposable.isDisposed()) {
            mLoadPreviewPhotoDisposable.dispose();
        }
        if (mDeleteDisposable != null && !mDeleteDisposable.isDisposed()) {
            mDeleteDisposable.dispose();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onBackEvent() {
        onBackPressed();
    }

    @Override
    public void onScanFinished() {
        // Passes false, so this reload does not show the loading dialog.
        loadData(false);
    }

    private Disposable mLoadDisposable;

    private void loadData(final boolean isFirstLoad) {
        // The database query and size filter run on Schedulers.io(), and the result is applied on
        // the main thread. A null or empty query result becomes an empty list, which shows
        // mTvNoData instead of the list. On error the dialog is closed and a toast shown, and the
        // adapter keeps whatever it held before.
        if (isFirstLoad) {
            DialogUtils.showLoadingDialog(this, true);
        }
        mLoadDisposable = Observable.just(1)
                .map(new Function<Integer, List<FileInfo>>() {
                    @Override
                    public List<FileInfo> apply(Integer integer) throws Exception {
                        FileInfoService service = new FileInfoService();
                        List<FileInfo> dataList = service.getAllAudioFileInfos();
                        if (dataList == null || dataList.size() <= 0) {
                            return new ArrayList<>();
                        }
                        // Filtering happens on the IO thread before the list reaches the adapter,
                        // so small files never appear, not even briefly.
                        filterAudioFileInfos(dataList);
                        return dataList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FileInfo>>() {
                    @Override
                    public void accept(List<FileInfo> fileInfos) throws Exception {
                        DialogUtils.closeLoadingDialog();
                        updateData(fileInfos);
                        if (fileInfos.size() > 0) {
                            mRvContent.setVisibility(View.VISIBLE);
                            mTvNoData.setVisibility(View.GONE);
                        } else {
                            mRvContent.setVisibility(View.GONE);
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                        //预览图
                        loadPreviewPhotos(fileInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        DialogUtils.closeLoadingDialog();
                        Toast.makeText(AudioViewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 过滤过小的音频
     */
    private void filterAudioFileInfos(List<FileInfo> dataList) {
        // Removes in place through the iterator, because calling dataList.remove inside a for-each
        // loop would throw ConcurrentModificationException. The limit is 100 * 1024 = 102400
        // bytes: an 80 KB file (81920 bytes) is dropped, while a file of exactly 102400 bytes is
        // kept.
        Iterator<FileInfo> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            FileInfo info = iterator.next();
            if (info.getSize() < 100 * 1024) {
                iterator.remove();
            }
        }
    }

    @ViewInject(R.id.layout_file_share)
    private LinearLayout mLayoutFileShare;
    @ViewInject(R.id.layout_file_delete)
    private LinearLayout mLayoutFileDelete;
    @ViewInject(R.id.layout_file_cancel)
    private LinearLayout mLayoutFileCancel;

    @ViewInject(R.id.iv_page_right)
    private ImageView mIvEdit;

    @ViewInject(R.id.layout_file_op)
    private LinearLayout mLayoutFileOp;

    @Override
    public void onViewClick(View view, int viewId) {
        // Dispatches on the ids of the four views that init registers with this listener.
        if (viewId == R.id.layout_file_delete) {
            Log.i(TAG, "文件删除");
            showMutiFileDeleteTipDialog();
        } else if (viewId == R.id.layout_file_share) {
            Log.i(TAG, "文件分享");
            shareFiles();
        } else if (viewId == R.id.layout_file_cancel) {
            Log.i(TAG, "文件操作取消");
            cancelFileOP();
        } else if (viewId == R.id.iv_page_right) {
            // The title-bar icon toggles edit mode. Entering clears any old selection, hides share
            // and delete until a row is picked, and swaps in the cancel icon. Leaving restores the
            // edit icon and goes through cancelFileOP.
            if (!mAdapter.isEditMode()) {
                mSelectFileInfos.clear();
                mAdapter.setEditMode(true);
                mLayoutFileOp.setVisibility(View.VISIBLE);
                mLayoutFileShare.setVisibility(View.GONE);
                mLayoutFileDelete.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                mIvEdit.setImageResource(R.drawable.iv_cancel);
            } else {
                mIvEdit.setImageResource(R.drawable.icon_edit3);
                cancelFileOP();
            }
        }
    }

    /**
     * Holds the FileInfo objects currently marked in edit mode. They are the same objects as in
     * the adapter list, so their select flag is what the rows show. remove and removeAll match
     * entries by FileInfo equality.
     */
    private List<FileInfo> mSelectFileInfos;

    @Override
    public void onItemClickListener(View view, int position, FileInfo fileInfo) {
        Log.i(TAG, "onItemClickListener");
        // In edit mode a tap flips the row's select flag and updates the list to match. Share and
        // delete stay visible while at least one entry remains: pick two rows, unpick one, and
        // they stay shown; unpick the second and they hide. Outside edit mode the tap opens the
        // file for playback.
        if (mAdapter.isEditMode()) {
            fileInfo.setSelect(!fileInfo.isSelect());
            if (fileInfo.isSelect()) {
                mSelectFileInfos.add(fileInfo);
                mLayoutFileShare.setVisibility(View.VISIBLE);
                mLayoutFileDelete.setVisibility(View.VISIBLE);
            } else {
                mSelectFileInfos.remove(fileInfo);
                if (mSelectFileInfos.size() == 0) {
                    mLayoutFileShare.setVisibility(View.GONE);
                    mLayoutFileDelete.setVisibility(View.GONE);
                } else {
                    mLayoutFileShare.setVisibility(View.VISIBLE);
                    mLayoutFileDelete.setVisibility(View.VISIBLE);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Log.i(TAG, "打开音频播放");
            loadAudioOpen(fileInfo);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, FileInfo fileInfo) {
        Log.i(TAG, "onItemLongClick");
        // Only acts outside edit mode, where it enters edit mode with the pressed row as the
        // single selection, so share and delete show at once. A long press inside edit mode does
        // nothing.
        if (!mAdapter.isEditMode()) {
            mSelectFileInfos.clear();
            mAdapter.setEditMode(true);
            fileInfo.setSelect(true);
            mSelectFileInfos.add(fileInfo);
            mLayoutFileOp.setVisibility(View.VISIBLE);
            mLayoutFileShare.setVisibility(View.VISIBLE);
            mLayoutFileDelete.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showMutiFileDeleteTipDialog() {
        // Copies the selection when the dialog opens, so the delete task and the later retainAll
        // work on a fixed list.
        final List<FileInfo> selectFileInfos = new ArrayList<>(100);
        selectFileInfos.addAll(mSelectFileInfos);
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.tip)
                .setMessage(R.string.delete_selected_files)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        DialogUtils.showLoadingDialog(AudioViewActivity.this, false);
                        FileMutiDeleteTask task = new FileMutiDeleteTask(new FileMutiDeleteTask.Callback() {
                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onFinished(int errorCode) {
                                // Error codes 0, 8 and 4 each show their own toast string; any
                                // other code shows none, but edit mode is still reset and the list
                                // cleanup still runs.
                                mAdapter.setEditMode(false);
                                DialogUtils.closeLoadingDialog();
                                if (errorCode == 0) {
                                    ToastUtils.showToast(getString(R.string.alerady_delete_select));
                                } else if (errorCode == 8) {
                                    ToastUtils.showToast(getString(R.string.delete_part_file_error));
                                } else if (errorCode == 4) {
                                    ToastUtils.showToast(getString(R.string.delete_select_error));
                                }
                                // Order matters: cancelFileOP only clears the select flags and
                                // keeps mSelectFileInfos filled. deleteSelectFileInfos still needs
                                // those entries; files still on disk leave them, so their rows and
                                // records stay.
                                cancelFileOP();
                                mSelectFileInfos.retainAll(selectFileInfos);

                                //删除FileInfo
                                deleteSelectFileInfos();
                            }
                        }, null, selectFileInfos);
                        task.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void shareFiles() {
        // Shares at most 20 selected files; above that, only a toast is shown. Each path goes to
        // MediaScannerConnection.scanFile, whose listener is called once per path. uris fills in
        // callback order while mScanAudioCount counts the calls, so the share intent is built only
        // when the count equals the number of paths. For example, three files give three callbacks
        // and the intent is built after the third.
        final ArrayList<Uri> uris = new ArrayList<>();
        List<FileInfo> fileInfos = new ArrayList<>(100);
        List<String> filePaths = new ArrayList<>();

        fileInfos.addAll(mSelectFileInfos);
        if (fileInfos.size() > 20) {
            Toast.makeText(this, R.string.share_max_count_photo_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reset before scanning because the counter is a field that keeps its value from the
        // previous share.
        mScanAudioCount = 0;
        for (FileInfo fileInfo : fileInfos) {
            filePaths.add(fileInfo.getPath());
        }
        DialogUtils.showLoadingDialog(this, false);

        MediaScannerConnection.scanFile(this, filePaths.toArray(new String[]{}), null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                mScanAudioCount++;
                // A null URI means the scanner gave no media-store entry, so a FileProvider URI
                // for the same path is used instead.
                uris.add(uri != null ? uri : FileProvider.getUriForFile(x.app(), getPackageName() + ".fileprovider", new File(path)));
                if (mScanAudioCount == filePaths.size()) {
                    Log.i(TAG, "媒体库扫描完成");
                    // The scanner listener runs off the main thread, so closing the dialog and
                    // starting the chooser are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.closeLoadingDialog();
                            for (Uri uri : uris) {
                                Log.i(TAG, "shareFiles->uri:" + uri);
                            }

                            Intent shareIntent = new Intent();
                            // One URI uses ACTION_SEND with a single EXTRA_STREAM; two or more use
                            // ACTION_SEND_MULTIPLE with the whole list.
                            if (uris.size() == 1) {
                                shareIntent.setAction("android.intent.action.SEND");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                            } else {
                                shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            }

                            shareIntent.setType("audio/*");
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // On Android N and later the grants let the chosen app open the
                            // content URIs in EXTRA_STREAM.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.select_intent_tip)));
                        }
                    });

                }
            }
        });
    }

    /**
     * Number of scan callbacks received for the current share; only shareFiles reads or writes it.
     */
    private int mScanAudioCount;

    private Disposable mDeleteDisposable;

    /**
     * 删除fileInfo数据库和列表FileInfo
     */
    private void deleteSelectFileInfos() {
        // Rows leave the adapter list at once on the main thread. The database records are deleted
        // afterwards on an IO thread, using a copy of mSelectFileInfos so later changes to the
        // field don't alter the batch. notifyDataSetChanged runs before the database work
        // finishes, so the list updates without waiting for it.
        mAdapter.getItems().removeAll(mSelectFileInfos);
        DialogUtils.showLoadingDialog(this, false);
        mDeleteDisposable = Observable.just(1)
                .map(new Function<Integer, Object>() {
                    @Override
                    public Object apply(Integer integer) throws Exception {
                        List<FileInfo> tempList = new ArrayList<>(100);
                        tempList.addAll(mSelectFileInfos);
                        FileInfoService service = new FileInfoService();
                        service.deleteFileInfos(tempList);
                        return new Object();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        DialogUtils.closeLoadingDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DialogUtils.closeLoadingDialog();
                    }
                });
        mAdapter.notifyDataSetChanged();
    }

    private void cancelFileOP() {
        // Hides the operation bar, turns off edit mode, restores the edit icon and clears each
        // selected row's flag before redrawing. Entering edit mode again, by the icon or a long
        // press, empties mSelectFileInfos first.
        mLayoutFileOp.setVisibility(View.GONE);
        mAdapter.setEditMode(false);
        mIvEdit.setImageResource(R.drawable.icon_edit3);
        if (mSelectFileInfos.size() > 0) {
            for (FileInfo info : mSelectFileInfos) {
                info.setSelect(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private Handler mHandler;

    private void loadAudioOpen(final FileInfo fileInfo) {
        // Starts a media scan and a two-second timeout together; whichever finishes first opens
        // the player. Any earlier pending timeout is removed first, so rapid taps don't queue
        // several openings. The scan callback only proceeds while the timeout is still queued. If
        // the timeout was already handled, playback has started and the late result is dropped.
        // Otherwise the callback cancels the timeout and posts a what 5 message with the scanned
        // or FileProvider URI.
        DialogUtils.showLoadingDialog(this, false);
        mHandler.removeMessages(2);
        final Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = fileInfo;
        mHandler.sendMessageDelayed(msg, 2 * 1000);
        MediaScannerConnection.scanFile(x.app(), new String[]{fileInfo.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (!mHandler.hasMessages(2)) {
                    return;
                }
                mHandler.removeMessages(2);
                Message msgURI = Message.obtain();
                msgURI.what = 5;
                if (uri != null) {
                    msgURI.obj = uri;
                } else {
                    msgURI.obj = FileProvider.getUriForFile(x.app(),
                            getPackageName() + ".fileprovider", new File(fileInfo.getPath()));
                }
                mHandler.sendMessage(msgURI);
            }
        });
    }

    private void openAudioUri(Uri uri) {
        AppUtils.openAudioActivity(this, uri);
    }

    private Disposable mLoadPreviewPhotoDisposable;

    private void loadPreviewPhotos(List<FileInfo> dataList) {
        // On an IO thread, fills preview image paths two items at a time and republishes the whole
        // list after each pair, so rows update step by step. With five items, batches run after
        // the 2nd and 4th items. The leftover fifth is handled after the loop because 5 % 2 != 0.
        // The loop stops once isActive() is false, and the final list is set again on the main
        // thread.
        mLoadPreviewPhotoDisposable = Observable.just(dataList)
                .map(new Function<List<FileInfo>, List<FileInfo>>() {
                    @Override
                    public List<FileInfo> apply(List<FileInfo> fileInfos) throws Exception {
                        // Reused for every batch and cleared after each pair, so each update call
                        // sees only the current batch.
                        List<FileInfo> updateList = new ArrayList<>(2);
                        int index = 0;
                        for (FileInfo dataAudioInfo : fileInfos) {
                            if (!isActive()) {
                                break;
                            }
                            index++;
                            updateList.add(dataAudioInfo);
                            if (index % 2 == 0) {
                                MediaFileUtils.updateAudioPreviewPhotoPaths(updateList);
                                updateData(dataList);
                                updateList.clear();
                            }
                        }
                        // If the activity went inactive mid-loop, the leftover batch is skipped.
                        if (!isActive()) {
                            return dataList;
                        }
                        if (index % 2 != 0) {
                            MediaFileUtils.updateAudioPreviewPhotoPaths(updateList);
                            updateData(dataList);
                        }
                        return dataList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FileInfo>>() {
                    @Override
                    public void accept(List<FileInfo> fileInfos) throws Exception {
                        updateData(fileInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Called both from the IO thread in loadPreviewPhotos and from the main thread. It posts
     * setItems to the UI thread and does nothing once isActive() is false. synchronized serialises
     * the posting between those callers.
     */
    private synchronized void updateData(final List<FileInfo> dataList) {
        if (!isActive()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setItems(dataList);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a back press outside edit mode finishes the activity.
        if (mAdapter.isEditMode()) {
            cancelFileOP();
        } else {
            finish();
        }
    }
}
