/*
 * Computes MD5 digests of a file's bytes or a string's bytes and returns them as lowercase
 * hexadecimal text, or null when hashing fails.
 */
package cn.welrara.baselib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @brief 获取字符串或文件的MD5值
 */
public class Md5Utils {

    private Md5Utils() {

    }

    public static String getFileMd5(String filePath) {
        BigInteger bi = null;
        try {
            byte[] buffer = new byte[8192];
            int len;
            MessageDigest md = MessageDigest.getInstance("MD5");
            File f = new File(filePath);
            try (FileInputStream fis = new FileInputStream(f)) {
                // Reads in 8 KB chunks so a large file is never held whole in memory; len limits
                // each update to the bytes actually read, which matters for the final partial
                // chunk.
                while ((len = fis.read(buffer)) != -1) {
                    md.update(buffer, 0, len);
                }
            }
            byte[] b = md.digest();
            // Signum 1 makes the digest a positive number even when its first byte has the high
            // bit set.
            bi = new BigInteger(1, b);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // toString(16) drops leading zeros, so a digest starting with byte 0x0a yields text
        // starting with "a", and the result can be shorter than 32 characters.
        return bi == null ? null : bi.toString(16);
    }

    public static String getStrMd5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text hashes to whatever
            // bytes that charset produces.
            md.update(str.getBytes());
            BigInteger bi = new BigInteger(1, md.digest());
            return bi.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
