/*
 * Lists the .png and .jpg files in two app folders, one for works and one for photos, newest first
 * in a four-column grid. Tapping an item opens it in a viewer; edit mode adds selection, sharing
 * and deletion. loadData reads the folders on an IO thread and hands the list to the adapter on
 * the main thread. It also shows the edit button only when at least one image exists.
 * mCheckedPhotoInfos records the selection in the order items were picked and is kept in step with
 * each item's check flag. The item click, long press, edit toggle and delete paths all update it.
 * After a delete, or after the viewer returns RESULT_OK for request 1011, the list is reloaded.
 */
package cn.welrara.baselib.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welrara.baselib.adapter.MyPhotoAdapter;
import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.bean.MyPhotoInfo;
import cn.welrara.baselib.listener.OnRecyclerItemClickListener;
import cn.welrara.baselib.service.HuaweiStorageManagerService;
import cn.welrara.baselib.ui.activity.PhotoViewActivity;
import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.BaseAppUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welrara.baselib.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Function: 我的相册，展示本地保存的作品和照片，支持分享与删除
 */
public class MyPhotoFragment extends AppBaseFragment implements OnRecyclerItemClickListener<MyPhotoInfo> {
    private static final String TAG = "MyPhotoFragment";

    private RecyclerView mRvMyPhoto;
    private MyPhotoAdapter mAdapter;
    private TextView mTvEdit;
    private TextView mTvShare;
    private TextView mTvDelete;
    private LinearLayout mLlOp;
    private TextView mTvTitle;

    /**
     * mDrawWidth and mDrawHeight come from the "photo_width" and "photo_height" extras of the
     * hosting activity's intent. Each defaults to 0 when absent and is passed to the adapter
     * before it is attached.
     */
    private int mDrawWidth;
    private int mDrawHeight;
    /**
     * Holds the selected items in the order they were picked, and that order is also the order
     * used for sharing and deleting. It must be cleared whenever the item check flags are reset.
     */
    private List<MyPhotoInfo> mCheckedPhotoInfos;

    /**
     * 分享时已完成多媒体扫描的文件计数
     */
    private int mUriIndex = 0;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_my_photo;
    }

    @Override
    public void initData() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        mCheckedPhotoInfos = new ArrayList<>(30);
        Intent intent = activity.getIntent();
        // A missing extra leaves the size at 0.
        mDrawWidth = intent.getIntExtra("photo_width", 0);
        mDrawHeight = intent.getIntExtra("photo_height", 0);
    }

    @Override
    public void initView() {
        setTitle(R.string.my_photo);
        showBackIcon();
        setRightText(R.string.edit_my_photo, ContextCompat.getColor(getActivity(), R.color.btn_green), 16);
        mRvMyPhoto = mContentView.findViewById(R.id.rv_my_photo);
        // The grid uses four columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        mRvMyPhoto.setLayoutManager(layoutManager);
        // The adapter starts with an empty list, and loadData fills it in once the folders have
        // been read.
        mAdapter = new MyPhotoAdapter(getActivity(), new LinkedList<MyPhotoInfo>(), this);
        mAdapter.setDrawWidthHeight(mDrawWidth, mDrawHeight);
        mRvMyPhoto.setAdapter(mAdapter);
        mTvEdit = mContentView.findViewById(R.id.tv_right);
        // 默认影集中没有图片，所以暂时隐藏编辑按钮，如有图片则显示
        mTvEdit.setVisibility(View.GONE);
        mLlOp = mContentView.findViewById(R.id.ll_op);
        mTvDelete = mContentView.findViewById(R.id.tv_delete);
        mTvShare = mContentView.findViewById(R.id.tv_share);
        mTvTitle = mContentView.findViewById(R.id.tv_title);
        loadData();
    }

    @Override
    public void initEvent() {
        setOnclickListener(mTvEdit, mTvShare, mTvDelete);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {
        showLoadingDialog(false);

        // The single emitted value only triggers the map step on the IO scheduler, and the value
        // itself is never used.
        Flowable.just(1)
                .map(new Function<Integer, List<MyPhotoInfo>>() {
                    @Override
                    public List<MyPhotoInfo> apply(Integer integer) {
                        List<MyPhotoInfo> myPhotoInfos = new LinkedList<>();
                        // 存放作品的文件夹
                        File workFile = BaseAppUtils.getSaveWorkFileDir();
                        // If either folder cannot be resolved, the result is an empty list, which
                        // hides the edit button.
                        if (workFile == null) {
                            return myPhotoInfos;
                        }
                        String workFilePath = workFile.getAbsolutePath();
                        File photoDir = BaseAppUtils.createPhotoSaveDir();
                        if (photoDir == null) {
                            return myPhotoInfos;
                        }
                        // 存放照片的文件夹
                        String photoDirPath = photoDir.getAbsolutePath();

                        // The set removes duplicates, so if both folders resolve to the same path
                        // its files are listed only once.
                        Set<String> fileDirSet = new HashSet<>(2);
                        fileDirSet.add(workFilePath);
                        if (!TextUtils.isEmpty(photoDirPath)) {
                            fileDirSet.add(photoDirPath);
                        }
                        List<File> sortFileList = new LinkedList<>();
                        for (String filePath : fileDirSet) {
                            File filePathFile = new File(filePath);
                            // A folder that does not exist, or that lists no entries, adds
                            // nothing.
                            if (!filePathFile.exists()) {
                                continue;
                            }
                            File[] files = filePathFile.listFiles();
                            if (files == null || files.length <= 0) {
                                continue;
                            }
                            for (File file : files) {
                                // The suffix match is case-sensitive, so names ending in ".PNG" or
                                // ".JPG" are not listed.
                                if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg")) {
                                    sortFileList.add(file);
                                }
                            }
                        }
                        if (sortFileList.size() > 0) {
                            // 按修改时间倒序排列
                            Collections.sort(sortFileList, new Comparator<File>() {
                                @Override
                                public int compare(File o1, File o2) {
                                    // Compares modification times in whole seconds, with the newer
                                    // file first. For example, with o1 at 5000 ms and o2 at 9000
                                    // ms the result is 9 - 5 = 4, so o2 sorts before o1. Files
                                    // modified within the same second compare equal and keep their
                                    // listing order, because Collections.sort is stable.
                                    return (int) (o2.lastModified() / 1000 - o1.lastModified() / 1000);
                                }
                            });
                            if (sortFileList.size() > 0) {
                                for (File file : sortFileList) {
                                    myPhotoInfos.add(new MyPhotoInfo(file.getAbsolutePath()));
                                }
                            }
                        }
                        return myPhotoInfos;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MyPhotoInfo>>() {
                    @Override
                    public void accept(List<MyPhotoInfo> myPhotoInfos) {
                        // The result arrives asynchronously, so the UI is updated only while the
                        // fragment is still active.
                        if (!checkIsActivite()) {
                            return;
                        }
                        closeLoadingDialog();
                        if (myPhotoInfos != null && myPhotoInfos.size() > 0) {
                            mAdapter.setItems(myPhotoInfos);
                            mTvEdit.setVisibility(View.VISIBLE);
                        } else {
                            // An empty list is set instead of keeping the old items, so the grid
                            // is cleared after the last image has been deleted.
                            mAdapter.setItems(new ArrayList<MyPhotoInfo>());
                            mTvEdit.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (!checkIsActivite()) {
                            return;
                        }
                        closeLoadingDialog();
                        // On an error the stack trace is printed and the current list stays as it
                        // was.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void clickView(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finishActivity();
        } else if (id == R.id.tv_right) {
            Log.i(TAG, "点击了编辑");
            // The edit button toggles edit mode. A long press also reaches this branch through
            // performClick.
            boolean isEdit = !mAdapter.isEditMode();
            mAdapter.setEditMode(isEdit);
            if (mAdapter.isEditMode()) {
                mTvEdit.setText(R.string.cancel_my_photo);
                setTitle(R.string.select_photo);
                mLlOp.setVisibility(View.VISIBLE);
                // On entering edit mode nothing is selected yet, so share and delete are dimmed.
                // onItemClickListener brightens them once an item is checked.
                mTvShare.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_50));
                mTvDelete.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_50));
            } else {
                mTvEdit.setText(R.string.edit_my_photo);
                // 退出编辑模式后则需要清除所有选中效果
                mAdapter.clearChecks();
                mCheckedPhotoInfos.clear();
                setTitle(R.string.my_photo);
                mLlOp.setVisibility(View.GONE);
            }
        } else if (id == R.id.tv_share) {
            Log.i(TAG, "点击分享");
            // Sharing does nothing while nothing is selected.
            if (mCheckedPhotoInfos.size() == 0) {
                return;
            }
            String[] sharePaths = new String[mCheckedPhotoInfos.size()];
            for (int i = 0; i < mCheckedPhotoInfos.size(); i++) {
                sharePaths[i] = mCheckedPhotoInfos.get(i).getPath();
            }

            // The scan callbacks add to this list, and the share intent carries it once the last
            // callback has run.
            final ArrayList<Uri> shareUris = new ArrayList<>(mCheckedPhotoInfos.size());
            // Kept for the scan callback, which can come after the fragment has left its activity.
            final Activity activity = getActivity();
            showLoadingDialog(false);
            // The counter is reset for each share, because every share starts a new sequence of
            // scan callbacks.
            mUriIndex = 0;
            // 先通过多媒体扫描获取文件Uri，全部扫描完成后再分享
            MediaScannerConnection.scanFile(activity, sharePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i(TAG, "onScanCompleted->path:" + path);
                    Log.i(TAG, "onScanCompleted->uri:" + uri);
                    // A file whose scan returns no uri is left out of the share, and it still
                    // counts toward the callback total.
                    if (uri != null) {
                        shareUris.add(uri);
                    }
                    // The last callback closes the loading dialog, and shares if any file got a uri.
                    if (mUriIndex == mCheckedPhotoInfos.size() - 1) {
                        // The callback may not run on the main thread, so the UI work is posted
                        // through the activity captured above. For example, with three files
                        // selected the callbacks see mUriIndex 0, 1 and 2, and only the third
                        // matches size - 1 and posts the share.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeLoadingDialog();
                                if (shareUris.isEmpty()) {
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                                intent.setType("image/*");
                                ActivityUtils.startActivity(MyPhotoFragment.this, Intent.createChooser(intent, activity.getString(R.string.photo_share_select)));
                            }
                        });
                    }
                    // The increment comes after the check, so the nth callback compares the value
                    // n - 1 against size - 1.
                    mUriIndex++;
                }
            });

        } else if (id == R.id.tv_delete) {
            Log.i(TAG, "点击删除");
            if (mCheckedPhotoInfos.size() == 0) {
                return;
            }
            new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.tip)
                    .setMessage(R.string.confirm_delete)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The paths are copied into an array first, because the same array is
                            // used both for the file deletions and for the rescan.
                            int size = mCheckedPhotoInfos.size();
                            String[] deletedPath = new String[size];
                            for (int i = 0; i < mCheckedPhotoInfos.size(); i++) {
                                deletedPath[i] = mCheckedPhotoInfos.get(i).getPath();
                            }
                            for (int i = 0; i < size; i++) {
                                // 删除本地文件
                                String path = deletedPath[i];
                                File file = new File(path);
                                // The result of delete is not checked. The rescan and the reload
                                // below show whatever files actually remain.
                                file.delete();
                                // 删除多媒体中已存储的文件
                                HuaweiStorageManagerService.getInstance().deleteFile(path);
                            }
                            // The deleted paths are rescanned with no callback, so the media index
                            // learns the files are gone.
                            MediaScannerConnection.scanFile(getActivity(), deletedPath, null, null);
                            mCheckedPhotoInfos.clear();
                            setTitle(R.string.my_photo);
                            mLlOp.setVisibility(View.GONE);
                            // Edit mode is left without calling clearChecks, because loadData
                            // builds new MyPhotoInfo objects and so drops the old check flags.
                            mAdapter.setEditMode(false);
                            mTvEdit.setText(R.string.edit_my_photo);
                            loadData();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();
        }
    }

    @Override
    public void onItemClickListener(View itemView, int position, MyPhotoInfo myPhotoInfo) {
        if (mAdapter.isEditMode()) {
            // 选中还是取消选中
            myPhotoInfo.setCheck(!myPhotoInfo.isCheck());
            if (myPhotoInfo.isCheck()) {
                mCheckedPhotoInfos.add(myPhotoInfo);
            } else {
                mCheckedPhotoInfos.remove(myPhotoInfo);
            }
            // 更改上方显示的数量
            if (mCheckedPhotoInfos.size() == 0) {
                setTitle(R.string.select_photo);
                mTvShare.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_50));
                mTvDelete.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_50));
            } else {
                setTitle(R.string.select_photo);
                mTvShare.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                mTvDelete.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                // The title shows the current count, for example two checked items fill the
                // string's format argument with 2.
                mTvTitle.setText(getString(R.string.alerady_select, mCheckedPhotoInfos.size()));
            }
            // Only this item's view is updated here, by dimming the image and showing the check
            // mark, and the adapter is not notified.
            ImageView ivCheck = itemView.findViewById(R.id.iv_check);
            SimpleDraweeView simpleDraweeView = itemView.findViewById(R.id.iv_source);
            if (myPhotoInfo.isCheck()) {
                simpleDraweeView.setAlpha(0.5F);
                ivCheck.setVisibility(View.VISIBLE);
            } else {
                ivCheck.setVisibility(View.GONE);
                simpleDraweeView.setAlpha(1.0F);
            }
        } else {
            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
            intent.putExtra("photo_path", myPhotoInfo.getPath());
            // Request code 1011 is the one onActivityResult checks to decide whether to reload.
            ActivityUtils.startActivityForResult(this, intent, 1011);
        }
    }

    @Override
    public void onItemLongClickListener(View itemView, int position, MyPhotoInfo myPhotoInfo) {
        // A long press only acts outside edit mode, while in edit mode it does nothing.
        if (!mAdapter.isEditMode()) {
            // 长按开始编辑模式，相当于点击编辑按钮
            mTvEdit.performClick();
            // 这时选中的是当前位置的item
            myPhotoInfo.setCheck(true);
            // performClick runs first and enters edit mode, which dims share and delete. Only
            // after that is the pressed item checked and the buttons brightened, so doing these
            // steps in the other order would leave them dimmed.
            mCheckedPhotoInfos.add(myPhotoInfo);
            // 对应图片已经选中
            ImageView ivCheck = itemView.findViewById(R.id.iv_check);
            SimpleDraweeView simpleDraweeView = itemView.findViewById(R.id.iv_source);
            simpleDraweeView.setAlpha(0.5F);
            ivCheck.setVisibility(View.VISIBLE);
            mTvTitle.setText(getString(R.string.alerady_select, mCheckedPhotoInfos.size()));
            mTvShare.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            mTvDelete.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the viewer started with request 1011 reloads the list.
        if (requestCode == 1011 && resultCode == Activity.RESULT_OK) {
            // 从查看详情页面返回，重新加载列表
            loadData();
        }
    }
}
