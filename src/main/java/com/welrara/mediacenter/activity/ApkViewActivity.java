/*
 * Lists the local file records that FileInfoService returns for type 16, newest modification
 * first, and lets the user install, share or delete them. loadData runs the query and the
 * preview-path update on an io thread, then hands the list to ApkViewAdapter on the main thread;
 * onScanFinished reruns it without the loading dialog. Edit mode starts from the pencil icon or a
 * long press, and mSelectFileInfos holds the checked entries that share and delete act on.
 * cancelFileOP leaves edit mode and unchecks items but keeps that list, and the delete path relies
 * on this afterwards.
 */
package com.welrara.mediacenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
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
import com.welrara.mediacenter.adapter.ApkViewAdapter;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.modle.db.FileInfoService;
import com.welrara.mediacenter.modle.task.FileMutiDeleteTask;
import com.welrara.mediacenter.utils.APKUtils;
import com.welrara.mediacenter.utils.DialogUtils;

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
import java.util.List;

import momo.cn.edu.fjnu.androidutils.utils.ToastUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ApkViewActivity extends AppBaseActivity implements View.OnClickListener, OnRecyclerItemClickListener<FileInfo>{
    private static final String TAG = "ApkViewActivity";
    @ViewInject(R.id.iv_back)
    private ImageView mIvBack;
    @ViewInject(R.id.rv_content)
    private RecyclerView mRvContent;
    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.tv_no_data)
    private TextView mTvNoData;
    @ViewInject(R.id.layout_file_op)
    private LinearLayout mLayoutFileOp;
    /**
     * 文件操作取消
     */
    @ViewInject(R.id.layout_file_cancel)
    private LinearLayout mLayoutFileCancel;
    /**
     * 文件删除
     */
    @ViewInject(R.id.layout_file_delete)
    private LinearLayout mLayoutFileDelete;
    /**
     * 文件分享
     */
    @ViewInject(R.id.layout_file_share)
    private LinearLayout mLayoutFileShare;
    /**
     * 铅笔编辑按钮
     */
    @ViewInject(R.id.iv_edit)
    private ImageView mIvEdit;
    private ApkViewAdapter mAdapter;
    /**
     * 被选择的文件
     */
    private List<FileInfo> mSelectFileInfos;
    /**
     * Counts scan callbacks in shareFiles and is reset to zero for each share, so the chooser
     * opens once every path has reported.
     */
    private int mScanApkCount;
    /**
     * Held so onDestroy can cancel an unfinished load before its main-thread consumer runs.
     */
    private Disposable mLoadDisposable;
    private Disposable mDeleteDisposable;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_apk_view;
    }


    @Override
    public void init() {
        // Starts empty and is filled only by item clicks and long presses in edit mode.
        mSelectFileInfos = new ArrayList<>(10);
        //编辑布局
        mLayoutFileOp.setVisibility(View.GONE);
        mIvBack.setOnClickListener(this);
        mLayoutFileShare.setOnClickListener(this);
        mLayoutFileDelete.setOnClickListener(this);
        mLayoutFileCancel.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);
        //实例化布局管理器
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvContent.setLayoutManager(mLinearLayoutManager);
        mAdapter = new ApkViewAdapter(this, new ArrayList<FileInfo>(), this);
        mRvContent.setAdapter(mAdapter);
        // The first load shows the blocking loading dialog; later reloads from onScanFinished pass
        // false.
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        if (null != mLoadDisposable && !mLoadDisposable.isDisposed()) {
            mLoadDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onScanFinished() {
        // Rebuilds the list from the service after a scan finishes, without the blocking dialog.
        loadData(false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            onBackPressed();
        } else if (viewId == R.id.layout_file_delete) {//文件删除
            Log.i(TAG, "文件删除");
            showMutiFileDeleteTipDialog();
        } else if (viewId == R.id.layout_file_share) {//文件分享
            Log.i(TAG, "文件分享");
            shareFiles();
        } else if (viewId == R.id.layout_file_cancel) {//文件取消
            Log.i(TAG, "文件操作取消");
            cancelFileOP();
        } else if (viewId == R.id.iv_edit) {
            // Edit mode starts with nothing selected, so share and delete stay hidden until an
            // item is checked; pressing the icon again restores the pencil and leaves edit mode.
            if (!mAdapter.isEditMode()) {
                mSelectFileInfos.clear();
                mAdapter.setEditMode(true);
                //显示编辑状态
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
        // Snapshot of the selection taken when the dialog opens. The delete task gets this copy,
        // so later changes to mSelectFileInfos do not change which files it receives.
        final List<FileInfo> selectFileInfos = new ArrayList<>(100);
        selectFileInfos.addAll(mSelectFileInfos);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.tip).setMessage(R.string.delete_selected_files);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.showLoadingDialog(ApkViewActivity.this, false);
                new FileMutiDeleteTask(new FileMutiDeleteTask.Callback() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFinished(int errCode) {
                        mAdapter.setEditMode(false);
                        DialogUtils.closeLoadingDialog();
                        // Each known result code maps to one toast: 4 to delete_select_error, 8 to
                        // delete_part_file_error and 0 to alerady_delete_select. Any other code
                        // shows no toast.
                        if (errCode == 4) {
                            ToastUtils.showToast(getString(R.string.delete_select_error));
                        } else if (errCode == 8) {
                            ToastUtils.showToast(getString(R.string.delete_part_file_error));
                        } else if (errCode == 0) {
                            ToastUtils.showToast(getString(R.string.alerady_delete_select));
                        }
                        //更新一些信息；还在磁盘上的文件留在列表和数据库里
                        cancelFileOP();
                        // cancelFileOP above only unchecks items and does not empty
                        // mSelectFileInfos. retainAll then keeps just the entries that were in the
                        // dialog-time snapshot, and deleteSelectFileInfos removes those from the
                        // adapter and the database.
                        mSelectFileInfos.retainAll(selectFileInfos);
                        deleteSelectFileInfos();
                    }
                }, null, selectFileInfos).execute();
            }
        }).setNegativeButton(R.string.cancel, null).show();

    }

    private void shareFiles() {
        final ArrayList<Uri> shareUris = new ArrayList<>();
        final List<FileInfo> selectFileInfos = new ArrayList<>(100);
        final List<String> selectApkPaths = new ArrayList<>();
        selectFileInfos.addAll(mSelectFileInfos);
        // More than 20 selected files stops the share with a toast before any scan starts; exactly
        // 20 is allowed.
        if (selectFileInfos.size() > 20) {//限制分享文件数量
            Toast.makeText(this, R.string.share_max_count_photo_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        mScanApkCount = 0;
        //收集要分享的文件路径
        for (FileInfo fileInfo : selectFileInfos) {
            selectApkPaths.add(fileInfo.getPath());
        }
        DialogUtils.showLoadingDialog(this, false);
        // Each path is scanned so a media-store Uri can be shared. The listener fires once per
        // path; for example, 3 selected files give 3 callbacks, and the third one opens the
        // chooser.
        MediaScannerConnection.scanFile(this, selectApkPaths.toArray(new String[0]), null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                mScanApkCount++;
                // When the scanner returns no Uri, a FileProvider content Uri is used instead,
                // with the package name plus .fileprovider as the authority, so every path still
                // adds one entry.
                shareUris.add(uri != null ? uri : FileProvider.getUriForFile(x.app(), getPackageName() + ".fileprovider", new File(path)));
                if (mScanApkCount == selectApkPaths.size()) {//媒体库扫描完毕
                    Log.i(TAG, "媒体库扫描完成");
                    // The dialog and chooser work is posted to the main thread because the scan
                    // callback is not relied on to run there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.closeLoadingDialog();
                            for (Uri uri : shareUris) {
                                Log.i(TAG, "shareFiles->uri:" + uri);
                            }
                            final Intent intent = new Intent();
                            // One Uri goes out as a single EXTRA_STREAM; two or more need
                            // ACTION_SEND_MULTIPLE with a Uri list.
                            if (shareUris.size() == 1) {
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0)); //传输图片或者文件 采用流的方式
                            } else {
                                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);  //多个文件
                            }
                            // The shared files are APKs, so they go out with the package MIME type.
                            intent.setType("application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //设置标记
                            // On Android N and later, these flags grant the receiving app read and
                            // write access to the content Uris.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            startActivity(Intent.createChooser(intent, getString(R.string.select_intent_tip)));
                        }
                    });
                }
            }
        });

    }


    private void deleteSelectFileInfos() {
        // Removes the selected entries, matched by equals, from the list the adapter returns.
        // notifyDataSetChanged below runs right after subscribing, not after the database delete
        // finishes.
        mAdapter.getItems().removeAll(mSelectFileInfos);
        DialogUtils.showLoadingDialog(this, false);
        mDeleteDisposable = Observable.just(1)
                .map(new Function<Integer, Object>() {
                    @Override
                    public Object apply(Integer integer) throws Exception {
                        // Copies the selection on the io thread before handing it to
                        // FileInfoService.
                        List<FileInfo> fileInfos = new ArrayList<>(100);
                        fileInfos.addAll(mSelectFileInfos);
                        FileInfoService fileInfoService = new FileInfoService();
                        fileInfoService.deleteFileInfos(fileInfos);
                        return new Object();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Success and error both only close the loading dialog; entries already
                        // taken out of the adapter are not put back on failure.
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
        mLayoutFileOp.setVisibility(View.GONE);
        mAdapter.setEditMode(false);
        mIvEdit.setImageResource(R.drawable.icon_edit3);
        // Unchecks the selected entries so the adapter stops drawing them as checked. The list
        // itself stays filled until the next edit session clears it.
        if (mSelectFileInfos.size() > 0) {
            for (FileInfo fileInfo : mSelectFileInfos) {//取消文件的选择
                fileInfo.setSelect(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * isNeedShowLoading only decides whether a cancellable loading dialog appears; both consumers
     * close the dialog either way.
     */
    private void loadData(final boolean isNeedShowLoading) {
        if (isNeedShowLoading) {
            DialogUtils.showLoadingDialog(this, true);
        }
        final Function<Integer, List<FileInfo>> dataFunction = new Function<Integer, List<FileInfo>>() {
            @Override
            public List<FileInfo> apply(Integer integer) throws Exception {
                FileInfoService fileInfoService = new FileInfoService();
                List<FileInfo> list = fileInfoService.getLocalFileInfos(16);
                if (list == null)
                    return new ArrayList<>();
                if (list.size() > 1) {
                    // Sorts newest first. With modify times 100 and 200, the 200 entry comes
                    // first, because compare returns 1 when o1 is older.
                    Collections.sort(list, new Comparator<FileInfo>() {
                        @Override
                        public int compare(FileInfo o1, FileInfo o2) {
                            if (o1.getModifyTime() < o2.getModifyTime())
                                return 1;
                            if (o1.getModifyTime() > o2.getModifyTime())
                                return -1;
                            return 0;
                        }
                    });
                }
                // Preview paths are filled in on the io thread, after sorting and before the list
                // reaches the adapter.
                APKUtils.updateAPKPreviewPhotoPaths(x.app(), list);
                return list;
            }
        };
        Log.i(TAG, "loadData->正在获取APK信息");
        //订阅返回
        final Consumer<List<FileInfo>> listConsumer = new Consumer<List<FileInfo>>() {
            @Override
            public void accept(List<FileInfo> fileInfos) throws Exception {
                DialogUtils.closeLoadingDialog();
                mAdapter.setItems(fileInfos);
                // After each successful load, exactly one of the list and the no-data text is
                // visible.
                if (fileInfos.size() > 0) {
                    mRvContent.setVisibility(View.VISIBLE);
                    mTvNoData.setVisibility(View.GONE);
                } else {
                    mRvContent.setVisibility(View.GONE);
                    mTvNoData.setVisibility(View.VISIBLE);
                }
            }
        };
        final Consumer<Throwable> throwableConsumer = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                DialogUtils.closeLoadingDialog();
                // A failed load leaves the adapter's previous items in place and only shows
                // loading_failed.
                Toast.makeText(ApkViewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
            }
        };
        mLoadDisposable = Observable.just(1)
                .map(dataFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listConsumer, throwableConsumer);
    }

    @Override
    public void onItemClickListener(View view, int position, FileInfo entity) {
        Log.i(TAG, "onItemClickListener");
        // Toggles the tapped entry. Share and delete stay visible while at least one entry is
        // checked and hide when the last one is unchecked.
        if (mAdapter.isEditMode()) {//编辑模式中，这里选中文件的操作
            entity.setSelect(!entity.isSelect());
            if (entity.isSelect()) {
                mSelectFileInfos.add(entity);
                mLayoutFileShare.setVisibility(View.VISIBLE);
                mLayoutFileDelete.setVisibility(View.VISIBLE);
            } else {
                mSelectFileInfos.remove(entity);
                if (mSelectFileInfos.size() == 0) {
                    mLayoutFileShare.setVisibility(View.GONE);
                    mLayoutFileDelete.setVisibility(View.GONE);
                } else {
                    mLayoutFileShare.setVisibility(View.VISIBLE);
                    mLayoutFileDelete.setVisibility(View.VISIBLE);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else { //非编辑模式，这里直接安装APK
            Log.i(TAG, "请求APK安装");
            // Outside edit mode, a tap hands the file path to APKUtils.installAPK.
            APKUtils.installAPK(this, entity.getPath());
        }
    }

    @Override
    public void onItemLongClick(View view, int position, FileInfo entity) {
        Log.i(TAG, "onItemLongClick");
        // A long press enters edit mode with the pressed entry already checked, so share and
        // delete show at once. During edit mode it does nothing.
        if (!mAdapter.isEditMode()) {
            mSelectFileInfos.clear();
            mAdapter.setEditMode(true);
            entity.setSelect(true);
            mSelectFileInfos.add(entity);
            //1、先显示编辑状态的布局
            mLayoutFileOp.setVisibility(View.VISIBLE);
            //2、然后设置文件动作布局
            mLayoutFileShare.setVisibility(View.VISIBLE);
            mLayoutFileDelete.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and closes the screen only when not editing.
        if (mAdapter.isEditMode()) {
            cancelFileOP();
        } else {
            finish();
        }
    }
}
