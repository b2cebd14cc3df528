/*
 * Receives calls from the web page and runs them against the home screen. Textbook actions open or
 * close the book view directly. The other actions are queued onto the UI thread through callHome,
 * so execute reports success before the home screen has acted on them, and a failure inside that
 * queued work does not reach execute's catch. Only "editName" leaves the reply to the dialog it
 * opens.
 */
package cn.teltevex.abi.plugins;

import android.content.Intent;
import android.util.Log;

import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.home.TakePictureHelper;
import cn.teltevex.abi.home.WebBookActivity;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.view.EditNameDialog;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;

/**
 * Bridge plugin that opens or closes the textbook view, and hands the page's other calls to the
 * home screen.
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
                    // The cast needs the host activity to be HomeActivity, or it throws and the
                    // call reports "false". The static flag is set before the book view starts,
                    // and parameters is the URL passed to it as the "webURL" extra.
                    HomeActivity homeActivity = (HomeActivity) engine.getActivity();
                    HomeActivity.showTextBook = true;
                    Intent intent = new Intent(engine.getActivity(), WebBookActivity.class);
                    intent.putExtra("webURL", parameters);
                    engine.getActivity().startActivity(intent);
                    break;
                case "hideTextbook":
                    // Closing is sent as a broadcast with this action, so no reference to the book
                    // view is needed; whatever receiver is registered for the action handles it.
                    intent = new Intent(CommonUtil.ACTION_HIDE_TEXT_BOOK);
                    engine.getActivity().sendBroadcast(intent);
                    break;
                case "setLoadingHTMLVisibility":
                case "onH5Prepared":
                case "setStatusBarFontColor":
                case "bindWX":
                case "bindQQ":
                case "album":
                case "take_photo":
                case "share":
                    callHome(action, parameters, pluginFacade);
                    break;
                case "editName":
                    // the dialog answers the page's callback with the typed name
                    callHome(action, parameters, pluginFacade);
                    return result;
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

    /**
     * The page's calls into the home screen. They change its views, so they run on the UI thread;
     * "album" and "take_photo" take a photo for the page's refresh function in parameters.
     */
    private void callHome(final String action, final String parameters, final CallbackManager pluginFacade) {
        // The cast and the post run on the calling thread, but the switch runs later on the UI
        // thread, so any exception it throws is outside execute's try block.
        final HomeActivity home = (HomeActivity) engine.getActivity();
        home.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case "setLoadingHTMLVisibility":
                        home.setLoadingHTMLVisibility(parameters);
                        break;
                    case "onH5Prepared":
                        home.onH5Prepared();
                        break;
                    case "setStatusBarFontColor":
                        home.setStatusBarFontColor(parameters);
                        break;
                    case "bindWX":
                        home.bindWX();
                        break;
                    case "bindQQ":
                        home.bindQQ();
                        break;
                    case "editName":
                        new EditNameDialog(home).setCallbackManager(parameters, pluginFacade);
                        break;
                    case "share":
                        home.showShareView(parameters);
                        break;
                    // From execute, only "album" and "take_photo" reach this branch; the helper is
                    // bound to the home screen again before every photo request.
                    default:
                        TakePictureHelper.getInstance().init(home);
                        TakePictureHelper.getInstance().takePhoto(action, parameters);
                }
            }
        });
    }
}
