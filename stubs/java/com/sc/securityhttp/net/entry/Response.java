// Stand-in for com.sc.securityhttp.net.entry.Response of the "securityhttp" client library, which the
// project cannot obtain. Written from its callers (BaseEngine reads code, body and response).
package com.sc.securityhttp.net.entry;

/**
 * What SecurityHttpClient hands back: the HTTP status, the body text already read, and the okhttp
 * response it came from (its body is consumed and closed).
 */
public class Response {

    public final int code;

    public final String body;

    public final okhttp3.Response response;

    public Response(int code, String body, okhttp3.Response response) {
        this.code = code;
        this.body = body;
        this.response = response;
    }
}
