/*
 * Shows a list of video files handed in through the static setter, fills in their preview images
 * in the background, and lets the user play, share or delete them. init builds the main-thread
 * handler, listeners and adapter, then loadData shows sFileInfos and starts the preview pass;
 * onScanFinished repeats that. A tap in normal mode scans the file and opens it through handler
 * message 4, or through message 1 after a 2-second timeout. Long press or the edit icon enters
 * edit mode, where taps fill mSelectFileInfos, which sharing and deleting both read. setData must
 * supply a non-null list before init runs, since loadData copies it.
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
import android.os.Parcelable;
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
import com.welrara.mediacenter.adapter.VideoViewAdapter;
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
import java.util.List;

import momo.cn.edu.fjnu.androidutils.utils.ToastUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoViewActivity extends PaintBaseActivity implements View.OnClickListener, OnRecyclerItemClickListener<FileInfo> {
    private static final String TAG = "VideoViewActivity";
    @ViewInject(R.id.rv_content)
    private RecyclerView mRvContent;
    @ViewInject(R.id.tv_no_data)
    private TextView mTvNoData;
    @ViewInject(R.id.tv_page_title)
    private TextView mTvTitle;
    @ViewInject(R.id.layout_file_op)
    private LinearLayout mLayoutFileOp;
    @ViewInject(R.id.layout_file_share)
    private LinearLayout mLayoutFileShare;
    @ViewInject(R.id.layout_file_delete)
    private LinearLayout mLayoutFileDelete;
    @ViewInject(R.id.layout_file_cancel)
    private LinearLayout mLayoutFileCancel;
    @ViewInject(R.id.iv_page_right)
    private ImageView mIvEdit;
    /**
     * Static so a caller can hand the list over before the activity starts; it outlives each
     * instance and is read again by every later one.
     */
    private static List<FileInfo> sFileInfos;
    /**
     * Items chosen in edit mode, in tap order; each FileInfo's select flag is kept in step with
     * membership here.
     */
    private List<FileInfo> mSelectFileInfos;
    private VideoViewAdapter mAdapter;
    private Disposable mDeleteDisposable;
    private Disposable mLoadPreviewPhotoDisposable;
    private Handler mHandler;
    /**
     * Partial refreshes closer than this many milliseconds to the last applied refresh are
     * skipped.
     */
    private static final long UPDATE_INTERVAL = 1000;
    /**
     * Starts at 0, but the full refresh in loadData sets it before any partial refresh can be
     * checked.
     */
    private long mLastUpdateDataTime = 0l;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_video_view;
    }

    @Override
    public void init() {
        String title = getIntent().getStringExtra("video_group_title");
        mTvTitle.setText(title);
        mSelectFileInfos = new ArrayList<>(10);
        mLayoutFileOp.setVisibility(View.GONE);
        // Runs on the main looper so both cases can open the player directly: what 1 is the scan
        // timeout carrying the FileInfo, and what 4 is the scan result carrying a ready Uri.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Log.i(TAG, "获取视频媒体库URI超时，准备使用FileProvider方式播放");
                        FileInfo tempFileInfo = (FileInfo) msg.obj;
                        // The authority must match a FileProvider declared for this package, and
                        // getUriForFile throws if the path is outside its configured roots.
                        openVideoUri(FileProvider.getUriForFile(x.app(), getPackageName() + ".fileprovider", new File(tempFileInfo.getPath())));
                        break;
                    case 4:
                        Log.i(TAG, "正在打开视频播放");
                        Uri videoUri = (Uri) msg.obj;
                        openVideoUri(videoUri);
                        break;
                    default:
                        break;
                }
            }
        };
        mLayoutFileShare.setOnClickListener(this);
        mLayoutFileDelete.setOnClickListener(this);
        mLayoutFileCancel.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);
        mRvContent.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Starts empty; loadData fills it, so the adapter must exist before that call.
        mAdapter = new VideoViewAdapter(this, new ArrayList<FileInfo>(), this);
        mRvContent.setAdapter(mAdapter);
        loadData();
    }

    @Override
    protected void onDestroy() {
        if (mLoadPreviewPhotoDisposable != null && !mLoadPreviewPhotoDisposable.isDisposed()) {
            mLoadPreviewPhotoDisposable.dispose();
        }
        if (mDeleteDisposable != null && !mDeleteDisposable.isDisposed()) {
            mDeleteDisposable.dispose();
        }
        if (mHandler != null) {
            // Drops a pending timeout or open message so no player starts after the activity is
            // gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onScanFinished() {
        // Shows the static list again and starts another preview pass over it.
        loadData();
    }

    private void loadData() {
        // The full refresh comes first so rows appear before any preview is ready.
        updateData(sFileInfos, true);
        loadPreviewPhotos(sFileInfos);
    }

    private void loadPreviewPhotos(final List<FileInfo> fileInfos) {
        // Fills in preview image paths two files at a time on an io thread. For 5 files, batches
        // end after the 2nd and 4th file, and the 5th is handled alone after the loop. The io thread
        // walks a copy, so a delete on the main thread can change the list meanwhile.
        mLoadPreviewPhotoDisposable = Observable.just(new ArrayList<>(fileInfos)).map(new Function<List<FileInfo>, List<FileInfo>>() {
            @Override
            public List<FileInfo> apply(List<FileInfo> fileInfos) throws Exception {
                List<FileInfo> tempList = new ArrayList<>(2);
                int tempCount = 0;
                for (FileInfo fileInfo : fileInfos) {
                    // Checked before each file so the pass stops between files once the activity
                    // is no longer active.
                    if (!isActive()) {
                        break;
                    }
                    tempCount++;
                    tempList.add(fileInfo);
                    if (tempCount % 2 == 0) {
                        MediaFileUtils.updateVideoPreviewPhotoPaths(tempList);
                        // Partial refreshes show the list, read on the UI thread, and go through
                        // the 1000 ms throttle in updateData, so most batches do not redraw.
                        updateData(sFileInfos, false);
                        tempList.clear();
                    }
                }
                if (!isActive()) {
                    // A stopped pass returns without refreshing its leftover file; the
                    // subscriber's full refresh then does nothing because updateData checks
                    // isActive.
                    return fileInfos;
                }
                // An odd count leaves one file in tempList, handled here on its own.
                if (tempCount % 2 != 0) {
                    MediaFileUtils.updateVideoPreviewPhotoPaths(tempList);
                    updateData(sFileInfos, false);
                }
                return fileInfos;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<FileInfo>>() {
            @Override
            public void accept(List<FileInfo> fileInfos) throws Exception {
                // A full refresh ignores the throttle, so previews that arrived after the last
                // applied partial refresh still appear.
                updateData(sFileInfos, true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are only printed; the list keeps whatever was last shown.
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onBackEvent() {
        onBackPressed();
    }

    @Override
    public void onViewClick(View v, int id) {
        if (id == R.id.layout_file_delete) {
            Log.i(TAG, "文件删除");
            showMutiFileDeleteTipDialog();
        } else if (id == R.id.layout_file_share) {
            Log.i(TAG, "文件分享");
            shareFiles();
        } else if (id == R.id.layout_file_cancel) {
            Log.i(TAG, "文件操作取消");
            cancelFileOP();
        } else if (id == R.id.iv_page_right) {
            // Entering edit mode hides share and delete until an item is selected; tapping the
            // icon again leaves edit mode.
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

    private void showMutiFileDeleteTipDialog() {
        // Copy taken when the dialog opens, so taps after it do not change what is deleted; 100 is
        // only the starting capacity.
        final List<FileInfo> tempList = new ArrayList<>(100);
        tempList.addAll(mSelectFileInfos);
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(R.string.tip).setMessage(R.string.delete_selected_files).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.showLoadingDialog(VideoViewActivity.this, false);
                FileMutiDeleteTask fileMutiDeleteTask = new FileMutiDeleteTask(new FileMutiDeleteTask.Callback() {
                    @Override
                    public void onFinished(int result) {
                        mAdapter.setEditMode(false);
                        DialogUtils.closeLoadingDialog();
                        // Results 0, 8 and 4 each choose a toast message; any other value shows
                        // none, but the cleanup below still runs.
                        if (result == 0) {
                            ToastUtils.showToast(getString(R.string.alerady_delete_select));
                        } else if (result == 8) {
                            ToastUtils.showToast(getString(R.string.delete_part_file_error));
                        } else if (result == 4) {
                            ToastUtils.showToast(getString(R.string.delete_select_error));
                        }
                        // cancelFileOP only clears select flags and keeps mSelectFileInfos, which
                        // deleteSelectFileInfos still needs to remove the rows. Files still on disk
                        // leave the selection first, so their rows and records stay.
                        cancelFileOP();
                        mSelectFileInfos.retainAll(tempList);
                        deleteSelectFileInfos();
                    }

                    @Override
                    public void onProgress(int percent) {

                    }
                }, null, tempList);
                fileMutiDeleteTask.execute();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Counts scan callbacks for the current share; reset at the start of each share.
     */
    private int mScanVideoCount;

    private void shareFiles() {
        final List<Uri> shareUris = new ArrayList<>();
        final List<FileInfo> tempFileInfos = new ArrayList<>(100);
        tempFileInfos.addAll(mSelectFileInfos);
        // Up to 20 files can be shared; more shows a toast and nothing is scanned.
        if (tempFileInfos.size() > 20) {
            Toast.makeText(this, R.string.share_max_count_video_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // 1.扫描获取
        mScanVideoCount = 0;
        final List<String> filePaths = new ArrayList<>();
        for (FileInfo fileInfo : tempFileInfos) {
            filePaths.add(fileInfo.getPath());
        }
        DialogUtils.showLoadingDialog(this, false);
        MediaScannerConnection.scanFile(this, filePaths.toArray(new String[0]), null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // One callback arrives per path, so for 3 files the third callback builds the
                // intent.
                mScanVideoCount++;
                // A null Uri means the scanner gave no media entry, so a FileProvider Uri for the
                // path is used instead.
                shareUris.add(uri != null ? uri : FileProvider.getUriForFile(x.app(), getPackageName() + ".fileprovider", new File(path)));
                if (mScanVideoCount == filePaths.size()) {
                    Log.i(TAG, "媒体库扫描完成");
                    // The chooser and dialog are handled inside runOnUiThread rather than directly
                    // in the scan callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.closeLoadingDialog();
                            for (Uri uri : shareUris) {
                                Log.i(TAG, "shareFiles->uri:" + uri);
                            }
                            Intent sharingIntent = new Intent();
                            // One file goes as a single EXTRA_STREAM; several go as a list, and
                            // the cast holds because shareUris is an ArrayList.
                            if (shareUris.size() == 1) {
                                sharingIntent.setAction(Intent.ACTION_SEND);
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
                            } else {
                                sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) shareUris);
                            }
                            sharingIntent.setType("video/*");
                            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The grant flags let the receiving app open content URIs such as the
                            // FileProvider ones.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            startActivity(Intent.createChooser(sharingIntent, getString(R.string.select_intent_tip)));
                        }
                    });
                }
            }
        });
    }

    private void deleteSelectFileInfos() {
        // Rows are removed from the adapter and from the static list a reload shows right away on
        // the main thread; the database rows are deleted afterwards on an io thread.
        mAdapter.getItems().removeAll(mSelectFileInfos);
        // sFileInfos is the caller's list object, so the caller's list loses these rows too.
        sFileInfos.removeAll(mSelectFileInfos);

        DialogUtils.showLoadingDialog(this, false);
        mDeleteDisposable = Observable.just(1).map(new Function<Integer, Object>() {
            @Override
            public Object apply(Integer integer) throws Exception {
                // Removes the database records for the current selection through FileInfoService;
                // the returned Object only signals completion.
                final List<FileInfo> tempList = new ArrayList<>(100);
                tempList.addAll(mSelectFileInfos);
                FileInfoService fileInfoService = new FileInfoService();
                fileInfoService.deleteFileInfos(tempList);
                return new Object();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                DialogUtils.closeLoadingDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An error only closes the dialog; rows already removed from the screen are not
                // put back.
                DialogUtils.closeLoadingDialog();
            }
        });

        // Runs right after subscribing, so the list redraws before the database delete finishes.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears select flags but leaves mSelectFileInfos filled; entering edit mode again clears it.
     */
    private void cancelFileOP() {
        mLayoutFileOp.setVisibility(View.GONE);
        mAdapter.setEditMode(false);
        mIvEdit.setImageResource(R.drawable.icon_edit3);
        if (mSelectFileInfos.size() > 0) {
            for (FileInfo selectFileInfo : mSelectFileInfos) {
                selectFileInfo.setSelect(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClickListener(View v, int position, FileInfo data) {
        Log.i(TAG, "onItemClickListener");
        // In edit mode a tap toggles selection; otherwise it opens the video.
        if (mAdapter.isEditMode()) {
            data.setSelect(!data.isSelect());
            if (data.isSelect()) {
                // Added only when the flag turns on and removed when it turns off, so toggling
                // leaves no duplicates.
                mSelectFileInfos.add(data);
                mLayoutFileShare.setVisibility(View.VISIBLE);
                mLayoutFileDelete.setVisibility(View.VISIBLE);
            } else {
                mSelectFileInfos.remove(data);
                // Share and delete are hidden once the last selected item is unselected.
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
            Log.i(TAG, "打开视频播放");
            loadVideoOpen(data);
        }
    }

    @Override
    public void onItemLongClick(View v, int position, FileInfo data) {
        Log.i(TAG, "onItemLongClick");
        // Ignored while already in edit mode; otherwise starts edit mode with the pressed item
        // selected.
        if (!mAdapter.isEditMode()) {
            mSelectFileInfos.clear();
            mAdapter.setEditMode(true);
            data.setSelect(true);
            mSelectFileInfos.add(data);
            mLayoutFileOp.setVisibility(View.VISIBLE);
            mLayoutFileShare.setVisibility(View.VISIBLE);
            mLayoutFileDelete.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void loadVideoOpen(final FileInfo fileInfo) {
        DialogUtils.showLoadingDialog(this, false);
        // Falls back to a FileProvider URI if the media scanner does not answer within 2 seconds
        mHandler.removeMessages(1);
        final Message message = Message.obtain();
        message.what = 1;
        message.obj = fileInfo;
        mHandler.sendMessageDelayed(message, 2000);
        MediaScannerConnection.scanFile(x.app(), new String[]{fileInfo.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, final Uri uri) {
                // If the timeout already fired, its message is gone and this late result is
                // dropped, so the video is not opened twice.
                if (!mHandler.hasMessages(1)) {
                    return;
                }
                mHandler.removeMessages(1);
                final Message message = Message.obtain();
                message.what = 4;
                if (uri != null) {
                    message.obj = uri;
                } else {
                    // A null scan Uri falls back to a FileProvider Uri for the same file.
                    message.obj = FileProvider.getUriForFile(x.app(), getPackageName() + ".fileprovider", new File(fileInfo.getPath()));
                }
                // Sent to the main-thread handler, which opens the player as case 4.
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Stores the given list itself, not a copy, for the next instance's loadData to read.
     */
    public static void setData(List<FileInfo> fileInfos) {
        sFileInfos = fileInfos;
    }

    private void openVideoUri(Uri videoUri) {
        AppUtils.openVideoActivity(this, videoUri);
    }

    /**
     * Called from both the io thread and the main thread; the lock covers only the check and
     * posting, and the Runnable runs on the main thread.
     */
    private synchronized void updateData(final List<FileInfo> fileInfos, final boolean isLoadFinished) {
        if (!isActive()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Full refreshes always apply and restart the throttle window; partial ones apply
                // only when 1000 ms have passed since the last applied refresh. A full refresh at
                // t=0 makes a partial at 400 ms skip, one at 1100 ms apply, and the next apply no
                // earlier than 2100 ms.
                if (isLoadFinished) {
                    mAdapter.setItems(fileInfos);
                    // An empty list hides the RecyclerView and shows the no-data text instead.
                    if (fileInfos.size() > 0) {
                        mRvContent.setVisibility(View.VISIBLE);
                        mTvNoData.setVisibility(View.GONE);
                    } else {
                        mRvContent.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    }
                    mLastUpdateDataTime = System.currentTimeMillis();
                } else {
                    long currentTimestamp = System.currentTimeMillis();
                    // Math.abs lets a partial refresh through even if the clock moved backwards.
                    if (Math.abs(currentTimestamp - mLastUpdateDataTime) >= UPDATE_INTERVAL) {
                        mAdapter.setItems(fileInfos);
                        if (fileInfos.size() > 0) {
                            mRvContent.setVisibility(View.VISIBLE);
                            mTvNoData.setVisibility(View.GONE);
                        } else {
                            mRvContent.setVisibility(View.GONE);
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                        mLastUpdateDataTime = currentTimestamp;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back in edit mode only leaves edit mode; a second press finishes the activity.
        if (mAdapter.isEditMode()) {
            cancelFileOP();
        } else {
            finish();
        }
    }
}
