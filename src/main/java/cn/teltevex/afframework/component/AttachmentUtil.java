/*
 * Opens an attachment in the app when its type allows, and otherwise through an app that handles
 * ACTION_VIEW. openAttachment settles the name and extension, then lets openInApp send images to
 * SketchImageActivity and video, Office and PDF files to Viewer. Only when openInApp declines does
 * it build a view intent with a MIME type and URI. getFileType supplies the numeric category used
 * for that choice, and the one shared instance holds no state.
 */
package cn.teltevex.afframework.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import cn.teltevex.afframework.viewer.Viewer;
import cn.teltevex.afframework.viewer.builder.Builder;
import cn.teltevex.afframework.viewer.builder.OfficeBuilder;
import cn.teltevex.afframework.viewer.builder.PdfBuilder;
import cn.teltevex.afframework.viewer.builder.VideoBuilder;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import java.io.File;

/**
 * 打开附件：图片、视频、PDF、Office文件在应用内查看，其他类型交给系统中能查看该类型的应用（ACTION_VIEW），
 * 本地文件经FileProvider（包名.fileprovider）授权读取
 */
public class AttachmentUtil {

    private static final AttachmentUtil instance = new AttachmentUtil();

    public static AttachmentUtil getInstance() {
        return instance;
    }

    /**
     * @param path     本地文件路径或http地址
     * @param typeOrName mime类型（混合插件）或文件名（AttachmentGridView）；是文件名时按它的扩展名确定类型，否则按path的
     */
    public void openAttachment(Context context, String path, String typeOrName) {
        String mimeType = typeOrName;
        // A value containing a slash is a MIME type, so the name comes from path, and null or
        // empty falls back to path too. Example: "Report.PDF" gives extension "pdf", while
        // "application/pdf" uses path's extension.
        String name = mimeType == null || mimeType.isEmpty() || mimeType.contains("/") ? path : mimeType;
        String extension = FileUtil.getFileExtension(name).toLowerCase();
        // The bare file name is whatever follows the last slash, or the whole name if there is
        // none. Returning skips the intent altogether.
        if (openInApp(context, path, name.substring(name.lastIndexOf('/') + 1), getFileType(extension))) {
            return;
        }
        if (mimeType == null || !mimeType.contains("/")) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        // Web addresses pass through unchanged. Anything else is a local file, turned into a
        // content URI from the package's .fileprovider so the read grant below applies to it.
        Uri uri = path.startsWith("http://") || path.startsWith("https://") ? Uri.parse(path)
                : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A non-activity context, such as the application, can only start an activity in a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no installed app handles the type, the failure is only logged and the caller is not
        // told.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.getLogger().e("没有可以打开该附件的应用：" + path);
        }
    }

    /**
     * 图片用SketchImageActivity预览，视频、PDF、Office文件用Viewer打开；其他类型返回false
     */
    private boolean openInApp(Context context, String path, String fileName, int fileType) {
        Builder builder;
        switch (fileType) {
            case 10001:
                Intent intent = new Intent(context, SketchImageActivity.class);
                intent.putExtra("path", path).putExtra("fileName", fileName).putExtra("previewMode", true);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            case 10003:
                builder = new VideoBuilder();
                break;
            case 10004: case 10005: case 10006:
                builder = new OfficeBuilder();
                break;
            case 10008:
                builder = new PdfBuilder();
                break;
            default:
                // Audio, archives, text and unknown types return false, so openAttachment falls
                // back to an external app.
                return false;
        }
        builder.setViewFile(path);
        builder.setFileName(fileName);
        new Viewer(context).view(builder);
        return true;
    }

    /**
     * 按扩展名分类：10001图片、10002音频、10003视频、10004 doc、10005 ppt、10006 xls、10007压缩包、
     * 10008 pdf、10009 txt，其他为0
     */
    public static int getFileType(String extension) {
        // Lowercasing here lets other callers pass any case; null becomes the empty string and so
        // maps to 0.
        switch (extension == null ? "" : extension.toLowerCase()) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return 10001;
            case "mp3": case "wav": case "amr": case "aac": case "m4a":
                return 10002;
            case "mp4": case "3gp": case "avi": case "mov": case "mkv":
                return 10003;
            case "doc": case "docx":
                return 10004;
            case "ppt": case "pptx":
                return 10005;
            case "xls": case "xlsx":
                return 10006;
            case "zip": case "rar": case "7z":
                return 10007;
            case "pdf":
                return 10008;
            case "txt":
                return 10009;
            default:
                return 0;
        }
    }
}
