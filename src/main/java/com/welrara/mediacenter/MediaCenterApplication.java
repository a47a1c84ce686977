package com.welrara.mediacenter;

import android.app.Application;

import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.utils.ViewUtils;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.xutils.x;

import momo.cn.edu.fjnu.androidutils.data.CommonValues;

/**
 * 应用入口，初始化各静态工具类所需的环境
 */
public class MediaCenterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        CommonValues.application = this;
        Fresco.initialize(this);
        SharedPreferenceService.init(this);
        ViewUtils.initAppContext(this);
        ViewUtils.initToast(this);
    }
}
