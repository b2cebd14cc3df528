/*
 * Builder with view type 1. Viewer parses its progress string into the player config's progress,
 * with null as 0; bgImage is only stored here and Viewer never reads it.
 */
package cn.teltevex.afframework.viewer.builder;

/**
 * 播放视频实现类
 */
public class VideoBuilder extends Builder {

    private String bgImage;
    private String progress;

    public VideoBuilder(){
        viewType = 1;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
