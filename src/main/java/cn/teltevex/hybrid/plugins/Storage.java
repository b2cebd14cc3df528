/*
 * Exposes a small key-value store to the web layer, kept by SPStoreUtil under one store name. Both
 * entry points turn the action string into an integer code through StorageAction, then switch on
 * that code to one of five private helpers, each making one SPStoreUtil call. execute reports
 * through the CallbackManager, sending the value for getItem and getLength and an empty string
 * otherwise, while executeSync returns the value directly. An unknown action leaves the code at
 * -1, matches no case, and is reported as success with no store access.
 */
package cn.teltevex.hybrid.plugins;

import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;
import cn.teltevex.hybrid.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 需求：
 * getItem：根据key来获取value,如果key不存在，则返回空  ----- 字符串
 * removeItem:根据key删除该value   ----- 字符串
 * setItem:根据key存储value ----- 键值对字符串
 * clear:清空所有存储   ----- 字符串
 * getLength:获取存储key的数量   ----- 字符串
 */

public class Storage extends AFPlugin {

    /**
     * Every helper passes this name to SPStoreUtil, so all five actions work on the same store.
     */
    private final String STORE_NAME = "HybridStorage";

    @Override
    public String execute(final String action, final String args, final CallbackManager callbackManager) {
        PluginResult.Status status = PluginResult.Status.OK;
        String success = "true";
        // Stays empty for removeItem, clear and setItem, so their success callback carries an
        // empty string.
        String result = "";
        int action_code_value = -1; //设置成-1，defult才有意义；
        try {
            switch (action) {
                case (StorageAction.STORAGE_ACTION_GET_ITEM):
                    action_code_value = Storage.StorageAction.STORAGE_ACTION_GET_ITEM_CODE;
                    break;
                case (StorageAction.STORAGE_ACTION_REMOVE_ITEM):
                    action_code_value = Storage.StorageAction.STORAGE_ACTION_REMOVE_ITEM_CODE;
                    break;
                case (StorageAction.STORAGE_ACTION_CLEAR):
                    action_code_value = Storage.StorageAction.STORAGE_ACTION_CLEAR_CODE;
                    break;
                case (StorageAction.STORAGE_ACTION_GET_LENGTH):
                    action_code_value = Storage.StorageAction.STORAGE_ACTION_GET_LENGTH_CODE;
                    break;
                case (StorageAction.STORAGE_ACTION_SET_ITEM):
                    action_code_value = StorageAction.STORAGE_ACTION_SET_ITEM_CODE;
                    break;
                default:
                    break;
            }

            switch (action_code_value) {
                case (StorageAction.STORAGE_ACTION_GET_ITEM_CODE):
                    // For getItem and removeItem the whole args string is the key; it is not
                    // parsed as JSON.
                    result = getItem(args);
                    break;
                case (StorageAction.STORAGE_ACTION_REMOVE_ITEM_CODE):
                    removeItem(args);
                    break;
                case (StorageAction.STORAGE_ACTION_CLEAR_CODE):
                    clear();
                    break;
                case (StorageAction.STORAGE_ACTION_GET_LENGTH_CODE):
                    result = String.valueOf(getLength());
                    break;
                case (StorageAction.STORAGE_ACTION_SET_ITEM_CODE):
                    // args is JSON array text such as ["k","v"]; getString throws JSONException
                    // when an index is missing, which the catch turns into an error callback and a
                    // "false" return.
                    JSONArray jsonArray = new JSONArray(args);
                    String key = jsonArray.getString(0);
                    String value = jsonArray.getString(1);
                    setItem(key, value);
                    break;
            }
        } catch (Exception e) {
            // Any failure, a JSON parse error included, reports the exception message through
            // error() and skips the success call below.
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }
        callbackManager.success(result);
        return success;
    }


    @Override
    public String executeSync(final String action, final String args) {
        String success = "true";
        // Defaults to "true", so actions with no value to return, and unknown actions, still
        // answer "true".
        String result = "true";
        int action_code_value = -1; //设置成-1，defult才有意义；
        try {
            switch (action) {
                case (StorageAction.STORAGE_ACTION_GET_ITEM):
                    action_code_value = Storage.StorageAction.STORAGE_ACTION_GET_ITEM_CODE;
                    break;
                case (StorageAction.STORAGE_ACTION_REMOVE_ITEM):
                    action_code_value = Storage.StorageAction.STORAGE_ACTION_REMOVE_ITEM_CODE;
                    break;
                case (StorageAction.STORAGE_ACTION_CLEAR):
                    action_code_value = Storage.StorageAction.STORAGE_ACTION_CLEAR_CODE;
                    break;
                case (StorageAction.STORAGE_ACTION_GET_LENGTH):
                    action_code_value = Storage.StorageAction.STORAGE_ACTION_GET_LENGTH_CODE;
                    break;
                case (StorageAction.STORAGE_ACTION_SET_ITEM):
                    action_code_value = Storage.StorageAction.STORAGE_ACTION_SET_ITEM_CODE;
                    break;
                default:
                    break;
            }
            switch (action_code_value) {
                case (StorageAction.STORAGE_ACTION_GET_ITEM_CODE):
                    result = getItem(args);
                    break;
                case (StorageAction.STORAGE_ACTION_REMOVE_ITEM_CODE):
                    removeItem(args);
                    break;
                case (StorageAction.STORAGE_ACTION_CLEAR_CODE):
                    clear();
                    break;
                case (StorageAction.STORAGE_ACTION_GET_LENGTH_CODE):
                    result = String.valueOf(getLength());
                    break;
                case (StorageAction.STORAGE_ACTION_SET_ITEM_CODE):
                    JSONArray jsonArray = new JSONArray(args);
                    // optString gives "" for a missing index instead of throwing, so ["k"] stores
                    // "" under k here, while the async path fails.
                    String key = jsonArray.optString(0);
                    String value = jsonArray.optString(1);
                    setItem(key, value);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The caller learns of a failure only through this "false" result.
            result = "false";
        }
        return result;
    }

    private void setItem(String key, String value) throws JSONException {
        SPStoreUtil.putString(STORE_NAME, key, value);
    }


    private String getItem(String key) {
        // A missing key yields the default "" rather than null.
        return SPStoreUtil.getString(STORE_NAME, key, "");
    }

    private void removeItem(String key) {
        SPStoreUtil.remove(STORE_NAME, key);
    }

    private void clear() {
        SPStoreUtil.clearStoreName(STORE_NAME);
    }

    private int getLength() {
        // The count is the size of the key collection SPStoreUtil returns for this store.
        return SPStoreUtil.getAllKey(STORE_NAME).size();
    }

    /**
     * Maps the action names sent by the web layer to the integer codes the second switch uses;
     * codes must stay distinct from each other and from -1, the no-match value.
     */
    class StorageAction {
        static final String STORAGE_ACTION_GET_ITEM = "getItem";
        static final String STORAGE_ACTION_REMOVE_ITEM = "removeItem";
        static final String STORAGE_ACTION_SET_ITEM = "setItem";
        static final String STORAGE_ACTION_CLEAR = "clear";
        static final String STORAGE_ACTION_GET_LENGTH = "getLength";

        static final int STORAGE_ACTION_GET_ITEM_CODE = 1;
        static final int STORAGE_ACTION_REMOVE_ITEM_CODE = 2;
        static final int STORAGE_ACTION_CLEAR_CODE = 3;
        static final int STORAGE_ACTION_GET_LENGTH_CODE = 4;
        /**
         * setItem takes 0, so the codes run 0 to 4 with none reused.
         */
        static final int STORAGE_ACTION_SET_ITEM_CODE = 0;
    }
}
