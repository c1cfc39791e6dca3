// Stand-in for com.sc.securityhttp.domain.ResultInfo of the "securityhttp" client library, which the
// project cannot obtain. Written from its callers: the JSON answer {"code":..,"msg":..,"data":..}
// that Gson fills, plus the okhttp response it came with.
package com.sc.securityhttp.domain;

/**
 * One server answer. code 1 means success; msg is the server's text; data is the payload.
 */
public class ResultInfo<T> {

    private int code;

    private String msg;

    private T data;

    /** The HTTP response the answer was read from; not part of the JSON. */
    private transient okhttp3.Response response;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    /** The message is the same field as msg. */
    public void setMessage(String message) {
        this.msg = message;
    }

    public T getData() {
        return data;
    }

    public void setResponse(okhttp3.Response response) {
        this.response = response;
    }
}
