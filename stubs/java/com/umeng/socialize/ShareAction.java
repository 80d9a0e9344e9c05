/*
 * Stand-in for the Umeng share SDK (not served by any registry). Without the social apps it does the
 * plain work a phone can: it offers the page's title, description, link and picture address to the
 * system's share sheet (ACTION_SEND, titled with the platform) and tells the listener how it went.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, web.title);
        send.putExtra(Intent.EXTRA_TEXT, web.title + "\n" + web.description + "\n" + web.url);
        send.putExtra("thumb", web.thumbAddress(activity.getPackageName()));
        try {
            activity.startActivity(Intent.createChooser(send, platform.name()));
            // This runs once the chooser opens, not when a share completes, unlike Umeng, which
            // reports the platform's answer.
            if (listener != null) listener.onResult(platform);
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(platform, e);
        }
    }
}
