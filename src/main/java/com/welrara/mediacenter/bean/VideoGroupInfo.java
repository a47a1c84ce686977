/*
 * Holds one video group for display: a name, its video FileInfos, a count kept in imgCount, a
 * preview image path and a selection flag. The count is set on its own, not computed from
 * fileInfos, so nothing here keeps the two in step.
 */
package com.welrara.mediacenter.bean;

import java.util.List;

/**
 * 视频分组：同一目录（或同一应用目录）下的视频，name 为目录路径或 ConstData 中的目录
 */
public class VideoGroupInfo {

    private String name;

    private List<FileInfo> fileInfos;

    private int imgCount;

    private String previewPath;

    /**
     * Selection state for the list only.
     */
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }

    public void setFileInfos(List<FileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
