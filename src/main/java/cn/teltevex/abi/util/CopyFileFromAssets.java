/*
 * Copies a bundled asset to a directory on disk, at most once, and creates files or directories
 * from a path. copyMusic creates the target directory, returns early when a non-empty file of that
 * name already exists, and otherwise copies the asset in 7 KB chunks. If the copy breaks partway,
 * the partial file is deleted, so a later call tries again. createFile picks a file or a directory
 * depending on whether the path contains a dot.
 */
package cn.teltevex.abi.util;

import android.util.Log;

import cn.teltevex.abi.ABIApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyFileFromAssets {
    private static String TAG = "CopyFile";

    public static void copyMusic(String fileName, String path) {
        String COPY_ADDRESS = path + "/" + fileName;
        File musicsDir = new File(path);
        if (!musicsDir.exists()) {
            boolean creatDir = musicsDir.mkdirs();
            Log.i(TAG, "copyMusic dir create : " + creatDir);
        }
        try {
            InputStream is = ABIApplication.getInstance().getResources().getAssets().open(fileName);
            try {
                int size = 0;
                byte[] buffer = new byte[7 * 1024];
                File file = new File(COPY_ADDRESS);
                // An empty file left by an earlier failed attempt does not count as done and is
                // written over.
                if (!file.exists() || file.length() == 0) {
                    file.createNewFile();
                    Log.i(TAG, "copyMusic: " + file.getAbsolutePath());
                } else {
                    // The asset stream is closed by the finally block below.
                    return;
                }
                FileOutputStream fos = new FileOutputStream(file);
                boolean done = false;

                // Both streams are closed even if the loop fails; an unfinished copy is removed.
                try {
                    // Each read fills at most 7 KB of the buffer, and only the bytes actually read
                    // are written.
                    while ((size = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, size);
                    }
                    done = true;
                } finally {
                    fos.close();
                    if (!done) {
                        file.delete();
                    }
                }
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "copy: " + e.getMessage());
        }
    }

    public static void createFile(String filePath) {
        File file = new File(filePath);
        // Example: logs/app.txt becomes a file and logs/app becomes directories. A dot anywhere in
        // the path, even in a folder name, selects the file branch, and that branch creates no
        // parent directories.
        if (filePath.indexOf(".") != -1) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "createFile 创建了文件 " + "success: " + filePath);
        } else {
            if (!file.exists()) {
                boolean creatDir = file.mkdirs();
                Log.i(TAG, "createFile dir create : " + creatDir);
            }
            Log.i(TAG, "createFile 创建了文件夹 " + "success: " + filePath);
        }
    }
}
