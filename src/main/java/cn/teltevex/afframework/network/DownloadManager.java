/*
 * Runs file downloads over the shared OkHttp client in two ways. The download and downloadWithName
 * methods stream one response straight to a file, change the file's extension to match the URL,
 * and report start, progress in 5% steps, success or failure to an AFCallback on the main thread.
 * The addTask family runs resumable tasks: each task's state, sizes and local path live in a
 * database entity keyed by URL, live calls sit in callMap and listeners sit in callbackMap. New
 * calls start only while callMap holds fewer than five calls. Pausing, failing or finishing a task
 * frees a slot, and checkWaitingDownload then starts the first waiting entity that still has
 * listeners, resuming it with an HTTP Range request from the saved size.
 */
package cn.teltevex.afframework.network;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import cn.teltevex.afframework.AFCallback;
import cn.teltevex.afframework.R;
import cn.teltevex.afframework.network.entity.DownloadEntity;
import cn.teltevex.afframework.permission.PermissionDialogUtil;
import cn.teltevex.afframework.permission.RxPermissions;
import cn.teltevex.afframework.statistics.AFDBInterface;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.network.http.AFHttpClient;
import cn.teltevex.aflibraries.utils.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The maps below exist only in memory, while task state is kept through AFDBInterface, so the
 * getters further down bring the two back in line.
 */
public class DownloadManager {
    /**
     * Count of downloading task simultaneously
     */
    private static final int MaxCount = 5;
    /**
     * Chunk size is 512KB, download 512 many bytes each read operation.
     */
    private static final int chunk_size = 512 * 1024;
    /**
     * Created when the class loads, so every caller shares the same callMap and callbackMap.
     */
    private static DownloadManager instance = new DownloadManager();
    /**
     * Task states stored in each DownloadEntity and passed to onStateChange. A task is set to
     * DOWNLOAD_WAIT each time the queued startDownload runs. It moves to DOWNLOAD_PROCESS once its
     * call is enqueued and then becomes DOWNLOAD_SUCCESS, DOWNLOAD_FAIL or DOWNLOAD_PAUSE. The
     * getters turn a DOWNLOAD_PROCESS that has no live call into DOWNLOAD_PAUSE.
     */
    public static int DOWNLOAD_FAIL = -1;
    public static int DOWNLOAD_PAUSE = 0;
    public static int DOWNLOAD_PROCESS = 1;
    public static int DOWNLOAD_SUCCESS = 2;
    public static int DOWNLOAD_WAIT = 3;

    private Map<String, Integer> failTimesMap = new HashMap<>();
    // key: url, value: connect
    private Map<String, Call> callMap = new HashMap<>();
    // key: url, value:callbackarraylist
    private Map<String, ArrayList<AFDownloadCallback<String>>> callbackMap = new Hashtable<String, ArrayList<AFDownloadCallback<String>>>();

    /**
     * Returns the instance made at class load. The task methods rely on this single object so that
     * live calls and listeners are seen by every caller.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * 下载文件（异步）并保存到指定路径
     *
     * @param url
     * @param filePath
     * @param callback
     */
    @Deprecated
    public void download(URL url, String filePath, final AFCallback<String> callback) {
        // Skips the permission request and the name shortening that the Context overload does. The
        // file is saved at filePath as given, apart from the extension change made in
        // startDownload.
        startDownload(url, filePath, callback);
    }

    public void download(final Context context, final URL url, final String filePath, final AFCallback<String> callback) {
        // The download starts only after WRITE_EXTERNAL_STORAGE is granted, with the result
        // handled on the main thread. A refusal shows the permission dialog instead, and the
        // callback is never called.
        RxPermissions.getInstance(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            String newFilePath = filePath;
                            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                            // Names over 50 characters are cut to their first 45 characters plus
                            // the extension from the last dot, and the directory part is put back
                            // in front. Example: a 60-character name ending in ".pdf" becomes 45
                            // characters plus ".pdf", 49 in all. A long name with no dot is simply
                            // cut to 45.
                            if (fileName.length() > 50) {
                                String subName = fileName.substring(0, 45);
                                // The extension keeps its leading dot, so joining it to subName
                                // gives a valid file name.
                                newFilePath = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
                                newFilePath = subName + newFilePath;
                                newFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + newFilePath;
                            }
                            startDownload(url, newFilePath, callback);
                        } else {
                            PermissionDialogUtil.showPermissionDialog(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                });
    }

    /**
     * 下载文件（异步）并保存到指定路径，并命名文件
     *
     * @param url
     * @param fileDir
     * @param fileName
     * @param callback
     */
    public void downloadWithName(URL url, String fileDir, String fileName, final AFCallback<String> callback) {
        // Joins the parts with the platform separator. Unlike the download overload, this does not
        // shorten the name.
        startDownload(url, fileDir + File.separator + fileName, callback);
    }

    public void downloadWithName(final Context context, final URL url, final String fileDir, final String fileName, final AFCallback<String> callback) {
        // Uses the same permission check as download(Context, ...). Once permission is granted, it
        // hands over to the overload without a Context.
        RxPermissions.getInstance(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            downloadWithName(url, fileDir, fileName, callback);
                        } else {
                            PermissionDialogUtil.showPermissionDialog(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                });
    }

    /**
     * One-off download with no queue, database entry or map entries. onStart runs on the calling
     * thread before the request is enqueued, and each later callback is posted to the main thread
     * through observeOn.
     */
    private void startDownload(final URL url, final String filePath, final AFCallback<String> callback) {
        callback.onStart(url.toString());
        // Single-element array so both OkHttp callbacks can set and read the chosen save path. It
        // stays empty until a successful response picks the path, so a failure before that deletes
        // nothing.
        final String[] newFilePath = {""};
        Request request = new Request.Builder().url(url).build();
        AFHttpClient.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.getLogger().e("下载失败：" + e.toString());
                // Checks the path before deleting, because onFailure can run before onResponse has
                // chosen one.
                if (newFilePath[0] != null && !newFilePath[0].isEmpty()) {
                    File file = new File(newFilePath[0]);
                    if (file.exists()) {
                        Logger.getLogger().e("下载文件失败，删除本地文件");
                        file.delete();
                    }
                }
                // OkHttp calls onFailure off the main thread, so the message is moved to the main
                // thread before onFailed runs.
                Observable.just(e.getLocalizedMessage()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        callback.onFailed(s);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // On an error status the body is closed to release the connection. A 404 maps to
                // the "file does not exist" string, and any other code maps to the general failure
                // string.
                if (!response.isSuccessful()) {
                    Logger.getLogger().e("下载失败, code：" + response.code());
                    response.body().close();
                    if (newFilePath[0] != null && !newFilePath[0].isEmpty()) {
                        File file = new File(newFilePath[0]);
                        if (file.exists()) {
                            Logger.getLogger().e("下载文件失败，删除本地文件");
                            file.delete();
                        }
                    }
                    Observable.just(response.code() == HttpURLConnection.HTTP_NOT_FOUND ? AFApplication.applicationContext.getString(R.string.af_file_does_not_exist) : AFApplication.applicationContext.getString(R.string.af_file_download_failed))
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            callback.onFailed(s);
                        }
                    });
                    return;
                }
                // Default save path. It is replaced below when the URL's extension differs.
                newFilePath[0] = filePath;
                String url = response.request().url().toString();
                Logger.getLogger().d("url:" + url + "\n" + "filePath:" + filePath);
                // The text after the last dot in the final URL's path is used as the extension, but only
                // when it holds no slash. This keeps a dot in a host or directory from counting.
                // Example: URL ".../a.pdf" with filePath "/sd/x/a.doc" saves as "/sd/x/a.pdf".
                String urlPath = response.request().url().encodedPath();
                // If the path has no dot, lastIndexOf gives -1 and the whole path is taken. That
                // path starts with a slash, so the slash test rejects it and the name is left
                // alone.
                String urlExtension = urlPath.substring(urlPath.lastIndexOf(".") + 1);
                if (urlExtension.indexOf('/') < 0 && urlExtension.indexOf('\\') < 0
                        && !urlExtension.equalsIgnoreCase(filePath.substring(filePath.lastIndexOf(".") + 1))) {
                    // Removes the old extension only when the last dot comes after the last slash,
                    // so a dot in a directory name is kept. Example: "/sd/x.y/file" with URL
                    // ".../a.pdf" becomes "/sd/x.y/file.pdf".
                    newFilePath[0] = filePath.lastIndexOf(".") > filePath.lastIndexOf("/") ? filePath.substring(0, filePath.lastIndexOf(".")) : filePath;
                    newFilePath[0] = newFilePath[0] + "." + urlExtension;
                    Logger.getLogger().e("保存文件格式跟下载文件格式不同，调整文件名称为：" + newFilePath[0]);
                }
                ResponseBody body = response.body();
                // 5进度更新阈值
                int thresh = 5;
                // 总大小
                long contentLength = body.contentLength();
                // If nothing exists at the path, mkdirs creates it and its parents as directories,
                // and the next check deletes the new, empty last directory. The parent directories
                // stay in place for the sink. An existing file at the path is also deleted, so
                // writing starts from an empty file.
                File file = new File(newFilePath[0]);
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
                BufferedSource source = null;
                BufferedSink sink = null;
                try {
                    source = body.source();
                    sink = Okio.buffer(Okio.sink(file));
                    long bytesRead = 0;
                    long read;
                    int curProcess = 0;
                    int process;
                    // Each pass reads up to chunk_size bytes into the sink's buffer, and emit
                    // writes them to the file so the buffer does not build up across chunks. The
                    // percent is measured against the body's Content-Length.
                    while ((read = source.read(sink.buffer(), chunk_size)) != -1) {
                        sink.emit();// 这一步是在对流中数据进行写入
                        bytesRead += read;
                        process = (int) (100 * bytesRead / contentLength);
                        Log.d("wdedu", "下载进度：" + bytesRead + "..." + contentLength + "..." + String.valueOf(process));
                        // The callback runs only when the whole-number percent rises to a multiple
                        // of 5. Example: if one read moves it from 3 to 7, curProcess becomes 7
                        // and nothing is sent, so 5% is never reported and the next report is 10%.
                        if (process > curProcess) {
                            curProcess = process;
                            if (curProcess % thresh == 0) {
                                final int finalCurProcess = curProcess;
                                Observable.just(finalCurProcess).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer process) {
                                        if (process > 0) {
                                            callback.onProcess(process);
                                        } else {
                                            callback.onProcess(0);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    // On success both streams are closed before onSuccess is posted, which
                    // finishes the file and releases the response.
                    sink.flush();
                    sink.close();
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read or write error both streams are closed without throwing again. The
                    // partly written file is then removed, and onFailed receives the exception
                    // message.
                    closeQuietly(sink);
                    closeQuietly(source);
                    Logger.getLogger().e("下载失败：" + e.toString());
                    if (file.exists()) {
                        Logger.getLogger().e("下载文件失败，删除本地文件");
                        file.delete();
                    }
                    Observable.just(e.getLocalizedMessage()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            callback.onFailed(s);
                        }
                    });
                    return;
                }
                // onSuccess receives the path actually written, which may differ from filePath in
                // its extension.
                Observable.just(newFilePath[0]).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        callback.onSuccess(s);
                    }
                });
            }
        });
    }

    /**
     * 添加下载任务，不调整文件名 外部调用入口
     *
     * @param url
     * @param name
     * @param size
     * @param fileDir
     * @param callback
     */
    public void addTask(URL url, String name, long size, String fileDir, AFDownloadCallback<String> callback) {
        // The file name is the part of the URL path after the last slash. Example:
        // "/files/report.pdf" gives "report.pdf", while a path ending in a slash gives an empty
        // name.
        String path = url.getPath();
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        addTask(url, name, size, fileDir, fileName, callback);
    }

    /**
     * 添加下载任务，可自定义文件名 外部调用入口
     *
     * @param url
     * @param name
     * @param totalSize
     * @param fileDir
     * @param fileName
     * @param callback
     */
    public void addTask(final URL url, final String name, final long totalSize, final String fileDir, final String fileName, final AFDownloadCallback<String> callback) {
        // Uses the application context for both the permission request and the dialog. It then
        // queues the task at fileDir + "/" + fileName.
        RxPermissions.getInstance(AFApplication.applicationContext).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            startDownload(url, name, totalSize, fileDir + "/" + fileName, callback);
                        } else {
                            PermissionDialogUtil.showPermissionDialog(AFApplication.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                });
    }


    /**
     * 暂停下载
     *
     * @param url
     */
    public void pauseTask(String url) {
        // The call is removed from callMap before it is cancelled. The failure that the cancel
        // triggers then finds no live call in failTask and sends no onFailed.
        Call call = callMap.remove(url);
        if (call != null) {
            call.cancel();
        } else {
            Logger.getLogger().e("取消的任务为空，url:" + url);
        }
        // The listeners are taken out of the map and told DOWNLOAD_PAUSE once. After that, posts
        // for this url find no list, and checkWaitingDownload will not start the url on its own.
        ArrayList<AFDownloadCallback<String>> callbackArrayList = callbackMap.remove(url);
        if (callbackArrayList != null) {
            for (int i = 0; i < callbackArrayList.size(); i++) {
                callbackArrayList.get(i).onStateChange(url, DOWNLOAD_PAUSE);
            }
        } else {
            Logger.getLogger().e("已下载数据，在callbackMap中查找不到");
        }
        // The saved entity keeps its local file path. A later queued startDownload on a
        // DOWNLOAD_PAUSE entity therefore resumes from the file's current length.
        DownloadEntity entity = AFDBInterface.getInstance().getDownloadEntity(url);
        if (entity != null) {
            entity.setState(DOWNLOAD_PAUSE);
            AFDBInterface.getInstance().insertOrUpdateDownload(entity);
        } else {
            Logger.getLogger().e("已下载数据，在数据库中查找不到");
        }
        // Pausing freed a slot, so the first waiting task may start now.
        checkWaitingDownload();
    }

    /**
     * Cancels the task and deletes its database entry. Listeners are not told, the local file is
     * left as it is, and no waiting task is started here.
     */
    public void removeTask(String url) {
        Call call = callMap.remove(url);
        if (call != null) {
            call.cancel();
        } else {
            Logger.getLogger().e("——取消的任务为空，url:" + url);
        }
        callbackMap.remove(url);
        AFDBInterface.getInstance().deleteDownload(url);
    }

    /**
     * Restarts from the stored entity's url, name, total size and local path. Only the given
     * callback is kept, because startDownload replaces the listener list. With no entity it only
     * logs, and a malformed stored url is printed and dropped.
     */
    public void restartTask(String url, AFDownloadCallback<String> callback) {
        ArrayList<AFDownloadCallback<String>> callbackArrayList = callbackMap.remove(url);

        DownloadEntity entity = AFDBInterface.getInstance().getDownloadEntity(url);
        if (entity != null) {
            try {
                startDownload(new URL(entity.getUrl()), entity.getName(), entity.getFileTotalSize(), entity.getLocalFile(), callback);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            Logger.getLogger().e("该任务不曾下载过");
        }
    }

    /**
     * A stored DOWNLOAD_PROCESS with no entry in callMap means no call is running for the task in
     * this process. The state is changed to DOWNLOAD_PAUSE and saved before the entity is
     * returned.
     */
    public DownloadEntity getTask(String url) {
        DownloadEntity entity = AFDBInterface.getInstance().getDownloadEntity(url);
        // 状态为下载中但没有存活的连接时，改为暂停
        if (entity != null && entity.getState().intValue() == DOWNLOAD_PROCESS && !callMap.containsKey(entity.getUrl())) {
            entity.setState(DOWNLOAD_PAUSE);
            AFDBInterface.getInstance().insertOrUpdateDownload(entity);
        }
        return entity;
    }

    /**
     * Applies the same check as getTask to every entity. A null list from the database gives an
     * empty list.
     */
    public List<DownloadEntity> getAllTask() {
        List<DownloadEntity> rawList = AFDBInterface.getInstance().getAllDownload();
        List<DownloadEntity> finalList = new ArrayList<>();
        if (rawList != null) {
            for (int i = 0; i < rawList.size(); i++) {
                DownloadEntity entity = rawList.get(i);
                // 状态为下载中但没有存活的连接时，改为暂停
                if (entity.getState().intValue() == DOWNLOAD_PROCESS && !callMap.containsKey(entity.getUrl())) {
                    entity.setState(DOWNLOAD_PAUSE);
                    AFDBInterface.getInstance().insertOrUpdateDownload(entity);
                }
                finalList.add(entity);
            }
        }
        return finalList;
    }

    /**
     * Works like getAllTask, but starts from the database's list of downloading entities.
     */
    public List<DownloadEntity> getAllDownloadingTask() {
        List<DownloadEntity> rawList = AFDBInterface.getInstance().getAllDownloading();
        List<DownloadEntity> finalList = new ArrayList<>();
        if (rawList != null) {
            for (int i = 0; i < rawList.size(); i++) {
                DownloadEntity entity = rawList.get(i);
                // 状态为下载中但没有存活的连接时，改为暂停
                if (entity.getState().intValue() == DOWNLOAD_PROCESS && !callMap.containsKey(entity.getUrl())) {
                    entity.setState(DOWNLOAD_PAUSE);
                    AFDBInterface.getInstance().insertOrUpdateDownload(entity);
                }
                finalList.add(entity);
            }
        }
        return finalList;
    }

    public Set<String> getLiveTask() {
        // Returns callMap's live key view, so it changes as calls start and end.
        return callMap.keySet();
    }

    public List<DownloadEntity> getAllDownloaded() {
        // Returned exactly as the database gives it, without the DOWNLOAD_PROCESS check the other
        // getters make.
        return AFDBInterface.getInstance().getAllDownloaded();
    }

    /**
     * 任务是否存活
     */
    public Boolean isAlive(String url) {
        // True only while a call for the url is in callMap, which is from enqueue until pause,
        // remove, success or failure.
        return callMap.containsKey(url);
    }

    /**
     * 设置回调
     *
     * @param url
     * @param callback
     */
    public void setCallback(String url, AFDownloadCallback<String> callback) {
        // Replaces every listener for the url with this single one. A null or empty url, or a null
        // callback, only logs.
        if (url != null && !url.isEmpty() && callback != null) {
            callbackMap.remove(url);
            ArrayList<AFDownloadCallback<String>> callbackArrayList = new ArrayList<>();
            callbackArrayList.add(callback);
            callbackMap.put(url, callbackArrayList);
        } else {
            Logger.getLogger().e("appendCallback 入参有问题");
        }
    }

    /**
     * 添加回调
     *
     * @param url
     * @param callback
     */
    public void appendCallback(String url, AFDownloadCallback<String> callback) {
        if (url != null && !url.isEmpty() && callback != null) {
            // Adds to the existing list. If there is none, a new one-element list is created and
            // stored.
            ArrayList<AFDownloadCallback<String>> callbackArrayList = callbackMap.get(url);
            if (callbackArrayList == null) {
                Logger.getLogger().e("数据错误，callback初始值为空");
                callbackArrayList = new ArrayList<>();
                callbackArrayList.add(callback);
            } else {
                callbackArrayList.add(callback);
            }
            callbackMap.put(url, callbackArrayList);
        } else {
            Logger.getLogger().e("appendCallback 入参有问题");
        }
    }

    /**
     * Queued, resumable start. Creates or updates the entity, sets DOWNLOAD_WAIT and makes
     * downloadCallback the only listener. It enqueues a Range request only while callMap holds
     * fewer than MaxCount calls; otherwise the task waits for checkWaitingDownload.
     */
    private void startDownload(final URL url, String name, long fileSize, final String filePath, final AFDownloadCallback<String> downloadCallback) {
        DownloadEntity entity = AFDBInterface.getInstance().getDownloadEntity(url.toString());
        if (entity != null) {
            // A paused or waiting task keeps its saved path and resumes, taking downloadSize from
            // the file's current length or 0 if the file is missing. Example: a paused task whose
            // file holds 4 MB resumes with Range bytes=4194304-.
            if (entity.getState() == DOWNLOAD_PAUSE || entity.getState() == DOWNLOAD_WAIT) {
                File file = new File(entity.getLocalFile());
                if (file.exists()) {
                    entity.setDownloadSize(file.length());
                } else {
                    entity.setDownloadSize(0L);
                }
                entity.setOperTime(System.currentTimeMillis());
            } else {
                // Any other state restarts from scratch. A running call for the url is cancelled
                // and dropped from callMap, the file at the new path is deleted, and the entity's
                // name, size, path, count and times are reset.
                if (callMap.containsKey(url.toString())) {
                    callMap.remove(url.toString()).cancel();
                }
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                entity.setName(name);
                entity.setFileTotalSize(fileSize);
                entity.setLocalFile(filePath);
                entity.setDownloadSize(0L);
                entity.setStartTime(System.currentTimeMillis());
                entity.setOperTime(System.currentTimeMillis());
            }
        } else {
            entity = new DownloadEntity();
            entity.setUrl(url.toString());
            entity.setName(name);
            entity.setFileTotalSize(fileSize);
            entity.setLocalFile(filePath);
            entity.setDownloadSize(0L);
            entity.setStartTime(System.currentTimeMillis());
            entity.setOperTime(System.currentTimeMillis());
        }
        entity.setState(DOWNLOAD_WAIT);
        AFDBInterface.getInstance().insertOrUpdateDownload(entity);
        // Existing listeners for the url are dropped. checkWaitingDownload adds extra listeners
        // back after this call returns.
        if (callbackMap.containsKey(url.toString())) {
            callbackMap.remove(url.toString());
        }
        ArrayList<AFDownloadCallback<String>> callbackArrayList = new ArrayList<>();
        callbackArrayList.add(downloadCallback);
        callbackMap.put(url.toString(), callbackArrayList);
        downloadCallback.onStateChange(url.toString(), DOWNLOAD_WAIT);
        // 等待队列中
        if (callMap.size() >= MaxCount) {
            return;
        }
        Logger.getLogger().d("开始下载新连接 url：" + url.toString());
        // The Range start is the saved downloadSize, so a fresh task asks for bytes=0- and a
        // resumed one asks for the rest.
        Request request = new Request.Builder().tag(url.toString()).url(url).header("Range", "bytes=" + entity.getDownloadSize() + "-").build();
        final Call call = AFHttpClient.getHttpClient().newCall(request);
        // Added to callMap before the request is enqueued, so the slot count and isAlive include
        // this call at once.
        callMap.put(url.toString(), call);
        entity.setState(DOWNLOAD_PROCESS);
        AFDBInterface.getInstance().insertOrUpdateDownload(entity);
        // onStart is posted to the main thread. It goes to whatever listeners are registered for
        // the url when it runs.
        Observable.just(url.toString()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String url) {
                ArrayList<AFDownloadCallback<String>> callbackArrayList = callbackMap.get(url);
                if (callbackArrayList != null) {
                    for (int i = 0; i < callbackArrayList.size(); i++) {
                        callbackArrayList.get(i).onStart(url);
                    }
                } else {
                    Logger.getLogger().e("已下载数据，在callbackMap中查找不到");
                }
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failTask(url.toString(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                failTimesMap.clear();
                // The entity is reloaded from the database. A task removed while its request was
                // in flight has no entity, and its response is closed and ignored.
                DownloadEntity entity = AFDBInterface.getInstance().getDownloadEntity(url.toString());
                if (entity == null) {
                    Logger.getLogger().e("DownloadEntity为空，该url没有对应的任务，url：" + url.toString());
                    response.body().close();
                    return;
                }
                if (!response.isSuccessful()) {
                    response.body().close();
                    failTask(url.toString(), new IOException("HTTP " + response.code()));
                    return;
                }
                // A success code other than 206 means the server sent the whole file. The saved
                // size is reset and the file is written from the start. Example: a resume asking
                // for bytes=4194304- that gets a 200 rewrites the file instead of appending to it.
                if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                    entity.setDownloadSize(0L);
                }
                File file = new File(filePath);
                ResponseBody body = response.body();
                // A stored total of -1 is filled from the body's Content-Length. A length of zero
                // leaves the stored total as it is.
                if (entity.getFileTotalSize() == -1 && body.contentLength() != 0) {
                    Logger.getLogger().d("--->body contentLength：" + body.contentLength());
                    entity.setFileTotalSize(body.contentLength());
                }
                BufferedSource source = null;
                BufferedSink sink = null;
                try {
                    source = body.source();
                    // With bytes already saved, the file is opened for appending so new bytes
                    // follow them. Otherwise it is truncated.
                    if (entity.getDownloadSize() > 0) {
                        sink = Okio.buffer(Okio.appendingSink(file));
                    } else {
                        sink = Okio.buffer(Okio.sink(file));
                    }
                    // Counting starts from the saved size, so the values reported are totals for
                    // the whole file, not for this response alone.
                    long bytesRead = entity.getDownloadSize();
                    long read;
                    // Each chunk is emitted and flushed before the size is saved. The file
                    // therefore holds at least the stored downloadSize, which a later resume
                    // relies on.
                    while ((read = source.read(sink.buffer(), chunk_size)) != -1) {
                        sink.emit();
                        sink.flush();
                        bytesRead += read;
                        // 处理回调
                        final ArrayList<AFDownloadCallback<String>> callbackArrayList = callbackMap.get(entity.getUrl());
                        // The saved size and onUpdate change only while a listener list exists for
                        // the url.
                        if (callbackArrayList != null) {
                            int process;
                            // The percent is used only in the log, and a total of 0 gives 0 to
                            // avoid dividing by zero. Example: 3 MB of 12 MB logs 25.
                            process = entity.getFileTotalSize() != 0 ? (int) (100 * bytesRead / entity.getFileTotalSize()) : 0;
                            Log.d("wdedu", "下载进度：" + bytesRead + "..." + entity.getFileTotalSize() + "..." + String.valueOf(process));
                            entity.setDownloadSize(bytesRead);
                            AFDBInterface.getInstance().insertOrUpdateDownload(entity);
                            // Copied into a final local because bytesRead keeps changing while the
                            // posted action waits for the main thread.
                            final long finalBytesRead = bytesRead;
                            Observable.just(entity.getUrl()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                                @Override
                                public void call(String url) {
                                    for (int i = 0; i < callbackArrayList.size(); i++) {
                                        callbackArrayList.get(i).onUpdate(url, finalBytesRead);
                                    }
                                }
                            });
                        }
                    }
                    sink.flush();
                    sink.close();
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeQuietly(sink);
                    closeQuietly(source);
                    // Read or write errors, including those caused by cancelling the call, go to
                    // failTask after both streams are closed. The partial file stays on disk for a
                    // later resume.
                    failTask(url.toString(), e);
                    return;
                }
                // Completion is handled on the main thread. The entity is marked DOWNLOAD_SUCCESS,
                // listeners get onSuccess with the url rather than the file path, and the call
                // leaves callMap before the next waiting task is checked.
                Observable.just(url.toString()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        DownloadEntity entity = AFDBInterface.getInstance().getDownloadEntity(url);
                        if (entity != null) {
                            entity.setState(DOWNLOAD_SUCCESS);
                            AFDBInterface.getInstance().insertOrUpdateDownload(entity);
                        } else {
                            Logger.getLogger().e("—entity为空");
                        }
                        ArrayList<AFDownloadCallback<String>> callbackArrayList = callbackMap.remove(url);
                        if (callbackArrayList != null) {
                            for (int i = 0; i < callbackArrayList.size(); i++) {
                                callbackArrayList.get(i).onSuccess(url);
                            }
                        }
                        callMap.remove(url);
                        checkWaitingDownload();
                    }
                });
            }
        });
    }

    /**
     * A queued download that failed, on the call or while reading: the task is marked failed and
     * its listeners are told on the main thread.
     */
    private void failTask(String url, IOException e) {
        // The state is saved as DOWNLOAD_FAIL on the calling thread, whether or not the task is
        // still live.
        DownloadEntity entity = AFDBInterface.getInstance().getDownloadEntity(url);
        if (entity != null) {
            entity.setState(DOWNLOAD_FAIL);
            AFDBInterface.getInstance().insertOrUpdateDownload(entity);
        } else {
            Logger.getLogger().e("entity为空");
        }
        Logger.getLogger().e("下载失败：" + e.toString());
        // Listeners are told only when the url is still in callMap, so a task already paused or
        // removed gets no onFailed. The removal and the check for a waiting task then run on the
        // main thread.
        if (callMap.containsKey(url)) {
            Observable.just(url).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String url) {
                    callMap.remove(url);
                    ArrayList<AFDownloadCallback<String>> callbackArrayList = callbackMap.remove(url);
                    if (callbackArrayList != null) {
                        for (int i = 0; i < callbackArrayList.size(); i++) {
                            callbackArrayList.get(i).onFailed(url);
                        }
                    }
                    checkWaitingDownload();
                }
            });
        }
    }

    /**
     * Closes the stream and swallows any IOException, so cleanup after a failed read cannot
     * replace the original error with a new one.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    // 检查等待下载的任务
    private void checkWaitingDownload() {
        // Only the first waiting entity is considered, and only if listeners for its url are still
        // registered. Otherwise it stays waiting.
        DownloadEntity entity = AFDBInterface.getInstance().getFirstWaitingDownload();
        if (entity == null) {
            Logger.getLogger().d("没有等待下载的数据了");
        } else {
            ArrayList<AFDownloadCallback<String>> callbackArrayList = callbackMap.get(entity.getUrl());
            if (callbackArrayList != null && callbackArrayList.size() >= 1) {
                try {
                    // startDownload replaces the list with the first listener, so the rest are
                    // appended back afterwards. Because the entity is DOWNLOAD_WAIT, it resumes
                    // from its file's length. If callMap is still full, it simply stays waiting.
                    startDownload(new URL(entity.getUrl()), entity.getName(), entity.getFileTotalSize(), entity.getLocalFile(), callbackArrayList.get(0));
                    for (int i = 1; i < callbackArrayList.size(); i++) {
                        appendCallback(entity.getUrl(), callbackArrayList.get(i));
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 下载回调
     *
     * @param <T>
     */
    public interface AFDownloadCallback<T> extends AFCallback<T> {
        /**
         * Receives the total bytes written so far on the main thread. On a resumed task the count
         * runs from the start of the file.
         */
        void onUpdate(String url, long curSize);

        /**
         * Receives one of the DOWNLOAD_ constants. The queued startDownload sends DOWNLOAD_WAIT on
         * the calling thread, and pauseTask sends DOWNLOAD_PAUSE.
         */
        void onStateChange(String url, int state);
    }

}
