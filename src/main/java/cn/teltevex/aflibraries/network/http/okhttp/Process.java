/*
 * Callback that receives upload progress as a percentage string from ProcessRequestBody.
 */
package cn.teltevex.aflibraries.network.http.okhttp;

public interface Process {

    void process(String process);

}
