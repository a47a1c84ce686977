/*
 * A settings row that inflates a fixed layout into itself, then reads XML attributes to set the
 * title, value text and colours, and whether the arrow and switch are shown. Every constructor
 * funnels into the three-argument one and then init, so the child view fields are assigned before
 * any public setter can run. After construction, the setters only change text or visibility. The
 * switch itself is handed out so callers can attach their own behaviour.
 */
package com.welrara.mediacenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.welrara.mediacenter.R;

/**
 * @Description 设置条选择view
 */
public class PaintSettingSelectView extends LinearLayout {

    private Context mContext;
    //标题
    private TextView mTvTitle;
    //标题值
    private TextView mTvValue;
    //更多箭头
    private ImageView mIvMore;
    //选择按钮
    private SwitchCompat mSwitch;
    //根布局
    private LinearLayout mLayoutRoot;
    //最新版本tip
    private TextView mTvNewTip;

    public PaintSettingSelectView(Context context) {
        this(context, null);
    }

    public PaintSettingSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors pass null attrs and a zero defStyleAttr. init must run after super
     * so that inflation and findViewById work on a constructed view.
     */
    public PaintSettingSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Passing this as the root adds the inflated children directly to this LinearLayout, which
        // is why the findViewById calls below can find them.
        View.inflate(mContext, R.layout.view_paint_setting_select,this);
        mTvTitle = findViewById(R.id.tv_setting_title);
        mTvValue = findViewById(R.id.tv_setting_value);
        mIvMore = findViewById(R.id.iv_setting_more);
        mSwitch = findViewById(R.id.switch_setting);
        mLayoutRoot = findViewById(R.id.layout_root);
        mTvNewTip = findViewById(R.id.tv_new_tip);
        //获得自定义属性的主题
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.PaintSettingSelectView);
        // When no title is given, the app_version string is shown.
        int title = typedArray.getResourceId(R.styleable.PaintSettingSelectView_psv_name, R.string.app_version);
        // getString returns null when psv_text is absent. The isEmpty check below turns both null
        // and an empty string into an empty value label.
        String value = typedArray.getString(R.styleable.PaintSettingSelectView_psv_text);
        // Defaults when the attributes are absent: the arrow is shown and the switch is hidden.
        boolean isShowMore = typedArray.getBoolean(R.styleable.PaintSettingSelectView_psv_more, true);
        boolean isShowSwitch = typedArray.getBoolean(R.styleable.PaintSettingSelectView_psv_is_show_switch, false);
        if (isShowSwitch) {
            mSwitch.setVisibility(VISIBLE);
        } else {
            mSwitch.setVisibility(GONE);
        }
        //xml属性赋值
        mTvTitle.setText(title);
        if (TextUtils.isEmpty(value)) {
            mTvValue.setText("");
        }else {
            mTvValue.setText(value);
        }
        int titleColor = typedArray.getColor(R.styleable.PaintSettingSelectView_psv_title_color, Color.parseColor("#FF202020"));
        mTvTitle.setTextColor(titleColor);
        mIvMore.setVisibility(isShowMore ? VISIBLE : GONE);
        // All reads from typedArray happen before the recycle call below. Reading it after
        // recycling is not allowed.
        int valueColor = typedArray.getColor(R.styleable.PaintSettingSelectView_psv_value_color, Color.parseColor("#FFB0B0B0"));
        mTvValue.setTextColor(valueColor);
        //回收
        typedArray.recycle();
    }

    /**
     * 设置标题值
     * @param value
     */
    public void setValue(String value) {
        mTvValue.setText(value);
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * 获得选择按钮
     */
    public SwitchCompat getSwitch() {
        // Returns the inflated switch even when init set it to GONE, so a caller must make it
        // visible themselves if psv_is_show_switch was false.
        return mSwitch;
    }

    /**
     * 是否显示最新版本号
     * @param isSHow
     */
    public void setIsShowNewVerTip(boolean isSHow) {
        // Only visibility is toggled here. The tip's text comes from the inflated layout.
        mTvNewTip.setVisibility(isSHow ? VISIBLE : GONE);
    }
}
