/*
 * Gives ad dialogs a common base: subclasses supply a layout and an init hook, and the base builds
 * and sizes the window around them. onCreate inflates the layout, sets it as content, binds it
 * with xUtils and adjusts the window width before calling init, so subclasses can use their views
 * there. Clicks on views passed to setClickListener reach onViewClick by id.
 */
package com.welrara.top.ad_sdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import cn.welrara.baselib.data.BaseGlobalValue;
import cn.welrara.baselib.utils.DeviceUtils;
import cn.welrara.baselib.utils.PixeUtils;

import org.xutils.x;

public abstract class GroupAdBaseDialog extends AppCompatDialog implements View.OnClickListener {
    private static final String TAG = "AppBaseDialog";
    private final Context mContext;
    private View mView;
    private int mDismissBottomMargin;

    public GroupAdBaseDialog(Context context) {
        super(context);
        // The title feature must be requested before any content is set, so it is done here, ahead
        // of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(mContext).inflate(getLayoutRes(), null, false);
        setContentView(mView);
        x.view().inject(this, mView);
        updateCommonLayoutParams();
        init();
    }

    public abstract int getLayoutRes();

    public abstract void init();

    public void makeWindowFullWidth() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setBackgroundColor(Color.TRANSPARENT);
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    public void makeBackgroundTransparent() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public View getMainView() {
        return mView;
    }


    @Override
    public void onClick(View v) {
        onViewClick(v.getId());
    }

    /**
     * Empty by default; subclasses override it to handle the ids of views passed to
     * setClickListener.
     */
    public void onViewClick(int id) {

    }

    /**
     * Null entries are skipped, so views missing from a layout can be passed without checks.
     */
    public void setClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * 功能描述:
     * 兼容华为平板和windowPadding属性
     **/
    public void updateCommonLayoutParams() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Branches are checked in order, so a device passing this first test gets four fifths
            // of the shorter screen side even on newer Android versions; for example a 1200 px
            // minimum width gives 960.
            if (DeviceUtils.isSupportHuaweiPaperPencilPen()) {
                params.width = DeviceUtils.getMinScreenWidth(x.app()) * 4 / 5;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                window.getDecorView().setPadding(0, 0, 0, 0);
                // Leaves 40 dp in total around the dialog: if dip2px turns 40 dp into 120 px, a
                // 1080 px minimum width gives a width of 960.
                params.width = DeviceUtils.getMinScreenWidth(x.app()) - PixeUtils.dip2px(x.app(), 40.0F);
            } else if (BaseGlobalValue.sIsHorizontal) {
                params.width = DeviceUtils.getMinScreenWidth(x.app()) - PixeUtils.dip2px(x.app(), 40.0F);
            } else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(params);
        }
    }

    /**
     * 功能描述:
     * 设置在下方的dismiss事件
     **/
    public void setBottomDismissEvent(int margin) {
        // The listener reads this field on each touch, so calling again with a new margin changes
        // the dismiss area.
        mDismissBottomMargin = margin;
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction(); // 触点发生变化
                if (action == MotionEvent.ACTION_DOWN) {
                    float y = event.getY();
                    Log.i(TAG, "当前触摸点的坐标:" + y);
                    // Dismisses when the press lands within margin pixels of the decor view's
                    // bottom edge: with height 2000, y 1950 and margin 100, the gap of 50 is below
                    // 100.
                    if (v.getHeight() - y < mDismissBottomMargin) {
                        dismiss();
                    }
                }
                // Returning false leaves the touch unconsumed, so normal handling still runs after
                // the check.
                return false;
            }
        });
    }

    /**
     * 隐藏黑色背景
     */
    public void hideDimBg() {
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(0f);
        }
    }
}
