/*
 * Hook whose no-argument appCreated AFApplication calls through reflection on each listener class
 * named in its XML assets.
 */
package cn.teltevex.aflibraries.components;

public interface ApplicationRegister {
    void appCreated();
}
