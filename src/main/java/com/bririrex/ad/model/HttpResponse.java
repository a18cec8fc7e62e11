/*
 * Plain holder with public, mutable fields. bodyString decodes the bytes again on each call, and
 * malformed UTF-8 becomes replacement characters rather than an exception.
 */
package com.bririrex.ad.model;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * HTTP应答：状态码、应答头、应答体
 */
public class HttpResponse {

    public int status;
    public Map<String, List<String>> headers;
    public byte[] body;

    public HttpResponse(int status, Map<String, List<String>> headers, byte[] body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    /**
     * 应答体按UTF-8转为字符串，无应答体时返回null
     */
    public String bodyString() {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }
}
