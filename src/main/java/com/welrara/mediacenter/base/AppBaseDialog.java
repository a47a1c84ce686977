/*
 * Base for dialogs whose content comes from a subclass's layout resource. onCreate inflates that
 * layout and sets it as content. It then lets xUtils fill the subclass's @ViewInject fields from
 * that view and sizes the window. Only after that does it call init, so init can use the injected
 * views. The dialog is the click listener for every view passed to setClickListener, and each
 * click reaches onViewClick as a view id. Other helpers adjust the window after creation: full
 * width, transparent background, no dim, and a touch zone along the bottom edge that dismisses the
 * dialog.
 */
package com.welrara.mediacenter.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import cn.welrara.baselib.data.BaseGlobalValue;
import cn.welrara.baselib.utils.DeviceUtils;
import cn.welrara.baselib.utils.PixeUtils;

import org.xutils.x;

public abstract class AppBaseDialog extends AppCompatDialog implements View.OnClickListener {

    private static final String TAG = "AppBaseDialog";

    /**
     * 弹窗主视图
     */
    private View mView;

    /**
     * 上下文
     */
    private final Context mContext;

    /**
     * 触摸屏幕最下方距离多少像素dismiss
     */
    private int mDismissBottomMargin;

    public AppBaseDialog(@NonNull Context context) {
        super(context);
        // The title feature is removed in the constructor because window features must be
        // requested before any content is set, and onCreate sets the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container; the window width is set separately below.
        mView = LayoutInflater.from(mContext).inflate(getLayoutRes(), null, false);
        setContentView(mView);
        // Injection runs after setContentView and before init, so subclass fields are already
        // filled when init reads them.
        x.view().inject(this, mView);
        // 对齐宽度
        updateCommonLayoutParams();
        // Runs after the common width is applied, so a subclass can override it here, for example
        // by calling makeWindowFullWidth.
        init();
    }

    /**
     * 让窗口宽度与屏幕一致
     */
    public void makeWindowFullWidth(){
        Window window = getWindow();
        if(window != null){
            View decorView = window.getDecorView();
            decorView.setBackgroundColor(Color.TRANSPARENT);
            // Decor padding is zeroed so that MATCH_PARENT reaches the screen edges.
            decorView.setPadding(0,0,0,0);
            ViewGroup.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // getAttributes returns a WindowManager.LayoutParams, which is why this cast back
            // holds.
            window.setAttributes((WindowManager.LayoutParams) layoutParams);
        }
    }

    /**
     * 背景透明
     */
    public void makeBackgroundTransparent(){
        Window window = getWindow();
        if(window != null){
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 获取主视图
     * @return 主视图
     */
    public View getMainView() {
        return mView;
    }

    @Override
    public void onClick(View view) {
        onViewClick(view.getId());
    }

    /**
     * 设置监听器
     * @param views 多个视图
     */
    public void setClickListener(View ...views) {
        for(View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * 页面根据是否横屏等情况来更新layoutParams
     */
    public void updateCommonLayoutParams() {
        Window window = getWindow();
        if (window != null) {
            ViewGroup.LayoutParams layoutParams = window.getAttributes();
            // Above Q (API 30 and later) the width is always the minimum screen width minus 40dp,
            // with decor padding cleared. On Q and below, horizontal mode gets the same inset
            // width and anything else gets full width. Example: a minimum width of 1080px with
            // 40dp at 3x density (120px) gives 960px.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                window.getDecorView().setPadding(0, 0, 0, 0);
                layoutParams.width = DeviceUtils.getMinScreenWidth(x.app()) - PixeUtils.dip2px(x.app(), 40);
            } else {
                if (BaseGlobalValue.sIsHorizontal) {
                    layoutParams.width = DeviceUtils.getMinScreenWidth(x.app()) - PixeUtils.dip2px(x.app(), 40);
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
            window.setAttributes((WindowManager.LayoutParams) layoutParams);
        }
    }

    /**
     * 页面绑定事件
     */
    public abstract void init();

    /**
     * 页面布局
     * @return 布局id
     */
    public abstract int getLayoutRes();

    /**
     * 页面视图点击事件
     */
    public void onViewClick(int id) {

    }

    /**
     * 触摸屏幕底部区域时dismiss
     */
    public void setBottomDismissEvent(int dismissBottomMargin) {
        mDismissBottomMargin = dismissBottomMargin;

        Window window = getWindow();
        if (window == null) {
            return;
        }

        // The margin field is read at each touch, so calling this again changes the zone; the new
        // listener replaces the previous one on the decor view.
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float y = event.getY();
                    Log.i(TAG, "当前触摸点的坐标:" + y);
                    // Dismisses when the press lands within the margin of the decor view's bottom.
                    // With height 1000 and margin 100, y 950 gives 50 < 100 and the dialog
                    // dismisses; y 850 gives 150 and it stays open.
                    if (v.getHeight() - y < mDismissBottomMargin) {
                        dismiss();
                    }
                }
                // Returning false leaves the event unconsumed, so normal touch handling of the
                // decor view still runs.
                return false;
            }
        });
    }

    /**
     * 隐藏背景阴影
     */
    public void hideDimBg() {
        Window window = getWindow();
        if (window != null) {
            // A dim amount of 0 leaves the content behind the dialog undarkened.
            window.setDimAmount(0.0f);
        }
    }
}
