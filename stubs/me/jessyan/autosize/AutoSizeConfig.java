package me.jessyan.autosize;

import android.app.Activity;

/**
 * Stand-in for AndroidAutoSize's AutoSizeConfig (me.jessyan.autosize), which no registry serves.
 * The library rescales the screen density to a design width, and the app stops it while its own
 * dialogs show; this stand-in rescales nothing, so there is nothing to stop or restart.
 */
public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public void stop(Activity activity) {
    }

    public void restart() {
    }
}
