/*
 * Shows one stored photo at full size and offers actions on it: share, set as background, edit and
 * delete. initData reads the path from the hosting activity's photo_path extra. initView loads the
 * image from that path and decides which buttons appear, and clickView acts on the same mPath. Set
 * background and edit both pass the path to the activity class held in
 * BaseGlobalValue.sMainActivityClass, with opration_type 1 or 2, and then close the other
 * activities. Delete asks for confirmation, removes the file and reports RESULT_OK to the caller.
 */
package cn.welrara.baselib.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.data.BaseGlobalValue;
import cn.welrara.baselib.service.HuaweiStorageManagerService;
import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.BaseAppUtils;
import cn.welrara.baselib.utils.DeviceUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welrara.baselib.R;

import java.io.File;

/**
 * 功能说明:展示照片
 * 描述:
 */
public class PhotoViewFragment extends AppBaseFragment {
    private static final String TAG = "PhotoViewFragment";
    private TextView mTvShare;
    private TextView mTvSetBackground;
    private TextView mTvDelete;
    /**
     * Absolute file path of the shown photo. It is set once in initData and read by initView and
     * by every click action, so initData has to have run before initView loads the image.
     */
    private String mPath;
    private SimpleDraweeView mIvSource;
    private TextView mTvEdit;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_photo_view;
    }

    @Override
    public void initData() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        mPath = intent.getStringExtra("photo_path");
    }

    @Override
    public void initView() {
        setTitle(R.string.my_photo);
        showBackIcon();
        mTvShare = mContentView.findViewById(R.id.tv_share);
        mTvSetBackground = mContentView.findViewById(R.id.tv_set_background);
        mTvDelete = mContentView.findViewById(R.id.tv_delete);
        mIvSource = mContentView.findViewById(R.id.iv_source);
        mTvEdit = mContentView.findViewById(R.id.tv_edit);
        //加载原始大小图片
        mIvSource.setImageURI(Uri.fromFile(new File(mPath)));
        //只有中文才作删除
        if (DeviceUtils.isChineseLanguage(getActivity())) {
            mTvDelete.setVisibility(View.VISIBLE);
        } else {
            mTvDelete.setVisibility(View.GONE);
        }
        // The edit button appears only when BaseAppUtils.isExistObjFile returns true for this
        // path. Otherwise tv_edit is gone, so its click branch cannot fire.
        if (BaseAppUtils.isExistObjFile(mPath)) {
            mTvEdit.setVisibility(View.VISIBLE);
        } else {
            mTvEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        setOnclickListener(mTvShare, mTvSetBackground, mTvDelete, mTvEdit);
    }

    @Override
    public void clickView(View v) {
        if (v.getId() == R.id.iv_back) {
            finishActivity();
        } else if (v.getId() == R.id.tv_share) {
            // The intent is created here but gets its EXTRA_STREAM only inside the scan callback,
            // once a content Uri is known.
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // The file is scanned first so that the chooser receives the media-store Uri passed to
            // the listener, not a raw file Uri.
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{mPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, final Uri uri) {
                            // The scan finishes asynchronously and the fragment may be gone by
                            // then, so nothing is shared unless checkIsActivite returns true.
                            if (checkIsActivite()) {
                                // The scan listener is called off the main thread, so starting the
                                // chooser is posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (new File(mPath).exists()) {
                                            // A null uri means the scanner gave no entry for the
                                            // file, and the share is dropped without any message.
                                            if (uri != null) {
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                                ActivityUtils.startActivity(PhotoViewFragment.this, Intent.createChooser(shareIntent, getString(R.string.photo_share_select)));
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
        } else if (v.getId() == R.id.tv_set_background) {
            Log.i(TAG, "设为背景");
            //同时设定操作类型
            if (BaseGlobalValue.sMainActivityClass != null) {
                Intent intent = new Intent(getActivity(), BaseGlobalValue.sMainActivityClass);
                intent.putExtra("background_path", mPath);
                intent.putExtra("opration_type", 1);
                ActivityUtils.startActivity(PhotoViewFragment.this, intent);
                // The intent is sent before finishOtherActivities is called with the same main
                // activity class.
                ActivityUtils.finishOtherActivities(BaseGlobalValue.sMainActivityClass);
            }
        } else if (v.getId() == R.id.tv_delete) {
            Log.i(TAG, "删除当前文件");
            new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.tip)
                    .setMessage(R.string.confirm_delete)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Three steps run in order: the local file is deleted, the storage
                            // manager service is asked to delete the same path, and the path is
                            // rescanned so the media store drops its entry for the now-missing
                            // file.
                            File photoFile = new File(mPath);
                            photoFile.delete();
                            HuaweiStorageManagerService.getInstance().deleteFile(mPath);
                            MediaScannerConnection.scanFile(getActivity(), new String[]{mPath}, null, null);
                            //设置返回码
                            getActivity().setResult(Activity.RESULT_OK);
                            finishActivity();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        // Choosing no does nothing beyond the dialog's own dismissal.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();
        } else if (v.getId() == R.id.tv_edit) {
            Log.i(TAG, "编辑");
            //同时设定操作类型
            if (BaseGlobalValue.sMainActivityClass != null) {
                Intent intent = new Intent(getActivity(), BaseGlobalValue.sMainActivityClass);
                intent.putExtra("edit_photo_path", mPath);
                // Edit uses opration_type 2 with the edit_photo_path key, while set background
                // uses 1 with background_path.
                intent.putExtra("opration_type", 2);
                ActivityUtils.startActivity(PhotoViewFragment.this, intent);
                ActivityUtils.finishOtherActivities(BaseGlobalValue.sMainActivityClass);
            }
        }
    }
}
