/*
 * Uploads a local file to an HTTP endpoint through a shared OkHttp client and reports start,
 * progress, failure and success to an AFCallback. The public uploadFile overloads split the URL
 * into host and path, pick a mode from the path and the file size, rewrite the path for that mode,
 * and hand off to deliver, which runs one of four upload routines. Three routines enqueue one
 * asynchronous request; the large-file routine sends 512 KB chunks one at a time from its own
 * thread. All routines share currentCall, which cancelTask cancels, and they post onFailed and
 * onSuccess to the Android main thread through RxJava.
 */
package cn.teltevex.afframework.network;

import android.text.TextUtils;

import cn.teltevex.afframework.AFCallback;
import cn.teltevex.aflibraries.network.http.AFHttpClient;
import cn.teltevex.aflibraries.network.http.okhttp.Process;
import cn.teltevex.aflibraries.network.http.okhttp.ProcessRequestBody;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.MD5Util;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 文件上传管理类
 */

public class UploadManager {

    /**
     * Created lazily by getInstance; because this one instance is shared, the fields below carry
     * state from one upload to the next.
     */
    private static UploadManager instance;
    /**
     * The request currently in flight, or null. Each routine stores its new call here and clears
     * it when the call ends, so cancelTask only reaches the most recently started request.
     */
    private Call currentCall;
    private Map<String, Integer> failTimesMap = new HashMap<>();
    /**
     * Set by uploadSpit: reset to false before each chunk request and set to true when that
     * request throws after being cancelled. The retry loop in uploadLargeFile reads it to stop
     * retrying.
     */
    private boolean splitCanceled;


    /**
     * Mode codes passed to deliver; uploadFile picks one from the path and the file size.
     */
    public static final int UPLOAD_FORM = 1;//FROM表单

    public static final int UPLOADFILE_FORM = 2;//FILE类型File表单

    public static final int UPLOADFILE_TOC = 3;//FILE类型

    public static final int UPLOAD_LARGE = 4;//FROM表单大文件

    /**
     * Time of the last progress report in the large-file loop; with curTime it limits onProcess to
     * one call per 1000 ms, and as fields of the singleton both keep their values across uploads.
     */
    private long preTime = 0;
    private long curTime = 0;

    /**
     * Returns the shared manager, creating it on the first call.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                instance = new UploadManager();
            }
        }
        return instance;
    }

    /**
     * 上传文件
     *
     * @param url      上传文件的URL地址
     * @param filePath 文件路径
     * @param callback 回调
     */
    public void uploadFile(String url, String filePath, final AFCallback<UploadResultEntity> callback) {
        // A parse failure notifies the callback directly on the calling thread, then the null
        // check below logs and returns without uploading.
        URL urlobj = null;
        try {
            urlobj = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed("url地址解析错误");
            }
        }
        if (urlobj == null) {
            Logger.getLogger().e("--->url地址错误");
            return;
        }
        this.uploadFile(urlobj, filePath, callback);

    }

    /**
     * 上传文件
     *
     * @param url      上传文件的URL地址
     * @param filePath 文件路径
     * @param callback 回调
     */
    public void uploadFile(URL url, String filePath, final AFCallback<UploadResultEntity> callback) {
        String urlStr = url.toString();
        String host = url.getHost();
        // getPort returns -1 when the URL names no port, and then no port is appended.
        if (url.getPort() != -1) {
            host += ":" + url.getPort();
        }
        String path = url.getPath();
        // The host from getHost carries no scheme, so the scheme is restored from the URL text;
        // https is tested first because every https URL also starts with http.
        if (!host.contains("://")) {
            if (urlStr.startsWith("https")) {
                host = "https://" + host;
            } else if (urlStr.startsWith("http")) {
                host = "http://" + host;
            }
        }

        Logger.getLogger().d("——host：" + host + "，path：" + path);
        File file = new File(filePath);
        // Size in MB: integer division by 1024 gives whole KB, then dividing by 1024.0 gives a
        // fraction. For 6,000,000 bytes that is 5859 KB, about 5.72 MB, which exceeds 5 and
        // selects the chunked mode. A missing file has length 0 and goes to the form mode, which
        // then rejects the path.
        float size =(float) (file.length() / 1024 / 1024.0);
        int mode;//上传模式
        // A path holding the literal text "*." selects the raw-body mode and is sent unchanged.
        if (path.contains("*.")) {
            mode = UPLOADFILE_TOC;
        } else {
            if (size > 5) {
                mode = UPLOAD_LARGE;
                // Chunked uploads go to an uploadSplit endpoint: /api/upload becomes
                // /api/uploadSplit and /api/ becomes /api/uploadSplit. String.replace changes
                // every occurrence of upload in the path.
                if (!path.contains("uploadSplit")){
                    if (path.contains("upload")) {
                        path = path.replace("upload", "uploadSplit");
                    } else {
                        path = path + "uploadSplit";
                    }
                }
            } else {

                mode = UPLOAD_FORM;

                // Small files go to an upload endpoint: /api/ becomes /api/upload, while a path
                // already containing upload is kept.
                if (!path.contains("upload")) {
                    path = path + "upload";
                }
            }
        }
        deliver(mode, host + path, filePath, callback);
    }

    /**
     * Routes to the routine for the mode; a value matching no case does nothing and fires no
     * callback.
     */
    private void deliver(int mode, String url, String filePath, final AFCallback<UploadResultEntity> callback) {

        switch (mode) {
            case UPLOAD_FORM://from表单上传
                upload_Form(url, filePath, callback);
                break;

            case UPLOAD_LARGE://from表单上传大文件
                uploadLargeFile(url, filePath, callback);
                break;

            case UPLOADFILE_FORM://file类型上传
                uploadFile_Form(url, filePath, callback);
                break;

            case UPLOADFILE_TOC:
                uploadFile_ToC(url, filePath, callback);
                break;
        }
    }

    /**
     * 取消上传文件
     */
    public void cancelTask() {
        // Cancelling makes an enqueued call end in onFailure and a blocking chunk request throw,
        // which uploadSpit records in splitCanceled. Nothing happens when no call is tracked.
        if (currentCall != null) {
            currentCall.cancel();
        }
    }

    /**
     * from表单的数据类型上传文件
     */
    private void upload_Form(String url, String filePath, final AFCallback<UploadResultEntity> callback) {
        // When FileUtil.isAvailable rejects the path, the callback gets onFailed and never
        // onStart.
        if (!FileUtil.isAvailable(filePath)) {
            onFailed("文件路径错误", callback);
            return;
        }
        callback.onStart("开始上传文件");
        // Name after the last slash; a path with no slash yields the whole string because
        // lastIndexOf returns -1.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        // One multipart form with a single part named files; ProcessRequestBody reports progress
        // as a string, which is parsed as a float and truncated, so 42.9 becomes 42.
        MultipartBody requestBody = new MultipartBody
                .Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("files", fileName,
                        ProcessRequestBody.create(
                                MediaType.parse("application/octet-stream"),
                                new File(filePath),
                                new Process() {
                                    @Override
                                    public void process(String s) {
                                        Float process = Float.valueOf(s);
                                        callback.onProcess(Float.valueOf(process).intValue());
                                    }
                                }
                        )
                )
                .build();
        Request request = new Request.Builder().tag("UploadManager").url(url).post(requestBody).build();


        // The previous call, if any, is only dropped from tracking here, not cancelled, so it
        // keeps running but cancelTask can no longer reach it.
        if (currentCall != null) {
            currentCall = null;
        }
        currentCall = AFHttpClient.getHttpClient().newCall(request);
        // OkHttp runs these callbacks on its own worker thread, which is why results are posted to
        // the main thread instead of passed to the callback directly.
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onFailed("上传失败：" + e.getMessage(), callback);
                currentCall = null;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status outside 200-299 is reported with the response's text form, and the
                // body is closed unread.
                if (!response.isSuccessful()) {
                    Logger.getLogger().e("—Unexpected code " + response);
                    onFailed("未知错误[" + response + "]", callback);
                    response.close();
                    currentCall = null;
                    return;
                }
                String result = new String(response.body().bytes(), "utf-8");
                Logger.getLogger().d("—上传接口返回成功：" + result);
                Gson gson = new Gson();
                final UploadResultEntity entity = gson.fromJson(result, UploadResultEntity.class);
                // A reply counts as success only when it parses and its msgObj list has exactly
                // one entry; an empty or multi-entry list is reported as an error.
                if (entity == null || entity.getMsgObj() == null) {
                    onFailed("上传失败：有空指针出现", callback);
                } else if (entity.getMsgObj().size() != 1) {
                    onFailed("上传结果返回错误", callback);
                } else {
                    // The parameter s is unused; the captured entity is the same object and is
                    // delivered on the main thread.
                    Observable.just(entity)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<UploadResultEntity>() {
                                @Override
                                public void call(UploadResultEntity s) {
                                    callback.onSuccess(entity);
                                }
                            });
                }
                currentCall = null;
            }
        });

    }

    /**
     * file类型数据上传文件
     */
    private void uploadFile_Form(String url, String filePath, final AFCallback<UploadResultEntity> callback) {
        if (!FileUtil.isAvailable(filePath)) {
            onFailed("文件路径错误", callback);
            return;
        }
        callback.onStart("开始上传文件");

        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        try {
            // The file is opened once, before enqueueing, and streamed in 512 KB reads; the stream
            // stays open until one of the two callbacks closes it.
            final byte[] temp = new byte[1024 * 512];
            final InputStream is = new FileInputStream(filePath);
            final long fileSize = new File(filePath).length();
            // A one-element array so the anonymous body can update the running count from inside
            // writeTo.
            final long[] totalSize = {0};

            // 创建RequestBody
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/octet-stream");
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    int len = 0;

                    // Each read is written to the sink and progress recomputed as a whole
                    // percentage: after 524,288 of 2,097,152 bytes, 524,288*100/2,097,152 = 25.
                    // The product is computed in long, so large files do not overflow it.
                    while ((len = is.read(temp)) != -1) {
                        sink.write(temp, 0, len);
                        totalSize[0] += len;
                        callback.onProcess((int) (totalSize[0] * 100 / fileSize));
                    }
                }
            };

            // The file name travels as a URL-encoded query parameter because the body is the raw
            // bytes with no form fields; a name such as a b.txt is sent as a+b.txt.
            Request request = new Request.Builder()
                    .tag("UploadManager")
                    .url(url + "?fileName=" + URLEncoder.encode(fileName, "UTF-8"))
                    .post(body)
                    .build();

            if (currentCall != null) {
                currentCall = null;
            }
            currentCall = AFHttpClient.getHttpClient().newCall(request);
            currentCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // Closing in both callbacks releases the stream whether or not the request
                    // succeeded.
                    closeQuietly(is);
                    onFailed("上传失败：" + e.getMessage(), callback);
                    currentCall = null;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    closeQuietly(is);
                    if (response.isSuccessful()) {
                        String result = new String(response.body().bytes(), "utf-8");
                        Logger.getLogger().d("—上传接口返回成功：" + result);
                        Gson gson = new Gson();
                        final UploadResultEntity entity = gson.fromJson(result, UploadResultEntity.class);
                        if (entity == null || entity.getMsgObj() == null) {
                            onFailed("上传失败：有空指针出现", callback);
                        } else if (entity.getMsgObj().size() != 1) {
                            onFailed("上传结果返回错误", callback);
                        } else {
                            Observable.just(entity)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<UploadResultEntity>() {
                                        @Override
                                        public void call(UploadResultEntity entity) {
                                            callback.onSuccess(entity);
                                        }
                                    });
                        }
                    } else {
                        Logger.getLogger().e("—Unexpected code " + response);
                        onFailed("未知错误[" + response + "]", callback);
                    }
                    currentCall = null;
                }
            });
        } catch (UnsupportedEncodingException | FileNotFoundException e) {
            // Either exception is logged and the tracked call cleared; the callback receives
            // nothing further after onStart.
            e.printStackTrace();
            currentCall = null;
        }
    }

    /**
     * 文件类型上传
     */
    private void uploadFile_ToC(String url, String filePath, final AFCallback<UploadResultEntity> callback) {
        if (!FileUtil.isAvailable(filePath)) {
            onFailed("文件路径错误", callback);
            return;
        }
        callback.onStart("开始上传文件");

        try {
            // Same streaming approach as uploadFile_Form, but the URL is used as given, with no
            // fileName parameter.
            final byte[] temp = new byte[1024 * 512];
            final InputStream is = new FileInputStream(filePath);
            final long fileSize = new File(filePath).length();
            final long[] totalSize = {0};

            // 创建RequestBody
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/octet-stream");
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    int len = 0;

                    while ((len = is.read(temp)) != -1) {
                        sink.write(temp, 0, len);
                        totalSize[0] += len;
                        callback.onProcess((int) (totalSize[0] * 100 / fileSize));
                    }
                }
            };

            Request request = new Request.Builder()
                    .tag("UploadManager")
                    .url(url)
                    .post(body)
                    .build();

            if (currentCall != null) {
                currentCall = null;
            }
            currentCall = AFHttpClient.getHttpClient().newCall(request);
            currentCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    closeQuietly(is);
                    onFailed("上传失败：" + e.getMessage(), callback);
                    currentCall = null;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    closeQuietly(is);
                    if (response.isSuccessful()) {
                        byte[] bodybyte = response.body().bytes();
                        String result = new String(bodybyte, "utf-8");
                        Logger.getLogger().d("—上传接口返回成功：" + result);
                        Gson gson = new Gson();
                        final UploadResultEntity entity = gson.fromJson(result, UploadResultEntity.class);

                        // Unlike the other modes, only a null result is rejected here; the
                        // MsgObj list is not checked.
                        if (entity == null) {
                            onFailed("上传失败：有空指针出现", callback);
                        } else {
                            Observable.just(entity)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<UploadResultEntity>() {
                                        @Override
                                        public void call(UploadResultEntity s) {
                                            callback.onSuccess(entity);
                                        }
                                    });
                        }
                    } else {
                        Logger.getLogger().e("—Unexpected code " + response);
                        onFailed("未知错误[" + response + "]", callback);
                    }
                    currentCall = null;
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            currentCall = null;
        }
    }

    /**
     * 上传大文件
     */
    private void uploadLargeFile(final String url, final String filePath, final AFCallback<UploadResultEntity> callback) {
        // Fails before the worker thread starts if the path is unusable, so onStart is not sent in
        // that case.
        if (!FileUtil.isAvailable(filePath)) {
            onFailed("文件路径错误", callback);
            currentCall = null;
            return;
        }
        // Chunks are sent with blocking calls, so the work runs on a new thread; onStart and
        // onProcess are therefore called from that thread, not the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    callback.onStart("开始上传文件");
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    InputStream is = new FileInputStream(filePath);
                    // Server-assigned file id: empty for the first chunk, then replaced by the
                    // fileId of each successful reply, so later chunks are tied to the same
                    // upload.
                    String filedid = "";
                    UploadResultEntity entity = null;
                    int lastProcess = 0;
                    byte[] temp = new byte[1024 * 512];// 每次读取512k的数据上传
                    int len = 0;
                    // Whole-file length, sent with every chunk and used as the denominator for
                    // progress.
                    long totalSize = new File(filePath).length();
                    if (TextUtils.isEmpty(filedid)) {
                        filedid = "";
                    }

                    long total = 0;
                    // A short final read gives len below 512 KB; uploadSpit trims the buffer to
                    // len so only the bytes just read are sent.
                    while ((len = is.read(temp)) != -1) {
                        entity = uploadSpit(url, fileName, filedid, temp, len, totalSize);
                        // A chunk that fails or returns successFlg false or null is resent with
                        // the same buffer and length, up to 3 more times. After that, the loop
                        // stops and the main thread gets one onFailed. A cancelled call stops
                        // the loop at once, with one onFailed and no retries.
                        if (entity == null || !entity.getSuccessFlg()) {
                            //文件上传失败，重传三次
                            boolean isSuccess = false;
                            for (int i = 1; i <= 3; i++) {
                                if (splitCanceled) {
                                    onFailed("上传已取消", callback);
                                    break;
                                }
                                Logger.getLogger().e("--->失败重传：" + i);
                                entity = uploadSpit(url, fileName, filedid, temp, len, totalSize);
                                if (entity != null && entity.getSuccessFlg()) {
                                    // Same bookkeeping as a first-try success further down.
                                    filedid = entity.getMsgObj().get(0).getFileId();
                                    total += entity.getMsgObj().get(0).getFileSize();
                                    int process = Float.valueOf(100 * total / totalSize).intValue();
                                    if (process > lastProcess) {
                                        curTime = System.currentTimeMillis();
                                        if (preTime + 1000 <= curTime) {
                                            callback.onProcess(process);
                                            preTime = System.currentTimeMillis();
                                        }
                                        lastProcess = process;
                                    }
                                    isSuccess = true;
                                    break;
                                } else if (i >= 3) {
                                    Logger.getLogger().e("上传失败，已达到最大重传次数");
                                    Observable.just("上传失败，已达到最大重传次数")
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<String>() {
                                                @Override
                                                public void call(String s) {
                                                    callback.onFailed(s);
                                                }
                                            });
                                }
                            }
                            // After a cancel or three failed retries the outer loop stops and the
                            // rest of the file is left unread.
                            if (!isSuccess) {
                                Logger.getLogger().e("当前分片上传失败，退出上传");
                                break;
                            } else {
                                Logger.getLogger().d("当前分片上传成功，继续接着上传");
                                continue;
                            }
                        } else {
                            filedid = entity.getMsgObj().get(0).getFileId();
                            total += entity.getMsgObj().get(0).getFileSize();
                            // Progress counts bytes the server reports in fileSize, not bytes
                            // read, and divides in long before conversion: with totalSize
                            // 6,000,000 and two replies of 524,288 each, total is 1,048,576 and
                            // progress is 104,857,600/6,000,000 = 17.
                            int process = Float.valueOf(100 * total / totalSize).intValue();
                            // lastProcess advances even when the 1000 ms throttle suppresses the
                            // report, so a value can go unreported, including the final 100.
                            if (process > lastProcess) {
                                curTime = System.currentTimeMillis();
                                if (preTime + 1000 <= curTime) {
                                    callback.onProcess(process);
                                    preTime = System.currentTimeMillis();
                                }
                                lastProcess = process;
                            }
                        }
                    }
                    is.close();

                    // Success is sent only when the summed server sizes reach totalSize, so a loop
                    // stopped by failure or cancel ends without onSuccess; the entity passed is
                    // the reply to the last chunk.
                    if (entity != null && lastProcess >= 100) {
                        Observable.just(entity)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<UploadResultEntity>() {
                                    @Override
                                    public void call(UploadResultEntity entity) {
                                        callback.onSuccess(entity);
                                    }
                                });
                    }
                    currentCall = null;
                } catch (IOException e) {
                    // A read error on the file is logged and the tracked call cleared; no callback
                    // is sent.
                    e.printStackTrace();
                    currentCall = null;
                }
            }
        }.start();
    }

    /**
     * Sends one chunk synchronously and returns the parsed reply, or null on an HTTP error, an I/O
     * error, an unparsable reply, or a msgObj list that is missing or not exactly one entry.
     */
    private UploadResultEntity uploadSpit(String url, String fileName, String fileID, byte[] fileByte, int fileSize, long totalSize) {
        // 只发送并校验本次读到的fileSize个字节
        fileByte = Arrays.copyOf(fileByte, fileSize);
        // Besides the chunk the form carries the file name, this chunk's length, the current file
        // id and the whole-file length, plus filesMd5, computed by MD5Util.getFileMD5 on the File
        // that FileUtil.getFile returns for the chunk bytes under the download storage path.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileName", fileName)
                .addFormDataPart("fileSize", String.valueOf(fileSize))
                .addFormDataPart("fileId", fileID)
                .addFormDataPart("files", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), fileByte))
                .addFormDataPart("totalSize", String.valueOf(totalSize))
                .addFormDataPart("filesMd5", MD5Util.getFileMD5(FileUtil.getFile(fileByte, FileUtil.getStorageDownloadPath(), "file_split.png")))
                .build();

        Request request = new Request.Builder().tag("UploadManager").url(url).post(body).build();


        if (currentCall != null) {
            currentCall = null;
        }
        currentCall = AFHttpClient.getHttpClient().newCall(request);
        // Reset before every chunk so a cancel seen on an earlier request does not stop the
        // retries of a later one.
        splitCanceled = false;
        Response response = null;
        try {
            // execute blocks the upload thread until the reply arrives; cancelTask on this call
            // makes it throw IOException.
            response = currentCall.execute();
            // The body is read before the status check so a failed reply can be logged with its
            // text.
            byte[] bodybyte = response.body().bytes();
            String result = new String(bodybyte, "utf-8");
            // Only exactly 200 is accepted; another 2xx code such as 201 also counts as failure.
            if (!response.isSuccessful() || response.code() != 200) {
                Logger.getLogger().e("—上传失败：[" + response.code() + "] " + result + "url:" + url + ",fileID:" + fileID);
                currentCall = null;
                return null;
            }

            Gson gson = new Gson();
            UploadResultEntity entity = gson.fromJson(result, UploadResultEntity.class);

            if (entity == null || entity.getMsgObj() == null) {
                currentCall = null;
                return null;
            } else if (entity.getMsgObj().size() != 1) {
                Logger.getLogger().e("—返回结果错误");
                currentCall = null;
                return null;
            } else {
                currentCall = null;
                return entity;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.getLogger().e(e.getLocalizedMessage());
            // Tells a cancel from a network error: only a cancelled call sets the flag, and the
            // retry loop then stops instead of resending.
            splitCanceled = currentCall != null && currentCall.isCanceled();
            currentCall = null;
        }
        return null;
    }

    /**
     * Closes the stream for the asynchronous callbacks, logging a close error instead of throwing
     * it.
     */
    private static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the message to the main thread before calling onFailed, so failures raised on worker
     * threads reach the callback on the UI thread.
     */
    private void onFailed(final String msg, final AFCallback callback) {
        Observable.just(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        callback.onFailed(s);
                    }
                });
    }
}
