package cn.teltevex.abi.home.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlUtil {

    /**
     * Decodes %XX escapes as UTF-8; a string that cannot be decoded is returned as given.
     */
    public static String getURLDecoderString(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return str;
        }
    }
}
