/*
 * Describes one queued audio clip: its source, the position to resume from, and the flags that
 * decide how the player queue and the page notifications treat it. MyVoiceHelper keeps these items
 * in its queue, and MyVoiceService plays them and writes the pause position back into them.
 */
package com.seltavik.audio;

/**
 * 音频播放使用的对象   InternalMediaItem  MediaItem
 */

public class MyMediaItem {
    private String mediaUrl;
    /**
     * processMediaRes treats any item with this flag false as remote, and that decides which items
     * stay queued.
     */
    private boolean isLocalMedia=false;//默认false  本地音频
    private String id;
    /**
     * Milliseconds. It is passed to seekTo once playback is prepared, and pausePlayMusic
     * overwrites it with the paused position.
     */
    private int startPosition = 0;
    /**
     * When non-null, finishing the item sends a delayed stop notice to the page.
     * clearServiceSource empties the whole queue if any item has one.
     */
    private String service;
    /**
     * When true, starting playback broadcasts overwriteMusicNote together with this item's
     * service.
     */
    private boolean needCallJS = false;

    public MyMediaItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public boolean isLocalMedia() {
        return isLocalMedia;
    }

    public void setLocalMedia(boolean localMedia) {
        isLocalMedia = localMedia;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public boolean isNeedCallJS() {
        return needCallJS;
    }

    public void setNeedCallJS(boolean needCallJS) {
        this.needCallJS = needCallJS;
    }
}
