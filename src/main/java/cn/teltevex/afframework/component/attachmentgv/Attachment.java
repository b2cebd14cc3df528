/*
 * Attachment record used both as a list row with upload state and as a JSON/Serializable payload.
 * Transient fields (local path, upload flag, progress, row id, uuid) are skipped by Java
 * serialization and by Gson's default rules, so only server-side data such as address, size,
 * names, thumbnail, duration and resolution is carried.
 */
package cn.teltevex.afframework.component.attachmentgv;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 附件DTO
 */

public class Attachment implements Serializable {
    // 文件路径,点击添加按钮的数据param值为“add”

    private transient String filePath;
    // 上传状态，2：已完成
    private transient int uploadFlag;
    // 进度条进度值
    private transient int uploadProgress;
    //item的id
    private transient String id;

    /**
     * The address is read from and written to the JSON key fjdz.
     */
    @SerializedName("fjdz")
    private String attachmentAddr;//附件地址
    private Long fileSize;//文件大小
    private String fileName;//文件名称
    private String fileExtName;//后缀名
    private transient String uuid; //所属的id
    private String fileThumbnail;
    //视频长度
    private String timelong;
    //视频分辨率
    private String resolution;

    /**
     * Sets only the local row state; the server fields stay null until set. The adapter's add tile
     * is built as ("add", 2, 100, current time in milliseconds).
     */
    public Attachment(String filePath, int uploadFlag, int uploadProgress, String id) {
        this.filePath = filePath;
        this.uploadFlag = uploadFlag;
        this.uploadProgress = uploadProgress;
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttachmentAddr() {
        return attachmentAddr;
    }

    public void setAttachmentAddr(String attachmentAddr) {
        this.attachmentAddr = attachmentAddr;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        // A null or empty name is replaced with "" and stored, so callers never get null from this
        // getter.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "";
        }
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtName() {
        return fileExtName;
    }

    public void setFileExtName(String fileExtName) {
        this.fileExtName = fileExtName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTimelong() {
        return timelong;
    }

    public void setTimelong(String timelong) {
        this.timelong = timelong;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }

    public void setFileThumbnail(String fileThumbnail) {
        this.fileThumbnail = fileThumbnail;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
