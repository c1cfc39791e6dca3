package com.eltavex.base.common.callback;

/**
 * Result of a request: exactly one of these is called per request.
 */
public interface ResponseCallback {

    /**
     * data is untyped; callers cast it to what the request returns.
     */
    void onSuccess(Object data);

    void onFailure(int code, String message);
}
