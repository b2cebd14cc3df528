/*
 * Unchecked exception that carries only a detail message to RuntimeException.
 */
package cn.teltevex.aflibraries.exception;

public class ConfigException extends RuntimeException {
    public ConfigException(String detailMessage) {
        super(detailMessage);
    }
}
