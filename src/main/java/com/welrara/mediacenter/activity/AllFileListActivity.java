package com.welrara.mediacenter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welrara.baselib.service.SharedPreferenceService;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.adapter.AllFileListAdapter;
import com.welrara.mediacenter.base.PaintBaseActivity;
import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.utils.APKUtils;
import com.welrara.mediacenter.utils.AppUtils;
import com.welrara.mediacenter.utils.DialogUtils;
import com.welrara.mediacenter.utils.FileUtils;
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
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Browses a storage device's folders, started by MainTypeActivity with the Device in
 * "extral_local_device". It opens at the mount path; a tap enters a folder or opens a file by its
 * type, and back goes up one folder until the mount path, where it closes the screen.
 */
public class AllFileListActivity extends PaintBaseActivity implements OnRecyclerItemClickListener<FileInfo> {

    @ViewInject(R.id.rv_content)
    private RecyclerView mRvContent;

    @ViewInject(R.id.tv_no_data)
    private TextView mTvNoData;

    private AllFileListAdapter mAdapter;

    private Device mDevice;

    /**
     * The mount path and the shown folder, both as File.getPath() gives them.
     */
    private String mRootPath;
    private String mCurrentPath;

    private Disposable mLoadDisposable;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_all_file_list;
    }

    @Override
    public void init() {
        mDevice = (Device) getIntent().getSerializableExtra("extral_local_device");
        mRootPath = new File(mDevice.getLocalMountPath()).getPath();
        mRvContent.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new AllFileListAdapter(this, new ArrayList<>(), this);
        mRvContent.setAdapter(mAdapter);
        loadData(mRootPath);
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    protected void onDestroy() {
        if (mLoadDisposable != null && !mLoadDisposable.isDisposed()) {
            mLoadDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackEvent() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back goes up one folder, and closes the screen from the mount path.
        if (mCurrentPath == null || mCurrentPath.equals(mRootPath)) {
            finish();
        } else {
            loadData(new File(mCurrentPath).getParent());
        }
    }

    /**
     * Lists the folder on the io scheduler; the list and title change on the main thread, so the
     * shown folder is always the one whose items are shown.
     */
    private void loadData(final String path) {
        if (mLoadDisposable != null && !mLoadDisposable.isDisposed()) {
            mLoadDisposable.dispose();
        }
        DialogUtils.showLoadingDialog(this, true);
        mLoadDisposable = Observable.just(path)
                .map(new Function<String, List<FileInfo>>() {
                    @Override
                    public List<FileInfo> apply(String dirPath) throws Exception {
                        return listFileInfos(new File(dirPath));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FileInfo>>() {
                    @Override
                    public void accept(List<FileInfo> fileInfos) throws Exception {
                        DialogUtils.closeLoadingDialog();
                        mCurrentPath = path;
                        setTitleConfig(getFolderTitle(), Color.BLACK);
                        mAdapter.setItems(fileInfos);
                        mRvContent.scrollToPosition(0);
                        if (fileInfos.size() > 0) {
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
                        throwable.printStackTrace();
                        // The shown folder and its items stay as they were.
                        DialogUtils.closeLoadingDialog();
                        Toast.makeText(AllFileListActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The folder's folders then files, each by name; hidden ones only when the scan setting
     * includes hidden files.
     */
    private List<FileInfo> listFileInfos(File dir) {
        boolean showHideFiles = SharedPreferenceService.isScanHideFiles();
        List<FileInfo> fileInfos = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return fileInfos;
        }
        for (File file : files) {
            if (file.isHidden() && !showHideFiles) {
                continue;
            }
            FileInfo fileInfo = file.isDirectory() ? null : MediaFileUtils.getFileInfoFromFile(file, mDevice);
            // Folders, and files of no media or document type, which the scan does not record
            if (fileInfo == null) {
                fileInfo = MediaFileUtils.newFileInfo(file, mDevice, file.isDirectory() ? 2 : 0);
            }
            fileInfos.add(fileInfo);
        }
        Collections.sort(fileInfos, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                if ((o1.getType() == 2) != (o2.getType() == 2)) {
                    return o1.getType() == 2 ? -1 : 1;
                }
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        return fileInfos;
    }

    /**
     * The device row's text at the mount path, the folder name below it.
     */
    private String getFolderTitle() {
        if (!mCurrentPath.equals(mRootPath)) {
            return new File(mCurrentPath).getName();
        }
        int deviceType = mDevice.getDeviceType();
        if (deviceType == -12) {
            return getString(R.string.sd) + mDevice.getLocalMountPath();
        } else if (deviceType == -11) {
            return getString(R.string.usb_device) + mDevice.getLocalMountPath();
        }
        return getString(R.string.internel_storage) + mDevice.getLocalMountPath();
    }

    @Override
    public void onItemClickListener(View view, int position, FileInfo fileInfo) {
        if (fileInfo.getType() == 2) {
            loadData(fileInfo.getPath());
        } else {
            openFile(fileInfo);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, FileInfo fileInfo) {

    }

    /**
     * Opens a file as the type screens do: images, videos and audio in a viewer or player, an APK
     * in the installer, anything else by its MIME type.
     */
    private void openFile(FileInfo fileInfo) {
        int type = fileInfo.getType();
        if (type == 16) {
            APKUtils.installAPK(this, fileInfo.getPath());
            return;
        }
        Uri uri = FileProvider.getUriForFile(x.app(), getPackageName() + ".fileprovider", new File(fileInfo.getPath()));
        if (type == 8) {
            AppUtils.openImageActivity(this, uri);
        } else if (type == 4) {
            AppUtils.openVideoActivity(this, uri);
        } else if (type == 6) {
            AppUtils.openAudioActivity(this, uri);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, FileUtils.getMimeType(fileInfo.getName()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (AppUtils.isCanOpenActivity(this, intent)) {
                startActivity(Intent.createChooser(intent, getString(R.string.select_intent_tip)));
            } else {
                Toast.makeText(this, R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
