/*
 * Uploads one file as a multipart form POST on OkHttp's background dispatcher, and the caller's
 * Callback receives the result.
 */
package cn.teltevex.abi.util;

import java.io.File;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * okHttp3的工具类
 */
public class OkHttp3Utils {


    /**
     * 上传图片
     *
     * @param url
     * @param file
     * @param callback
     */
    public static void uploadFile(String url, File file, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        RequestBody fileRq = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileName", "head_image", fileRq)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(callback);
    }


}
