package cn.teltevex.abi.home.util;

import java.io.File;

/**
 * 文件夹操作
 */
public class DirectoryUtil {

    /**
     * Deletes everything under path; the folder itself goes too when deleteThisPath is true. A
     * path that is a plain file is deleted only when deleteThisPath is true.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getPath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
