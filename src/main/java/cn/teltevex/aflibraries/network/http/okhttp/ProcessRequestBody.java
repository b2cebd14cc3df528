package cn.teltevex.aflibraries.network.http.okhttp;

import cn.teltevex.aflibraries.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * Description: 包含上传进度显示的文件请求
 */

public class ProcessRequestBody {

    /**
     * Builds a request body that streams the file and reports progress after every chunk written
     * to the sink.
     */
    public static RequestBody create(final MediaType contentType, final File file, final Process process){

        if (file == null){
            throw new NullPointerException("content == null");
        }
        //512K缓冲
        final byte[] bytes = new byte[1024*1024/2];
        // The stream is opened on every write, so a missing file surfaces as a
        // FileNotFoundException when the body is written.
        // A one-element array lets the anonymous body keep a running total, since captured locals
        // must be final.
        final long[] currentSize = {0};
        return new RequestBody(){
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                int len = 0;
                currentSize[0] = 0;
                InputStream finalFileInputStream;
                try {
                    finalFileInputStream = new FileInputStream(file);
                }catch (FileNotFoundException e){
                    Logger.getLogger().e("读取文件数据失败");
                    throw e;
                }
                try {
                    // Each read fills at most the 512K buffer; a 1,572,864-byte file reports
                    // roughly 33.3, 66.7 and 100.0.
                    while ((len = finalFileInputStream.read(bytes)) != -1){
                        sink.write(bytes, 0, len);
                        //回调进度
                        currentSize[0] += len;
                        // The total is reset at the start of each write, so writing the same body
                        // a second time reports progress from 0 again.
                        process.process(String.valueOf((float) currentSize[0] / contentLength() * 100));
                    }
                } finally {
                    finalFileInputStream.close();
                }
            }
        };
    }

}
