package com.misarex;

/**
 * The {errorcode, data} reply of the server, parsed by Gson with the data type of the request.
 * errorcode is read as text ("0" is success) whether the server sends it as a number or a string.
 */
public class HttpResult<T> {
    private String errorcode;
    private T data;

    public String getErrorcode() {
        return errorcode;
    }

    public T getData() {
        return data;
    }
}
