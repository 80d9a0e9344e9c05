/*
 * Tests the page's share call for types 1 to 5. Each call starts a chooser whose title names the
 * platform, and the chooser wraps an ACTION_SEND intent that carries the subject, the text lines
 * and a thumbnail in a "thumb" extra; a success toast follows. The test also covers an empty
 * picture and text, and a type with no platform.
 */
package com.obvadex.zhuanqian.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvadex.zhuanqian.R;
import com.obvadex.zhuanqian.ui.activity.PageTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The page shares a link to WeChat, Moments, QQ, Qzone and Weibo through the Umeng share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends PageTestBase {
    /**
     * Takes the next started activity, checks that it is a chooser titled with the platform, and
     * returns the intent it wraps.
     */
    private Intent shared(String platform) throws Exception {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(platform, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesLinkAndPictureToEachPlatform() throws Exception {
        startActivity();
        // Indexed by type - 1, so type 1 is WEIXIN_CIRCLE and type 5 is SINA.
        String[] platforms = {"WEIXIN_CIRCLE", "WEIXIN", "QQ", "QZONE", "SINA"};
        for (int type = 1; type <= 5; type++) {
            String link = "https://web.earnapp.example/invite?u=" + type;
            page.share(type, "赚钱 " + type, "邀请 " + type, link, "https://img.earnapp.example/" + type + ".png");
            Intent send = shared(platforms[type - 1]);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("赚钱 " + type, send.getStringExtra(Intent.EXTRA_SUBJECT));
            // The text is the title, the description and the link, one per line; for type 3 that
            // is "赚钱 3", "邀请 3" and the link ending "?u=3".
            assertEquals("赚钱 " + type + "\n邀请 " + type + "\n" + link, send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("https://img.earnapp.example/" + type + ".png", send.getStringExtra("thumb"));
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
        // no picture and no text: the launcher icon and the fixed line
        page.share(2, "赚钱", "", "https://web.earnapp.example/", "");
        Intent send = shared("WEIXIN");
        // An empty description is replaced by a fixed line between the title and the link.
        assertEquals("赚钱\n一款好玩又赚钱的app推荐给你\nhttps://web.earnapp.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        // With an empty picture URL the thumbnail becomes the launcher icon, given as an
        // android.resource URI.
        assertEquals("android.resource://com.obvadex.zhuanqian/" + R.mipmap.ic_launcher, send.getStringExtra("thumb"));
        // a type the page has no platform for shares nothing
        page.share(8, "赚钱", "", "https://web.earnapp.example/", "");
        // Type 8 starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
