/*
 * Unchecked exception that carries only a message, so it passes through callers without throws
 * clauses.
 */
package com.obvadex.zhuanqian.net;

public class ApiException extends RuntimeException {
    public ApiException(String msg) {
        super(msg);
    }
}
