/*
 * Shows the stored video files as groups keyed by folder, or by a fixed directory for files that
 * AppUtils ties to certain apps, and lets the user open a group or select groups to share or
 * delete. loadData builds the groups on an io thread and hands them to the adapter on the main
 * thread, then loadPreviewPhotos fills in preview images group by group. Clicks, long clicks,
 * cancel, share and delete all work on one shared selection list, mSelectVideoGroupInfos, together
 * with the adapter's edit mode. Deletion, a return from the video page and a finished scan all end
 * in a fresh loadData.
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
import com.welrara.mediacenter.adapter.VideoGroupAdapter;
import com.welrara.mediacenter.base.PaintBaseActivity;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.bean.VideoGroupInfo;
import com.welrara.mediacenter.data.ConstData;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import momo.cn.edu.fjnu.androidutils.utils.ToastUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as its own click listener for the bottom bar and the edit button, and as the adapter's item
 * listener, so every selection change passes through this class.
 */
public class VideoGroupActivity extends PaintBaseActivity implements View.OnClickListener, OnRecyclerItemClickListener<VideoGroupInfo> {
    private static final String TAG = "VideoGroupActivity";

    @ViewInject(R.id.rv_content)
    private RecyclerView mRvContent;

    @ViewInject(R.id.layout_file_delete)
    private LinearLayout mLayoutFileDelete;
    @ViewInject(R.id.layout_file_share)
    private LinearLayout mLayoutFileShare;
    @ViewInject(R.id.layout_file_cancel)
    private LinearLayout mLayoutFileCancel;
    @ViewInject(R.id.layout_file_op)
    private LinearLayout mLayoutFileOp;
    @ViewInject(R.id.iv_page_right)
    private ImageView mIvEdit;

    @ViewInject(R.id.tv_no_data)
    private TextView mTvNoData;

    /**
     * These subscriptions are kept so onDestroy can stop work that is still running when the page
     * closes.
     */
    private Disposable mLoadDisposable;
    private Disposable mLoadPreviewPhotoDisposable;
    private Disposable mDeleteDisposable;

    private VideoGroupAdapter mAdapter;

    /**
     * Holds the groups selected in edit mode, in the order they were selected. While edit mode is
     * on, it holds just the groups whose select flag is set.
     */
    private List<VideoGroupInfo> mSelectVideoGroupInfos;

    /**
     * Main-looper handler for opening a video. Message what 1 is the delayed fallback and carries
     * a FileInfo; what 4 carries a Uri that is ready to play.
     */
    private Handler mHandler;
    /**
     * Counts the scan callbacks received for the current share; shareFiles resets it to zero
     * before scanning.
     */
    private int mScanVideoCount;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_video_group;
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void init() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    // This is the fallback after the 2000 ms timeout in loadVideoOpen: the file
                    // opens through the app's FileProvider, whose authority is the package name
                    // plus .fileprovider, instead of through a media store Uri.
                    case 1:
                        Log.i(TAG, "获取视频媒体库URI超时，准备使用FileProvider方式播放");
                        FileInfo fileInfo = (FileInfo) msg.obj;
                        Uri fileUri = FileProvider.getUriForFile(x.app(), getPackageName() + ".fileprovider", new File(fileInfo.getPath()));
                        openVideoUri(fileUri);
                        break;
                    case 4:
                        Log.i(TAG, "正在打开视频播放");
                        Uri videoUri = (Uri) msg.obj;
                        openVideoUri(videoUri);
                        break;
                }
            }
        };

        mSelectVideoGroupInfos = new ArrayList<>(10);

        // The operation bar stays hidden until edit mode is entered.
        mLayoutFileOp.setVisibility(View.GONE);
        mLayoutFileShare.setOnClickListener(this);
        mLayoutFileDelete.setOnClickListener(this);
        mLayoutFileCancel.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);

        mRvContent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter starts empty; loadData(true) fills it and shows the loading dialog on this
        // first load only.
        mAdapter = new VideoGroupAdapter(this, new ArrayList<VideoGroupInfo>(), this);
        mRvContent.setAdapter(mAdapter);
        loadData(true);

        setTitleConfig(R.string.type_video);
    }

    @Override
    protected void onDestroy() {
        // Disposing the three subscriptions and dropping every handler message keeps late results
        // and the open-video fallback away from the views of a destroyed activity. A null token
        // removes all messages.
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
    public void onScanFinished() {
        // Reloads quietly, without a dialog, after a scan.
        loadData(false);
    }

    @Override
    public void onBackEvent() {
        // Goes through onBackPressed so that edit mode is left before the page closes.
        onBackPressed();
    }

    /**
     * Reads all video records, then groups and orders them off the main thread, then replaces the
     * adapter's items. For example, files in one ordinary folder plus two files that AppUtils
     * matches to the same app give two groups: the folder path and that app's ConstData directory.
     * Each group gets its file count as imgCount.
     */
    private void loadData(final boolean showDialog) {
        if (showDialog)
            DialogUtils.showLoadingDialog(this, true);

        // Observable.just(1) only starts the chain. The work itself is in map, which runs on
        // Schedulers.io, and the result is observed on the main thread.
        mLoadDisposable = Observable.just(1).map(new Function<Integer, List<VideoGroupInfo>>() {
            @Override
            public List<VideoGroupInfo> apply(Integer integer) throws Exception {
                // A null or empty result skips grouping and yields an empty list, which shows the
                // no-data text.
                List<FileInfo> fileInfos = new FileInfoService().getAllVideoFileInfos();
                if (fileInfos != null && fileInfos.size() > 0) {
                    Map<String, List<FileInfo>> fileMap = new LinkedHashMap<>();
                    List<VideoGroupInfo> videoGroupInfos = new ArrayList<>(10);
                    String parentPath = null;
                    //遍历所有视频文件，按照所在目录（或应用目录）进行归类分组
                    for (FileInfo fileInfo : fileInfos) {
                        // The checks run in this order and the first match wins, so a file that
                        // matches two app checks joins only the earlier group.
                        if (AppUtils.isWechatFile(fileInfo)) {
                            addFileInfos(fileMap, ConstData.WECHAT_FILE_DIR, fileInfo);
                        } else if (AppUtils.isQQFile(fileInfo)) {
                            addFileInfos(fileMap, ConstData.QQ_FILE_PHOTO_DIR, fileInfo);
                        } else if (AppUtils.isWeiboFile(fileInfo)) {
                            addFileInfos(fileMap, ConstData.WEIBO_FILE_DIR, fileInfo);
                        } else if (AppUtils.isTimFile(fileInfo)) {
                            addFileInfos(fileMap, ConstData.TIM_FILE_DIR_1, fileInfo);
                        } else if (AppUtils.isWeixinWorkFile(fileInfo)) {
                            addFileInfos(fileMap, ConstData.WEIXIN_WORK_DIR, fileInfo);
                        } else {
                            parentPath = fileInfo.getParentPath();
                            addFileInfos(fileMap, parentPath, fileInfo);
                        }
                    }

                    //对分组完成之后的文件进行整理，转化成需要的数据结构
                    Set<String> pathKeys = fileMap.keySet();
                    if (pathKeys.size() > 0) {
                        List<String> allPathKeys = new ArrayList<>(pathKeys);
                        // Collections.sort is stable, so keys with the same album index keep the
                        // LinkedHashMap order, which is the order in which each key first appeared
                        // among the files.
                        Collections.sort(allPathKeys, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return AppUtils.getPhotoAlbumIndex(o1) - AppUtils.getPhotoAlbumIndex(o2);
                            }
                        });
                        for (String key : allPathKeys) {
                            VideoGroupInfo videoGroupInfo = new VideoGroupInfo();
                            List<FileInfo> groupFileInfos = fileMap.get(key);
                            // The group's name is the key itself, either a parent path or a
                            // ConstData directory.
                            videoGroupInfo.setName(key);
                            videoGroupInfo.setFileInfos(groupFileInfos);
                            videoGroupInfo.setImgCount(groupFileInfos.size());
                            videoGroupInfos.add(videoGroupInfo);
                        }
                    }

                    return videoGroupInfos;
                }
                return new ArrayList<>();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VideoGroupInfo>>() {
                    @Override
                    public void accept(List<VideoGroupInfo> videoGroupInfos) throws Exception {
                        DialogUtils.closeLoadingDialog();
                        // Items are replaced before the visibility switch, so an empty list leaves
                        // only the no-data text visible.
                        mAdapter.setItems(videoGroupInfos);
                        if (videoGroupInfos.size() > 0) {
                            mRvContent.setVisibility(View.VISIBLE);
                            mTvNoData.setVisibility(View.GONE);
                        } else {
                            mRvContent.setVisibility(View.GONE);
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                        //加载预览图
                        loadPreviewPhotos(videoGroupInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the dialog closes and a toast shows; the adapter keeps its
                        // previous items.
                        DialogUtils.closeLoadingDialog();
                        Toast.makeText(VideoGroupActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fills in preview paths one group at a time on an io thread. After each group it pushes the
     * whole list to the adapter, so previews appear progressively, and the final result refreshes
     * the list once more on the main thread.
     */
    private void loadPreviewPhotos(List<VideoGroupInfo> videoGroupInfos) {
        mLoadPreviewPhotoDisposable = Observable.just(videoGroupInfos)
                .map(new Function<List<VideoGroupInfo>, List<VideoGroupInfo>>() {
                    @Override
                    public List<VideoGroupInfo> apply(List<VideoGroupInfo> videoGroupInfoList) throws Exception {
                        // A one-element list lets the utility, which takes a list, work on a
                        // single group per pass.
                        List<VideoGroupInfo> groupInfos = new ArrayList<>(1);
                        for (VideoGroupInfo videoGroupInfo : videoGroupInfoList) {
                            // Stops early once the activity is no longer active. The partly filled
                            // list is still returned, and updateData then drops it because the
                            // activity is inactive.
                            if (!isActive()) {
                                break;
                            }
                            groupInfos.add(videoGroupInfo);
                            MediaFileUtils.updateGroupVideoPreviewPhotoPaths(groupInfos);
                            updateData(videoGroupInfoList);
                            groupInfos.clear();
                        }
                        return videoGroupInfoList;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VideoGroupInfo>>() {
                    @Override
                    public void accept(List<VideoGroupInfo> videoGroupInfos) throws Exception {
                        updateData(videoGroupInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only printed; the groups keep whatever previews were set
                        // before the failure.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onViewClick(View view, int id) {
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
            // The edit button toggles edit mode. Entering it starts with an empty selection;
            // leaving it goes through cancelFileOP.
            if (!mAdapter.isEditMode()) {
                mSelectVideoGroupInfos.clear();
                mAdapter.setEditMode(true);
                mLayoutFileOp.setVisibility(View.VISIBLE);
                //进入编辑模式时默认未选中任何项，隐藏删除或者分享操作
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
     * In edit mode a tap toggles the group's selection; otherwise it opens the group's videos.
     */
    @Override
    public void onItemClickListener(View itemView, int position, VideoGroupInfo videoGroupInfo) {
        Log.i(TAG, "onItemClickListener");
        if (mAdapter.isEditMode()) {
            // The flag and the list change together: a newly selected group is appended and a
            // deselected one is removed. Share and delete stay visible while at least one group
            // remains selected.
            videoGroupInfo.setSelect(!videoGroupInfo.isSelect());
            if (videoGroupInfo.isSelect()) {
                mSelectVideoGroupInfos.add(videoGroupInfo);
                mLayoutFileShare.setVisibility(View.VISIBLE);
                mLayoutFileDelete.setVisibility(View.VISIBLE);
            } else {
                mSelectVideoGroupInfos.remove(videoGroupInfo);
                if (mSelectVideoGroupInfos.size() == 0) {
                    mLayoutFileShare.setVisibility(View.GONE);
                    mLayoutFileDelete.setVisibility(View.GONE);
                } else {
                    mLayoutFileShare.setVisibility(View.VISIBLE);
                    mLayoutFileDelete.setVisibility(View.VISIBLE);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Log.i(TAG, "启动视频详情页");
            // The file list reaches VideoViewActivity through its static setData before the
            // launch, not through the intent. Request code 2004 makes onActivityResult reload the
            // groups on return.
            VideoViewActivity.setData(videoGroupInfo.getFileInfos());
            Intent intent = new Intent(this, VideoViewActivity.class);
            intent.putExtra("video_group_title", AppUtils.getVideoGroupName(videoGroupInfo));
            startActivityForResult(intent, 2004);
        }
    }

    @Override
    public void onItemLongClick(View itemView, int position, VideoGroupInfo videoGroupInfo) {
        Log.i(TAG, "onItemLongClick");
        if (!mAdapter.isEditMode()) {
            mSelectVideoGroupInfos.clear();
            mAdapter.setEditMode(true);
            videoGroupInfo.setSelect(true);
            mSelectVideoGroupInfos.add(videoGroupInfo);
            mLayoutFileOp.setVisibility(View.VISIBLE);
            mLayoutFileShare.setVisibility(View.VISIBLE);
            mLayoutFileDelete.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    //删除文件
    private void showMutiFileDeleteTipDialog() {
        final List<FileInfo> selectFileInfos = new ArrayList<>(100);
        for (VideoGroupInfo videoGroupInfo : mSelectVideoGroupInfos) {
            selectFileInfos.addAll(videoGroupInfo.getFileInfos());
        }
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.tip)
                .setMessage(R.string.delete_selected_files)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtils.showLoadingDialog(VideoGroupActivity.this, false);
                        // The task receives the gathered file list, and its result code chooses
                        // the toast in onFinished.
                        new FileMutiDeleteTask(new FileMutiDeleteTask.Callback() {
                            @Override
                            public void onFinished(int code) {
                                // Whatever the result code, the selected groups leave the list and
                                // the records of their deleted files leave the database; a reload
                                // then brings back what is still on disk. Codes other than 0, 8
                                // and 4 show no toast.
                                mAdapter.setEditMode(false);
                                DialogUtils.closeLoadingDialog();
                                if (code == 0) {
                                    ToastUtils.showToast(getString(R.string.alerady_delete_select));
                                } else if (code == 8) {
                                    ToastUtils.showToast(getString(R.string.delete_part_file_error));
                                } else if (code == 4) {
                                    ToastUtils.showToast(getString(R.string.delete_select_error));
                                }
                                // cancelFileOP clears the select flags but leaves
                                // mSelectVideoGroupInfos filled, and both the loop below and
                                // deleteSelectFileInfos still need it.
                                cancelFileOP();
                                for (VideoGroupInfo videoGroupInfo : mSelectVideoGroupInfos) {//还在磁盘上的文件保留记录
                                    // Each selected group keeps only the files that are also in
                                    // selectFileInfos, the list handed to the task. Those
                                    // remaining entries are the records that deleteSelectFileInfos
                                    // removes.
                                    videoGroupInfo.getFileInfos().retainAll(selectFileInfos);
                                }
                                deleteSelectFileInfos();
                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        }, null, selectFileInfos).execute();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Opens one video by racing a media scan against a 2000 ms timeout. If the scan answers first,
     * the pending what 1 is removed and what 4 carries the scanned Uri, or a FileProvider Uri when
     * the scanner returns null. If the timeout fires first, message 1 is already consumed,
     * hasMessages(1) is false and the late scan callback returns, so the video never opens twice.
     */
    private void loadVideoOpen(final FileInfo fileInfo) {
        DialogUtils.showLoadingDialog(this, false);
        // Drops a fallback still pending from an earlier call, so only the latest file can open.
        mHandler.removeMessages(1);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = fileInfo;
        mHandler.sendMessageDelayed(msg, 2000);
        MediaScannerConnection.scanFile(x.app(), new String[]{fileInfo.getPath()},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (!mHandler.hasMessages(1)) {
                            return;
                        }
                        mHandler.removeMessages(1);
                        Message msg = Message.obtain();
                        msg.what = 4;
                        if (uri != null) {
                            msg.obj = uri;
                        } else {
                            Uri fileUri = FileProvider.getUriForFile(x.app(), getPackageName() + ".fileprovider", new File(fileInfo.getPath()));
                            msg.obj = fileUri;
                        }

                        mHandler.sendMessage(msg);
                    }
                }
        );
    }

    private void openVideoUri(Uri uri) {
        AppUtils.openVideoActivity(this, uri);
    }

    /**
     * Called from the io thread of loadPreviewPhotos as well as from the main thread. setItems is
     * posted to the main thread, and nothing is posted once the activity is inactive.
     */
    private synchronized void updateData(final List<VideoGroupInfo> videoGroupInfos) {
        if (!isActive()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setItems(videoGroupInfos);
            }
        });
    }

    private void deleteSelectFileInfos() {
        // The groups leave the adapter at once on the main thread. The rows of their files gone
        // from disk are deleted later on the io thread, which reads the same selection list, and
        // the groups are then reloaded.
        mAdapter.getItems().removeAll(mSelectVideoGroupInfos);
        DialogUtils.showLoadingDialog(VideoGroupActivity.this, false);
        //在更新数据库时适合做异步操作
        mDeleteDisposable = Observable.just(1)
                .map(new Function<Integer, Object>() {
                    @Override
                    public Object apply(Integer integer) throws Exception {
                        List<FileInfo> fileInfoList = new ArrayList<>(100);
                        for (VideoGroupInfo videoGroupInfo : mSelectVideoGroupInfos) {
                            fileInfoList.addAll(videoGroupInfo.getFileInfos());
                        }
                        new FileInfoService().deleteFileInfos(fileInfoList);
                        return new Object();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        DialogUtils.closeLoadingDialog();
                        loadData(false);//重新分组，没删掉的视频回到分组里
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only the dialog closes. The removed groups stay off the list
                        // and no reload runs.
                        DialogUtils.closeLoadingDialog();
                    }
                });
        // This refresh runs right after subscribing, not after the database work, so the view
        // redraws without the removed groups before the reload arrives.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the file to its group's list and creates that list the first time a key is seen. The
     * LinkedHashMap keeps the keys in this first-seen order.
     */
    private void addFileInfos(Map<String, List<FileInfo>> fileMap, String groupKey, FileInfo fileInfo) {
        List<FileInfo> tempList;
        tempList = fileMap.get(groupKey);
        if (tempList == null) {
            tempList = new ArrayList<>(100);
            fileMap.put(groupKey, tempList);
        }
        tempList.add(fileInfo);
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first; only a later press closes the page.
        if (mAdapter.isEditMode()) {
            cancelFileOP();
        } else
            finish();
    }

    /**
     * 文件操作取消方法
     */
    private void cancelFileOP() {
        // Leaves edit mode and clears the select flag on each selected group, but keeps the
        // selection list. The list is emptied when edit mode is next entered, and the delete flow
        // still reads it after this call.
        mLayoutFileOp.setVisibility(View.GONE);
        mIvEdit.setImageResource(R.drawable.icon_edit3);
        mAdapter.setEditMode(false);
        if (mSelectVideoGroupInfos.size() > 0) {
            for (VideoGroupInfo videoGroupInfo : mSelectVideoGroupInfos) {
                videoGroupInfo.setSelect(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 选择的视频不超过20个时，扫描媒体库后使用系统分享组件进行分享
     */
    private void shareFiles() {
        // The limit counts files, not groups. Groups of 12 and 9 videos give 21 files, so only the
        // tip toast shows and nothing is shared.
        final ArrayList<Uri> shareUris = new ArrayList<>();
        final List<FileInfo> fileInfoList = new ArrayList<>(100);
        final List<String> selectVideoPaths = new ArrayList<>();
        for (VideoGroupInfo videoGroupInfo : mSelectVideoGroupInfos) {
            fileInfoList.addAll(videoGroupInfo.getFileInfos());
        }
        if (fileInfoList.size() > 20) {
            Toast.makeText(VideoGroupActivity.this, R.string.share_max_count_video_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each path gets one scan callback. When the count reaches the number of paths, the last
        // callback has arrived, and only then is the intent built.
        mScanVideoCount = 0;
        for (FileInfo fileInfo : fileInfoList) {
            selectVideoPaths.add(fileInfo.getPath());
        }
        DialogUtils.showLoadingDialog(VideoGroupActivity.this, false);
        MediaScannerConnection.scanFile(this, selectVideoPaths.toArray(new String[0]),
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        mScanVideoCount++;
                        // A null scanner Uri falls back to a FileProvider Uri for the path the
                        // callback reports. The Uris are collected in callback order.
                        shareUris.add(uri != null ? uri : FileProvider.getUriForFile(x.app(), getPackageName() + ".fileprovider", new File(path)));
                        if (mScanVideoCount == selectVideoPaths.size()) {
                            Log.i(TAG, "媒体库扫描完成");
                            // runOnUiThread moves closing the dialog and launching the chooser
                            // onto the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.closeLoadingDialog();
                                    for (Uri uri : shareUris) {
                                        Log.i(TAG, "shareFiles->uri:" + uri);
                                    }
                                    Intent shareIntent = new Intent();
                                    // One Uri goes out as a single stream with ACTION_SEND; two or
                                    // more go out as a list with ACTION_SEND_MULTIPLE.
                                    if (shareUris.size() == 1) {
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
                                    } else {
                                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                                    }
                                    shareIntent.setType("video/*");
                                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    // From Android N on, the receiving app is granted read and
                                    // write access to the shared content Uris, which FileProvider
                                    // Uris require.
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2004 is the request code used when opening VideoViewActivity; the groups are reloaded
        // whatever the result code.
        if (requestCode == 2004) {
            loadData(false);
        }
    }
}
