/*
 * Shows one album's photos in a vertical list taken from a static list that setData stores before
 * launch, and lets the user select photos to share or delete them. In normal mode a tap opens
 * AlbumImageViewerActivity. In edit mode a tap toggles selection, and a long press enters edit
 * mode with that photo selected. mSelectFileInfos and each FileInfo's select flag track the
 * selection together, and the share and delete buttons follow the list's size. Deletion runs
 * FileMutiDeleteTask, then drops rows from the adapter and database records on an io thread.
 * Sharing asks the media scanner for content URIs and falls back to FileProvider URIs.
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
import com.welrara.mediacenter.adapter.PhotoDetailAdapter;
import com.welrara.mediacenter.base.PaintBaseActivity;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.modle.db.FileInfoService;
import com.welrara.mediacenter.modle.task.FileMutiDeleteTask;
import com.welrara.mediacenter.utils.AppUtils;
import com.welrara.mediacenter.utils.DialogUtils;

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
 * 相册照片详情界面
 */
public class PhotoDetailActivity extends PaintBaseActivity implements View.OnClickListener, OnRecyclerItemClickListener<FileInfo> {

    /**
     * Read directly by loadData during init, so setData has to be called before this activity is
     * started.
     */
    private static List<FileInfo> sFileInfos;
    private static final String TAG = "PhotoDetailActivity";

    @ViewInject(R.id.rv_content)
    private RecyclerView mRvContent;

    @ViewInject(R.id.tv_no_data)
    private TextView mTvNoData;

    @ViewInject(R.id.iv_page_right)
    private ImageView mIvEdit;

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


    /**
     * Selected photos in the order they were tapped; every entry also has its select flag set.
     * Entering edit mode clears it, but cancelFileOP only resets the flags and keeps the entries.
     */
    private List<FileInfo> mSelectFileInfos;
    private PhotoDetailAdapter mAdapter;

    /**
     * Main-looper handler that opens images: what 3 is the delayed timeout that falls back to a
     * FileProvider URI, and what 6 carries the URI chosen after a media scan.
     */
    private Handler mHandler;
    private Disposable mLoadDisposable;
    private Disposable mDeleteDisposable;
    /**
     * Counts scan callbacks for the current share request; shareFiles resets it and compares it to
     * the number of paths scanned.
     */
    private int mScanImageCount;

    @Override
    public void onServiceConnected() {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_photo_detail;
    }

    @Override
    public void init() {
        // The page title comes from the "photo_album_title" extra; a missing extra gives a null
        // title.
        String title = getIntent().getStringExtra("photo_album_title");
        mTvTitle.setText(title);

        mSelectFileInfos = new ArrayList<>(10);
        // The share/delete/cancel bar stays hidden until edit mode is entered.
        mLayoutFileOp.setVisibility(View.GONE);

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Reached only when the 2000 ms message from loadImageOpen was not removed by
                    // a scan result in time, so the file is opened through the app's FileProvider
                    // authority, package name plus ".fileprovider".
                    case 3:
                        Log.i(TAG, "获取照片媒体库URI超时，准备使用FileProvider方式播放");
                        FileInfo fileInfo = (FileInfo) msg.obj;
                        Uri contentUri = FileProvider.getUriForFile(
                                x.app(), getPackageName() + ".fileprovider", new File(fileInfo.getPath()));
                        openImageUri(contentUri);
                        break;
                    // Sent by the scan callback, which already chose between the media URI and the
                    // FileProvider fallback.
                    case 6:
                        Log.i(TAG, "正在打开照片播放");
                        Uri mediaUri = (Uri) msg.obj;
                        openImageUri(mediaUri);
                        break;
                }
            }
        };
        mLayoutFileShare.setOnClickListener(this);
        mLayoutFileDelete.setOnClickListener(this);
        mLayoutFileCancel.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);

        mRvContent.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter starts empty and is filled by loadData with the static list.
        mAdapter = new PhotoDetailAdapter(this, new ArrayList<>(), this);
        mRvContent.setAdapter(mAdapter);
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the database deletion callback from closing dialogs after the activity
        // is gone.
        if (mLoadDisposable != null && !mLoadDisposable.isDisposed()) {
            mLoadDisposable.dispose();
        }
        if (mDeleteDisposable != null && !mDeleteDisposable.isDisposed()) {
            mDeleteDisposable.dispose();
        }
        if (null != mHandler) {
            // Passing null drops every pending message, including a queued what 3 timeout that
            // would otherwise open an image after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onScanFinished() {
        Log.i(TAG, "磁盘扫描完成");
    }

    private void loadData() {
        //无需操作数据库快速读取
        mAdapter.setItems(sFileInfos);
        // Chooses between the list and the no-data text: an album with 0 photos hides the
        // RecyclerView and shows tv_no_data.
        if (sFileInfos.size() > 0) {
            mRvContent.setVisibility(View.VISIBLE);
            mTvNoData.setVisibility(View.GONE);
        } else {
            mRvContent.setVisibility(View.GONE);
            mTvNoData.setVisibility(View.VISIBLE);
        }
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
            // The edit icon toggles edit mode. On entry nothing is selected yet, so share and
            // delete stay hidden until the first tap selects a photo, and the icon turns into a
            // cancel icon.
            if (!mAdapter.isEditMode()) {
                mSelectFileInfos.clear();
                mAdapter.setEditMode(true);
                mLayoutFileOp.setVisibility(View.VISIBLE);
                mLayoutFileShare.setVisibility(View.GONE);
                mLayoutFileDelete.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                mIvEdit.setImageResource(R.drawable.iv_cancel);
            } else {
                // Leaving edit mode restores the edit icon and clears the select flags through
                // cancelFileOP.
                mIvEdit.setImageResource(R.drawable.icon_edit3);
                cancelFileOP();
            }
        }
    }

    @Override
    public void onItemClickListener(View view, int position, FileInfo fileInfo) {
        Log.i(TAG, "onItemClickListener");
        if (mAdapter.isEditMode()) {
            // Toggles the tapped photo and keeps the list in step with its flag. Example: select A
            // and B, then tap B again; size 1 keeps share and delete visible, and tapping A leaves
            // size 0 and hides them.
            fileInfo.setSelect(!fileInfo.isSelect());
            if (fileInfo.isSelect()) {
                mSelectFileInfos.add(fileInfo);
                mLayoutFileShare.setVisibility(View.VISIBLE);
                mLayoutFileDelete.setVisibility(View.VISIBLE);
            } else {
                // Removal goes through List.remove(Object), so it matches by FileInfo.equals.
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
            Log.i(TAG, "打开相册图片查看器，位置：" + position);
            // The viewer gets the adapter's list and the tapped position: that is the list the
            // position indexes into, and the one deletes prune (sFileInfos keeps deleted photos).
            AlbumImageViewerActivity.setData(mAdapter.getItems(), position);
            startActivity(new Intent(this, AlbumImageViewerActivity.class));
        }
    }


    @Override
    public void onItemLongClick(View view, int position, FileInfo fileInfo) {
        Log.i(TAG, "onItemLongClick");
        // A long press only enters edit mode; once edit mode is on, it does nothing and selection
        // is toggled by taps instead.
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

    //加载图片
    private void loadImageOpen(final FileInfo fileInfo) {
        // Races a media scan of the file against a 2000 ms timeout. Whichever happens first opens
        // the image, and the other is ignored.
        DialogUtils.showLoadingDialog(this, false);
        // Drops the timeout of an earlier request, so only the latest photo's timeout can fire.
        mHandler.removeMessages(3);
        Message message = Message.obtain();
        message.what = 3;
        message.obj = fileInfo;
        mHandler.sendMessageDelayed(message, 2000);
        MediaScannerConnection.scanFile(x.app(), new String[]{fileInfo.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i(TAG, "loadImageOpen->uri:" + uri);
                // If the timeout message is no longer queued, it already fired or was cleared in
                // onDestroy. Returning here keeps the image from being opened a second time.
                if (!mHandler.hasMessages(3)) {
                    return;
                }
                mHandler.removeMessages(3);
                Message msg = Message.obtain();
                msg.what = 6;
                // The scanner may report a null URI for a file it could not add, so the
                // FileProvider URI is used instead.
                if (null != uri) {
                    msg.obj = uri;
                } else {
                    Uri contentUri = FileProvider.getUriForFile(
                            x.app(), getPackageName() + ".fileprovider", new File(fileInfo.getPath()));
                    msg.obj = contentUri;
                }
                // The result is posted through the main-looper handler rather than handled
                // directly in the scanner callback.
                mHandler.sendMessage(msg);
            }
        });
    }

    //打开图片文件
    private void openImageUri(Uri uri) {
        AppUtils.openImageActivity(this, uri);
    }

    //取消文件操作
    private void cancelFileOP() {
        mLayoutFileOp.setVisibility(View.GONE);
        mIvEdit.setImageResource(R.drawable.icon_edit3);
        mAdapter.setEditMode(false);

        // Only photos tracked in mSelectFileInfos get their flags reset; the list itself keeps its
        // entries.
        if (mSelectFileInfos.size() > 0) {
            Iterator<FileInfo> it = mSelectFileInfos.iterator();
            while (it.hasNext()) {
                FileInfo fileInfo = it.next();
                fileInfo.setSelect(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    //删除选中的文件信息
    private void deleteSelectFileInfos() {
        //同步删除
        mAdapter.getItems().removeAll(mSelectFileInfos);
        //异步删除
        DialogUtils.showLoadingDialog(this, false);
        // The rows are already gone from the adapter list before this chain runs; only the
        // database records are removed on the io thread.
        mDeleteDisposable = Observable.just(1)
                .map(new Function<Integer, Object>() {
                    @Override
                    public Object apply(Integer integer) throws Exception {
                        List<FileInfo> fileInfoList = new ArrayList<>(100);
                        // The copy is taken inside map, when the io thread runs, from whatever
                        // mSelectFileInfos holds at that moment.
                        fileInfoList.addAll(mSelectFileInfos);
                        new FileInfoService().deleteFileInfos(fileInfoList);
                        return new Object();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object obj) throws Exception {
                        // The loading dialog is closed whether the database deletion succeeds or
                        // throws.
                        DialogUtils.closeLoadingDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DialogUtils.closeLoadingDialog();
                    }
                });
        // Refreshes the list right after subscribing, without waiting for the database work to
        // finish.
        mAdapter.notifyDataSetChanged();

    }

    private void showMutiFileDeleteTipDialog() {
        // A snapshot of the selection goes to the delete task, so later edits to mSelectFileInfos
        // do not change what the task deletes.
        final List<FileInfo> fileInfoList = new ArrayList<>(100);
        fileInfoList.addAll(mSelectFileInfos);
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.tip)
                .setMessage(R.string.delete_selected_files)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtils.showLoadingDialog(PhotoDetailActivity.this, false);
                        FileMutiDeleteTask task = new FileMutiDeleteTask(new FileMutiDeleteTask.Callback() {
                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onFinished(int result) {
                                // Edit mode is switched off first, whatever result the task
                                // reports.
                                mAdapter.setEditMode(false);
                                DialogUtils.closeLoadingDialog();
                                // Result 0 means all deleted, 8 a partial failure and 4 a failure;
                                // any other code shows no toast.
                                if (result == 0) {
                                    ToastUtils.showToast(getString(R.string.alerady_delete_select));
                                } else if (result == 8) {
                                    ToastUtils.showToast(getString(R.string.delete_part_file_error));
                                } else if (result == 4) {
                                    ToastUtils.showToast(getString(R.string.delete_select_error));
                                }
                                // cancelFileOP leaves mSelectFileInfos filled, so
                                // deleteSelectFileInfos below still sees the selection. Clearing
                                // the list in cancelFileOP would make it remove nothing. Files
                                // still on disk leave the selection, so their rows and records stay.
                                cancelFileOP();
                                mSelectFileInfos.retainAll(fileInfoList);
                                deleteSelectFileInfos();
                            }
                        }, null, fileInfoList);
                        // Runs only after the user confirms; the negative button just closes the
                        // dialog.
                        task.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    //文件分享
    private void shareFiles() {
        final ArrayList<Uri> shareUris = new ArrayList<>();
        final List<FileInfo> fileInfoList = new ArrayList<>(100);
        final List<String> selectPhotoPaths = new ArrayList<>();
        fileInfoList.addAll(mSelectFileInfos);

        // More than 20 selected photos shows a tip and shares nothing; exactly 20 are still
        // allowed.
        if (fileInfoList.size() > 20) {
            Toast.makeText(this, R.string.share_max_count_photo_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        // Reset before scanning so this request's callback count starts from zero.
        mScanImageCount = 0;
        for (FileInfo fileInfo : fileInfoList) {
            selectPhotoPaths.add(fileInfo.getPath());
        }
        DialogUtils.showLoadingDialog(PhotoDetailActivity.this, false);
        // The scanner calls back once per path, and each callback adds exactly one URI to
        // shareUris.
        MediaScannerConnection.scanFile(this,
                selectPhotoPaths.toArray(new String[0]), null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The share starts only on the last callback. Example: with 3 paths, the
                        // third callback brings the count to 3 and launches the chooser.
                        mScanImageCount++;
                        // A null scanner URI falls back to a FileProvider URI built from the
                        // scanned path.
                        shareUris.add(uri != null ? uri : FileProvider.getUriForFile(x.app(), getPackageName() + ".fileprovider", new File(path)));
                        if (mScanImageCount == selectPhotoPaths.size()) {
                            Log.i(TAG, "媒体库扫描完成");
                            //防止回调方法在子线程操作界面
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.closeLoadingDialog();
                                    for (Uri uri : shareUris) {
                                        Log.i(TAG, "shareFiles->uri:" + uri);
                                    }
                                    Intent intent = new Intent();
                                    // One URI uses ACTION_SEND with a single stream extra; two or
                                    // more use ACTION_SEND_MULTIPLE with the whole list.
                                    if (shareUris.size() == 1) {
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
                                    } else {
                                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                                    }
                                    intent.setType("image/*");
                                    // The chooser is started with FLAG_ACTIVITY_NEW_TASK added to
                                    // the inner intent.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // From Android N on, the grant flags let the receiving app
                                    // open FileProvider URIs that belong to this app.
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

    /**
     * Only the reference is stored. The list is shared with whoever passed it; the adapter and the
     * viewer opened from here work on the adapter's copy.
     */
    public static void setData(List<FileInfo> fileInfos) {
        sFileInfos = fileInfos;
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing the page.
        if (mAdapter.isEditMode()) {
            cancelFileOP();
        } else {
            finish();
        }
    }

}
