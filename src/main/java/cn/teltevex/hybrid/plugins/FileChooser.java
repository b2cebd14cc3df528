/*
 * Opens the system content picker for a web page's file input and hands the chosen file back to
 * the WebView through whichever of its two callbacks was supplied. execute builds an
 * ACTION_GET_CONTENT intent from the accept type. On API 16 and above it first asks for storage
 * read permission, then either launches the picker or reports a cancel at once. onActivityResult
 * resolves the picked Uri to a path and rejects files over the size limit with a dialog. It then
 * delivers the result to the single-Uri callback or, failing that, the array callback, and clears
 * the callback it used so it fires once.
 */
package cn.teltevex.hybrid.plugins;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import cn.teltevex.afframework.permission.PermissionDialogUtil;
import cn.teltevex.afframework.permission.RxPermissions;
import cn.teltevex.aflibraries.utils.file.FileSizeUtil;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.R;
import cn.teltevex.hybrid.WebViewEngine;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 文件选择器插件
 */
public class FileChooser extends AFPlugin {

    private cn.teltevex.aflibraries.utils.Logger logger = cn.teltevex.aflibraries.utils.Logger.getLogger();

    /**
     * Set only when a result carries a non-null Uri; the size check in onActivityResult reads it.
     */
    private String filePath;//结果文件路径
    public static final int REQUEST_CODE_FILE_CHOOSER = 1001;
    /**
     * Limit in megabytes, compared with the size measured in onActivityResult; setMax_size_m must
     * be called before the result arrives to take effect.
     */
    private int max_size_m = 200;//文件最大限制200M

    /**
     * Single-Uri callback; onActivityResult checks it first and uses the array callback only when
     * this one is null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Array callback, filled from WebChromeClient.FileChooserParams.parseResult when the
     * single-Uri callback is absent.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private String acceptType;//选择的类型

    public FileChooser(ValueCallback<Uri> mUploadMessage, ValueCallback<Uri[]> mFilePathCallback, String acceptType, WebViewEngine engine) {
        this.engine = engine;
        this.mUploadMessage = mUploadMessage;
        this.mFilePathCallback = mFilePathCallback;
        this.acceptType = acceptType;
    }

    public void setMax_size_m(int max_size_m) {
        this.max_size_m = max_size_m;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(acceptType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Below API 16 the picker is launched directly, with no runtime permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            RxPermissions.getInstance(engine.getActivity())
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if(aBoolean) {
                                engine.startActivityForResult(FileChooser.this, intent, REQUEST_CODE_FILE_CHOOSER);
                            }else {
                                // On denial a cancelled result is fed through onActivityResult so
                                // the waiting web callback still gets an empty answer, then the
                                // permission dialog is shown.
                                FileChooser.this.onActivityResult(REQUEST_CODE_FILE_CHOOSER, Activity.RESULT_CANCELED, null);
                                PermissionDialogUtil.showPermissionDialog(engine.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                        }
                    });
        }else {
            engine.startActivityForResult(this, intent, REQUEST_CODE_FILE_CHOOSER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        engine.getActivity();
        Uri uri = null;

        // Both a success code and this plugin's request code are required before the intent's data
        // is read.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FILE_CHOOSER){
            uri = intent.getData();
            if (uri != null){
                filePath = FileUtil.getFilePath(engine.getActivity(), uri);
            }
            logger.d("选择的文件："+filePath);
        }

        //判断上传文件的大小
        if (!TextUtils.isEmpty(filePath)){
            // The measured size is logged and compared as megabytes; for example 250.5 against the
            // default 200 exceeds the limit and shows the dialog.
            double size_m = FileSizeUtil.getFileOrFilesSize(filePath, 3);
            logger.d("文件大小："+size_m+"M");
            if (size_m > max_size_m){
                AlertDialog.Builder builder = new AlertDialog.Builder(engine.getActivity());
                builder.setTitle(R.string.hybrid_prompt);
                builder.setMessage(String.format(engine.getActivity().getString(R.string.choose_file_size_max), max_size_m));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Dropping intent and uri makes whichever callback fires below receive no file, as
                // if the user had cancelled.
                intent = null;
                uri = null;
            }
        }

        if (mUploadMessage != null){
            mUploadMessage.onReceiveValue(uri);
            // Cleared after delivery so the same WebView callback is not invoked twice.
            mUploadMessage = null;
        }else if (mFilePathCallback != null) {//5.0及以上
            // parseResult builds the Uri array from the result code and intent, so a cancel or the
            // cleared intent passes back no file.
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }else {
            logger.e("mUploadMessage和mFilePathCallback都为空");
        }
    }
}
