package cn.teltevex.abi.plugins;

import android.content.Intent;
import android.util.Log;

import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.home.WebBookActivity;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;

/**
 * Bridge plugin that opens or closes the textbook view.
 */
public class UtilPlugin extends AFPlugin {
    private String TAG = UtilPlugin.class.getSimpleName();

    @Override
    public String execute(String action, String parameters,
                          final CallbackManager pluginFacade) {
        Log.i(TAG, "execute action: " + action + "  parameters:" + parameters);
        String result = "true";
        try {
            switch (action) {
                case "showTextbook":
                    // This cast throws ClassCastException if the host activity is not a
                    // HomeActivity. That exception is caught, and the result becomes "false".
                    HomeActivity homeActivity = (HomeActivity) engine.getActivity();
                    // The static flag is set before WebBookActivity is launched with parameters as
                    // its "webURL".
                    HomeActivity.showTextBook = true;
                    Intent intent = new Intent(engine.getActivity(), WebBookActivity.class);
                    intent.putExtra("webURL", parameters);
                    engine.getActivity().startActivity(intent);
                    break;
                case "hideTextbook":
                    // Closing is done by broadcast, so whatever registered for
                    // ACTION_HIDE_TEXT_BOOK handles it.
                    intent = new Intent(CommonUtil.ACTION_HIDE_TEXT_BOOK);
                    engine.getActivity().sendBroadcast(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "false";
        }
        if (pluginFacade != null) {
            pluginFacade.success(result);
        }
        return result;
    }
}
