/*
 * Contract with one method taking a tag string for info logging.
 */
package cn.teltevex.aflibraries.utils;

public interface GeneralLogRegisterBase {
    public void logInfo(String tag);
}
