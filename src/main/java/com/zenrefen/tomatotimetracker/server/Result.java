package com.zenrefen.tomatotimetracker.server;

import androidx.annotation.Keep;

/**
 * The app server's answer: {code, msg, data}. Code 200 is success; 4009 means the phone's clock
 * differs too much from the server's.
 */
@Keep
public class Result<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccessful() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
