/*
 * Shows the device's photos grouped into albums and lets the user open, share or delete whole
 * albums. Photo records come from FileInfoService on an IO thread and are grouped by an
 * app-specific bucket or by parent folder. The groups are sorted and handed to PhotoViewAdapter on
 * the main thread. Edit mode is entered from the title icon or a long press, and mSelectAlbumInfos
 * collects the albums picked. The share and delete actions expand those albums into their files.
 * After a delete, after a disk scan finishes, or when the detail page returns, loadData runs again
 * and rebuilds every album.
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
import com.welrara.mediacenter.adapter.PhotoViewAdapter;
import com.welrara.mediacenter.base.PaintBaseActivity;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.bean.ImageAlbumInfo;
import com.welrara.mediacenter.data.ConstData;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import momo.cn.edu.fjnu.androidutils.utils.ToastUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PhotoViewActivity extends PaintBaseActivity implements View.OnClickListener, OnRecyclerItemClickListener<ImageAlbumInfo> {
    private static final String TAG = "PhotoViewActivity";

    /**
     * Views in this class are filled by xUtils injection, so they are null until the base activity
     * has run the injection before init.
     */
    @ViewInject(R.id.rv_content)
    private RecyclerView mRvContent;

    @ViewInject(R.id.tv_no_data)
    private TextView mTvNoData;

    @ViewInject(R.id.layout_file_op)
    private LinearLayout mLayoutFileOp;
    @ViewInject(R.id.layout_file_share)
    private LinearLayout mLayoutFileShare;
    @ViewInject(R.id.layout_file_cancel)
    private LinearLayout mLayoutFileCancel;
    @ViewInject(R.id.layout_file_delete)
    private LinearLayout mLayoutFileDelete;

    @ViewInject(R.id.iv_page_right)
    private ImageView mIvEdit;

    private PhotoViewAdapter mAdapter;
    /**
     * Albums picked in edit mode. cancelFileOP clears their flags but keeps the list, so the
     * delete flow can still read it afterwards. It is emptied only when edit mode is entered
     * again.
     */
    private List<ImageAlbumInfo> mSelectAlbumInfos;
    /**
     * Counts scan callbacks during shareFiles so the share intent is built only once every path
     * has reported back.
     */
    private int mScanImageCount;
    /**
     * Main-looper handler for the image-open flow. Message 3 is the scan-timeout fallback, and
     * message 6 carries a ready URI.
     */
    private Handler mHandler;
    /**
     * Only the most recent load or delete subscription is kept. Each call overwrites it, so
     * onDestroy can dispose just the latest one.
     */
    private Disposable mLoadDisposable;
    private Disposable mDeleteDisposable;

    @Override
    public void onServiceConnected() {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_photo_view;
    }

    @Override
    public void init() {
        mSelectAlbumInfos = new ArrayList<>(10);

        mLayoutFileOp.setVisibility(View.GONE);
        // Bound to the main looper so openImageUri always starts the viewer from the UI thread,
        // even when the message was sent from a scanner callback.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int msgType = msg.what;
                if (msgType == 3) { //获取媒体库URI超时
                    Log.i(TAG, "获取照片媒体库URI超时，准备使用FileProvider方式播放");
                    FileInfo fileInfo = (FileInfo) msg.obj;
                    // The authority is the package name plus ".fileprovider". It has to match a
                    // FileProvider declared for this app, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(x.app(),
                            getPackageName() + ".fileprovider",
                            new File(fileInfo.getPath()));
                    openImageUri(uri);
                } else if (msgType == 6) { //打开照片
                    Log.i(TAG, "正在打开照片播放");
                    Uri uri = (Uri) msg.obj;
                    openImageUri(uri);
                }
            }
        };
        mLayoutFileShare.setOnClickListener(this);
        mLayoutFileDelete.setOnClickListener(this);
        mLayoutFileCancel.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);
        mRvContent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new PhotoViewAdapter(this, new ArrayList<>(), this);
        mRvContent.setAdapter(mAdapter);
        setTitleConfig(R.string.type_photo);
        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Disposing both streams and clearing pending handler messages keeps late results from
        // touching dialogs or views of a destroyed activity.
        if (mLoadDisposable != null && !mLoadDisposable.isDisposed()) {
            mLoadDisposable.dispose();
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
        Log.i(TAG, "磁盘扫描完成");
        // A scan refresh happens in the background, so the blocking loading dialog is skipped.
        loadData(false);
    }

    /**
     * Rebuilds the album list from scratch each time. Grouping runs on an IO thread and the result
     * is applied on the main thread. An empty or null query result gives an empty list, which
     * hides the RecyclerView and shows the no-data text. Any exception closes the dialog and shows
     * a toast, leaving the previous items in place.
     */
    private void loadData(boolean isShowLoadingDialog) {
        if (isShowLoadingDialog) {
            DialogUtils.showLoadingDialog(this, true);
        }
        // The value 1 only triggers the chain. The work inside map decides the result.
        mLoadDisposable = Observable.just(1)
                .map(new Function<Integer, List<ImageAlbumInfo>>() {
                    @Override
                    public List<ImageAlbumInfo> apply(Integer integer) throws Exception {
                        //加载PhotoFileInfos
                        FileInfoService fileInfoService = new FileInfoService();
                        List<FileInfo> photoFileInfos = fileInfoService.getAllPhotoFileInfos();
                        if (photoFileInfos != null && photoFileInfos.size() > 0) {
                            // LinkedHashMap keeps the first-seen order of the groups.
                            // Collections.sort is stable, so albums with equal index keep that
                            // order after sorting.
                            Map<String, List<FileInfo>> dirMap = new LinkedHashMap<>();
                            List<ImageAlbumInfo> imageAlbumInfos = new ArrayList<>(10);
                            for (FileInfo fileInfo : photoFileInfos) {
                                // Files recognised by the AppUtils checks are pooled under one
                                // fixed ConstData key per source, whatever their real folder. The
                                // first matching check wins.
                                if (AppUtils.isWechatFile(fileInfo)) {
                                    addFileInfos(dirMap, ConstData.WECHAT_FILE_DIR, fileInfo);
                                } else if (AppUtils.isQQFile(fileInfo)) {
                                    addFileInfos(dirMap, ConstData.QQ_FILE_PHOTO_DIR, fileInfo);
                                } else if (AppUtils.isWeiboFile(fileInfo)) {
                                    addFileInfos(dirMap, ConstData.WEIBO_FILE_DIR, fileInfo);
                                } else if (AppUtils.isTimFile(fileInfo)) {
                                    addFileInfos(dirMap, ConstData.TIM_FILE_DIR_1, fileInfo);
                                } else if (AppUtils.isWeixinWorkFile(fileInfo)) {
                                    addFileInfos(dirMap, ConstData.WEIXIN_WORK_DIR, fileInfo);
                                } else {
                                    String parentPath = fileInfo.getParentPath();
                                    addFileInfos(dirMap, parentPath, fileInfo);
                                }
                            }
                            Set<String> keySets = dirMap.keySet();
                            if (keySets.size() > 0) {
                                List<String> dirNames = new ArrayList<>(keySets);
                                Collections.sort(dirNames, new Comparator<String>() {
                                    @Override
                                    public int compare(String o1, String o2) {
                                        int o1Index = AppUtils.getPhotoAlbumIndex(o1);
                                        int o2Index = AppUtils.getPhotoAlbumIndex(o2);
                                        // Ascending by album index. For example, indexes 0 and 3
                                        // give -3, so the album with index 0 comes first.
                                        return o1Index - o2Index;
                                    }
                                });
                                for (String dirName : dirNames) {
                                    ImageAlbumInfo imageAlbumInfo = new ImageAlbumInfo();
                                    List<FileInfo> fileInfos = dirMap.get(dirName);
                                    imageAlbumInfo.setName(dirName);
                                    imageAlbumInfo.setFileInfos(fileInfos);
                                    imageAlbumInfo.setImgCount(fileInfos.size());
                                    // A group exists only once addFileInfos has added a file to
                                    // it, so get(0) never hits an empty list. The first file in
                                    // query order becomes the cover.
                                    imageAlbumInfo.setPreviewPath(fileInfos.get(0).getPath());
                                    imageAlbumInfos.add(imageAlbumInfo);
                                }
                            }
                            return imageAlbumInfos;
                        }
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ImageAlbumInfo>>() {
                    @Override
                    public void accept(List<ImageAlbumInfo> albumInfos) throws Exception {
                        DialogUtils.closeLoadingDialog();
                        mAdapter.setItems(albumInfos);
                        if (albumInfos.size() > 0) {
                            mRvContent.setVisibility(View.VISIBLE);
                            mTvNoData.setVisibility(View.GONE);
                        } else {
                            mRvContent.setVisibility(View.GONE);
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DialogUtils.closeLoadingDialog();
                        Toast.makeText(PhotoViewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Appends fileInfo to the list stored under dirName and creates that list on first use.
     * Duplicate files are not filtered.
     */
    private void addFileInfos(Map<String, List<FileInfo>> dirMap, String dirName, FileInfo fileInfo) {
        List<FileInfo> fileInfos = dirMap.get(dirName);
        if (fileInfos == null) {
            fileInfos = new ArrayList<>(100);
            dirMap.put(dirName, fileInfos);
        }
        fileInfos.add(fileInfo);
    }

    @Override
    public void onBackEvent() {
        onBackPressed();
    }

    @Override
    public void onViewClick(View v, int viewId) {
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
            // Entering edit mode starts with no selection, so share and delete stay hidden until
            // an album is tapped.
            if (!mAdapter.isEditMode()) {
                mSelectAlbumInfos.clear();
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

    @Override
    public void onItemClickListener(View view, int position, ImageAlbumInfo albumInfo) {
        Log.i(TAG, "onItemClickListener");
        if (mAdapter.isEditMode()) {
            // Toggling keeps the album's select flag and mSelectAlbumInfos in step. The action
            // buttons are shown only while at least one album remains selected.
            albumInfo.setSelect(!albumInfo.isSelect());
            if (albumInfo.isSelect()) {
                mSelectAlbumInfos.add(albumInfo);
                mLayoutFileShare.setVisibility(View.VISIBLE);
                mLayoutFileDelete.setVisibility(View.VISIBLE);
            } else {
                mSelectAlbumInfos.remove(albumInfo);
                if (mSelectAlbumInfos.size() == 0) {
                    mLayoutFileShare.setVisibility(View.GONE);
                    mLayoutFileDelete.setVisibility(View.GONE);
                } else {
                    mLayoutFileShare.setVisibility(View.VISIBLE);
                    mLayoutFileDelete.setVisibility(View.VISIBLE);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Log.i(TAG, "启动相册详情页");
            // The album's files are passed through a static setter rather than the intent.
            PhotoDetailActivity.setData(albumInfo.getFileInfos());
            Intent intent = new Intent(this, PhotoDetailActivity.class);

            String title = AppUtils.getPhotoAlbumTitle(albumInfo);
            intent.putExtra("photo_album_title", title);
            // Request code 2003 makes onActivityResult reload the albums when the detail page
            // closes, whatever result it returns.
            startActivityForResult(intent, 2003);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, ImageAlbumInfo albumInfo) {
        Log.i(TAG, "onItemLongClick");
        // A long press while already in edit mode is ignored. Otherwise it enters edit mode with
        // the pressed album as the only selection.
        if (!mAdapter.isEditMode()) {
            mSelectAlbumInfos.clear();
            mAdapter.setEditMode(true);
            albumInfo.setSelect(true);
            mSelectAlbumInfos.add(albumInfo);
            mLayoutFileOp.setVisibility(View.VISIBLE);
            mLayoutFileShare.setVisibility(View.VISIBLE);
            mLayoutFileDelete.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Races the media scanner against a 2-second timeout. If the scan reports first, message 3 is
     * removed and message 6 opens the scanned URI, or a FileProvider URI when the scan returned
     * none. If the timeout fires first, message 3 opens a FileProvider URI itself.
     */
    private void loadImageOpen(FileInfo fileInfo) {
        DialogUtils.showLoadingDialog(this, false);
        mHandler.removeMessages(3);
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = fileInfo;
        mHandler.sendMessageDelayed(msg, 2000);
        MediaScannerConnection.scanFile(x.app(), new String[]{fileInfo.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Message 3 is no longer pending once the timeout has already opened the image.
                // Returning here keeps the image from opening a second time.
                if (!mHandler.hasMessages(3)) return;
                mHandler.removeMessages(3);
                Message message = Message.obtain();
                message.what = 6;
                if (uri != null) {
                    message.obj = uri;
                } else {
                    message.obj = FileProvider.getUriForFile(x.app(),
                            getPackageName() + ".fileprovider",
                            new File(fileInfo.getPath()));
                }
                mHandler.sendMessage(message);
            }
        });
    }

    private void openImageUri(Uri uri) {
        AppUtils.openImageActivity(this, uri);
    }

    /**
     * Leaves edit mode and clears the select flag on each chosen album. mSelectAlbumInfos itself
     * is left filled.
     */
    private void cancelFileOP() {
        mLayoutFileOp.setVisibility(View.GONE);
        mAdapter.setEditMode(false);
        mIvEdit.setImageResource(R.drawable.icon_edit3);
        if (mSelectAlbumInfos.size() > 0) {
            for (ImageAlbumInfo albumInfo : mSelectAlbumInfos) {
                albumInfo.setSelect(false);
            }

        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Drops the selected albums from the adapter's list at once. It then deletes the records of
     * all their files on an IO thread and reloads so the groups are rebuilt. The list of selected
     * albums is read on the IO thread, so it must not change until that work has run.
     */
    private void deleteSelectFileInfos() {
        mAdapter.getItems().removeAll(mSelectAlbumInfos);
        DialogUtils.showLoadingDialog(this, false);
        mDeleteDisposable = Observable.just(1)
                .map(new Function<Integer, Object>() {
                    @Override
                    public Object apply(Integer integer) throws Exception {
                        List<FileInfo> fileInfos = new ArrayList<>(100);
                        for (ImageAlbumInfo albumInfo : mSelectAlbumInfos) {
                            fileInfos.addAll(albumInfo.getFileInfos());
                        }
                        FileInfoService fileInfoService = new FileInfoService();
                        fileInfoService.deleteFileInfos(fileInfos);
                        return new Object();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object obj) throws Exception {
                        DialogUtils.closeLoadingDialog();
                        loadData(false);//重新分组，没删掉的照片回到相册里
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DialogUtils.closeLoadingDialog();
                    }
                });


        // Runs right after subscribing, before the background delete finishes, so the removed
        // albums vanish immediately.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (mAdapter.isEditMode()) {
            cancelFileOP();
        } else {
            finish();
        }
    }

    private void showMutiFileDeleteTipDialog() {
        // The file list is built before the dialog opens and is also what FileMutiDeleteTask
        // receives.
        List<FileInfo> selectFileInfos = new ArrayList<>(100);
        for (ImageAlbumInfo albumInfo : mSelectAlbumInfos) {
            selectFileInfos.addAll(albumInfo.getFileInfos());
        }
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.tip)
                .setMessage(R.string.delete_selected_files)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtils.showLoadingDialog(PhotoViewActivity.this, false);
                        new FileMutiDeleteTask(new FileMutiDeleteTask.Callback() {
                            @Override
                            public void onFinished(int result) {
                                mAdapter.setEditMode(false);
                                DialogUtils.closeLoadingDialog();
                                // Each known result code picks a different toast message. Any
                                // other code shows no toast.
                                if (result == 0) {
                                    ToastUtils.showToast(getString(R.string.alerady_delete_select));
                                } else if (result == 8) {
                                    ToastUtils.showToast(getString(R.string.delete_part_file_error));
                                } else if (result == 4) {
                                    ToastUtils.showToast(getString(R.string.delete_select_error));
                                }
                                // cancelFileOP keeps mSelectAlbumInfos, so the loop below and
                                // deleteSelectFileInfos still see the chosen albums.
                                cancelFileOP();
                                for (ImageAlbumInfo albumInfo : mSelectAlbumInfos) {//还在磁盘上的文件保留记录
                                    // Each album keeps only the entries still in selectFileInfos,
                                    // the list given to the task, so what survives depends on that
                                    // list's contents after the task.
                                    albumInfo.getFileInfos().retainAll(selectFileInfos);
                                }
                                deleteSelectFileInfos();
                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        }, null, selectFileInfos).execute();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Expands the selected albums into files, refuses more than 20, then scans every path so each
     * file has a content URI. The chooser opens only after the last scan callback.
     */
    private void shareFiles() {
        final List<Uri> shareUris = new ArrayList<>();
        List<FileInfo> selectFileInfos = new ArrayList<>(100);
        final List<String> selectPhotoPaths = new ArrayList<>();
        for (ImageAlbumInfo albumInfo : mSelectAlbumInfos) {
            selectFileInfos.addAll(albumInfo.getFileInfos());
        }
        if (selectFileInfos.size() > 20) {
            Toast.makeText(this, R.string.share_max_count_photo_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reset per share, because the count is compared against this call's number of paths.
        mScanImageCount = 0;
        for (FileInfo fileInfo : selectFileInfos) {
            selectPhotoPaths.add(fileInfo.getPath());
        }
        DialogUtils.showLoadingDialog(this, false);
        MediaScannerConnection.scanFile(this, selectPhotoPaths.toArray(new String[0]), null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                mScanImageCount++;
                // A missing media-store URI falls back to a FileProvider URI for the same path.
                shareUris.add(uri != null ? uri : FileProvider.getUriForFile(x.app(), getPackageName() + ".fileprovider", new File(path)));
                // Scan callbacks arrive one per path. With 3 paths, the intent is built when the
                // third callback raises the count to 3.
                if (mScanImageCount == selectPhotoPaths.size()) {
                    Log.i(TAG, "媒体库扫描完成");
                    // The scan listener is not assumed to run on the UI thread, so dialog and
                    // activity calls are posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.closeLoadingDialog();
                            for (Uri uri : shareUris) {
                                Log.i(TAG, "shareFiles->uri:" + uri);
                            }
                            Intent shareIntent = new Intent();
                            // One URI uses ACTION_SEND with a single stream. More use
                            // ACTION_SEND_MULTIPLE. The cast holds because shareUris was created
                            // as an ArrayList.
                            if (shareUris.size() == 1) {
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
                            } else {
                                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) shareUris);
                            }
                            shareIntent.setType("image/*");
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Grants URI permission flags on API 24 and above, so receiving apps
                            // can open the shared URIs.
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
        if (requestCode == 2003) {
            loadData(false);
        }
    }
}
