package com.obvadex.zhuanqian.net.response;

/**
 * The server's answer: {"code":200,"msg":"...","data":...}; any other code is a failure.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    /**
     * Only 200 counts as success; a code missing from the JSON stays 0 and so fails.
     */
    public boolean isResponseOK() {
        return code == 200;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
