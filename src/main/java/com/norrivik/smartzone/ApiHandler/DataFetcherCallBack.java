/*
 * Single-method callback that reports back a result object, a message and a validity flag.
 */
package com.norrivik.smartzone.ApiHandler;

public interface DataFetcherCallBack {
    void Result(Object result,String message,boolean isValid);
}
