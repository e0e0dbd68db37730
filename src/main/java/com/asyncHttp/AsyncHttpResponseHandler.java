package com.asyncHttp;

/**
 * Receives the stages of one HTTP request: onStart, then onSuccess with the body or onFailure,
 * then onFinish. Every stage does nothing unless overridden.
 */
public class AsyncHttpResponseHandler {

    public void onStart() {
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onFinish() {
    }
}
