/*
 * Shows one category of documents in a list and lets the user open, multi-select, share or delete
 * them. The host sets the category with setTypeInfo. onActivityCreated then builds the adapter,
 * binds the list and the share/delete/cancel bar, and starts a background query whose result fills
 * the adapter on the main thread. A long press enters edit mode, and after that taps toggle items
 * in mSelectFileInfos, which the share and delete actions read. Deleting runs a file task, then
 * drops the rows and removes the records on an io thread, and onDestroy disposes both background
 * jobs.
 */
package com.welrara.mediacenter.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.activity.DocumentViewActivity;
import com.welrara.mediacenter.adapter.DocumentAdapter;
import com.welrara.mediacenter.bean.DocumentTypeInfo;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.listener.OnRecyclerItemClickListener;
import com.welrara.mediacenter.modle.db.FileInfoService;
import com.welrara.mediacenter.modle.task.FileMutiDeleteTask;
import com.welrara.mediacenter.utils.DialogUtils;
import com.welrara.mediacenter.utils.FileUtils;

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

public class DocumentPageFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "DocumentPageFragment";
    @ViewInject(R.id.rv_file_content)
    private RecyclerView mRvFileContent;
    @ViewInject(R.id.tv_no_data)
    private TextView mTvNoData;
    @ViewInject(R.id.layout_file_op)
    private LinearLayout mLayoutFileOp;
    @ViewInject(R.id.layout_file_share)
    private LinearLayout mLayoutFileShare;
    @ViewInject(R.id.layout_file_delete)
    private LinearLayout mLayoutFileDelete;
    @ViewInject(R.id.layout_file_cancel)
    private LinearLayout mLayoutFileCancel;

    /**
     * Empty list given to the adapter when it is built; loaded data reaches the adapter later
     * through setItems.
     */
    private List<FileInfo> mFileInfos;
    /**
     * Items picked in edit mode: the same FileInfo objects the adapter shows, whose select flag
     * mirrors membership here. cancelFileOP clears the flags but keeps this list, and only a new
     * long press empties it.
     */
    private List<FileInfo> mSelectFileInfos;
    private DocumentAdapter mAdapter;

    private Disposable mLoadFileDisposable;
    private Disposable mDeleteDisposable;
    private DocumentTypeInfo mTypeInfo;
    /**
     * True between onActivityCreated and onDestroy; it gates cancelFileOP in setUserVisibleHint,
     * which can be called while the injected views and the adapter are still null.
     */
    private boolean mIsCreate;

    /**
     * Must be called before onActivityCreated, because loadFiles reads mTypeInfo on the io thread
     * and a null there makes the query fail into the error consumer.
     */
    public void setTypeInfo(DocumentTypeInfo typeInfo) {
        this.mTypeInfo = typeInfo;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first so the adapter exists when initView attaches it; mIsCreate is
        // set only after everything is wired.
        initData();
        initView();
        initEvent();
        loadFiles();
        mIsCreate = true;
    }

    private void initData() {
        mFileInfos = new ArrayList<>();
        mSelectFileInfos = new ArrayList<>(10);
        mAdapter = new DocumentAdapter(getActivity(),mFileInfos, new OnRecyclerItemClickListener<FileInfo>() {
            @Override
            public void onItemClickListener(View view, int position, FileInfo data) {
                // In edit mode a tap toggles selection, and share and delete stay visible while at
                // least one item is selected. With two selected, unselecting one leaves size 1 and
                // the buttons shown; unselecting the second drops the size to 0 and hides them.
                if(mAdapter.isEditMode()) {
                    data.setSelect(!data.isSelect());
                    if(data.isSelect()) {
                        mSelectFileInfos.add(data);
                        mLayoutFileShare.setVisibility(View.VISIBLE);
                        mLayoutFileDelete.setVisibility(View.VISIBLE);
                    } else {
                        mSelectFileInfos.remove(data);
                        if(mSelectFileInfos.size() == 0) {
                            mLayoutFileShare.setVisibility(View.GONE);
                            mLayoutFileDelete.setVisibility(View.GONE);
                        } else {
                            mLayoutFileShare.setVisibility(View.VISIBLE);
                            mLayoutFileDelete.setVisibility(View.VISIBLE);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Outside edit mode a tap opens the file in another app, with the MIME type
                    // taken from the file name.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Log.i(TAG, "文档路径:" + data.getPath());
                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(),
                                getActivity().getPackageName() + ".fileprovider", new File(data.getPath())),
                                FileUtils.getMimeType(data.getName()));
                    }else{
                        intent.setDataAndType(Uri.fromFile(new File(data.getPath())),
                                FileUtils.getMimeType(data.getName()));
                    }
                    startActivity(Intent.createChooser(intent,"请选择"));
                }
            }

            @Override
            public void onItemLongClick(View view, int position, FileInfo data) {
                // Acts only outside edit mode: it drops any stale selection, starts edit mode with
                // the pressed item as the sole pick, and shows the whole operation bar.
                if(!mAdapter.isEditMode()) {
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
        });
    }
    private void initView() {
        mRvFileContent.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRvFileContent.setAdapter(mAdapter);
    }
    private void initEvent() {
        mLayoutFileShare.setOnClickListener(this);
        mLayoutFileDelete.setOnClickListener(this);
        mLayoutFileCancel.setOnClickListener(this);
    }
    private void loadFiles() {
        // Drops a still-running earlier query so its result cannot overwrite this one.
        if(mLoadFileDisposable != null && !mLoadFileDisposable.isDisposed()) {
            mLoadFileDisposable.dispose();
        }
        // Assumes the host is DocumentViewActivity. The loading dialog appears only when this
        // page's type equals that of the activity's current page, so pages loaded off-screen stay
        // silent; the dialog is closed on success and on error alike.
        DocumentPageFragment currFragment = ((DocumentViewActivity)getActivity()).getCurrFragment();
        if(currFragment != null) {
            DocumentTypeInfo currTypeInfo = currFragment.getTypeInfo();
            DocumentTypeInfo pageTypeInfo = getTypeInfo();
            if(currTypeInfo != null && pageTypeInfo != null) {
                if(currTypeInfo.getDocumentType() == pageTypeInfo.getDocumentType()) {
                    Log.i(TAG, "当前页需要显示加载框");
                    DialogUtils.showLoadingDialog(getActivity(),false);
                }
            }
        }
        // just(1) only triggers the chain: the query in map runs on an io thread and its result is
        // handled on the main thread.
        mLoadFileDisposable = Observable.just(1)
                .map(new Function<Integer, List<FileInfo>>() {
                    @Override
                    public List<FileInfo> apply(Integer integer) throws Exception {
                        FileInfoService service = new FileInfoService();
                        int documentType = mTypeInfo.getDocumentType();
                        // 0: all, 1: pdf, 2: doc, 3: xls, 4: ppt, 5: txt
                        if (documentType == 0) {
                            return service.getAllDocumentInfos();
                        } else if (documentType == 1) {
                            return service.getAllPDFFileInfos();
                        } else if (documentType == 2) {
                            return service.getAllDocFiles();
                        } else if (documentType == 4) {
                            return service.getAllPPTFiles();
                        } else if (documentType == 3) {
                            return service.getAllXlsFiles();
                        } else if (documentType == 5) {
                            return service.getAllTxtFiles();
                        }
                        // Any type value outside 0 to 5 falls back to all documents.
                        return service.getAllDocumentInfos();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FileInfo>>() {
                    @Override
                    public void accept(List<FileInfo> fileInfos) throws Exception {
                        mAdapter.setItems(fileInfos);
                        DialogUtils.closeLoadingDialog();
                        // An empty result hides the list and shows the no-data text instead.
                        if(fileInfos.size() > 0) {
                            mRvFileContent.setVisibility(View.VISIBLE);
                            mTvNoData.setVisibility(View.GONE);
                        } else {
                            mRvFileContent.setVisibility(View.GONE);
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        DialogUtils.closeLoadingDialog();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposing both jobs keeps their callbacks from touching views or dialogs after the
        // fragment is gone.
        if(mLoadFileDisposable != null && !mLoadFileDisposable.isDisposed()) {
            mLoadFileDisposable.dispose();
        }
        if(mDeleteDisposable != null && !mDeleteDisposable.isDisposed()) {
            mDeleteDisposable.dispose();
        }
        mIsCreate = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_file_delete) {
            Log.i(TAG, "文件删除");
            showMutiFileDeleteTipDialog();
        } else if (id == R.id.layout_file_share) {
            Log.i(TAG, "文件分享");
            shareFiles();
        } else if (id == R.id.layout_file_cancel) {
            Log.i(TAG, "文件操作取消");
            cancelFileOP();
        }
    }

    /**
     * Leaves edit mode and clears each picked item's select flag. It keeps mSelectFileInfos, which
     * the delete flow reads right after calling this.
     */
    private void cancelFileOP() {
        mLayoutFileOp.setVisibility(View.GONE);
        mAdapter.setEditMode(false);
        if(mSelectFileInfos.size() > 0) {
            for (FileInfo info : mSelectFileInfos) {
                info.setSelect(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showMutiFileDeleteTipDialog() {
        // Snapshot of the selection taken when the dialog opens, so the task works on a fixed
        // list.
        List<FileInfo> deleteFiles = new ArrayList<>(100);
        deleteFiles.addAll(mSelectFileInfos);
        new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.tip)
                .setMessage(R.string.delete_selected_files)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtils.showLoadingDialog(getActivity(),false);
                        new FileMutiDeleteTask(new FileMutiDeleteTask.Callback() {
                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onFinished(int result) {
                                // Result 0 shows the all-deleted message, 8 the partial-failure
                                // one and 4 the failure one; any other value shows no toast. The
                                // bar is reset before deleteSelectFileInfos reads the still-filled
                                // selection.
                                mAdapter.setEditMode(false);
                                DialogUtils.closeLoadingDialog();

                                if (result == 0) {
                                    ToastUtils.showToast(getString(R.string.alerady_delete_select));
                                } else if(result == 8){
                                    ToastUtils.showToast(getString(R.string.delete_part_file_error));
                                } else if(result == 4) {
                                    ToastUtils.showToast(getString(R.string.delete_select_error));
                                }
                                cancelFileOP();
                                // Files still on disk leave the selection, so their rows and
                                // records stay.
                                mSelectFileInfos.retainAll(deleteFiles);
                                deleteSelectFileInfos();
                            }
                        },null, deleteFiles).execute();
                    }
                })
                .setNegativeButton(R.string.cancel,null)
                .show();
    }

    private void deleteSelectFileInfos() {
        // Rows leave the adapter at once on the main thread, and the database records are removed
        // afterwards without blocking the UI.
        mAdapter.getItems().removeAll(mSelectFileInfos);
        DialogUtils.showLoadingDialog(getActivity(),false);
        mDeleteDisposable = Observable.just(1)
                .map(new Function<Integer, Object>() {
                    @Override
                    public Object apply(Integer integer) throws Exception {
                        // Copies the selection on the io thread before handing it to the service.
                        List<FileInfo> deleteList = new ArrayList<>(100);
                        deleteList.addAll(mSelectFileInfos);
                        new FileInfoService().deleteFileInfos(deleteList);
                        // A dummy value is emitted because RxJava 2 does not allow map to return
                        // null.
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
        // Refreshes right away, so the list does not wait for the database delete to finish.
        mAdapter.notifyDataSetChanged();
        // An emptied page shows the no-data text, as a load with no results does.
        if (mAdapter.getItems().isEmpty()) {
            mRvFileContent.setVisibility(View.GONE);
            mTvNoData.setVisibility(View.VISIBLE);
        }
    }

    private void shareFiles() {
        ArrayList<Uri> shareUris = new ArrayList<>();
        List<FileInfo> shareFileInfos = new ArrayList<>(100);
        shareFileInfos.addAll(mSelectFileInfos);
        // More than 20 selected files are refused with a toast and nothing is shared. The copy
        // only serves this count; the URIs are built from mSelectFileInfos.
        if(shareFileInfos.size() > 20) {
            Toast.makeText(getActivity(),R.string.share_max_count_photo_tip,Toast.LENGTH_SHORT).show();
            return;
        }
        // Same URI rule as opening a file: file URIs before Android N and FileProvider content
        // URIs from N on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for (FileInfo info : mSelectFileInfos) {
                shareUris.add(Uri.fromFile(new File(info.getPath())));
            }
        } else {
            for (FileInfo info : mSelectFileInfos) {
                Uri uri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName() + ".fileprovider", new File(info.getPath()));
                shareUris.add(uri);
            }
        }

        for(Uri uri : shareUris) {
            Log.i(TAG, "shareFiles->uri:" +uri);
        }

        Intent intent = new Intent();
        // One URI goes as a single EXTRA_STREAM with ACTION_SEND. Any other count, zero included,
        // uses ACTION_SEND_MULTIPLE with the list.
        if(shareUris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
        }
        // A wildcard type, since the selection can mix document kinds.
        intent.setType("*/*");
        // Receivers need these grants to open the content URIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(intent,getString(R.string.select_intent_tip)));
    }

    public DocumentTypeInfo getTypeInfo() {
        return mTypeInfo;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible only logs. Becoming hidden ends edit mode, but only once
        // onActivityCreated has set up the views and the adapter.
        if(isVisibleToUser) {
            Log.i(TAG, "当前对用户可见");
        } else {
            Log.i(TAG, "当前对用户不可见");
            if(mIsCreate) {
                cancelFileOP();
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_document;
    }
}
