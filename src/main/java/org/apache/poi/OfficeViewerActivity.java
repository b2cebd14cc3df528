/*
 * openFile packs the path or address, the name and the type into an Intent and starts the screen.
 * onCreate builds a selectable TextView in a ScrollView. It then either downloads an address that
 * starts with http or reads the path as it is. Both routes end in show, which extracts the text on
 * a new thread and posts the text or a failure toast back to the UI thread, so the screen stays
 * empty until then.
 */
package org.apache.poi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevex.abi.R;
import cn.teltevex.afframework.AFCallback;
import cn.teltevex.afframework.network.DownloadManager;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import org.apache.poi.extractor.ExtractorFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Office文档查看（doc/docx、ppt/pptx、xls/xlsx）：用Apache POI取出文档的文字显示；http地址先下载
 */
public class OfficeViewerActivity extends Activity {

    private TextView contentView;

    /**
     * @param officeType 文档类型，按文件内容识别格式，这里只随Intent传递
     */
    public static void openFile(Context context, String file, String name, int officeType) {
        Intent intent = new Intent(context, OfficeViewerActivity.class);
        intent.putExtra("file", file);
        intent.putExtra("name", name);
        intent.putExtra("officeType", officeType);
        // Starting an activity from a context that is not an Activity, such as the Application,
        // needs FLAG_ACTIVITY_NEW_TASK because there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("name");
        setTitle(name);
        contentView = new TextView(this);
        contentView.setTextIsSelectable(true);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(contentView);
        setContentView(scrollView);

        String file = getIntent().getStringExtra("file");
        // Any string starting with http, https included, is downloaded first; a null file goes to
        // show, where new File(null) throws and the failure toast appears.
        if (file != null && file.startsWith("http")) {
            download(file, name);
        } else {
            show(file);
        }
    }

    private void download(String address, String name) {
        URL url;
        try {
            // A malformed address gets the same failure toast as an unreadable document, and
            // nothing is downloaded.
            url = new URL(address);
        } catch (MalformedURLException e) {
            Toast.makeText(this, R.string.office_open_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The name extra becomes the saved file's name under the package download folder.
        DownloadManager.getInstance().download(this, url, FileUtil.getPackageDownloadPath(this) + File.separator + name,
                new AFCallback<String>() {
                    @Override
                    public void onStart(String s) {
                    }

                    @Override
                    public void onProcess(int process) {
                    }

                    @Override
                    public void onSuccess(String path) {
                        // show starts its own thread, so it does not matter which thread this
                        // callback runs on.
                        show(path);
                    }

                    @Override
                    public void onFailed(String msg) {
                        Toast.makeText(OfficeViewerActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** 在后台线程读取文档文字 */
    private void show(final String path) {
        new Thread() {
            @Override
            public void run() {
                String text;
                try {
                    // ExtractorFactory throws for a file in a format it can't read, which ends in
                    // the catch below with a null text.
                    POITextExtractor extractor = ExtractorFactory.createExtractor(new File(path));
                    try {
                        text = extractor.getText();
                    } finally {
                        extractor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    text = null;
                }
                final String content = text;
                // The TextView and the toast must be touched on the UI thread, not on the reading
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (content == null) {
                            Toast.makeText(OfficeViewerActivity.this, R.string.office_open_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            contentView.setText(content);
                        }
                    }
                });
            }
        }.start();
    }
}
