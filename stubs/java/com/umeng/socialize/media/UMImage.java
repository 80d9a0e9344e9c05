/* Stand-in for the Umeng share SDK (not served by any registry): a share picture, by URL or resource. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final String url;
    final int resId;
    UMImage thumb;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
