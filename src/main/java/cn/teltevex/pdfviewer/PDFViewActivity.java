/*
 * Shows one PDF page at a time as a bitmap, with previous and next buttons and a title giving name
 * and position. onCreate builds the layout in code, then opens a local path directly or first
 * downloads an http address into the package download folder and opens the saved file. The
 * renderer is created by open, used by showPage and button clicks, and closed in onDestroy, while
 * page holds the current index.
 */
package cn.teltevex.pdfviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevex.abi.R;
import cn.teltevex.afframework.AFCallback;
import cn.teltevex.afframework.network.DownloadManager;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * PDF查看：extras filePath（本地路径或http地址，http地址先下载）、progress（打开的页，从0开始）、fileName；
 */
public class PDFViewActivity extends Activity implements View.OnClickListener {

    /**
     * Stays null until a file opens, and onClick ignores taps while it is null.
     */
    private PdfRenderer renderer;
    /**
     * Zero-based index of the shown page; starts from the progress extra and is clamped once a
     * page is drawn.
     */
    private int page;
    private ImageView pageView;
    private TextView titleView;
    private Button previous;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getIntent().getIntExtra("progress", 0);
        fileName = getIntent().getStringExtra("fileName");
        titleView = new TextView(this);
        titleView.setText(fileName);
        pageView = new ImageView(this);
        pageView.setBackgroundColor(Color.GRAY);
        previous = new Button(this);
        previous.setText(R.string.pdf_previous_page);
        previous.setOnClickListener(this);
        Button next = new Button(this);
        next.setText(R.string.pdf_next_page);
        next.setOnClickListener(this);
        LinearLayout buttons = new LinearLayout(this);
        // Zero width with weight 1 splits the row evenly between the two buttons.
        buttons.addView(previous, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(next, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleView);
        // Zero height with weight 1 lets the page fill all space left by the title and buttons.
        root.addView(pageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);

        String filePath = getIntent().getStringExtra("filePath");
        // Any address starting with http, https included, is downloaded first; other values are
        // opened as local paths.
        if (filePath != null && filePath.startsWith("http")) {
            download(filePath);
        } else {
            open(filePath);
        }
    }

    private void download(String address) {
        URL url;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            // A malformed address only shows a toast and leaves the page empty.
            Toast.makeText(this, R.string.pdf_open_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a file name the download is saved as document.pdf.
        String name = fileName == null || fileName.isEmpty() ? "document.pdf" : fileName;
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
                        // The downloaded file opens at the page taken from the intent.
                        open(path);
                    }

                    @Override
                    public void onFailed(String msg) {
                        Toast.makeText(PDFViewActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void open(String path) {
        try {
            // PdfRenderer takes over the descriptor and closes it when the renderer is closed.
            renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException | SecurityException e) {
            Toast.makeText(this, R.string.pdf_open_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        showPage(page);
    }

    private void showPage(int index) {
        int count = renderer.getPageCount();
        // An empty document leaves the view blank and page unchanged.
        if (count == 0) {
            return;
        }
        // Clamps to 0..count-1: with 5 pages index 7 shows index 4 and -1 shows index 0, so next
        // on the last page just redraws it.
        page = Math.max(0, Math.min(count - 1, index));
        PdfRenderer.Page current = renderer.openPage(page);
        // Page size is in points, so the bitmap has one pixel per point.
        Bitmap bitmap = Bitmap.createBitmap(current.getWidth(), current.getHeight(), Bitmap.Config.ARGB_8888);
        // PDF pages can be transparent; the white fill keeps the gray view background from showing
        // through.
        bitmap.eraseColor(Color.WHITE);
        current.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so it is closed right after rendering.
        current.close();
        pageView.setImageBitmap(bitmap);
        // Shows the name, the 1-based page number and the total: index 2 of a 10-page file shows 3
        // and 10.
        titleView.setText(getString(R.string.pdf_page, fileName == null ? "" : fileName, page + 1, count));
    }

    @Override
    public void onClick(View v) {
        if (renderer != null) {
            // Any view other than the previous button counts as next.
            showPage(v == previous ? page - 1 : page + 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderer != null) {
            // renderer is still null if opening failed or the download never finished.
            renderer.close();
        }
    }
}
