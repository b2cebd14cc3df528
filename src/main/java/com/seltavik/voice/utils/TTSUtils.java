package com.seltavik.voice.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads a skill result of speech understanding (AIUIUtils.processNLP), as the page hands it to
 * voicePlay, for audio the skill brings: {"service":..,"data":{"result":[{"url":..}]}}.
 */
public class TTSUtils {

    /**
     * {"url":media,"service":skill} for a skill result with media; null when the result has none,
     * so its answer is to be spoken. Throws for text that is not such a result.
     */
    public static String parse(String textOrObject) throws Exception {
        JSONObject skill = JSONObject.parseObject(textOrObject);
        JSONObject data = skill.getJSONObject("data");
        JSONArray result = data == null ? null : data.getJSONArray("result");
        String url = result == null || result.isEmpty() ? null : result.getJSONObject(0).getString("url");
        if (url == null || url.isEmpty()) {
            return null;
        }
        JSONObject audio = new JSONObject();
        audio.put("url", url);
        audio.put("service", skill.getString("service"));
        return audio.toJSONString();
    }
}
