/*
 * Builder that gathers a title and start position and then starts WdVideoActivity with them as
 * extras; each setter returns this for chaining.
 */
package cn.teltevex.player.service.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.teltevex.player.ui.WdVideoActivity;

/**
 * 播放设置：标题和开始播放的位置（毫秒），playForResult打开播放页
 */
public class Config {

    private final Context context;
    private String title;
    /**
     * Start position in milliseconds; stays 0, the start of the media, unless set.
     */
    private int progress;

    public Config(Context context) {
        this.context = context;
    }

    public Config setTitle(String title) {
        this.title = title;
        return this;
    }

    public Config setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    /**
     * 播放本地文件或网络地址
     */
    public void playForResult(String fileOrUrl) {
        Intent intent = new Intent(context, WdVideoActivity.class);
        intent.putExtra(WdVideoActivity.EXTRA_PATH, fileOrUrl);
        intent.putExtra(WdVideoActivity.EXTRA_TITLE, title);
        intent.putExtra(WdVideoActivity.EXTRA_PROGRESS, progress);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
