/*
 * Compound setting row that inflates a title, a value text and a switch into itself. The title and
 * switch visibility come from XML attributes when the view is built. The value text and switch are
 * then driven through setValue and getSwitch.
 */
package cn.welrara.baselib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.welrara.baselib.R;

/**
 * 设置条：标题、值和开关（android:title 标题，android:checkable 显示开关）
 */
public class SettingSelectView extends LinearLayout {

    private TextView mTvValue;
    private SwitchCompat mSwitch;

    public SettingSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this as the root attaches the children directly, so the findViewById
        // calls that follow can find them.
        View.inflate(context, R.layout.view_setting_select, this);
        TextView tvTitle = findViewById(R.id.tv_setting_title);
        mTvValue = findViewById(R.id.tv_setting_value);
        mSwitch = findViewById(R.id.switch_setting);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingSelectView);
        tvTitle.setText(typedArray.getText(R.styleable.SettingSelectView_android_title));
        // The switch is hidden unless android:checkable is true. GONE also removes the space it
        // would take.
        mSwitch.setVisibility(typedArray.getBoolean(R.styleable.SettingSelectView_android_checkable, false) ? VISIBLE : GONE);
        // The TypedArray is recycled only after both attributes are read.
        typedArray.recycle();
    }

    /**
     * 设置标题值
     */
    public void setValue(String value) {
        mTvValue.setText(value);
    }

    /**
     * 获得开关
     */
    public SwitchCompat getSwitch() {
        // Returns the live switch, so callers set its checked state and listeners directly.
        return mSwitch;
    }
}
