/*
 * Turns a URL or file path into a lowercase file extension and looks that extension up in the
 * platform MimeTypeMap singleton; the URL helper feeds its extension into that same lookup.
 */
package cn.teltevex.abi.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeTypeMapUtils {

    public static String getFileExtensionFromUrl(String url) {
        String extension = url.toLowerCase();
        if (!TextUtils.isEmpty(extension)) {
            //从url中获取后缀
            int fragment = extension.lastIndexOf('#');
            if (fragment > 0) {
                extension = extension.substring(0, fragment);
            }
            int query = extension.lastIndexOf('?');
            if (query > 0) {
                extension = extension.substring(0, query);
            }
            int filenamePos = extension.lastIndexOf('/');
            extension = 0 <= filenamePos ? extension.substring(filenamePos + 1) : extension;
            if (!extension.isEmpty()) {
                int dotPos = extension.lastIndexOf('.');
                if (0 <= dotPos) {
                    return extension.substring(dotPos + 1);
                }
            }
        }
        return "";
    }

    /**
     * 通过Url获取文件的MIMETYPE
     *
     * @param fileUrl
     * @return
     */
    public static String getMimeTypeFromUrl(String fileUrl) {
        String filenameFromUrl = MimeTypeMapUtils.getFileExtensionFromUrl(fileUrl);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(filenameFromUrl);
    }

    /**
     * 获取文件类型
     *
     * @param extension png,jpg.......
     * @return
     */
    public static String getMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
