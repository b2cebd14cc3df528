/*
 * Opens a local file in a viewer for the hybrid page: the "open" action reads a JSON array of path
 * and MIME type, maps the path through AFResourceApi.convertPath and passes it to AttachmentUtil
 * with the engine's activity.
 */
package cn.teltevex.hybrid.plugins;

import cn.teltevex.afframework.component.AttachmentUtil;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.AFResourceApi;
import cn.teltevex.hybrid.CallbackManager;

import org.json.JSONArray;
import org.json.JSONException;

public class Attachment extends AFPlugin {

    @Override
    public String execute(String action, String args, CallbackManager callbackManager) {

        try {
            switch (action) {
                case "open":
                    JSONArray jsonArray = new JSONArray(args);
                    // optString yields "" for a missing element, so a one-element array passes an
                    // empty type.
                    String filePath = jsonArray.optString(0);
                    String mineType = jsonArray.optString(1);
                    open(filePath, mineType);
                    break;
            }
        } catch (JSONException e) {
            // Only malformed JSON arguments are caught here; exceptions thrown from open propagate
            // to the caller.
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }

        callbackManager.success();
        return "true";
    }

    private void open(String filePath, String mineType) {
        String path = AFResourceApi.convertPath(filePath);
        AttachmentUtil.getInstance().openAttachment(engine.getActivity(), path, mineType);

    }

}
