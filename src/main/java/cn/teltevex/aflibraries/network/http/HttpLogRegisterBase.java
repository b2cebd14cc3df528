/*
 * Callback that receives each completed RequestInfo record after a response.
 */
package cn.teltevex.aflibraries.network.http;

public interface HttpLogRegisterBase {
    void requestInfo(RequestInfo httpLog);
}
