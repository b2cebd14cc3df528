package com.seltavik.voice.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

/**
 * Stand-in for iFlytek AIUI speech understanding, a service that can't be had here. processNLP
 * takes the recording (16 kHz, 16-bit mono PCM) and answers in AIUI's result form; no words are
 * recognised, so every recording comes back not understood (rc 4) with empty text. A recording that
 * isn't there fails as sending it would.
 */
public class AIUIUtils {

    public static String processNLP(String pcmPath) throws IOException, ParseException, InterruptedException {
        if (!new File(pcmPath).isFile()) {
            throw new FileNotFoundException(pcmPath);
        }
        JSONObject result = new JSONObject();
        result.put("rc", 4);
        result.put("text", "");
        return result.toJSONString();
    }
}
