/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 1 KB chunks and returns it
 * as a lowercase hex string, or an empty string when hashing or reading fails.
 */
package cn.teltevex.aflibraries.utils;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5计算工具类
 */

public class MD5Util {

    /**
     * 获取文件的MD5值
     */
    @NonNull
    public static String getFileMD5(@NonNull File file) {
        MessageDigest digest;
        FileInputStream inputStream = null;
        byte[] buffer = new byte[1024];
        int len;
        String md5 = "";
        try {
            digest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);
            // Feeds only the len bytes actually read; the loop ends when read returns -1 at end of
            // file.
            while ((len = inputStream.read(buffer)) > 0) {
                //该对象通过使用 update（）方法处理数据
                digest.update(buffer, 0, len);
            }
            //对该对象完成（摘要计算）
            byte[] digests = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : digests) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair:
                // 10 gives "10a" then "0a", and -1 masks to 0xff, giving "1ff" then "ff".
                hexString.append(Integer.toHexString(0x100 + (b & 0xff)).substring(1));
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        } finally {
            // inputStream stays null if the digest or the stream could not be created, so only an
            // opened stream is closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.getLogger().d("--->文件MD5：" + md5);
        // An empty string is returned when the algorithm is missing or the file cannot be read,
        // so the NonNull contract holds.
        return md5;
    }
}
