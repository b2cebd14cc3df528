/*
 * Returns a new random UUID in its 36-character string form.
 */
package cn.teltevex.aflibraries.utils;

import java.util.UUID;

public class UUIDUtil {

    public static String generator() {
        return UUID.randomUUID().toString();
    }
}
