/*
 * Immutable pair of a message text and an integer type, both fixed at construction.
 */
package com.obvadex.zhuanqian.event;

public class MyEvent {
    private final String msg;
    private final int type;

    public MyEvent(String msg, int type) {
        this.msg = msg;
        this.type = type;
    }
}
