/*
 * Holds the JSON reply of the upload endpoints, which UploadManager parses with Gson. Success in
 * every mode needs a parsed object, and the form and chunked modes also need msgObj to hold
 * exactly one entry. The chunked mode further reads successFlg and takes fileId and fileSize from
 * that entry to chain chunks and count progress. Both classes implement Serializable, so an entity
 * can be written with Java serialization.
 */
package cn.teltevex.afframework.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 上传文件结果实体类
 */
public class UploadResultEntity implements Serializable {

    /**
     * Fields without an annotation are matched by Gson to JSON keys of the same name.
     */
    private String errorMsg;//错误信息
    /**
     * Boxed, so it is null when the key is absent; the chunked upload treats a false value as a
     * failed chunk and retries it.
     */
    private Boolean successFlg;//上传结果
    /**
     * The annotation names the same key Gson would use for this field by default.
     */
    @SerializedName("imgAddr")
    private String imgAddr;//图片地址
    @SerializedName("fileSize")
    private Long fileSize;
    @SerializedName("fileName")
    private String fileName;
    @SerializedName("fileExtName")
    private String fileExtName;
    /**
     * UploadManager expects exactly one entry, describing the uploaded file or chunk.
     */
    private List<MsgObj> msgObj;//上传后返回的文件信息列表


    /**
     * No-argument constructor Gson can use to create the object before filling its fields.
     */
    public UploadResultEntity() {

    }

    public UploadResultEntity(Boolean successFlg, List<MsgObj> msgObj) {
        this.successFlg = successFlg;
        this.msgObj = msgObj;
    }

    public List<MsgObj> getMsgObj() {
        return msgObj;
    }

    public void setMsgObj(List<MsgObj> msgObj) {
        this.msgObj = msgObj;
    }

    public Boolean getSuccessFlg() {
        return successFlg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getImgAddr() {
        return imgAddr;
    }

    public void setImgAddr(String imgAddr) {
        this.imgAddr = imgAddr;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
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

    /**
     * Per-file details inside msgObj; it must be Serializable as well, since the outer entity
     * holds a list of them.
     */
    public static class MsgObj implements Serializable {

        private String fileThumbnail;
        private String resolution;
        private String timelong;

        private String fileName;
        /**
         * In a chunk reply, the chunked upload adds this to its running total to compute progress.
         */
        private Long fileSize;
        /**
         * Returned after each chunk and sent back with the next one as the fileId form field.
         */
        private String fileId;//文件id
        private String fileExtName;
        /**
         * Primitive like process below, so it stays 0 when the JSON lacks the key.
         */
        private long fileTotalSize;//文件总大小
        private int process;//分片上传的进度
        public MsgObj() {

        }

        /**
         * Leaves fileTotalSize and process at 0 and the thumbnail, resolution and timelong fields
         * null.
         */
        public MsgObj(String fileName, Long fileSize,
                String fileId, String fileExtName) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.fileId = fileId;
            this.fileExtName = fileExtName;
            this.fileTotalSize = 0;
            this.process = 0;
        }

        public Long getFileSize() {
            return fileSize;
        }

        public void setFileSize(Long fileSize) {
            this.fileSize = fileSize;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFileName() {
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

        public long getFileTotalSize() {
            return fileTotalSize;
        }

        public void setFileTotalSize(long fileTotalSize) {
            this.fileTotalSize = fileTotalSize;
        }

        public int getProcess() {
            return process;
        }

        public void setProcess(int process) {
            this.process = process;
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
}
