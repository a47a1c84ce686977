/*
 * Base for dialogs that inflate their own layout in the constructor, bind annotated views with
 * xUtils and set that layout as the dialog view. Subclasses then set themselves up in initDialog
 * when onCreate runs. findViewById searches the inflated view, and clicks registered with
 * setOnClickListener reach onClick.
 */
package cn.welrara.baselib.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import org.xutils.x;

public abstract class AppBaseDialog extends AlertDialog implements View.OnClickListener {

    protected View mContentView;
    private Context mContext;

    public AppBaseDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Runs from the constructor, so getLayoutRes is called before subclass fields are initialised
     * and must not depend on them; the no-title feature is requested before the view is set.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
        mContentView = LayoutInflater.from(mContext).inflate(getLayoutRes(), null,false);
        // 绑定
        x.view().inject(this, mContentView);
        setView(mContentView);
    }


    public abstract @LayoutRes int getLayoutRes();

    public abstract void initDialog();

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Searches the inflated layout directly, so views can be found before the dialog is shown.
        return mContentView.findViewById(id);
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }
}
