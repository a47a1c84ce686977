/*
 * Base fragment that inflates the subclass layout, colours the activity status bar and the
 * background, binds annotated views with xUtils, and then calls initData, initView,
 * onActivityCreate and initEvent in that order once the activity exists. Every click registered
 * through it, including the back icon, is routed to the abstract clickView. It keeps one loading
 * dialog, which is reused while showing and closed on detach. The title, back-icon and right-text
 * helpers fill optional views by id in the content view and skip any the layout lacks.
 */
package cn.welrara.baselib.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.welrara.baselib.dialog.LoadingDialog;
import cn.welrara.baselib.utils.DialogUtils;
import cn.welrara.baselib.utils.InputMethodUtils;

import com.welrara.baselib.R;

import java.io.File;

import org.xutils.x;

public abstract class AppBaseFragment extends Fragment implements View.OnClickListener {


    private static final String TAG = "AppBaseFragment";

    /**
     * 内容
     */
    protected ViewGroup mContentView;

    /**
     * 拍照/从相册选择图片的时候用来保存图像路径临时变量
     */
    protected File mCameraAlbumSelectFile;

    /**
     * 拍照/相册选择框
     */
    private AppBaseDialog mAblumCameraSelectDialog;

    /**
     * 加载框
     */
    private LoadingDialog mLoadingDialog;

    /**
     * The status bar is coloured before inflation; the background comes from
     * getBackgroundDrawable, which subclasses can override.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateStatusBarColor();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContentView = (ViewGroup) inflater.inflate(getLayoutRes(), container, false);
        mContentView.setBackground(getBackgroundDrawable());
        x.view().inject(this, mContentView);
        return mContentView;
    }


    /**
     * The hooks run in this fixed order, so data set up in initData is ready for initView, and the
     * listeners in initEvent can use the views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
        onActivityCreate(savedInstanceState);
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        // The keyboard is closed only when the activity is finishing, not on every pause.
        if (activity != null && activity.isFinishing()) {
            InputMethodUtils.closeInputMethod(activity, mContentView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 修改状态栏的颜色
     */
    private void updateStatusBarColor() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // setStatusBarColor exists from API 21, so older devices keep their default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0
            window.setStatusBarColor(getStatusBarColor());
        }
    }

    /**
     * 这里返回一个颜色值，如：ContextCompat.getColor(this, R.color.primary_dark))
     *
     * @return
     */
    public int getStatusBarColor() {
        // Override to change the status bar colour; when updateStatusBarColor calls this, it has
        // already checked that the activity is non-null.
        return ContextCompat.getColor(getActivity(), R.color.primary_material_dark);
    }

    // --------------------------------------------
    // --- 方法
    // --------------------------------------------
    protected void onBackPressed() {
        // Default back handling finishes the hosting activity; SingleFragmentActivity calls this
        // on the back key, so override it to intercept.
        finishActivity();
    }

    /**
     * 关闭Activity
     */
    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
    // --------------------------------------------
    // --- 必须的实现
    // --------------------------------------------

    /**
     * 初始化数据
     */
    public void initData() {

    }

    /**
     * 对控件进行初始化操作
     */
    public void initView() {

    }

    /**
     * 完成初始化操作后的回调
     */
    public void onActivityCreate(Bundle savedInstanceState) {

    }

    public void initEvent() {

    }

    /**
     * The layout inflated in onCreateView; it must exist when the fragment is created.
     */
    public abstract int getLayoutRes();


    // --------------------------------------------
    // --- 点击用的
    // --------------------------------------------

    @Override
    public void onClick(View v) {
        // Every view registered through setOnclickListener or showBackIcon ends up here.
        clickView(v);
    }

    /**
     * 重复设置点击事件
     *
     * @param views
     */
    public void setOnclickListener(View... views) {
        // Null views are skipped, so optional views missing from a layout can still be passed.
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    public abstract void clickView(View view);

    // --------------------------------------------
    // --- 显示用的
    // --------------------------------------------

    /**
     * 获得背景
     *
     * @return
     */
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.primary_material_dark));
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    // --------------------------------------------
    // --- 对话框
    // --------------------------------------------

    /**
     * 显示加载框
     */
    public void showLoadingDialog() {
        showLoadingDialog(R.string.s_loading);
    }

    /**
     * 显示加载框
     *
     * @param resId
     */
    public void showLoadingDialog(int resId) {
        showLoadingDialog(resId, true);
    }

    /**
     * 显示加载框
     *
     * @param cancel
     */
    public void showLoadingDialog(boolean cancel) {
        showLoadingDialog(R.string.s_loading, cancel);
    }

    /**
     * 显示加载框
     *
     * @param des    描述
     * @param cancel 是否点击外部和返回键可以取消
     */
    public void showLoadingDialog(int des, boolean cancel) {
        // 如果已经显示出来了，不再创建
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // Returns early if a dialog is already visible, so repeated calls do not stack
            // dialogs.
            return;
        }
        // 创建进度条
        closeLoadingDialog();
        // A previous dialog that is no longer showing is closed and dropped first, then a new one
        // is built for the current activity; a detached fragment shows nothing.
        FragmentActivity context = getActivity();
        if (context == null) return;
        mLoadingDialog = new LoadingDialog(context);
        // The same flag controls both outside touches and the back key.
        mLoadingDialog.setCanceledOnTouchOutside(cancel);
        mLoadingDialog.setCancelable(cancel);
        mLoadingDialog.setDesMessage(des);
        mLoadingDialog.show();
    }

    /**
     * 关闭加载框
     */
    public void closeLoadingDialog() {
        DialogUtils.closeDialog(mLoadingDialog);
        // Clearing the field lets the next showLoadingDialog build a fresh dialog.
        mLoadingDialog = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the loading dialog when the fragment leaves its activity, since the dialog was
        // built with that activity as context.
        closeLoadingDialog();
    }

    /**
     * 关闭拍照相册选择框
     */
    public void closeAlbumCameraSelectDialog() {
        DialogUtils.closeDialog(mAblumCameraSelectDialog);
        mAblumCameraSelectDialog = null;
    }

    /**
     * 设置存放路径
     *
     * @param mCameraFile
     */
    public void setCameraAlbumSelectFile(File mCameraFile) {
        this.mCameraAlbumSelectFile = mCameraFile;
    }


    /**
     * 检查页面的状态
     *
     * @return true 页面可用
     */
    public boolean checkIsActivite() {
        Activity activity = getActivity();
        // Returns false when any of these holds: no activity, activity finishing, fragment
        // detached or being removed, or not visible. Check it before touching views from
        // asynchronous callbacks.
        if (activity == null || activity.isFinishing() || isDetached() || isRemoving() || !isVisible()) {
            return false;
        }

        return true;
    }


    public void setTitle(int resId) {
        // Defaults to no caps and white text.
        setTitle(resId, false);
    }

    public void setTitle(int resId, boolean allCaps) {
        setTitle(resId, allCaps, ContextCompat.getColor(getActivity(), R.color.white));
    }

    public void setTitle(int stringId, boolean isCaps, int color) {
        // Looks up R.id.tv_title in the content view, so all these helpers need onCreateView to
        // have run; layouts without a title view are left unchanged.
        TextView tvTitle = mContentView.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(stringId);
            tvTitle.setAllCaps(isCaps);
            tvTitle.setTextColor(color);
        }
    }

    public void setTitle(String title) {
        TextView tvTitle = mContentView.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    public void showBackIcon() {
        showBackIcon(R.drawable.icon_back);
    }

    public void showBackIcon(int drawbleResId) {
        ImageView ivBack = mContentView.findViewById(R.id.iv_back);
        if (ivBack != null) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setImageResource(drawbleResId);
            // The back icon's clicks go to onClick and then clickView, so subclasses handle it
            // there.
            ivBack.setOnClickListener(this);
        }
    }

    public void setRightText(int resId) {
        // Defaults to white text at size 20, which the three-argument form applies as dip.
        setRightText(resId, Color.WHITE);
    }

    public void setRightText(int resId, int color) {
        setRightText(resId, color, 20);
    }

    public void setRightText(int resId, int color, int textSize) {
        TextView tvRight = mContentView.findViewById(R.id.tv_right);
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(resId);
            tvRight.setTextColor(color);
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
    }

    public <T extends View> T findViewById(int id) {
        // Searches only the inflated content view; calling it before onCreateView fails because
        // mContentView is still null.
        return mContentView.findViewById(id);
    }


}
