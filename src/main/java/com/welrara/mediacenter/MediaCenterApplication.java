/*
 * Sets up, in onCreate, the process-wide helpers the rest of the app reads: xUtils (whose x.app()
 * and x.getDb() ConstData and FileInfoService call), the CommonValues application reference,
 * Fresco's image pipeline, the shared preference service, and the ViewUtils context and toast.
 */
package com.welrara.mediacenter;

import android.app.Application;

import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.utils.ViewUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.xutils.x;

import momo.cn.edu.fjnu.androidutils.data.CommonValues;

/**
 * 应用入口，初始化各静态工具类所需的环境
 */
public class MediaCenterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, before any later step or screen reaches for x.app().
        x.Ext.init(this);
        CommonValues.application = this;
        // Java memory chunks and transcoder: Fresco's native library isn't needed to load an image
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        SharedPreferenceService.init(this);
        ViewUtils.initAppContext(this);
        ViewUtils.initToast(this);
    }
}
