/*
 * Binds photo items to grid cells that show a Fresco image scaled to a computed target size, with
 * a check overlay for selected items. setDrawWidthHeight takes the target width from a quarter of
 * the screen width and keeps the source aspect ratio for the height. bindView then applies that
 * size to every cell's image view and requests a decode of the same size. clearChecks resets the
 * check flag on all items and rebinds.
 */
package cn.welrara.baselib.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.welrara.baselib.base.BaseRecyclerAdapter;
import cn.welrara.baselib.bean.MyPhotoInfo;
import cn.welrara.baselib.listener.OnRecyclerItemClickListener;
import cn.welrara.baselib.utils.DeviceUtils;
import cn.welrara.baselib.utils.PixeUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.welrara.baselib.R;

import java.io.File;
import java.util.List;

import org.xutils.x;

public class MyPhotoAdapter extends BaseRecyclerAdapter<MyPhotoInfo> {


    private static final String TAG = "MyPhotoAdapter";

    private boolean mIsInit = false;
    private boolean mIsEditMode = false;
    private int mDrawWidth; // 原始宽
    private int mDrawHeight; // 原始高
    private int mTargetWidth; // 目标宽
    private int mTargetHeight; // 目标高

    public MyPhotoAdapter(Context mContext, List<MyPhotoInfo> mObjects, OnRecyclerItemClickListener<MyPhotoInfo> listener) {
        super(mContext, mObjects, listener);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.adapter_my_photo;
    }

    @Override
    protected void bindView(View itemView, final int position, MyPhotoInfo item) {
        SimpleDraweeView ivSource = itemView.findViewById(R.id.iv_source);

        ImageView ivCheck = itemView.findViewById(R.id.iv_check);
        // Selected items show the check icon over a half-transparent image and unselected ones
        // reset both, because recycled views keep the state of the item they last showed.
        if (item.isCheck()) {
            ivCheck.setVisibility(View.VISIBLE);
            ivSource.setAlpha(0.5f);
        } else {
            ivCheck.setVisibility(View.GONE);
            ivSource.setAlpha(1.0f);
        }

        ViewGroup.LayoutParams layoutParams = ivSource.getLayoutParams();
        // Layout params are reassigned only when the size differs, so cells already at target size
        // are not laid out again on every bind. Until setDrawWidthHeight has run both targets are
        // 0, so call it before the list binds.
        if (layoutParams.width != mTargetWidth || layoutParams.height != mTargetHeight) {
            layoutParams.width = mTargetWidth;
            layoutParams.height = mTargetHeight;
            ivSource.setLayoutParams(layoutParams);
        }

        showImage(ivSource, item.getPath(), mTargetWidth, mTargetHeight);
    }

    private void showImage(SimpleDraweeView simpleDraweeView, String path, int width, int height) {

        // The file path becomes a file Uri, and ResizeOptions asks Fresco to decode close to the
        // cell size rather than at full resolution.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                .setResizeOptions(new ResizeOptions(width, height)).build();

        // Passing the view's current controller lets Fresco reuse it when the cell is recycled;
        // tap-to-retry lets a failed load be retried by touching the image.
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                .setTapToRetryEnabled(true)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(null)
                .setImageRequest(request);
        simpleDraweeView.setController(controller.build());
    }

    public void setDrawWidthHeight(int width, int height) {
        this.mDrawWidth = width;
        this.mDrawHeight = height;
        // Example: a 1080 px wide screen with dip2px(20) returning 60 gives 1080 / 4 - 60 = 210.
        mTargetWidth = DeviceUtils.getScreenWidth(x.app()) / 4 - PixeUtils.dip2px(getContext(), 20);
        // Height is updated only for positive source sizes, which also avoids dividing by zero;
        // otherwise the previous target height, initially 0, stays. A 600 x 800 source gives 210 *
        // 800 / 600 = 280, with integer division truncating.
        if (this.mDrawWidth > 0 && this.mDrawHeight > 0) {
            mTargetHeight = mTargetWidth * this.mDrawHeight / this.mDrawWidth;
        }
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    public void setEditMode(boolean editMode) {
        mIsEditMode = editMode;
    }

    /**
     * 清除所有勾选的数据
     */
    public void clearChecks() {
        List<MyPhotoInfo> items = getItems();
        if (items != null && items.size() > 0) {
            for (MyPhotoInfo photoInfo : items) {
                photoInfo.setCheck(false);
            }
        }
        // Called even when the list is null or empty, so the view refreshes every time.
        notifyDataSetChanged();
    }
}
