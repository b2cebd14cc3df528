/*
 * Records analytics events from the web page with MobclickAgent. The two demo actions log a "shop"
 * event carrying parameters as its type and echo the parameters back. onEvent reads a JSON object
 * whose "type" picks how the event is recorded. Every path ends in a success callback, with
 * "false" when an exception was caught.
 */
package cn.teltevex.abi.plugins;

import android.text.TextUtils;
import android.util.Log;

import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengPlugin extends AFPlugin {

    @Override
    public String execute(String action, String parameters,
                          final CallbackManager pluginFacade) {
        String result = "true";
        try {
            switch (action) {
                case "demo1":
                    result = "接收到参数：" + parameters;
                    Map<String, String> map = new HashMap<>();
                    map.put("type", parameters);
                    MobclickAgent.onEvent(engine.getActivity(), "shop", map);
                    break;
                case "demo2":
                    Map<String, String> map2 = new HashMap<>();
                    map2.put("type", parameters);
                    MobclickAgent.onEvent(engine.getActivity(), "shop", map2);
                    result = "接收到参数：" + parameters;
                    break;
                case "onEvent":
                    onEventHandler(parameters);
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

    public void onEventHandler(String args) throws JSONException {
        Log.i("onEventHandler", "rawArgs" + args);
        JSONObject obj = new JSONObject(args);
        Map<String, String> map = jsonToHashMap(obj);
        // Events missing type or eventID are dropped silently, and the call still reports "true".
        if (TextUtils.isEmpty(map.get("type")) || TextUtils.isEmpty(map.get("eventID")))
            return;

        String name = map.get("eventID");
        String type = map.get("type");

        // Removed so they are not sent as attributes in the map-based cases below.
        map.remove("eventID");
        map.remove("type");

        // Example: {"eventID":"buy","type":"2","item":"book"} records "buy" with the attribute
        // item=book. Type "1" sends only "value" as a label, type "3" sends "du" as the numeric
        // value, and any other type records nothing.
        if (type.equals("0")) {
            MobclickAgent.onEvent(engine.getActivity(), name);
        } else if (type.equals("1")) {
            String label = map.get("value");
            if (TextUtils.isEmpty(label)) {
                MobclickAgent.onEvent(engine.getActivity(), name);
            } else {
                MobclickAgent.onEvent(engine.getActivity(), name, label);
            }
        } else if (type.equals("2")) {
            MobclickAgent.onEvent(engine.getActivity(), name, map);
        } else if (type.equals("3")) {
            String duration = map.get("du");
            map.remove("du");
            // A missing or non-integer "du", such as "2.5", makes parseInt throw, and execute
            // turns that into "false".
            MobclickAgent.onEventValue(engine.getActivity(), name, map, Integer.parseInt(duration));
        }
    }

    private Map<String, String> jsonToHashMap(JSONObject obj) {
        Map<String, String> map = new HashMap<>();
        Iterator keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next() + "";
            // optString gives every value as text, so a JSON number 30 becomes "30"; that is what
            // lets "du" reach parseInt.
            Object value = obj.optString(key);
            map.put(key, String.valueOf(value));
        }
        return map;
    }
}
