package com.obvadex.interface1;

import com.obvadex.view.Native;

/**
 * Native here is com.obvadex.view.Native, not InvenoAd.Native.
 */
public interface MyCallBack {
    void setNative(Native nativ);
}
