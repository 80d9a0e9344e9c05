/* Stand-in for the Umeng share SDK (not served by any registry): a web page to share. */
package com.umeng.socialize.media;

public class UMWeb {
    public final String url;
    public String title;
    public String description;
    public UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The picture's address, or android.resource address of a resource picture. */
    public String thumbAddress(String packageName) {
        if (thumb == null) return null;
        return thumb.url != null ? thumb.url : "android.resource://" + packageName + "/" + thumb.resId;
    }
}
