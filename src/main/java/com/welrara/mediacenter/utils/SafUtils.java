/*
 * Routes writes to removable volumes below Android 11 through DocumentFile trees instead of
 * java.io.File. A tree URI that the user picks is persisted and stored in shared preferences under
 * a key built from the volume's root path. Later calls look that URI up, check that a write grant
 * for it still exists, and then reach a target by stripping the volume root from an absolute path
 * and walking the remaining segments from the tree root. The usual order is
 * buildOpenDocumentTreeIntent, then persistSafUri with the picked URI, then hasSafPermission and
 * getSafTreeUri before any lookup, create, delete, rename or copy call.
 */
package com.welrara.mediacenter.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.service.ProgressUpdateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * SAF (Storage Access Framework) 工具类。
 * <p>
 * 在 Android 11（API 30）以下，对 SD 卡/USB 等可移动存储的写入改走 {@link DocumentFile} API，
 * 用户通过 {@link android.content.Intent#ACTION_OPEN_DOCUMENT_TREE} 授权整个卷，
 * 授权的 tree URI 按卷根路径保存在 shared preferences 中。
 * </p>
 */
public class SafUtils {

    private SafUtils() {
    }

    public static boolean isRemovableStorage(Device device) {
        if (device == null) {
            return false;
        }
        int type = device.getDeviceType();
        // Only the two device-type codes -12 and -11 count as removable; a null device or any
        // other code gives false.
        return type == -12 || type == -11;
    }

    /**
     * 是否需要 SAF 才能写入。仅 Android 11 以下且目标为可移动存储时返回 true。
     */
    public static boolean needsSaf(Device device) {
        // From API 30 onward the answer is false whatever the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return false;
        }
        return isRemovableStorage(device);
    }

    private static String safKey(String volumeRoot) {
        // Each volume gets its own key, e.g. root "/mnt/usb" maps to "saf_uri_/mnt/usb", so
        // several volumes can hold separate grants.
        return "saf_uri_" + volumeRoot;
    }

    public static boolean hasSafPermission(Context context, String volumeRoot) {
        String uriStr = momo.cn.edu.fjnu.androidutils.utils.StorageUtils.getDataFromSharedPreference(safKey(volumeRoot));
        // A missing or empty stored value means no URI was ever saved for this volume.
        if (uriStr == null || uriStr.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(uriStr);
        ContentResolver cr = context.getContentResolver();
        List<UriPermission> perms = cr.getPersistedUriPermissions();
        // The stored URI must exactly equal a persisted grant that still allows writing, so a
        // grant revoked in system settings makes this return false even though the preference
        // remains.
        for (UriPermission p : perms) {
            if (p.getUri().equals(uri) && p.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在用户于 SAF picker 中选择存储卷后调用，持久化授权并登记到 shared preferences。
     */
    public static void persistSafUri(Context context, String volumeRoot, Uri treeUri) {
        ContentResolver cr = context.getContentResolver();
        // The grant is taken before the key is saved, so if taking it throws, no URI is recorded
        // for the volume.
        cr.takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        momo.cn.edu.fjnu.androidutils.utils.StorageUtils.saveDataToSharedPreference(safKey(volumeRoot), treeUri.toString());
    }

    public static Uri getSafTreeUri(String volumeRoot) {
        String uriStr = momo.cn.edu.fjnu.androidutils.utils.StorageUtils.getDataFromSharedPreference(safKey(volumeRoot));
        if (uriStr == null || uriStr.isEmpty()) {
            return null;
        }
        return Uri.parse(uriStr);
    }

    public static Intent buildOpenDocumentTreeIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable flag lets the returned tree URI be passed to persistSafUri and outlive a
        // reboot.
        intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }

    /**
     * 针对某 tree URI，根据绝对文件路径找到对应的 DocumentFile。
     *
     * @param volumeRoot 该存储卷的根路径（StorageUtils 给出的物理挂载点）
     * @param absPath    文件完整绝对路径，必须以 volumeRoot 开头
     * @return 对应 DocumentFile；不存在时返回 null
     */
    public static DocumentFile getDocumentFile(Context context, Uri treeUri, String volumeRoot, String absPath) {
        DocumentFile root = DocumentFile.fromTreeUri(context, treeUri);
        if (root == null) {
            return null;
        }
        String rel = getRelativePath(volumeRoot, absPath);
        // A path outside the volume root gives null here, and so does the root itself; both cases
        // fall back to the tree root.
        if (rel == null || rel.isEmpty()) {
            return root;
        }
        // For example, root "/mnt/usb" and path "/mnt/usb/Movies/a.mp4" give segments "Movies" and
        // "a.mp4", each looked up one level deeper.
        String[] segs = rel.split("/");
        DocumentFile current = root;
        for (String seg : segs) {
            // Empty segments from doubled slashes such as "A//B" are skipped.
            if (seg.isEmpty()) {
                continue;
            }
            // findFile scans the current directory's children by display name, so each level costs
            // one listing query.
            current = current.findFile(seg);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /**
     * 针对某 tree URI + 绝对目录路径，确保目录树存在，不存在则逐级创建。
     *
     * @return 目标目录 DocumentFile；tree 无效或创建失败时返回 null
     */
    public static DocumentFile getOrCreateDir(Context context, Uri treeUri, String volumeRoot, String absDir) {
        DocumentFile root = DocumentFile.fromTreeUri(context, treeUri);
        if (root == null) {
            return null;
        }
        String rel = getRelativePath(volumeRoot, absDir);
        if (rel == null || rel.isEmpty()) {
            return root;
        }
        String[] segs = rel.split("/");
        DocumentFile current = root;
        for (String seg : segs) {
            if (seg.isEmpty()) {
                continue;
            }
            DocumentFile child = current.findFile(seg);
            // A child with this name that is not a directory does not stop the walk; a directory
            // creation is attempted beside it.
            if (child == null || !child.isDirectory()) {
                child = current.createDirectory(seg);
            }
            // If any level cannot be created, the whole call gives null and the levels already
            // made stay in place.
            if (child == null) {
                return null;
            }
            current = child;
        }
        return current;
    }

    private static String getRelativePath(String volumeRoot, String absPath) {
        if (!absPath.startsWith(volumeRoot)) {
            return null;
        }
        // "/mnt/usb/Movies" with root "/mnt/usb" gives "/Movies", and the leading slash is cut to
        // leave "Movies".
        String rel = absPath.substring(volumeRoot.length());
        if (rel.startsWith("/")) {
            rel = rel.substring(1);
        }
        return rel;
    }

    public static boolean createDirectory(Context context, Uri treeUri, String volumeRoot, String absParentPath) {
        // 找到要创建目录的父目录 DocumentFile，然后在其下 createDirectory
        int slashIndex = absParentPath.lastIndexOf('/');
        if (slashIndex < 0) {
            return false;
        }
        // "/mnt/usb/A/B" splits into parent "/mnt/usb/A" and name "B"; the parent chain is created
        // first if needed.
        String parentPath = absParentPath.substring(0, slashIndex);
        String dirName = absParentPath.substring(slashIndex + 1);
        // A path like "/B" leaves an empty parent, so the volume root is used in its place.
        DocumentFile parent = getOrCreateDir(context, treeUri, volumeRoot, parentPath.isEmpty() ? volumeRoot : parentPath);
        if (parent == null) {
            return false;
        }
        // An existing directory with this name counts as success, which makes repeated calls
        // idempotent.
        DocumentFile existing = parent.findFile(dirName);
        if (existing != null && existing.isDirectory()) {
            return true;
        }
        DocumentFile created = parent.createDirectory(dirName);
        return created != null;
    }

    public static boolean deleteFile(Context context, Uri treeUri, String volumeRoot, String absPath) {
        DocumentFile df = getDocumentFile(context, treeUri, volumeRoot, absPath);
        if (df == null) {
            return false;
        }
        return df.delete();
    }

    public static boolean deleteFileSmart(Context context, String absPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 onward this returns false without trying, so the caller must delete by
            // other means.
            return false;
        }
        String root = getVolumeRootForPath(context, absPath);
        if (root == null) {
            return false;
        }
        // Each step below returns false instead of throwing: no matching volume, no live write
        // grant, or no stored URI.
        if (!hasSafPermission(context, root)) {
            return false;
        }
        Uri treeUri = getSafTreeUri(root);
        if (treeUri == null) {
            return false;
        }
        return deleteFile(context, treeUri, root, absPath);
    }

    public static boolean renameFile(Context context, Uri treeUri, String volumeRoot, String absPath, String newName) {
        DocumentFile df = getDocumentFile(context, treeUri, volumeRoot, absPath);
        if (df == null) {
            return false;
        }
        return df.renameTo(newName);
    }

    /**
     * 以流式方式从 source {@link File}（必须可读）写入到 SAF 目录下的新文件。
     *
     * @param progressUpdateListener 进度回调，可为 null
     * @param totalBytes 总字节数
     * @param copiedBytes 已复制字节数（用于多文件叠加进度），进度按其与本次写入量之和计算
     */
    public static boolean copyFileToSaf(Context context, File source, DocumentFile targetDir, String targetName,
                                         com.welrara.mediacenter.service.ProgressUpdateListener progressUpdateListener,
                                         long totalBytes, long copiedBytes) {
        // The MIME type comes from the lower-cased extension, e.g. "Clip.MP4" gives "mp4"; an
        // unknown or empty extension falls back to the generic binary type.
        String mime = android.webkit.MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(getExtension(targetName));
        if (mime == null) {
            mime = "application/octet-stream";
        }
        // A new document is always created here; an existing document with the same name is
        // neither opened nor overwritten.
        DocumentFile target = targetDir.createFile(mime, targetName);
        if (target == null) {
            return false;
        }
        ContentResolver cr = context.getContentResolver();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // A source that cannot be opened throws FileNotFoundException, an IOException, so the
            // empty target is also deleted in the catch below.
            out = cr.openOutputStream(target.getUri());
            if (out == null) {
                target.delete();
                return false;
            }
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                // copiedBytes is a local copy of the argument, so the caller's running total does
                // not advance; the caller has to add this file's size itself before the next file.
                copiedBytes += len;
                if (progressUpdateListener != null && totalBytes > 0) {
                    // With 500 bytes already done, a total of 2000 and 500 more written here, the
                    // value is 1000 / 2000 × 100 = 50; a total of 0 or less suppresses callbacks.
                    progressUpdateListener.onUpdateProgress((int) (copiedBytes * 1.0f / totalBytes * 100));
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            // The partial target is removed, so a retry does not leave a suffixed duplicate.
            target.delete();
            return false;
        } finally {
            // Both streams are closed separately, so a failure closing the input still lets the
            // output close; close errors are ignored.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 根据绝对路径推断所属存储卷根路径（仅 API 30 以下有意义）。
     */
    public static String getVolumeRootForPath(Context context, String absPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return null;
        }
        // SD card paths are tested before USB paths, and the first root that is a prefix of the
        // path wins.
        List<String> sdPaths = StorageUtils.getSdCardPaths(context);
        if (sdPaths != null) {
            for (String p : sdPaths) {
                if (absPath.startsWith(p)) {
                    return p;
                }
            }
        }
        List<String> usbPaths = StorageUtils.getUSBPaths(context);
        if (usbPaths != null) {
            for (String p : usbPaths) {
                if (absPath.startsWith(p)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot is used, so "a.tar.gz" gives "gz"; a name without a dot
        // gives an empty string.
        return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
    }
}
