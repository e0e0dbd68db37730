/*
 * Receives a request's start, then its success or failure, each with a tag and a response object.
 */
package com.misarex;

public interface MyCallback {
    void onStart();
    void onSuccess(String tag,Object response);
    void onFailure(String tag,Object response);

}
