/*
 * Opens each framework screen through the intents or views its callers use and checks the results
 * against the rule's server and its file store. The rich-text editor adds a camera photo and a
 * drawing, uploads each and appends it to its page, then returns the text. The attachment grid
 * retries a failed upload, previews and deletes. The sketch screen draws, undoes, rotates and
 * saves, also when a later image replaces the first. The audio recorder, started from the
 * attachment sheet, returns its recording after a pause. Helpers send touches, read what a view
 * drew from Robolectric's bitmap description, and wait on asynchronous work with
 * AppServerRule.await.
 */
package cn.teltevex.afframework.component;

import static cn.teltevex.abi.home.HomeScreenRule.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.time.Duration;

import cn.a12study.drawing.DrawingActivity;
import cn.teltevex.abi.AppServerRule;
import cn.teltevex.afframework.R;
import cn.teltevex.afframework.component.attachmentgv.Attachment;
import cn.teltevex.afframework.component.sketchimg.SketchImageView;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;
import cn.teltevex.stub.server.AppServer;

/**
 * The framework's screens, each opened the way its callers open it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Provides the server that uploads go to and downloads come from.
     */
    @Rule
    public AppServerRule rule = new AppServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Grants the camera, recording and storage permissions before each test, so no screen
        // stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** FileProvider keeps its roots across tests, while each test has its own external storage. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static cache of path roots; clearing it by reflection
        // before and after each test makes Uris resolve against the current test's storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta state; the event is recycled after
        // dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String drawn(View view) {
        // Draws the view into a bitmap of its current size; Robolectric records the draw calls in
        // the description, so tests look for "Path" or "Bitmap (w x h)" in it. The view must
        // already be laid out with a non-zero size.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return shadowOf(screen).getDescription();
    }

    /** Taps a source in the sheet the page's attachment button opened and gives back what it started. */
    private static ShadowActivity.IntentForResult pick(AFRichTextActivity editor, AFRichTextActivity.JSInterface page, int source) {
        page.openChoiceAttachment();
        // The sheet appears as the latest popup window, and the source is tapped by its view id;
        // idle runs the queued main-looper work before the started activity is read.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(source).performClick();
        idle();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** The page's last call, once the attachment's upload has put it there; gives back its fileId. */
    private String appended(ShadowWebView page, String before) throws InterruptedException {
        // The upload finishes asynchronously, so this waits until the page's last call differs
        // from the one before it.
        AppServerRule.await(() -> !page.getLastLoadedUrl().equals(before));
        String call = page.getLastLoadedUrl();
        // JSONObject.quote escapes the address the same way the page call does, slashes included.
        String quoted = JSONObject.quote(rule.server.url() + AppServer.FILES + "/download?fileId=");
        String prefix = "javascript:appendAttachment(" + quoted.substring(0, quoted.length() - 1);
        assertTrue(call, call.startsWith(prefix));
        // The prefix keeps the quoted address without its closing quote, and the last two
        // characters are the closing quote and parenthesis. So for appendAttachment("<quoted
        // address>42") this returns 42.
        return call.substring(prefix.length(), call.length() - 2);
    }

    @Test
    public void richTextEditorAddsAPhotoAndADrawingAndReturnsTheText() throws Exception {
        // Previously saved text, expected to be pushed into the page once it has loaded.
        SPStoreUtil.putString(AFRichTextActivity.RICH_FILE_NAME, AFRichTextActivity.RICH_ALL, "<p>old</p>");
        String files = rule.server.url() + AppServer.FILES;
        AFRichTextActivity editor = Robolectric.buildActivity(AFRichTextActivity.class, new Intent(app, AFRichTextActivity.class)
                .putExtra("serviceAddress", files + "/").putExtra("downloadAddress", files + "/download?fileId=")).setup().get();
        WebView webView = editor.findViewById(R.id.rich_text_webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals("file:///android_asset/webapp/app/jsp/index.html", page.getLastLoadedUrl());
        // Robolectric does not load the page, so the test calls onPageFinished itself; that is
        // what sends the saved text in through setRichText, with "/" escaped as "\/".
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        assertEquals("javascript:setRichText(\"<p>old<\\/p>\")", page.getLastLoadedUrl());
        // The bridge object registered under "Android"; calling its methods here plays the page
        // calling them.
        AFRichTextActivity.JSInterface js = (AFRichTextActivity.JSInterface) page.getJavascriptInterface("Android");

        // a photo: the camera writes the file the editor named
        ShadowActivity.IntentForResult camera = pick(editor, js, R.id.btnCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera Uri's path begins with "/external", which is mapped onto external storage.
        // For example, "/external/a.jpg" becomes <external storage>/a.jpg, and writing bytes there
        // plays the camera.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external".length()));
        byte[] photoBytes = "photo".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), photoBytes);
        String before = page.getLastLoadedUrl();
        // The camera returns no data, so the editor must read the file it named itself; the bytes
        // the server stored must equal the ones written.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(photoBytes, rule.server.file(appended(page, before)));

        // a drawing from the writing board
        ShadowActivity.IntentForResult drawing = pick(editor, js, R.id.btnDrawing);
        DrawingActivity board = Robolectric.buildActivity(DrawingActivity.class, drawing.intent).setup().get();
        // On the board, the first child of the content root is the drawing surface; a down at
        // (20,20) and an up at (90,40) make one stroke. Clicking the second child ends the board
        // with RESULT_OK.
        ViewGroup boardRoot = (ViewGroup) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
        touch(boardRoot.getChildAt(0), MotionEvent.ACTION_DOWN, 20, 20);
        touch(boardRoot.getChildAt(0), MotionEvent.ACTION_UP, 90, 40);
        boardRoot.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
        // The board gives back the saved drawing's path under "result", and the editor gets that
        // result intent unchanged.
        File drawn = new File(shadowOf(board).getResultIntent().getStringExtra("result"));
        before = page.getLastLoadedUrl();
        shadowOf(editor).receiveResult(drawing.intent, Activity.RESULT_OK, shadowOf(board).getResultIntent());
        assertArrayEquals(Files.readAllBytes(drawn.toPath()), rule.server.file(appended(page, before)));

        // "done" asks the page, which answers with the text; an empty text is refused
        js.getRichText("<p></p>", " ", "");
        idle();
        assertEquals(app.getString(R.string.richtext_content_can_not_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.rich_text_done).performClick();
        // Done only asks the page for its text; the editor acts when the page answers through the
        // bridge.
        assertEquals("javascript:getRichText()", page.getLastLoadedUrl());
        js.getRichText("<p>old</p><img src=\"a\">", "old", "a");
        idle();
        // A non-empty answer stores the html, the text and the images under RICH_ALL, RICH_TXT and
        // RICH_IMG, then finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        assertEquals("<p>old</p><img src=\"a\">", SPStoreUtil.getString(AFRichTextActivity.RICH_FILE_NAME, AFRichTextActivity.RICH_ALL));
        assertEquals("old", SPStoreUtil.getString(AFRichTextActivity.RICH_FILE_NAME, AFRichTextActivity.RICH_TXT));
        assertEquals("a", SPStoreUtil.getString(AFRichTextActivity.RICH_FILE_NAME, AFRichTextActivity.RICH_IMG));
    }

    @Test
    public void attachmentGridUploadsRetriesAFailureOpensAndDeletes() throws Exception {
        // A bare activity hosts the grid, so the grid is tested on its own.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentGridView grid = new AttachmentGridView(host);
        host.setContentView(grid);
        List<Attachment> deleted = new ArrayList<>();
        // onAddClick does nothing because the test adds files directly; onDelete records what the
        // grid reports as deleted.
        grid.setOnCustomListener(new AttachmentGridView.OnCustomListener() {
            @Override
            public void onAddClick() {
            }

            @Override
            public void onDelete(Attachment attachment) {
                deleted.add(attachment);
            }
        });
        String files = rule.server.url() + AppServer.FILES;
        // The "/missing/" path makes the first upload fail, which leads to the failure toast.
        grid.setUploadServicePath(files + "/missing/", false);
        grid.setDownloadAddress(files + "/download?fileId=");
        File photo = new File(FileUtil.getPackageDCIMPath(app), "board.jpg");
        Files.write(photo.toPath(), "board".getBytes(StandardCharsets.UTF_8));
        grid.addAttachment(photo.getPath());
        // The added file sits at index 1, after the grid's first entry.
        Attachment added = grid.getAllAttachments().get(1);
        AppServerRule.await(() -> app.getString(R.string.uploadFailOfPhono_PleaseTryAgain).equals(ShadowToast.getTextOfLatestToast()));
        // After a failed upload the flag is 0; after a successful one it is 2, as awaited below.
        assertEquals(0, added.getUploadFlag());

        // a tap on a failed file uploads it again
        RecyclerView list = grid.getRecyclerView();
        grid.setUploadServicePath(files + "/", false);
        // Pointed at the working path, with idle letting the list lay out before the failed item
        // is tapped again.
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppServerRule.await(() -> added.getUploadFlag() == 2 && added.getAttachmentAddr() != null);
        // Only the uploaded file is counted as a success, and the server holds its bytes under the
        // returned address.
        assertEquals(Collections.singletonList(added), grid.getSuccessAttachments());
        assertArrayEquals("board".getBytes(StandardCharsets.UTF_8), rule.server.file(added.getAttachmentAddr()));

        // a tap on an uploaded picture previews it
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(SketchImageActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the local path and previewMode true, not the server address.
        assertEquals(photo.getPath(), preview.getStringExtra("path"));
        assertTrue(preview.getBooleanExtra("previewMode", false));

        // a second tap before the list is laid out again deletes nothing more
        View delete = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_tv_del_icon);
        // Both clicks land on the same delete view before the list is rebuilt; only one delete is
        // reported and one entry is left.
        delete.performClick();
        delete.performClick();
        assertEquals(Collections.singletonList(added), deleted);
        assertEquals(1, grid.getAllAttachments().size());
    }

    /** The sketch screen on a 300 x 200 photo, once it shows it. */
    private SketchImageActivity sketchOnAPhoto() throws Exception {
        File image = new File(FileUtil.getPackageDCIMPath(app), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 300 x 200 PNG in the app's DCIM folder; PNG ignores the quality value of 100.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SketchImageActivity sketch = Robolectric.buildActivity(SketchImageActivity.class,
                new Intent(app, SketchImageActivity.class).putExtra("path", image.getPath())).setup().get();
        SketchImageView view = sketch.findViewById(R.id.siv_sketch);
        // The image is loaded asynchronously, so this waits until the view draws a bitmap of that
        // size.
        AppServerRule.await(() -> drawn(view).contains("Bitmap (300 x 200)"));
        return sketch;
    }

    /** Saves the sketch and gives the saved picture's size, "width x height". */
    private String savedSize(SketchImageActivity sketch) throws InterruptedException {
        // Saving finishes the screen with RESULT_OK and the saved path under "drawPath", inside
        // the DCIM folder.
        sketch.findViewById(R.id.tv_sketch_title_save).performClick();
        AppServerRule.await(sketch::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sketch).getResultCode());
        String saved = shadowOf(sketch).getResultIntent().getStringExtra("drawPath");
        assertTrue(saved.startsWith(FileUtil.getPackageDCIMPath(app)));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, so the size is read without loading the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, bounds);
        return bounds.outWidth + " x " + bounds.outHeight;
    }

    @Test
    public void sketchDrawsOnTheImageUndoesRotatesAndSaves() throws Exception {
        SketchImageActivity sketch = sketchOnAPhoto();
        SketchImageView view = sketch.findViewById(R.id.siv_sketch);
        View pen = sketch.findViewById(R.id.ll_tools_pen_root);
        // The pen's grandparent is the tool bar that a stroke hides.
        View tools = (View) pen.getParent().getParent();
        assertTrue(pen.isSelected());

        // a stroke hides the tools until half a second after it ends
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.GONE, tools.getVisibility());
        touch(view, MotionEvent.ACTION_MOVE, 50, 60);
        touch(view, MotionEvent.ACTION_UP, 80, 90);
        // Advances the main looper clock by 500 ms, so the delayed re-show of the tools runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertTrue(drawn(view).contains("Path"));

        // holding "origin" shows the image without the strokes; its icon is one the caller can set
        View origin = sketch.findViewById(R.id.ll_tools_origin_root);
        // While origin is held down the strokes are hidden, and releasing it draws them again.
        touch(origin, MotionEvent.ACTION_DOWN, 1, 1);
        assertFalse(drawn(view).contains("Path"));
        touch(origin, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(drawn(view).contains("Path"));
        // The icon strings are set in tool order; the sixth entry, "o", becomes the origin text.
        sketch.setSketchIcons(new String[]{"c", "d", "r", "p", "e", "o", "s"});
        assertEquals("o", ((TextView) sketch.findViewById(R.id.correct_img_origin)).getText().toString());

        // Undo removes the only stroke, so no path is drawn.
        view.undo();
        assertFalse(drawn(view).contains("Path"));

        // turned a quarter, the saved picture is 200 x 300
        sketch.findViewById(R.id.ll_tools_rotate_root).performClick();
        // A quarter turn swaps the sides: 300 x 200 is saved as 200 x 300.
        assertEquals("200 x 300", savedSize(sketch));
    }

    @Test
    public void sketchTakesALaterImageFromTheServerAndSavesItUnturned() throws Exception {
        SketchImageActivity sketch = sketchOnAPhoto();
        SketchImageView view = sketch.findViewById(R.id.siv_sketch);
        // The turn is applied to the first image, before the later one arrives.
        sketch.findViewById(R.id.ll_tools_rotate_root).performClick();

        ByteArrayOutputStream later = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, later);
        // A 120 x 80 PNG is put on the server, and the view is pointed at its download link; the
        // image arrives asynchronously.
        view.setImagePath(rule.server.url() + AppServer.FILES + "/download?fileId=" + rule.server.putFile(later.toByteArray()));
        // while it downloads the view still draws, and "clear" has nothing to clear
        drawn(view);
        sketch.findViewById(R.id.ll_tools_clear_root).performClick();
        // The view's first child holds the base image, which shows the new picture once it has
        // loaded.
        ImageView base = (ImageView) view.getChildAt(0);
        AppServerRule.await(() -> base.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) base.getDrawable()).getBitmap().getWidth() == 120);

        // the turn was of the first image: the new one is saved as it came
        assertEquals("120 x 80", savedSize(sketch));
    }

    @Test
    public void audioRecorderFromTheAttachmentSheetKeepsTheRecordingThroughAPause() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(host);
        anchor.setId(View.generateViewId());
        host.setContentView(anchor);
        // addAudio(7) makes 7 the request code, and create hooks the sheet to the anchor, so
        // clicking the anchor opens it.
        new AttachmentPopWindow.Builder(host, anchor).addAudio(7).create();
        anchor.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnAudio).performClick();
        idle();
        // The audio button starts the recorder for a result with that request code.
        ShadowActivity.IntentForResult record = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, record.requestCode);

        ActivityController<AudioRecordActivity> controller = Robolectric.buildActivity(AudioRecordActivity.class, record.intent).setup();
        // The pause and resume come before recording, and the recording is still returned
        // afterwards.
        controller.pause().resume();
        controller.get().findViewById(R.id.btn_record).performClick();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        String audio = shadowOf(controller.get()).getResultIntent().getData().toString();
        // The recording's Uri points into the app's audio folder, as an .amr file.
        assertTrue(audio.startsWith(FileUtil.getPackageAudioPath(app)) && audio.endsWith(".amr"));
    }
}
