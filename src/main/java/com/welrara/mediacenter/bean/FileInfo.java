/*
 * Row of file_info, written by scans and read by FileInfoService, plus an in-memory select flag;
 * its getters and setters map straight to the annotated columns. The extension checks test the
 * lowercased name for a dot suffix. FileInfoService uses them to split type 32 documents, and
 * AllFileListAdapter uses them to choose icons.
 */
package com.welrara.mediacenter.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Locale;

/**
 * 扫描得到的文件或目录，type: 2 目录，4 视频，6 音频，8 图片，16 APK，32 文档。
 * One row per device and path (the unique index), so a rescan updates rows instead of adding them.
 */
@Table(name = "file_info", onCreated = "CREATE UNIQUE INDEX file_info_device_path ON file_info(deviceID, path)")
public class FileInfo {

    /**
     * autoGen lets the database assign the id on insert.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    /**
     * The Device.deviceID, that is the mount path, of the file's device; deleteDeviceFileInfos
     * removes rows by this value.
     */
    @Column(name = "deviceID")
    private String deviceID;

    @Column(name = "path")
    private String path;

    @Column(name = "name")
    private String name;

    @Column(name = "parentPath")
    private String parentPath;

    /**
     * A code from the class comment; getLocalFileInfos filters on it and AllFileListAdapter picks
     * icons by it.
     */
    @Column(name = "type")
    private int type;

    @Column(name = "size")
    private long size;

    /**
     * getLocalFileInfos sorts newest first on this value, and AllFileListAdapter formats it as
     * milliseconds since the epoch.
     */
    @Column(name = "modifyTime")
    private long modifyTime;

    @Column(name = "previewPath")
    private String previewPath;

    @Column(name = "childCount")
    private int childCount;

    @Column(name = "musicCount")
    private int musicCount;

    @Column(name = "imageCount")
    private int imageCount;

    @Column(name = "videoCount")
    private int videoCount;

    /**
     * 界面选中状态，不保存
     */
    private boolean select;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isPDFFile() {
        return hasExtension("pdf");
    }

    public boolean isWordFile() {
        return hasExtension("doc", "docx");
    }

    public boolean isPPTFile() {
        return hasExtension("ppt", "pptx");
    }

    public boolean isExcelFile() {
        return hasExtension("xls", "xlsx");
    }

    public boolean isTxtFile() {
        return hasExtension("txt");
    }

    /**
     * False for a null name. Otherwise the name is lowercased in Locale.ROOT, so the device
     * language cannot change the result, and each extension is tested with its dot: "Notes.TXT"
     * matches txt, while "notes.txt.bak" and a file named just "txt" do not.
     */
    private boolean hasExtension(String... extensions) {
        if (name == null) {
            return false;
        }
        String lowerName = name.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lowerName.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
