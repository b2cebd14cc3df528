/*
 * Carries a status ordinal, a message, a keep-callback flag and a list of nested parts for one
 * reply to the page. String messages are JSON-quoted when read so they embed as a literal, while
 * any other message type is passed through as raw text.
 */
package cn.teltevex.hybrid;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件返回给JS的结果。getMessage()原样拼入nativeCallback(...)的参数数组，
 * 所以字符串消息在此编码为JSON字符串，JSON消息原样返回
 */
public class PluginResult {

    public enum Status {
        NO_RESULT,
        OK,
        ERROR
    }

    /** 按getStatus()取值，作为nativeCallback的状态参数 */
    public static String[] StatusMessages = new String[]{
            "No result",
            "OK",
            "Error"
    };

    /** 1：字符串消息类型 */
    private static final int MESSAGE_TYPE_STRING = 1;

    private final int status;
    private int messageType;
    private String message;
    private boolean keepCallback = false;
    /** 8：多段消息类型时的各段 */
    private final List<PluginResult> multipartMessages = new ArrayList<>();

    public PluginResult(Status status) {
        this(status, null);
    }

    public PluginResult(Status status, String message) {
        this(status, message, MESSAGE_TYPE_STRING);
    }

    public PluginResult(Status status, String message, int messageType) {
        // Only the ordinal is kept, so reordering the enum constants changes every reported
        // status.
        this.status = status.ordinal();
        this.message = message;
        this.messageType = messageType;
    }

    public int getStatus() {
        return status;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * 字符串消息返回带引号并转义的JSON字符串（null为""），其他类型原样返回
     */
    public String getMessage() {
        if (messageType == MESSAGE_TYPE_STRING) {
            // Escapes and wraps the text, so the message He said "hi" comes back as "He said
            // \"hi\"" with the outer quotes included.
            return JSONObject.quote(message);
        }
        return message;
    }

    /**
     * Also resets the type, so getMessage quotes the new text even if a raw type was set before.
     */
    public void setStrMessage(String message) {
        this.message = message;
        this.messageType = MESSAGE_TYPE_STRING;
    }

    public boolean isKeepCallback() {
        return keepCallback;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public List<PluginResult> getMultipartMessages() {
        // Returns the live list, so callers add parts to it directly.
        return multipartMessages;
    }

    public PluginResult getMultipartMessage(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return multipartMessages.get(index);
    }
}
