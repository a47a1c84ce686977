/*
 * Shows a full-screen, swipeable pager over images handed in through static fields, with a title
 * bar giving the current file's name, index and pixel size. A caller must call setData before the
 * activity starts, and init closes it at once if the list is null or empty. Each page change
 * refreshes the title bar, which starts a background bounds-only decode for the resolution and
 * cancels the previous decode. The open button hands the current image to another app through a
 * FileProvider content URI.
 */
package com.welrara.mediacenter.activity;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.adapter.AlbumImagePagerAdapter;
import com.welrara.mediacenter.base.PaintBaseActivity;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.utils.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 专辑内置全屏查看器，通过静态字段接收图片列表与起始位置。
 */
public class AlbumImageViewerActivity extends PaintBaseActivity {

    /**
     * Shared across instances: set by setData and read by init, updateTitleBar and
     * openWithOtherApp; the list is used as given.
     */
    private static List<FileInfo> sFileInfos;
    private static int sStartPosition;

    @ViewInject(R.id.vp_images)
    private ViewPager2 mViewPager;

    @ViewInject(R.id.iv_viewer_back)
    private ImageView mIvBack;

    @ViewInject(R.id.iv_viewer_open)
    private ImageView mIvOpen;

    @ViewInject(R.id.tv_viewer_name)
    private TextView mTvName;

    @ViewInject(R.id.tv_viewer_index)
    private TextView mTvIndex;

    @ViewInject(R.id.tv_viewer_resolution)
    private TextView mTvResolution;

    /**
     * Holds the in-flight resolution decode so that a newer page selection can cancel it.
     */
    private AsyncTask<Void, Void, String> mResolutionTask;

    /** 设置要显示的图片数据与起始位置。 */
    public static void setData(List<FileInfo> fileInfos, int startPosition) {
        sFileInfos = fileInfos;
        sStartPosition = startPosition;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_album_image_viewer;
    }

    @Override
    public void onServiceConnected() {
        // no-op
    }

    @Override
    public void onScanFinished() {
        // no-op
    }

    @Override
    public void init() {
        // 全屏
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIvBack.setOnClickListener(this);
        mIvOpen.setOnClickListener(this);

        // With no data there is nothing to page through, so the activity closes before any adapter
        // is attached.
        if (sFileInfos == null || sFileInfos.isEmpty()) {
            finish();
            return;
        }

        AlbumImagePagerAdapter adapter = new AlbumImagePagerAdapter(this, sFileInfos);
        mViewPager.setAdapter(adapter);
        // Passing false skips the scroll animation; the title bar is filled by hand because the
        // page-change callback is not registered yet.
        mViewPager.setCurrentItem(sStartPosition, false);
        updateTitleBar(sStartPosition);

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateTitleBar(position);
            }
        });
    }

    @Override
    public void onBackEvent() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onViewClick(View v, int id) {
        if (id == R.id.iv_viewer_back) {
            finish();
        } else if (id == R.id.iv_viewer_open) {
            openWithOtherApp();
        }
    }

    private void updateTitleBar(int position) {
        if (sFileInfos == null || position < 0 || position >= sFileInfos.size()) return;
        FileInfo fileInfo = sFileInfos.get(position);
        mTvName.setText(fileInfo.getName());
        // The index is one-based: position 0 in a 5-item list reads "1/5".
        mTvIndex.setText((position + 1) + "/" + sFileInfos.size());
        loadResolution(fileInfo.getPath());
    }

    /**
     * 异步解码元数据（仅 inJustDecodeBounds=true，不加载像素）以获取分辨率。
     */
    private void loadResolution(String path) {
        // Cancelling the older task keeps a slow decode for an earlier page from overwriting the
        // current page's label.
        if (mResolutionTask != null) {
            mResolutionTask.cancel(true);
        }
        // The label stays hidden until the new decode produces a size.
        mTvResolution.setVisibility(View.GONE);
        mResolutionTask = new ResolutionTask(mTvResolution, path);
        mResolutionTask.execute();
    }

    /**
     * The class is static and holds the TextView weakly, so the task keeps no reference to the
     * activity while it decodes.
     */
    private static class ResolutionTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<TextView> mViewRef;
        private final String mPath;

        ResolutionTask(TextView view, String path) {
            mViewRef = new WeakReference<>(view);
            mPath = path;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the header is read, so outWidth and outHeight are filled without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPath, options);
                // A file that cannot be decoded leaves no positive size, so null is returned and
                // the label is hidden; a 1920 by 1080 image gives "1920 × 1080".
                if (options.outWidth > 0 && options.outHeight > 0) {
                    return options.outWidth + " × " + options.outHeight;
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            TextView view = mViewRef.get();
            // Skips the update if the view has been collected or the task was cancelled for a
            // newer page.
            if (view == null || isCancelled()) return;
            if (result != null) {
                view.setText(result);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void openWithOtherApp() {
        if (sFileInfos == null || sFileInfos.isEmpty()) return;
        // Uses the pager's current page rather than the start position, so the image on screen is
        // the one that is opened.
        int position = mViewPager.getCurrentItem();
        if (position < 0 || position >= sFileInfos.size()) return;
        String path = sFileInfos.get(position).getPath();
        try {
            // The authority is the package name plus ".fileprovider"; if getUriForFile or the
            // launch throws, the error is only logged.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
            AppUtils.openImageActivity(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
