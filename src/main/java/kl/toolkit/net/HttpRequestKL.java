/*
 * Wraps one Apache HTTP request together with the address it was built from. It also derives a
 * 64-bit key from the request's method and URI, which callers use to cache replies and to join
 * duplicate requests. Subclasses fill request and serverPath in their constructors, and addHeader
 * and getKey need request to be set first.
 */
package kl.toolkit.net;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * A request to send: the Apache request plus its address parts.
 */
public class HttpRequestKL {
    public HttpUriRequest request;
    /** scheme://host/path */
    public String serverPath;
    /** The query, "" if none. */
    public String urlParams = "";

    /**
     * Sets the header; a second call with the same name replaces the value.
     */
    public void addHeader(String name, String value) {
        request.setHeader(name, value);
    }

    /**
     * Called just before the request is sent; subclasses may prepare it here.
     */
    public void beforeRequest() {
    }

    /**
     * Names the request (method and address) for the response cache and for joining equal
     * requests.
     */
    public long getKey() {
        return hash(FNV_START, (request.getMethod() + " " + request.getURI()).getBytes());
    }

    static final long FNV_START = 0xcbf29ce484222325L;

    /** 64-bit FNV-1a. */
    static long hash(long h, byte[] bytes) {
        for (byte b : bytes) {
            // Masking with 0xff feeds each byte in as 0 to 255, so (byte) 0x80 mixes in 128 rather
            // than the sign-extended -128.
            h ^= b & 0xff;
            h *= 0x100000001b3L;
        }
        return h;
    }
}
