/*
 * Wraps the xUtils database media_center.db, reached through getDb on every call and shared with
 * DeviceService. Writes save, update or delete FileInfo rows. Reads select by type code, newest
 * first, and the document helpers narrow the type 32 rows by file extension in memory. Errors are
 * logged and give empty lists or no change, except in saveAll, which passes the DbException to its
 * caller.
 */
package com.welrara.mediacenter.modle.db;

import android.util.Log;

import com.welrara.mediacenter.bean.FileInfo;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文件信息数据库服务（xUtils DbManager）。
 * Queries return a new mutable list, empty rather than null.
 */
public class FileInfoService {
    private static final String TAG = "FileInfoService";

    /**
     * Name and version pick the database file and its schema version; transactions are allowed.
     */
    private static final DbManager.DaoConfig DAO_CONFIG = new DbManager.DaoConfig()
            .setDbName("media_center.db")
            .setDbVersion(1)
            .setAllowTransaction(true);

    /**
     * Package-private, so only the services in this package reach the database; throws DbException
     * if it cannot be opened.
     */
    static DbManager getDb() throws DbException {
        return x.getDb(DAO_CONFIG);
    }

    /**
     * 保存扫描结果。设备每次扫描前其记录已被删除（DeviceMonitorService），所以重新扫描不会产生重复记录。
     */
    public void saveAll(List<FileInfo> fileInfos) throws DbException {
        // A device and path already in file_info break the unique index from FileInfo's table
        // definition and throw DbException instead of adding a row.
        getDb().save(fileInfos);
    }

    public void updateAll(List<FileInfo> fileInfos) {
        try {
            // Rows are matched by the id column, so the items must carry ids from the table.
            getDb().update(fileInfos);
        } catch (DbException e) {
            Log.e(TAG, "updateAll error:" + e.getMessage());
        }
    }

    /**
     * 只删除数据库记录，文件由 FileMutiDeleteTask 删除
     */
    public void deleteFileInfos(List<FileInfo> fileInfos) {
        try {
            getDb().delete(fileInfos);
        } catch (DbException e) {
            Log.e(TAG, "deleteFileInfos error:" + e.getMessage());
        }
    }

    /**
     * 删除某设备的所有记录（设备下线时）
     */
    public void deleteDeviceFileInfos(String deviceID) {
        try {
            SqlInfo sqlInfo = new SqlInfo("DELETE FROM file_info WHERE deviceID = ?");
            sqlInfo.addBindArg(new KeyValue("deviceID", deviceID));
            getDb().executeUpdateDelete(sqlInfo);
        } catch (DbException e) {
            Log.e(TAG, "deleteDeviceFileInfos error:" + e.getMessage());
        }
    }

    /**
     * @param type 2 目录，4 视频，6 音频，8 图片，16 APK，32 文档
     */
    public List<FileInfo> getLocalFileInfos(int type) {
        List<FileInfo> fileInfos = null;
        try {
            // true makes the order descending, newest modifyTime first.
            fileInfos = getDb().selector(FileInfo.class).where("type", "=", type)
                    .orderBy("modifyTime", true).findAll();
        } catch (DbException e) {
            Log.e(TAG, "getLocalFileInfos error:" + e.getMessage());
        }
        // findAll can give null when nothing matches, and an error leaves null too; both become a
        // new empty list.
        return fileInfos == null ? new ArrayList<FileInfo>() : fileInfos;
    }

    public List<FileInfo> getAllAudioFileInfos() {
        return getLocalFileInfos(6);
    }

    public List<FileInfo> getAllPhotoFileInfos() {
        return getLocalFileInfos(8);
    }

    public List<FileInfo> getAllVideoFileInfos() {
        return getLocalFileInfos(4);
    }

    public List<FileInfo> getAllDocumentInfos() {
        return getLocalFileInfos(32);
    }

    public List<FileInfo> getAllPDFFileInfos() {
        return getDocumentInfos(1);
    }

    public List<FileInfo> getAllDocFiles() {
        return getDocumentInfos(2);
    }

    public List<FileInfo> getAllXlsFiles() {
        return getDocumentInfos(3);
    }

    public List<FileInfo> getAllPPTFiles() {
        return getDocumentInfos(4);
    }

    public List<FileInfo> getAllTxtFiles() {
        return getDocumentInfos(5);
    }

    /**
     * @param documentType 1 pdf，2 doc，3 xls，4 ppt，5 txt（同 DocumentTypeInfo）
     */
    private List<FileInfo> getDocumentInfos(int documentType) {
        // Works on a fresh list of all type 32 rows and removes the misses in place, keeping the
        // newest-first order; code 3 keeps .xls and .xlsx files.
        List<FileInfo> fileInfos = getAllDocumentInfos();
        Iterator<FileInfo> iterator = fileInfos.iterator();
        while (iterator.hasNext()) {
            FileInfo fileInfo = iterator.next();
            // Any code other than 1 to 4 falls through to the txt check, so code 0 gives only txt
            // files, not all documents.
            boolean match = documentType == 1 ? fileInfo.isPDFFile()
                    : documentType == 2 ? fileInfo.isWordFile()
                    : documentType == 3 ? fileInfo.isExcelFile()
                    : documentType == 4 ? fileInfo.isPPTFile()
                    : fileInfo.isTxtFile();
            if (!match) {
                iterator.remove();
            }
        }
        return fileInfos;
    }
}
