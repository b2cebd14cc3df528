/*
 * Video page built in code: a VideoView with a MediaController fills a black frame and the title
 * sits on top. Path, title and start position arrive as extras written by the Config that
 * configPlayer returns.
 */
package cn.teltevex.player.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.teltevex.player.service.entity.Config;

/**
 * 视频播放页：VideoView播放本地文件或网络地址，从给定位置开始
 */
public class WdVideoActivity extends Activity {

    /**
     * Config reads these constants when writing extras, so both sides always use the same keys.
     */
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PROGRESS = "progress";

    private VideoView videoView;

    /**
     * Entry point for callers, e.g.
     * configPlayer(ctx).setTitle(t).setProgress(5000).playForResult(path) starts five seconds in.
     */
    public static Config configPlayer(Context context) {
        return new Config(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Added after the video so it is drawn above it.
        root.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);

        videoView.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
        // VideoView keeps this position until the media is prepared; 0 plays from the beginning.
        videoView.seekTo(getIntent().getIntExtra(EXTRA_PROGRESS, 0));
        // VideoView defers start until preparation finishes, so calling it right after
        // setVideoPath is enough.
        videoView.start();
    }
}
