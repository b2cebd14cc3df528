/*
 * Builds and creates app folders under external storage, reads, writes, moves and names files, and
 * resolves file paths from Uris. Each package-folder getter passes through getPackagePath, which
 * creates the folder when missing before returning its absolute path. Reads and writes use plain
 * streams, while moveFile tries a rename first and falls back to an Okio copy followed by deleting
 * the source.
 */
package cn.teltevex.aflibraries.utils.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.teltevex.aflibraries.components.AFApplication;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 文件工具类，应用目录为 外部存储/Android/data/包名/目录名
 */
public class FileUtil {

    /** 文档目录 */
    public static String getPackageDocumentPath() {
        // Uses the application context, so it can be called without a Context argument.
        return getPackagePath(AFApplication.applicationContext, "document");
    }

    /** 下载目录 */
    public static String getPackageDownloadPath(Context context) {
        return getPackagePath(context, "download");
    }

    /** 崩溃日志目录 */
    public static String getPackageCrashPath(Context context) {
        return getPackagePath(context, "crash");
    }

    /** 照片目录 */
    public static String getPackageDCIMPath(Context context) {
        return getPackagePath(context, "DCIM");
    }

    /** 录音目录 */
    public static String getPackageAudioPath(Context context) {
        return getPackagePath(context, "Audio");
    }

    /** 视频目录 */
    public static String getPackageMoviePath(Context context) {
        return getPackagePath(context, "Movies");
    }

    /** 外部存储的Download目录 */
    public static String getStorageDownloadPath() {
        // Unlike the package folders, this is the shared Download folder at the root of external
        // storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** 按扩展名（如".log"）过滤文件 */
    public static FileFilter getFileExtensionFilter(final String extension) {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Case-insensitive suffix match on regular files only; ".log" matches "A.LOG",
                // while "log" without the dot would also match a file named "catalog".
                return file.isFile() && file.getName().toLowerCase().endsWith(extension.toLowerCase());
            }
        };
    }

    /** 读取文件内容（UTF-8），最多读取maxBytes字节，读取失败返回空字符串 */
    public static String readFile(File file, int maxBytes) {
        // The buffer size is the smaller of the file length and maxBytes; a missing file throws
        // FileNotFoundException on open and so returns the empty string.
        byte[] buffer = new byte[(int) Math.min(file.length(), maxBytes)];
        int length = 0;
        try (InputStream in = new FileInputStream(file)) {
            // read may fill only part of what was asked, so it loops until the buffer is full or
            // the stream ends; a file that shrank meanwhile yields only the bytes read.
            for (int n; length < buffer.length && (n = in.read(buffer, length, buffer.length - length)) != -1; ) {
                length += n;
            }
        } catch (IOException e) {
            return "";
        }
        // A multibyte UTF-8 character cut off at maxBytes decodes to a replacement character.
        return new String(buffer, 0, length, Charset.forName("UTF-8"));
    }

    /**
     * dir下以时间命名的新媒体文件路径，kind为picture(.jpg)、video(.mp4)或audio(.amr)
     */
    public static String createMediaFilePath(String dir, String kind) {
        // Any kind other than "video" or "audio", including null, gets .jpg.
        String extension = "video".equals(kind) ? ".mp4" : "audio".equals(kind) ? ".amr" : ".jpg";
        // Millisecond precision keeps names from calls in the same second apart, and Locale.US
        // keeps the digits ASCII; the result looks like dir/video_<yyyyMMdd_HHmmss_SSS>.mp4.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return dir + File.separator + kind + "_" + time + extension;
    }

    /** 文件名的扩展名（不带点），没有扩展名时返回空字符串 */
    public static String getFileExtension(String path) {
        // Only the part after the last '/' is searched, so a dot in a folder name is ignored:
        // "a.b/c" gives "" and "x/y.tar.gz" gives "gz".
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** 路径非空且是存在的文件 */
    public static boolean isAvailable(String path) {
        // Folders and missing paths return false.
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /** 移动文件，不能重命名时复制后删除原文件 */
    public static boolean moveFile(String from, String to) {
        File source = new File(from);
        // When the rename fails, for example across storage volumes, the content is copied with
        // Okio instead.
        if (source.renameTo(new File(to))) {
            return true;
        }
        // Both streams are closed before the delete runs; a copy error returns false and leaves
        // the source in place.
        try (BufferedSink sink = Okio.buffer(Okio.sink(new File(to)));
             Source in = Okio.source(source)) {
            sink.writeAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // After a successful copy the result is the delete's: false if the source could not be
        // removed.
        return source.delete();
    }

    /** 把bytes写成dir下的name文件，失败时返回null */
    public static File getFile(byte[] bytes, String dir, String name) {
        File file = new File(dir, name);
        // FileOutputStream replaces an existing file of the same name; the folder must already
        // exist, otherwise the open fails and null is returned.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    private static String getPackagePath(Context context, String dirName) {
        // The path is <external storage>/Android/data/<package>/<dirName>, and mkdirs also creates
        // any missing parent folders.
        File dir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + context.getPackageName() + "/" + dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 根据Uri获取文件路径，file类型直接取路径，content类型查询_data列，取不到时返回null
     */
    public static String getFilePath(Context context, Uri uri) {
        // The scheme comparison ignores case; a null scheme matches neither branch and gives null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // getColumnIndexOrThrow below throws IllegalArgumentException when the provider
            // returns no _data column.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    // The finally block closes the cursor even on the return from inside the try.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
