/*
 * Small file helpers: a localized size string from the platform Formatter, and a MIME type looked
 * up from the file name's extension.
 */
package com.welrara.mediacenter.utils;

import android.content.Context;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class FileUtils {

    /**
     * @return 文件大小的显示文字，如 "1.5 MB"
     */
    public static String getFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * @return 按扩展名得到的 MIME 类型，未知时为任意类型
     */
    public static String getMimeType(String fileName) {
        // Uses the last dot, so "a.tar.gz" looks up "gz"; lowercasing lets "PDF" and "pdf" find
        // the same type.
        int dot = fileName.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
        }
        return mimeType == null ? "*/*" : mimeType;
    }
}
