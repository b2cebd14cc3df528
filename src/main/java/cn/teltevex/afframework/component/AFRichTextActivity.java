/*
 * Hosts a rich-text editor that runs as a bundled HTML page inside a WebView, and saves what the
 * user writes to shared storage. onCreate reads the server addresses, isToC and screenType from
 * the intent and the last saved content from storage, then registers JSInterface as "Android" and
 * loads the page. When the page finishes loading, onPageFinished calls its init, type, language
 * and content functions in that order. The page calls openChoiceAttachment to offer camera,
 * gallery or drawing; onActivityResult stores the chosen path in filePath, upload sends that file
 * and appendAttachment puts the returned address into the page. Done asks the page for its
 * content, and JSInterface.getRichText stores the three parts and finishes with RESULT_OK.
 */
package cn.teltevex.afframework.component;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevex.afframework.AFCallback;
import cn.teltevex.afframework.R;
import cn.teltevex.afframework.component.notify.AFNotify;
import cn.teltevex.afframework.network.UploadManager;
import cn.teltevex.afframework.network.UploadResultEntity;
import cn.teltevex.afframework.permission.PermissionDialogUtil;
import cn.teltevex.afframework.permission.RxPermissions;
import cn.teltevex.aflibraries.components.AFActivity;
import cn.teltevex.aflibraries.utils.LanguageUtil;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * description : 富文本编辑页面
 */
public class AFRichTextActivity extends AFActivity {

    /**
     * Prefixed to every log message written by this activity.
     */
    private final String TAG = AFRichTextActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger();

    private TextView tv_Done;
    private Toolbar toolbar;

    private AttachmentPopWindow attachmentPopWindow;

    /**
     * 1 forces landscape and 2 forces portrait in onResume; any other value leaves the orientation
     * as the system chooses.
     */
    private int screenType;     // 屏幕显示的方式
    /**
     * When true, the upload address gets "*." plus the file extension, and the inserted address is
     * the response's imgAddr instead of download prefix plus fileId.
     */
    private boolean isToC;      // 上传地址是否需要拼接文件后缀
    private WebView webView;

    private String mServiceAddress; // 文件服务器地址
    /**
     * Prefix only: the inserted attachment address is this string with the first returned fileId
     * appended.
     */
    private String mDownloadAddress; // 文件下载地址
    /**
     * Read from storage under RICH_ALL at startup, the same key getRichText writes, so saved
     * content reopens in the editor.
     */
    private String mRichText;   // 传进来的富文本内容

    /**
     * Passed to the page's setLanguage; only "en" or "ch" is ever set.
     */
    private String curLanguage = "ch";      // 语言

    /**
     * Replaced each time the attachment window opens; onActivityResult reads it for REQ_CAMERA
     * because the camera result carries no path.
     */
    private String cameraFile;      // 拍照image 的路径

    /**
     * These codes are handed to AttachmentPopWindow and come back in onActivityResult, which picks
     * the branch by them.
     */
    private final int REQ_CAMERA = 100; // 相机
    private final int REQ_DCIM = 101;   // 选择照片
    private final int REQ_DRAWING = 102;// 手写

    /**
     * Storage file shared by the three keys below; getRichText writes all three and onCreate reads
     * only RICH_ALL.
     */
    public static final String RICH_FILE_NAME = "wdk12study_richText";      // 保存文件的 name
    public static final String RICH_ALL = "richAll";                        // 所有内容的 key
    public static final String RICH_TXT = "richTxt";                        // 所有文本内容的 key
    public static final String RICH_IMG = "richImg";                        // 所有图片内容的 key

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_text);

        // 软键盘弹出时调整布局
        AndroidKeyboardHelper.assistActivity(this);

        // 获取上个页面传过来的服务器地址
        mServiceAddress = getIntent().getStringExtra("serviceAddress");
        // 文件下载地址
        mDownloadAddress = getIntent().getStringExtra("downloadAddress");
        // 上传地址是否需要拼接文件后缀
        isToC = getIntent().getBooleanExtra("isToC",false);
        // 屏幕方向 默认横屏(1)
        screenType = getIntent().getIntExtra("screenType", 1);

        // 获取上个页面传过来的富文本
        mRichText = SPStoreUtil.getString(RICH_FILE_NAME,RICH_ALL);
        // The content is taken from storage, not from the intent; an empty value just means the
        // editor opens blank.
        logger.d(TAG + "——传过来的富文本内容："+mRichText);

        // 服务器地址没有传过来，直接提示用户
        if (TextUtils.isEmpty(mServiceAddress) || TextUtils.isEmpty(mDownloadAddress)) {
            Toast.makeText(this, R.string.richtext_server_addr_fail, Toast.LENGTH_SHORT).show();
            logger.e(TAG+ "文件服务器地址获取失败，serviceAddress："+ mServiceAddress + "，downloadAddress："+ mDownloadAddress);
        }

        // The toolbar shares clickListener with Done, where a tap on it hides the soft keyboard.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 点击toolbar时隐藏软键盘
        toolbar.setOnClickListener(clickListener);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            // 显示返回键
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.richtext_editor);
        }

        //语言
        if (LanguageUtil.isEnglish(this)) {
            curLanguage = "en";
        } else {
            curLanguage = "ch";
        }

        tv_Done = (TextView) findViewById(R.id.rich_text_done);
        webView = (WebView) findViewById(R.id.rich_text_webview);
        webView.setClickable(true);

        WebSettings mWebSettings = webView.getSettings();
        // Needed both for the "javascript:" URLs loaded below and for the "Android" bridge.
        mWebSettings.setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false); // 允许webview加载网络图片
        webView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码格式

        // Alpha 0 makes the WebView background fully transparent so the layout behind it shows
        // through.
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webView.setWebChromeClient(new WebChromeClient());
        // The client runs the editor setup only after the page has loaded, since the script
        // functions do not exist before that.
        webView.setWebViewClient(setupWebViewClient());

        //注册JavaScript接口 参数一为交互类的实例，参数二为JavaScript中接口的实例
        webView.addJavascriptInterface(new JSInterface(), "Android");
        // 加载 html 页面
        webView.loadUrl("file:///android_asset/webapp/app/jsp/index.html");

        // Done triggers only the page-side request; nothing is saved until the page calls
        // JSInterface.getRichText.
        tv_Done.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.rich_text_done){             // 完成
                // Runs the page's getRichText function; saving happens in JSInterface.getRichText
                // when it is called back with the content.
                webView.loadUrl("javascript:getRichText()");
            }
            // 点击 toolbar
            else if (id == R.id.toolbar){
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Uses the toolbar's window token, which belongs to the same window as the WebView
                // that holds focus.
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        }
    };

    @Override
    protected void onResume() {
        // Checked on every resume; the guard only requests an orientation when the current request
        // differs, avoiding repeated changes.
        switch (screenType){
            case 1:        // 横屏
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case 2:            // 竖屏
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            default:
                break;
        }
        super.onResume();
    }

    private WebViewClient setupWebViewClient() {
        WebViewClient webViewClient = new WebViewClient() {
            // Order matters: init must run before the type, language and content calls that act on
            // the editor.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 初始化富文本编辑器
                webView.loadUrl("javascript:init()");
                // 设置操作类型
                webView.loadUrl("javascript:setCurrentType('1')");
                // 设置语言
                webView.loadUrl("javascript:setLanguage('" + curLanguage + "')");
                // 有传过来的文本内容
                if(!TextUtils.isEmpty(mRichText)){
                    logger.d(TAG + "——把传过来的富文本内容设置到webview里");
                    // 设置文本内容
                    webView.loadUrl("javascript:setRichText(" + JSONObject.quote(mRichText) + ")");
                }
            }
        };
        return webViewClient;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // filePath is a field and is cleared here, so a result with no new path cannot reuse the
        // last file.
        if (resultCode == RESULT_OK) {
            filePath = "";
            if (requestCode == REQ_DCIM) {
                if (data != null && data.getData() != null){
                    // The gallery returns a content URI, which FileUtil turns into a file path.
                    filePath = FileUtil.getFilePath(this, data.getData());
                    logger.d(TAG + " 选择的图片路径："+filePath);
                }else {
                    logger.e(TAG + "——选择图片获取数据失败");
                }
            } else if (requestCode == REQ_CAMERA) { // 拍照成功后, 返回文件路径
                // The camera writes to the path prepared in openChoiceAttachment, so the intent
                // data is not read here.
                filePath = cameraFile;
                if (!TextUtils.isEmpty(filePath)){
                    logger.d(TAG + "——拍照路径："+filePath);
                }else {
                    logger.e(TAG + "——拍照失败");
                }
            }else if (requestCode == REQ_DRAWING){          // 手写
                if (data != null){
                    // The drawing screen returns its file path in the "result" extra.
                    filePath = data.getStringExtra("result");       // 写字板返回手写文件路径
                }else {
                    logger.e(TAG + "——手写获取数据失败");
                }
            }
            if(!TextUtils.isEmpty(filePath)){
                // 上传
                String realUploadAddress;
                // For a service address S and a file photo.png, the upload address becomes S +
                // "*.png"; otherwise S is used unchanged.
                if (isToC){
                    // 文件后缀
                    String extension = FileUtil.getFileExtension(filePath);
                    realUploadAddress = mServiceAddress+"*."+extension;
                }else {
                    realUploadAddress = mServiceAddress;
                }
                logger.d(TAG+"——realUploadAddress："+realUploadAddress);
                // On API 16 and later the storage read permission is requested first and the
                // upload runs only when it is granted; older versions upload directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // A final copy is needed so the anonymous Action1 below can capture it.
                    final String finalRealUploadAddress = realUploadAddress;
                    RxPermissions.getInstance(AFRichTextActivity.this).request(Manifest.permission.READ_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                // 权限已获取
                                upload(finalRealUploadAddress);
                            } else {
                                // 权限未获取
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                    // A denied permission shows an explanation dialog and drops
                                    // this upload; the user has to pick the file again.
                                    PermissionDialogUtil.showPermissionDialog(AFRichTextActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE);
                                }
                            }
                        }
                    });
                } else {
                    // 上传
                    upload(realUploadAddress);
                }
            }else {
                logger.e(TAG + "——filePath为null");
                // The toast is posted to the main thread through observeOn, the same way the
                // upload callbacks post theirs.
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    Toast.makeText(AFRichTextActivity.this,
                            R.string.uploadFailOfPhono_PleaseTryAgain, Toast.LENGTH_SHORT).show();
                }
            });
            }
        }
    }

    /**
     * Set by onActivityResult and read by upload when it starts, so upload must run after the path
     * for the current pick is stored.
     */
    String filePath = "";
    /**
     * 上传
     * @param uploadAddress
     */
    private void upload(String uploadAddress) {
        URL url = null;
        // On MalformedURLException only the stack trace is printed, and url stays null when passed
        // to uploadFile.
        try {
            url = new URL(uploadAddress);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Every toast in these callbacks is posted through
        // Observable.just(1).observeOn(mainThread), so it shows no matter which thread calls back.
        UploadManager.getInstance().uploadFile(url, filePath, new AFCallback<UploadResultEntity>() {
            @Override
            public void onStart(String s) {
                // 提示正在上传
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        Toast.makeText(AFRichTextActivity.this,getString(R.string.picture_uploading)+"...",Toast.LENGTH_SHORT).show();
                    }
                });
                logger.d(TAG + "——开始上传");
            }

            @Override
            public void onProcess(int process) {

                // Progress is only logged; the user sees just the start and result toasts.
                Log.d(TAG,"上传进度："+process);
            }

            @Override
            public void onSuccess(UploadResultEntity entity) {
                // An upload counts as successful only when the entity is non-null and its success
                // flag is true.
                if (entity != null && entity.getSuccessFlg()){
                    String jsonText = new Gson().toJson(entity);
                    logger.d(TAG +"——上传成功："+jsonText);

                    // 返回上传结果
                    String fileAddress = "";
                    // With download prefix D and a first fileId of 42 the address is D42; if the
                    // list is null or empty the address stays "" and is still appended.
                    if (isToC){
                        fileAddress = entity.getImgAddr();
                    }else {
                        if(entity.getMsgObj() != null && entity.getMsgObj().size()>0){
                            fileAddress = mDownloadAddress+entity.getMsgObj().get(0).getFileId();
                        }else {
                            logger.e(TAG + "——msgObjList为空");
                        }
                    }
                    // 插入附件
                    webView.loadUrl("javascript:appendAttachment(" + JSONObject.quote(fileAddress) + ")");
                    // 显示上传成功
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            Toast.makeText(AFRichTextActivity.this,R.string.upload_success,Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            Toast.makeText(AFRichTextActivity.this,R.string.uploadFailOfPhono_PleaseTryAgain, Toast.LENGTH_SHORT).show();
                        }
                    });
                    logger.e(TAG + "——entity为空或successFlg为false");
                }
            }

            @Override
            public void onFailed(String s) {
                logger.e(TAG + "——上传失败："+s);
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        Toast.makeText(AFRichTextActivity.this,R.string.uploadFailOfPhono_PleaseTryAgain, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; a grant is forwarded to the attachment window so
        // it can continue the action tied to requestCode.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (attachmentPopWindow!=null){
                attachmentPopWindow.onRequestPermissionsResult(requestCode);
            }else {
                logger.e(TAG + "——attachmentPopWindow为空");
            }
        } else {
            AFNotify.Toast(this, getString(R.string.no_permission), Toast.LENGTH_SHORT);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving by the home button finishes without setResult, so the caller gets the default
        // RESULT_CANCELED and storage is unchanged.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Its methods are called from the page script on a WebView thread, not the main thread, so
     * each one moves UI work into runOnUiThread.
     */
    class JSInterface {
        public JSInterface() {
        }

        /**
         * 弹出附件选择窗口
         */
        @JavascriptInterface
        public void openChoiceAttachment() {
            // 先隐藏软键盘
            final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            // Hidden first so the keyboard does not cover the window that opens from the bottom.
            inputManager.hideSoftInputFromWindow(webView.getWindowToken(),0);
            // 创建文件 路径
            cameraFile = FileUtil.createMediaFilePath(FileUtil.getPackageDCIMPath(AFRichTextActivity.this),"picture");

            // Registers the three choices with the request codes that onActivityResult dispatches
            // on.
            attachmentPopWindow = new AttachmentPopWindow.Builder(AFRichTextActivity.this, webView)
                    .addCamera(cameraFile, REQ_CAMERA).addDcim(REQ_DCIM).addDrawing(REQ_DRAWING)
                    .create();
            attachmentPopWindow.showPopwindowBottom(webView);
            // 延时隐藏软键盘
            Observable.timer(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).map(new Func1<Long, Object>() {
                @Override
                public Object call(Long tick) {
                    // 隐藏软键盘
                    inputManager.hideSoftInputFromWindow(webView.getWindowToken(),0);
                    return null;
                }
            }).subscribe();
                }
            });
        }

        @JavascriptInterface
        public void getRichText(final String contentAll, final String contentTxt, final String contentImg) {
            logger.d(TAG + "--contentAll：" + contentAll + "，contentTxt：" + contentTxt + "，contentImg：" + contentImg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 判断文字和附件 都没有添加时 不能保存
                    if (TextUtils.isEmpty(contentTxt.trim()) && TextUtils.isEmpty(contentImg.trim())) {
                        AFNotify.Toast(AFRichTextActivity.this, getString(R.string.richtext_content_can_not_empty), Toast.LENGTH_SHORT);
                        return;
                    }
                    logger.e(TAG + "replace——contentAll：" + contentAll);
                    // RICH_ALL is what onCreate reloads next time; the text and image parts are
                    // stored for other readers.
                    SPStoreUtil.putString(RICH_FILE_NAME,RICH_ALL,contentAll);
                    SPStoreUtil.putString(RICH_FILE_NAME,RICH_TXT,contentTxt);
                    SPStoreUtil.putString(RICH_FILE_NAME,RICH_IMG,contentImg);

                    // RESULT_OK tells the caller that new content is in storage under these keys.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
}
