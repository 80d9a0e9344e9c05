/*
 * Callback that receives one string through getdata.
 */
package com.obvadex.zhuanqian.utils;

public interface GetDbData {
    void getdata(String data);
}
