/*
 * Immutable entry for one main-screen tile: a type code from the class comment plus image and text
 * resource IDs.
 */
package com.welrara.mediacenter.bean;

/**
 * 主界面分类，type: 1 图片，2 音频，3 视频，4 安装包，5 设置，6 文档
 */
public class MainTypeInfo {

    private int type;

    private int imgRes;

    private int desRes;

    public MainTypeInfo(int type, int imgRes, int desRes) {
        this.type = type;
        this.imgRes = imgRes;
        this.desRes = desRes;
    }

    public int getType() {
        return type;
    }

    public int getImgRes() {
        return imgRes;
    }

    public int getDesRes() {
        return desRes;
    }
}
