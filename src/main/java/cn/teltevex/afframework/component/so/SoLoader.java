/*
 * Manages native libraries stored in a "so" folder under the app's internal files directory: it
 * builds their local paths, checks whether they exist, deletes them, copies them in from a storage
 * path and loads them with System.load. For the server side, it builds a URL from the configured
 * "MobileServer" base, a module name, the device CPU ABI and the file name. lastModified_Service
 * sends an HTTP HEAD request to that URL on the io scheduler and hands the Last-Modified header to
 * a callback on the main thread. The methods share only the path constants, and every local-path
 * method reads AFApplication.applicationContext, which must be set before any call. A library has
 * to be placed in the folder, for example by copyToData, before loadLibrary can succeed.
 */
package cn.teltevex.afframework.component.so;

import cn.teltevex.afframework.config.server.ServerConfig;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.network.http.AFHttpClient;
import cn.teltevex.aflibraries.utils.DeviceInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.base.CallbackBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @describe so文件加载器
 */

public class SoLoader {
    //so文件的相对路径
    public static final String relativePath = "/so/";
    /**
     * Path segment inserted between the server base URL and the module name in
     * getLibraryServerPath.
     */
    public static final String relativePathServer = "/fsdata/soLibrary/";

    //获取so文件的本地地址
    public static String getLibraryPath(String libraryName) {
        // For a files directory F and the name libfoo.so, the result is F/so/libfoo.so;
        // loadLibrary, hasLibrary, deleteFile and copyToData build the same path inline.
        String libraryPath = AFApplication.applicationContext.getFilesDir().getAbsolutePath() + relativePath + libraryName;
        return libraryPath;
    }

    //获取服务器地址
    public static URL getLibraryServerPath(String libraryModule, String libraryName) {
        String serverPath = ServerConfig.getInstance().getServerUrl("MobileServer");
        // With no MobileServer entry configured there is nothing to build on, so null is returned
        // and callers must check for it, as lastModified_Service does.
        if (serverPath == null || serverPath.isEmpty()) {
            return null;
        }
        URL url = null;
        try {
            // For module m, ABI string A and name n, the URL is base + "/fsdata/soLibrary/m/A/n",
            // so the server must hold one copy of each library per ABI.
            url = new URL(serverPath + relativePathServer + libraryModule + "/" + DeviceInfoUtil.getCpuABI() + "/" + libraryName);
        } catch (MalformedURLException e) {
            // A malformed URL leaves url null, so the caller sees the same null as for a missing
            // server address.
            e.printStackTrace();
        }
        return url;
    }

    //加载so
    public static void loadLibrary(String libraryName) {
        try {
            String libraryPath = AFApplication.applicationContext.getFilesDir().getAbsolutePath() + relativePath + libraryName;
            Logger.getLogger().d("加载so文件：" + libraryPath);
            // System.load needs an absolute path. UnsatisfiedLinkError is an Error, not an
            // Exception, so it is caught separately; a missing or incompatible file is only
            // logged, and the caller gets no signal of failure.
            System.load(libraryPath);
        } catch (Exception | UnsatisfiedLinkError e) {
            Logger.getLogger().e(e.getMessage());
        }
    }

    //判断是否存在某些module的so
    public static boolean hasLibrary(String libraryName) {
        try {
            String libraryPath = AFApplication.applicationContext.getFilesDir().getAbsolutePath() + relativePath + libraryName;
            File file = new File(libraryPath);
            // Only the file's existence is checked, not its content or ABI, so a stale or
            // wrong-ABI file still counts as present.
            if (!file.exists()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger.getLogger().e(e.getMessage());
        }
        // Reached only when building the path throws, for example if applicationContext is null.
        return false;
    }

    //删除文件
    public static void deleteFile(String libraryName) {
        try {
            String libraryPath = AFApplication.applicationContext.getFilesDir().getAbsolutePath() + relativePath + libraryName;
            File file = new File(libraryPath);
            if (file.exists()) {
                // The result of delete() is ignored, and a missing file makes the call a no-op.
                file.delete();
            }
        } catch (Exception e) {
            Logger.getLogger().e(e.getMessage());
        }

    }

    public static boolean copyToData(String sdCardPath, String libraryName) {
        String internalDataPath = AFApplication.applicationContext.getFilesDir().getAbsolutePath();
        try {
            // FileOutputStream cannot create missing parent directories, so the so folder is made
            // first; if mkdirs fails, this is only logged and the copy below then fails and
            // returns false.
            File file = new File(internalDataPath + relativePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            Logger.getLogger().e(e.getMessage());
        }
        String targetPath = internalDataPath + relativePath + libraryName;
        // Returns true only when copySdcardFile read and wrote the whole file.
        return copySdcardFile(sdCardPath, targetPath);
    }

    /*
    * sdCardPath：SD卡完整文件路径
    * targetPath：需要复制到的目标路径（包括文件名以及后缀）
    * */
    private static boolean copySdcardFile(String sdCardPath, String targetPath) {
        // Declared outside the try so that both the catch and the finally blocks can reach them.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // 读取SD卡中文件
            fis = new FileInputStream(sdCardPath);
            File file = new File(targetPath);
            fos = new FileOutputStream(file);
            // 将读取的字节写入到输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // 得到buffer
            buffer = baos.toByteArray();
            // 把SD卡中文件输出
            fos.write(buffer);
            baos.close();
            fos.close();
            fis.close();
        } catch (Exception e) {
            Logger.getLogger().e(e.getMessage());
            // A non-null fos means the target file was already created or truncated, so the
            // partial file is removed; otherwise hasLibrary would report it as present.
            if (fos != null) {
                new File(targetPath).delete();
            }
            return false;
        } finally {
            try {
                // After success the streams are already closed and closing again does nothing;
                // these closes matter on the failure path.
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            try {
                if (fis != null) fis.close();
            } catch (IOException ignored) {
            }
        }
        return true;
    }


    //获取服务端的最后更新时间信息
    public static void lastModified_Service(String libraryModule, String libraryName, final CallbackBase<String> callbackBase) {
        final URL url = getLibraryServerPath(libraryModule, libraryName);
        // With no usable URL the failure callback runs at once on the caller's thread and no
        // request is made.
        if (url == null) {
            callbackBase.onFailed("服务地址错误");
            return;
        }
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // HEAD asks for headers only, so the library file is not downloaded.
                    Request request = new Request.Builder()
                            .head().url(url).build();
                    Response response = AFHttpClient.getHttpClient().newCall(request).execute();

                    // If the response has no Last-Modified header, "0" is emitted, and this
                    // includes error statuses such as 404 that lack it.
                    subscriber.onNext(response.header("Last-Modified", "0"));
                    subscriber.onCompleted();
                } catch (IOException e) {
                    // Network failures reach onError below, which passes the message to
                    // callbackBase.onFailed.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callbackBase.onFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        callbackBase.onSuccess(s);
                    }
                });

    }
}
