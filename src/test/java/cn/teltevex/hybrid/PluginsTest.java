/*
 * Drives each hybrid plugin the way the web page does. exec passes a service, action, data and a
 * fresh callback id to HomeScreenRule and idles the main looper. answer then waits until the
 * page's last call is a nativeCallback for that id. AppServerRule supplies a local server for
 * downloads, uploads and HTTP calls, and HomeScreenRule opens the home screen with camera, audio
 * and storage permissions. Callback ids count up from cb1 in each test, so the expected ids depend
 * on how many exec calls came before; a few tests instead build an AFWebViewEngine directly or
 * post to LocalServerManager over a raw socket.
 */
package cn.teltevex.hybrid;

import static cn.teltevex.abi.home.HomeScreenRule.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import org.apache.poi.OfficeViewerActivity;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import cn.teltevex.abi.AppServerRule;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.home.HomeScreenRule;
import cn.teltevex.abi.home.WebBookActivity;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.hybrid.engine.AFWebChromeClient;
import cn.teltevex.hybrid.engine.AFWebView;
import cn.teltevex.hybrid.engine.AFWebViewEngine;
import cn.teltevex.hybrid.net.LocalServerManager;
import cn.teltevex.pdfviewer.PDFViewActivity;
import cn.teltevex.player.ui.WdVideoActivity;

/**
 * The page's plugins as it calls them: AFBridge.exec on the home page, answers read from nativeCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * With JUnit's default order of -1 this is the outer rule, so the server is in place before
     * HomeScreenRule (order 1) opens the home screen and stays until after it closes.
     */
    @Rule
    public AppServerRule rule = new AppServerRule();
    @Rule(order = 1)
    public final HomeScreenRule home = new HomeScreenRule(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Backs the callback ids; JUnit makes a new instance per test, so each test starts again from
     * cb1.
     */
    private int calls;

    /** FileProvider keeps its roots across tests, while each test has its own external storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The static root cache is reached by reflection and emptied, so the next content URI is
        // built against this test's external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Calls the plugin as the page does and gives back the callback id. */
    private String exec(String service, String action, String data) {
        // Pre-increment makes the first id cb1, matching the literal ids the assertions expect.
        String id = "cb" + (++calls);
        home.exec(service, action, data, id);
        // Running the queued main-looper work means synchronous answers and started intents are in
        // place when exec returns.
        idle();
        return id;
    }

    /** The page's last nativeCallback for the id, waiting (idling the looper) for async answers. */
    private String answer(String id) throws InterruptedException {
        // String.valueOf turns a still-null page call into "null" so the check cannot throw; the
        // call is read again afterwards and returned.
        AppServerRule.await(() -> String.valueOf(home.pageCall()).startsWith("nativeCallback('" + id + "'"));
        return home.pageCall();
    }

    private String ok(String id, String message) {
        // Shape of a success answer: for example ok("cb4", "\"2\"") gives
        // nativeCallback('cb4','OK',["2"],'false');.
        return "nativeCallback('" + id + "','OK',[" + message + "],'false');";
    }

    @Test
    public void appAnswersItsVersionNamesServerAndTheSignedInToken() throws Exception {
        assertEquals(ok("cb1", "\"1\""), answer(exec("App", "versionCode", "")));
        assertEquals(ok("cb2", "\"1.0\""), answer(exec("App", "versionName", "")));
        assertEquals(ok("cb3", "\"cn.teltevex.abi\""), answer(exec("App", "packageName", "")));
        assertEquals(ok("cb4", "\"ABI\""), answer(exec("App", "appName", "")));
        // Slashes in the answer arrive escaped as \/ in the JSON text, so the expected URL is
        // written the same way.
        assertEquals(ok("cb5", "\"http:\\/\\/127.0.0.1:8090\\/user_toc\""), answer(exec("App", "getServer", "ApiServer")));
        assertEquals(ok("cb6", "\"\""), answer(exec("App", "getToken", "")));
        // Token round trip: saved, read back, then removed, after which getToken again answers an
        // empty string rather than an error.
        SharedPreferencesUtil.saveData(home.get(), SharedPreferencesUtil.TOKEN_KEY, "t-42");
        assertEquals(ok("cb7", "\"t-42\""), answer(exec("App", "getToken", "")));
        SharedPreferencesUtil.removeVal(home.get(), SharedPreferencesUtil.TOKEN_KEY);
        assertEquals(ok("cb8", "\"\""), answer(exec("App", "getToken", "")));
    }

    @Test
    public void appInstallsAnApkRestartsAndQuits() {
        // The check is on the ACTION_VIEW intent install starts, whose data is a FileProvider
        // content URI under the app's external download directory.
        exec("App", "install", FileUtil.getPackageDownloadPath(app) + "/abi.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://cn.teltevex.abi.fileprovider/external/Android/data/cn.teltevex.abi/download/abi.apk", install.getDataString());

        exec("App", "restart", "");
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Quitting is observed through the home activity being marked finishing.
        exec("App", "quit", "");
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void deviceTellsTheSystem() throws Exception {
        assertEquals(ok("cb1", "\"" + Build.BRAND + " " + Build.MODEL + "\""), answer(exec("Device", "osName", "")));
        assertEquals(ok("cb2", "\"" + Build.VERSION.RELEASE + "\""), answer(exec("Device", "osVersion", "")));
        // The expected "en" depends on the default locale of the test environment.
        assertEquals(ok("cb3", "\"en\""), answer(exec("Device", "osLanguage", "")));
        assertEquals(ok("cb4", "\"android\""), answer(exec("Device", "osType", "")));
    }

    @Test
    public void directoryTurnsPagePathsIntoLocalOnes() throws Exception {
        // A _www prefix maps to the packaged www asset folder and _download to the app's download
        // directory, both escaped as in the JSON answer.
        assertEquals(ok("cb1", "\"file:\\/\\/\\/android_asset\\/www\\/a\\/b.html\""), answer(exec("Directory", "convertLocalFile", "_www/a/b.html")));
        String download = (FileUtil.getPackageDownloadPath(app) + "/x.pdf").replace("/", "\\/");
        assertEquals(ok("cb2", "\"" + download + "\""), answer(exec("Directory", "convertLocalFile", "_download/x.pdf")));
    }

    @Test
    public void loggerWritesThePagesLinesToTheLog() {
        // Logger data is a JSON array of page, method, line number and content, which the
        // assertions below expect in that order in the formatted message under tag AFLogger.
        exec("Logger", "debug", "[\"index.html\",\"init\",\"12\",\"ready\"]");
        exec("Logger", "error", "[\"index.html\",\"load\",\"30\",\"failed\"]");
        assertTrue(ShadowLog.getLogsForTag("AFLogger").stream().anyMatch(l -> l.type == Log.DEBUG
                && l.msg.equals("页面：index.html，方法：init，行号：12 \n内容：ready")));
        assertTrue(ShadowLog.getLogsForTag("AFLogger").stream().anyMatch(l -> l.type == Log.ERROR
                && l.msg.equals("页面：index.html，方法：load，行号：30 \n内容：failed")));
    }

    @Test
    public void storageKeepsItemsUntilRemovedOrCleared() throws Exception {
        // Every exec takes a callback id even when nothing is awaited, so the getItem after two
        // setItem calls is cb3 and later ids skip removeItem and clear.
        exec("Storage", "setItem", "[\"lesson\",\"3\"]");
        exec("Storage", "setItem", "[\"car\",\"red\"]");
        assertEquals(ok("cb3", "\"3\""), answer(exec("Storage", "getItem", "lesson")));
        assertEquals(ok("cb4", "\"2\""), answer(exec("Storage", "getLength", "")));
        exec("Storage", "removeItem", "lesson");
        // A removed key reads back as an empty string, not as an error.
        assertEquals(ok("cb6", "\"\""), answer(exec("Storage", "getItem", "lesson")));
        assertEquals(ok("cb7", "\"1\""), answer(exec("Storage", "getLength", "")));
        exec("Storage", "clear", "");
        assertEquals(ok("cb9", "\"0\""), answer(exec("Storage", "getLength", "")));
    }

    @Test
    public void downloaderSavesTheServersFileAndReportsAMissingOne() throws Exception {
        // putFile returns the id the test server stores the bytes under; the download URL passes
        // it as fileId, and the second array entry is the name saved in the download directory.
        String fileId = rule.server.putFile("lesson 3".getBytes(StandardCharsets.UTF_8));
        String id = exec("Downloader", "download", "[\"" + rule.server.url() + "/fsdata/download?fileId=" + fileId + "\",\"lesson3.txt\"]");
        File saved = new File(FileUtil.getPackageDownloadPath(app), "lesson3.txt");
        assertEquals(ok(id, "\"" + saved.getPath().replace("/", "\\/") + "\""), answer(id));
        assertEquals("lesson 3", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // fileId 99 was never stored, so the answer has status Error instead of a saved path.
        id = exec("Downloader", "download", "[\"" + rule.server.url() + "/fsdata/download?fileId=99\",\"none.txt\"]");
        assertEquals("nativeCallback('" + id + "','Error',[\"文件不存在\"],'false');", answer(id));
    }

    @Test
    public void uploaderSendsSmallAndLargeFilesWhole() throws Exception {
        byte[] small = new byte[1000];
        // 5 MiB plus 700 KiB plus 123 bytes (5,958,779 bytes), so the check covers a file over 5
        // MiB whose size is not a round multiple; the fixed seeds 7 and 8 keep both contents the
        // same on every run.
        byte[] large = new byte[5 * 1024 * 1024 + 700 * 1024 + 123];
        new Random(7).nextBytes(small);
        new Random(8).nextBytes(large);
        for (byte[] content : new byte[][]{small, large}) {
            // Both rounds write the same file name, so the second upload sends the overwritten,
            // large content.
            File file = new File(FileUtil.getPackageDownloadPath(app), "upload.bin");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
            String id = exec("Uploader", "upload", "[\"" + rule.server.url() + "/fsdata/upload\",\"_download/upload.bin\"]");
            String answer = answer(id);
            assertTrue(answer, answer.startsWith("nativeCallback('" + id + "','OK',[\""));
            // Splitting nativeCallback('cbN','OK',["id"],'false'); on double quotes puts the
            // stored file's id at index 1, and the server hands back those bytes for comparison.
            assertArrayEquals(content, rule.server.file(answer.split("\"")[1]));
        }
    }

    @Test
    public void httpSendsThePagesRequestsWithTheSignInToken() throws Exception {
        // signUp gives a token for a new user; saving it where the Http plugin reads the token is
        // what lets verifySession succeed.
        SharedPreferencesUtil.saveData(home.get(), SharedPreferencesUtil.TOKEN_KEY, rule.signUp("xiaoming"));
        String id = exec("Http", "send", "[{\"type\":\"GET\",\"url\":\"" + rule.server.url() + "/user_toc/user/verifySession\",\"headers\":[]}]");
        assertTrue(answer(id).startsWith("nativeCallback('" + id + "','OK',[{\"isSuccess\":\"true\""));

        // A FORM POST whose body is JSON text, with one extra header; the user was just signed up,
        // so the answer carries the name-taken message.
        id = exec("Http", "send", "[{\"type\":\"POST\",\"url\":\"" + rule.server.url() + "/user_toc/user/searchUserByName\",\"contentType\":\"FORM\","
                + "\"body\":\"{\\\"loginname\\\":\\\"xiaoming\\\"}\",\"headers\":[{\"name\":\"X-Page\",\"value\":\"home\"}]}]");
        assertTrue(answer(id).contains("\"message\":\"用户名已存在\""));

        // An unsupported contentType is refused with an Error answer naming it.
        id = exec("Http", "send", "[{\"type\":\"POST\",\"url\":\"" + rule.server.url() + "/user_toc/user/searchUserByName\",\"contentType\":\"XML\",\"body\":\"<a/>\",\"headers\":[]}]");
        assertEquals("nativeCallback('" + id + "','Error',[\"不支持的contentType：XML\"],'false');", answer(id));
    }

    @Test
    public void cameraReturnsThePhotoPathAndRefusesAVideoWithoutData() throws Exception {
        String id = exec("Camera", "takePhoto", "0");
        // The camera is started for a result with an EXTRA_OUTPUT URI; a null result Intent is
        // then delivered, and the photo answer is that URI's path, which lies under the app's DCIM
        // path.
        Intent capture = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(home.get()).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        assertEquals(ok(id, "\"" + output.getPath().replace("/", "\\/") + "\""), answer(id));
        assertTrue(output.getPath().startsWith(FileUtil.getPackageDCIMPath(app)));

        id = exec("Camera", "takeVideo", "1");
        Intent video = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        // The same null-data result for a video is treated as failure: the page gets an Error
        // answer and the same text is shown as a toast.
        shadowOf(home.get()).receiveResult(video, Activity.RESULT_OK, null);
        idle();
        assertEquals("nativeCallback('" + id + "','Error',[\"录制时间太短\"],'false');", answer(id));
        assertEquals("录制时间太短", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachmentOpensVideoPdfAndOfficeFilesInTheViewersAndOtherFilesInTheSystemsViewer() throws Exception {
        // A text file goes to the system viewer through a FileProvider content URI with read
        // permission granted, and the page gets an empty OK answer.
        String id = exec("Attachment", "open", "[\"_download/notes.txt\",\"text/plain\"]");
        assertEquals(ok(id, "\"\""), answer(id));
        Intent view = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content://cn.teltevex.abi.fileprovider/external/Android/data/cn.teltevex.abi/download/notes.txt", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // a video plays from the start
        exec("Attachment", "open", "[\"http://127.0.0.1:1/lesson.mp4\",\"video/mp4\"]");
        WdVideoActivity player = Robolectric.buildActivity(WdVideoActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        // The VideoView is the first child of the first child of the content frame, so this lookup
        // depends on the player layout's nesting.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
        assertEquals("http://127.0.0.1:1/lesson.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // a PDF opens at its first page, the builder's progress being left unset (PdfRenderer has no host here)
        exec("Attachment", "open", "[\"_download/lesson.pdf\",\"application/pdf\"]");
        Intent pdf = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(FileUtil.getPackageDownloadPath(app) + "/lesson.pdf", pdf.getStringExtra("filePath"));
        // getIntExtra falls back to -1 when the extra is absent, so 0 shows progress was put on
        // the intent.
        assertEquals(0, pdf.getIntExtra("progress", -1));

        // an office file shows its text
        HSSFWorkbook book = new HSSFWorkbook();
        book.createSheet("marks").createRow(0).createCell(0).setCellValue("Lesson 3: 95");
        try (OutputStream out = new FileOutputStream(FileUtil.getPackageDownloadPath(app) + "/marks.xls")) {
            book.write(out);
        }
        exec("Attachment", "open", "[\"_download/marks.xls\",\"application/vnd.ms-excel\"]");
        OfficeViewerActivity office = Robolectric.buildActivity(OfficeViewerActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) office.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The viewer fills its text asynchronously, so the check polls until the cell text
        // appears.
        AppServerRule.await(() -> text.getText().toString().contains("Lesson 3: 95"));
    }

    @Test
    public void shareTakesTheShareInfoAndRefusesBadData() throws Exception {
        assertEquals(ok("cb1", "\"true\""), answer(exec("Share", "setShareInfo", "[\"Lesson 3\",\"http://x/3\",\"http://x/3.png\",\"cars\"]")));
        // Data that is not JSON gets an Error answer instead of leaving the callback unanswered.
        String id = exec("Share", "setShareInfo", "not json");
        assertTrue(answer(id).startsWith("nativeCallback('" + id + "','Error'"));
    }

    @Test
    public void nativeUiToastsAlertsTogglesTheKeyboardAndOpensScreens() throws Exception {
        exec("NativeUI", "toast", "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        exec("NativeUI", "alert", "careful");
        assertEquals("careful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        exec("NativeUI", "keyboard", "");
        assertTrue(shadowOf(imm).isSoftInputVisible());
        exec("NativeUI", "hideKeyboard", "");
        assertTrue(!shadowOf(imm).isSoftInputVisible());
        // openActivity takes a class name and a JSON string of extras; the url key arrives as a
        // string extra on the intent, which is started for a result.
        String id = exec("NativeUI", "openActivity", "[\"" + WebBookActivity.class.getName() + "\",\"{\\\"url\\\":\\\"http://x/book\\\"}\"]");
        assertEquals(ok(id, "\"true\""), answer(id));
        Intent open = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(WebBookActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://x/book", open.getStringExtra("url"));
    }

    /** The engine on a new AFWebView in a host activity, as AFWebViewActivity sets it up. */
    private static AFWebViewEngine engineIn(Activity host) {
        // The tests read the chrome and web clients from the view's shadow after init, so init has
        // to run before the engine is handed out.
        AFWebViewEngine engine = new AFWebViewEngine(new AFWebView(host), host);
        engine.init();
        return engine;
    }

    @Test
    public void fileChooserHandsThePickedFileToThePageInput() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AFWebViewEngine engine = engineIn(host);
        AFWebView view = engine.getWebView();
        Uri[] picked = new Uri[1];
        // A one-element array lets the lambda record the picked URI, since a local captured by a
        // lambda must be effectively final.
        ValueCallback<Uri> input = uri -> picked[0] = uri;
        ((AFWebChromeClient) shadowOf(view).getWebChromeClient()).openFileChooser(input, "image/*", null);
        idle();
        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());
        File photo = new File(app.getCacheDir(), "head.jpg");
        new FileOutputStream(photo).close();
        // The result is delivered to the engine, not to the host activity; the engine hands the
        // returned data URI to the pending page callback.
        engine.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Uri.fromFile(photo), picked[0]);
    }

    @Test
    public void aListenerCanAnswerThePagesRequests() {
        AFWebViewEngine engine = engineIn(Robolectric.buildActivity(Activity.class).setup().get());
        AFWebView view = engine.getWebView();
        WebResourceResponse font = new WebResourceResponse("font/ttf", "UTF-8", null);
        // Interception is switched on before the listener is set; the listener returns the font
        // for .ttf URLs and null for anything else.
        engine.setShouldInterceptRequest(true);
        engine.setWebViewListener(new WebViewListener() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                return url.endsWith(".ttf") ? font : null;
            }
        });
        assertSame(font, shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "http://x/a.ttf"));
    }

    @Test
    public void unknownActionsStillAnswerThePage() throws Exception {
        // An unknown action on a known service still gets an empty OK answer, so the page's
        // callback is not left waiting.
        assertEquals(ok("cb1", "\"\""), answer(exec("Device", "osNothing", "")));
    }

    /** POSTs the body to LocalServer in two parts, as a slow client would, and gives back its answer. */
    private static String postSync(String body) throws Exception {
        // Port 13131 is the one LocalServerManager is expected to listen on once started.
        try (Socket socket = new Socket("127.0.0.1", 13131)) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("POST / HTTP/1.1\r\nHost: 127.0.0.1:13131\r\nContent-Type: text/plain\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            // Sending the body in two halves with a 50 ms pause checks that the server reads up to
            // Content-Length instead of parsing only the first read.
            out.write(bytes, 0, bytes.length / 2);
            out.flush();
            Thread.sleep(50);
            out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Reading to end of stream relies on the server closing the connection after its
            // answer.
            for (int n; (n = in.read()) != -1; ) {
                answer.write(n);
            }
            String reply = new String(answer.toByteArray(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\n"));
            // Only the body is returned: everything after the blank line that ends the headers.
            return reply.substring(reply.indexOf("\r\n\r\n") + 4);
        }
    }

    @Test
    public void localServerAnswersSyncCallsOverASocket() throws Exception {
        LocalServerManager.getInstance().start();
        try {
            StringBuilder notes = new StringBuilder();
            // 600 notes come to 4,690 characters (10 of 6, 90 of 7 and 500 of 8), so the stored
            // value is several kilobytes long.
            for (int i = 0; i < 600; i++) {
                notes.append("note").append(i).append(' ');
            }
            // The sync body is a JSON array of service, action and data. setItem answers true, an
            // unknown plugin false, and a body that is not JSON gets the parse-error text.
            assertEquals("true", postSync("[\"Storage\",\"setItem\",\"[\\\"notes\\\",\\\"" + notes + "\\\"]\"]"));
            assertEquals(notes.toString(), postSync("[\"Storage\",\"getItem\",\"notes\"]"));
            assertEquals("android", postSync("[\"Device\",\"osType\",\"\"]"));
            assertEquals("false", postSync("[\"NoSuchPlugin\",\"any\",\"\"]"));
            assertEquals("body解析错误", postSync("lap=3"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so a later start
            // can bind it again.
            LocalServerManager.getInstance().stop();
        }
    }
}
