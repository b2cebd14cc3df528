/*
 * Mutable record of one HTTP exchange: the request line, body and length, request and response
 * times, response status, message, body and length, plus headers. Every value is kept as a String,
 * so callers must format numbers and times before setting them. Only setters are declared in this
 * class.
 */
package cn.teltevex.aflibraries.network.http;

import java.util.ArrayList;
import java.util.List;

/**
 * AFHttpLogger为一次HTTP请求填写的日志记录，交给各HttpLogRegisterBase
 */
public class RequestInfo {

    private String version;
    private String requestUrl;
    private String requestMethod;
    private String requestBody;
    private String requestContentLength;
    private String requestTime;
    private String responseTime;
    private String period;
    private String responseStatus;
    private String responseMessage;
    private String responseBody;
    private String responseContentLength;
    /** {kind ("request"/"response"), name, value} */
    private final List<String[]> headers = new ArrayList<>();

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public void setRequestContentLength(String requestContentLength) {
        this.requestContentLength = requestContentLength;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setResponseContentLength(String responseContentLength) {
        this.responseContentLength = responseContentLength;
    }

    /**
     * Each call appends one triple. Request and response headers share this single list and are
     * told apart only by kind.
     */
    public void addHeader(String kind, String name, String value) {
        headers.add(new String[]{kind, name, value});
    }
}
