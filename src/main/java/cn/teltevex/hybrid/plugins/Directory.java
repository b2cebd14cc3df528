/*
 * Converts a prefixed relative path from the hybrid page into an absolute location; the callback
 * and synchronous entry points both send the single "convertLocalFile" action to the same
 * converter.
 */
package cn.teltevex.hybrid.plugins;

import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;

import java.io.File;

public class Directory extends AFPlugin {

    @Override
    public String execute(String action, String args, CallbackManager callbackManager) {


        String message = "";

        try {
            switch (action) {
                case "convertLocalFile":
                    message = convertLocalFile(args);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }

        callbackManager.success(message);
        return "true";
    }

    @Override
    public String executeSync(String action, String args) {

        String message = "";

        try {
            switch (action) {
                case "convertLocalFile":
                    message = convertLocalFile(args);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            message = "false";
        }

        return message;
    }

    /**
     * 根据规则将传进来的路径转为绝对路径
     *
     * @param relativePath 传进来的路径
     * @return 转换后的绝对路径
     */
    private String convertLocalFile(String relativePath) {

        // The text before the first slash picks the base folder; with no slash, index is -1, so
        // substring throws and the caller reports an error or "false".
        int index = relativePath.indexOf("/");
        String flag = relativePath.substring(0, index);

        String path = relativePath.substring(index + 1);
        // For example "_doc/a/b.txt" becomes the package document path plus "/a/b.txt", and
        // "_www/index.html" becomes an android_asset URL; an unknown prefix such as "x/y" returns
        // only "y".
        switch (flag) {
            case "_www":
                path = "file:///android_asset/www/" + path;
                break;
            case "_doc":
                path = FileUtil.getPackageDocumentPath() + File.separator + path;
                break;
            case "_download":
                path = FileUtil.getPackageDownloadPath(AFApplication.applicationContext) + File.separator + path;
                break;
        }

        return path;
    }

}
