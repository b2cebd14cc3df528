/*
 * Abstract hook that uploads a local file to a URL and reports an UploadResultEntity through the
 * callback.
 */
package cn.teltevex.afframework.component;

import cn.teltevex.afframework.AFCallback;
import cn.teltevex.afframework.network.UploadResultEntity;

import java.net.URL;

/**
 * 文件上传代理类
 */
public abstract class UploadProxy {
    public abstract void upload(URL url, String filePath, AFCallback<UploadResultEntity> callback);
}
