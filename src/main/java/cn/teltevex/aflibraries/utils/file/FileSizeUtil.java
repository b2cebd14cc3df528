/*
 * Measures a file, or the total of every file under a folder recursively, and scales the byte
 * count to the requested unit.
 */
package cn.teltevex.aflibraries.utils.file;

import java.io.File;

/**
 * 文件大小工具类
 */
public class FileSizeUtil {

    /** 单位：1 B，2 KB，3 MB，4 GB */
    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    /**
     * 获取文件或文件夹（含子目录）的大小
     *
     * @param filePath 路径
     * @param sizeType 单位
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = getSize(new File(filePath));
        // Any sizeType other than 2, 3 or 4 returns raw bytes; for example 3145728 bytes with type
        // 3 (MB) gives 3.0.
        switch (sizeType) {
            case SIZETYPE_KB:
                return size / 1024d;
            case SIZETYPE_MB:
                return size / 1048576d;
            case SIZETYPE_GB:
                return size / 1073741824d;
            default:
                return size;
        }
    }

    private static long getSize(File file) {
        // A missing path is not a directory and has length 0, so it counts as zero bytes.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be read, and such a folder then adds
        // nothing to the total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
