/*
 * Buffers plugin results bound for JavaScript and sends them as one batch of nativeCallback(...)
 * statements run in the WebView. While unpaused, every added message flushes immediately. While
 * paused, messages accumulate until MAX_MESSAGE_SIZE is reached or setPaused(false) is called. A
 * flush drains the whole queue under the instance lock, encodes the messages in order into one
 * script string and hands it to the engine.
 */
package cn.teltevex.hybrid;

import android.os.Build;
import android.support.annotation.NonNull;

import cn.teltevex.aflibraries.utils.Logger;

import java.util.LinkedList;

/**
 * Native向JS传递数据
 */
public class NativeToJsMessageQueue {

    private final LinkedList<JsMessage> queue = new LinkedList<>();

    private WebViewEngine engine;

    private boolean paused;

    /**
     * 暂停状态下，队列消息达到此数量时仍立即发送
     */
    static public final int MAX_MESSAGE_SIZE = 10;

    public NativeToJsMessageQueue(WebViewEngine engine) {
        this.engine = engine;
    }

    public void addPluginResult(PluginResult pluginResult, String callbackId) {
        // A NO_RESULT that also keeps the callback open is dropped without queuing; NO_RESULT
        // alone, or any other status, is sent.
        boolean noResult = pluginResult.getStatus() == PluginResult.Status.NO_RESULT.ordinal();
        boolean keepCallback = pluginResult.isKeepCallback();

        if (noResult && keepCallback) {
            return;
        }

        final JsMessage message = new JsMessage(pluginResult, callbackId);
        enqueueMessage(message);
    }

    private void enqueueMessage(JsMessage message) {
        synchronized (this) {
            queue.add(message);
            // Example: while paused, messages one to nine only queue; the tenth brings the size to
            // 10 and all ten go out in one script.
            if (!paused || queue.size() >= MAX_MESSAGE_SIZE) {
                onNativeToJsMessageAvailable();
            }
        }
    }

    private void onNativeToJsMessageAvailable() {
        final String js = popAndEncodeAsJs();
        executeJs(js);
    }

    @NonNull
    private String popAndEncodeAsJs() {
        synchronized (this) {
            int length = queue.size();
            StringBuilder buffer = new StringBuilder();

            Logger.getLogger().d("--->" + "队列中消息数量：" + length);

            // The whole queue is drained in insertion order, so each flush sends every pending
            // message at once.
            for (int i = 0; i < length; ++i) {
                JsMessage message = queue.removeFirst();
                // 编码为JS调用语句
                message.encodeAsJs(buffer);
            }

            return buffer.toString();
        }
    }

    public void setPaused(boolean value) {
        // Unpausing sends any backlog right away; pausing only affects messages added afterwards.
        paused = value;

        if (!paused) {
            synchronized (this) {
                if (!queue.isEmpty()) {
                    onNativeToJsMessageAvailable();
                }
            }
        }
    }

    public void executeJs(final String js) {
        Logger.getLogger().d("--->" + "执行js：" + js);
        // evaluateJavascript exists from API 19 (KitKat); older devices run the same script
        // through a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            engine.evaluateJavascript(js, null);
        } else {
            engine.loadUrl("javascript:" + js);
        }
    }

    public void reset() {
        synchronized (this) {
            // Pending messages are discarded without being sent.
            queue.clear();
        }
    }

    /**
     * 释放当前引用
     */
    public void release() {
        engine = null;
    }

    public static class JsMessage {

        String callbackId;
        PluginResult pluginResult;

        public JsMessage(PluginResult pluginResult, String callbackId) {
            this.pluginResult = pluginResult;
            this.callbackId = callbackId;
        }

        /**
         * Example: id abc, keepCallback false and message {"a":1} give
         * nativeCallback('abc','<StatusMessages[status]>',[{"a":1}],'false'); the keepCallback
         * flag arrives as a quoted string.
         */
        public void encodeAsJs(StringBuilder buffer) {
            int status = pluginResult.getStatus();
            // nativeCallback(callbackId, status, [pluginResult.getMessage()], keepCallback);
            buffer.append("nativeCallback(").append("'");
            // Only the callbackId is escaped; message payloads are appended raw by buildJsMessage,
            // so they must already be valid JS expressions.
            appendJsStringContent(buffer, callbackId);
            buffer.append("','")
                .append(PluginResult.StatusMessages[status])
                .append("',[");

            buildJsMessage(buffer);

            buffer.append("]").append(",'")
                .append(pluginResult.isKeepCallback())
                .append("');");
        }

        private static void appendJsStringContent(StringBuilder buffer, String value) {
            if (value == null) {
                // A null id is written as the text null, which ends up inside the quotes as the
                // string 'null'.
                buffer.append("null");
                return;
            }
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
                        || c < 0x20 || c == '\u2028' || c == '\u2029') {
                    buffer.append(String.format("\\u%04x", (int) c));
                } else {
                    buffer.append(c);
                }
            }
        }

        public void buildJsMessage(StringBuilder buffer) {
            int messageType = pluginResult.getMessageType();
            switch (messageType) {
                // 8：多段消息类型
                case 8:
                    // Each part is encoded recursively with the same callbackId and joined by
                    // commas, so a two-part result becomes two elements inside the surrounding [
                    // ].
                    int size = pluginResult.getMultipartMessages().size();
                    for (int i = 0; i < size; ++i) {
                        PluginResult subResult = pluginResult.getMultipartMessage(i);
                        JsMessage subMessage = new JsMessage(subResult, callbackId);
                        subMessage.buildJsMessage(buffer);
                        if (i < size - 1) {
                            buffer.append(",");
                        }
                    }
                    break;

                default:
                    // getMessage() is inserted verbatim; any quoting is whatever that string
                    // already contains.
                    buffer.append(pluginResult.getMessage());
                    break;
            }
        }
    }
}
