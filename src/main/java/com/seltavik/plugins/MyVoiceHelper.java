/*
 * Holds the process-wide audio queue that MyVoiceService plays from, used as a stack. The last
 * element is the current item: START plays getLastMedia, and when playback finishes the service
 * calls removeLastMedia and plays whatever is now last. A pause writes the resume position back in
 * through replaceMedia. pausePlay and restartPlay only send commands to the service; the playback
 * state lives in the service's static fields.
 */
package com.seltavik.plugins;

import android.content.Intent;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;

import com.seltavik.audio.MyMediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyVoiceHelper {
    private static String TAG = "MyVoiceHelper";
    /**
     * The end of the list is the item that plays next, so adding an item makes it play before the
     * ones already queued.
     */
    private List<MyMediaItem> listMedia = new ArrayList<>();
    private static MyVoiceHelper instance;
    /**
     * Items whose id ends with this suffix have their media URL deleted as a file when they are
     * popped.
     */
    public static String endSuffix = "local";

    public static MyVoiceHelper getInstance() {
        if (instance == null) {
            instance = new MyVoiceHelper();
        }
        return instance;
    }

    public void addMedia(MyMediaItem mediaItem) {
        listMedia.add(mediaItem);
        Log.i(TAG, "addMedia: all size " + listMedia.size() + "-" + mediaItem.getMediaUrl());
    }

    /**
     * Putting the item at index 0 makes it the last to play, after everything already queued.
     */
    public void insertTopMedia(MyMediaItem mediaItem) {
        int position = 0;
        listMedia.add(position, mediaItem);
    }

    /**
     * 更新已存在的媒体
     */
    public void replaceMedia(MyMediaItem mediaItem) {
        for (int i = 0; i < listMedia.size(); i++) {
            Log.i(TAG, "replaceMedia: " + listMedia.get(i).getId());
        }
        // Scanning from the end replaces only the newest item with a matching id. No item is added
        // when none matches.
        for (int i = listMedia.size() - 1; i >= 0; i--) {
            if (listMedia.get(i).getId().equals(mediaItem.getId())) {
                Log.i(TAG, "replaceMedia: " + mediaItem.getMediaUrl() + " position:" + mediaItem.getStartPosition());
                listMedia.set(i, mediaItem);
                break;
            }
        }
    }

    public void clearMedias() {
        Log.i(TAG, "clearMedias: ");
        listMedia.clear();
    }

    /**
     * 处理媒体源
     */
    public void processMediaRes() {
        // Becomes true if any queued item is remote. When it stays false, the queue is emptied.
        // Because it can only become true inside the loop, the list is non-empty whenever it is
        // true, so getLastMedia below returns an item.
        boolean needCallJs = false;
        int size = listMedia.size();
        for (int i = 0; i < size; i++) {
            MyMediaItem mediaItem = listMedia.get(i);
            Log.i(TAG, "voicePlay medias : " + i + "--" + mediaItem.getMediaUrl());
            if (!mediaItem.isLocalMedia()) {
                needCallJs = true;
            }
        }
        //添加远程音频时保留之前状态，但需要删除之后状态（如果有的话）--比如之前播放过则有state[1]
        if (needCallJs) {
            // Keeps only the entry at index 1 and the last item when the last is local. With fewer
            // than three entries, index 1 is no state before the last item, the lookup throws and the
            // list is left unchanged.
            MyMediaItem item = getLastMedia();
            if (item.isLocalMedia()) {
                try {
                    // Example: with [A local, B local, C remote, D local], the last item D is
                    // local, so state is B and the queue becomes [B, D].
                    MyMediaItem state = listMedia.subList(0, listMedia.size() - 1).get(1);
                    clearMedias();
                    listMedia.add(state);
                    listMedia.add(item);
                } catch (Exception e1) {
                    //state[1] 已播放完成 insertMedia异常 当前第一个是笔记远端音频
                }
            } else {
                // When the last item is remote, only that item is kept.
                clearMedias();
                listMedia.add(item);
            }
        } else {
            clearMedias();
        }
    }

    public List<MyMediaItem> getListMedia() {
        return listMedia;
    }

    /**
     * 若没有最新的item则返回null
     *
     * @return
     */
    public MyMediaItem getLastMedia() {
        MyMediaItem current = null;
        int size = listMedia.size();
        if (size > 0) {
            current = listMedia.get(size - 1);
        }
        return current;
    }

    /**
     * Returns false on an empty queue, and that false ends MyVoiceService's play-next chain.
     */
    public boolean removeLastMedia() {
        int size = listMedia.size();
        if (size > 0) {
            MyMediaItem current = listMedia.get(size - 1);
            // The media URL is used as a local file path, and the result of the delete is ignored.
            if (current.getId().endsWith(endSuffix)) {
                File file = new File(current.getMediaUrl());
                file.delete();
            }
            listMedia.remove(size - 1);
            return true;
        }
        return false;
    }

    /**
     * One item with a service is enough to clear the entire queue, not just that item.
     */
    public void clearServiceSource() {
        for (int i = 0; i < listMedia.size(); i++) {
            MyMediaItem item = listMedia.get(i);
            if (null != item.getService()) {
                listMedia.clear();
                break;
            }
        }
    }


    public void pausePlay() {
        // This depends on the service's static flag. That flag is already true while a clip is
        // still preparing, so the pause is sent in that case too.
        if (MyVoiceService.isPlaying) {
            Intent musicIntent = new Intent(ABIApplication.getInstance(), MyVoiceService.class);
            musicIntent.putExtra(MyVoiceService.STATUS, MyVoiceService.PAUSE);
            ABIApplication.getInstance().startService(musicIntent);
        }
    }

    public void restartPlay() {
        // The service resumes only an existing player that is not playing, so after a clip has
        // finished and its player has been released this has no effect.
        if (listMedia.size() > 0) {
            Intent musicIntent = new Intent(ABIApplication.getInstance(), MyVoiceService.class);
            musicIntent.putExtra(MyVoiceService.STATUS, MyVoiceService.RESTART);
            ABIApplication.getInstance().startService(musicIntent);
        }
    }
}
