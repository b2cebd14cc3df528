/*
 * Declares no methods, so it serves only as a type marker.
 */
package cn.teltevex.aflibraries.skinloader.listener;

public interface IResourceParser {
}
