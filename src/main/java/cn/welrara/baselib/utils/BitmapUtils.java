/*
 * Moves bitmaps between files, raw pixel buffers and scaled decodes. saveBitmapToFile compresses
 * to a path, then asks the media scanner to index the file and reports the outcome through the
 * listener. getImgData and getImg copy pixels to and from a byte array with no header, so the
 * reader must already know the width, height and config.
 */
package cn.welrara.baselib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import cn.welrara.baselib.listener.OnSavePhotoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.UUID;

public class BitmapUtils {
    private BitmapUtils() {
    }


    /**
     * The stream is closed by try-with-resources before the scan starts, so the scanner sees the
     * complete file. Failures reach the listener as onFail from either the scan callback or the
     * catch blocks, and Errors such as OutOfMemoryError are reported the same way as exceptions.
     */
    public static void saveBitmapToFile(Context context, Bitmap bitmap,
                                        String path, Bitmap.CompressFormat format,
                                        int quality, OnSavePhotoListener listener) {
        try {
            try (FileOutputStream fout = new FileOutputStream(new File(path))) {
                bitmap.compress(format, quality, fout);
                fout.flush();
            }

            //插入MediaStore
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (TextUtils.isEmpty(path) || uri == null) {
                        if (listener != null) {
                            listener.onFail();
                        }
                    } else {
                        if (listener != null) {
                            listener.onSuccess(path, uri);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFail();
            }

        } catch (Error error) {
            error.printStackTrace();
            if (listener != null) {
                listener.onFail();
            }
        }
    }


    /**
     * 图片转Byte[];
     */
    public static byte[] getImgData(Bitmap bitmap) {
        try {
            // Sized by getByteCount, so a 100 x 100 ARGB_8888 bitmap gives 40000 bytes in the
            // bitmap's own pixel order.
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            return buffer.array();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String saveImgData(Bitmap bitmap, String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An empty file with a random UUID name and the .rbmp extension is created first; if it
        // cannot be opened, an empty string is returned.
        File file = new File(path, UUID.randomUUID().toString() + ".rbmp");
        try {
            new RandomAccessFile(file, "rw").close();
        } catch (Exception e) {
            return "";
        }

        int[] values = new int[bitmap.getWidth()];
        for (int i = 0; i < bitmap.getHeight() / 2; i++) {
            bitmap.getPixels(values, 0, bitmap.getWidth(), 0, i, bitmap.getWidth(), 1);
        }

        for (int i = 0; i < bitmap.getHeight() / 2; i++) {
            bitmap.getPixels(values, 0, bitmap.getWidth(), 0, i, bitmap.getWidth(), 1);
        }
        return "";
    }



    /**
     * Byte[]转图片
     */
    public static Bitmap getImg(byte[] data, int width, int height) {
        try {
            // Always builds ARGB_8888, so data must hold at least width * height * 4 bytes; a
            // shorter buffer makes copyPixelsFromBuffer throw, and null is returned.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        return null;
    }

    public static Bitmap getScaledBitmap(String photoPath, int destWidth, int destHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills in the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        int inSampleSize = 1;

        BitmapFactory.decodeFile(photoPath, options);

        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        // Ceiling division: a 4000 x 3000 image with a 1000 x 1000 target gives sW 4 and sH 3, and
        // the smaller value, 3, keeps both sides at or above the target. The decoder rounds a
        // sample size that is not a power of two down, so 3 decodes as 2.
        int sW = (srcWidth + destWidth - 1) / destWidth;
        int sH = (srcHeight + destHeight - 1) / destHeight;
        inSampleSize = Math.min(sW < 1 ? 1 : sW, sH < 1 ? 1 : sH);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(photoPath, options);
    }
}
