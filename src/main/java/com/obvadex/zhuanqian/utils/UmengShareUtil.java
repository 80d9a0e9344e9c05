/*
 * Builds Umeng web share content and sends it to a social platform chosen by an app constant.
 * getUmWeb assembles the UMWeb card with a title, description and thumbnail, falling back to the
 * launcher icon and a fixed description. share maps the platform code to a SHARE_MEDIA value and
 * starts a ShareAction with the caller's callback.
 */
package com.obvadex.zhuanqian.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.obvadex.zhuanqian.R;
import com.obvadex.zhuanqian.constant.AppConstant;
import com.obvadex.zhuanqian.global.GlobalApplication;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 封装的UMaeng分享工具类
 */
public class UmengShareUtil {
    /**
     * 获取UMWeb对象
     *
     * @param title       标题
     * @param description 描述
     * @param thumbUrl    缩略图url
     * @param targetUrl   分享链接
     */
    public static UMWeb getUmWeb(String title, String description, String thumbUrl,String targetUrl) {
        UMWeb web = new UMWeb(targetUrl);
        // A null or empty thumbUrl uses the launcher icon; otherwise an image from the URL is
        // used, with its own thumb set to a second image of the same URL.
        if (!TextUtils.isEmpty(thumbUrl)) {
            UMImage img = new UMImage(GlobalApplication.getInstance(), thumbUrl);
            img.setThumb(new UMImage(GlobalApplication.getInstance(), thumbUrl));
            web.setThumb(img);//分享图标
        }else {
            web.setThumb(new UMImage(GlobalApplication.getInstance(), R.mipmap.ic_launcher));//分享图标
        }
        web.setTitle(title);//标题
        // A null or empty description is replaced by fixed recommendation text; the title is
        // passed through unchanged, even when null.
        web.setDescription(TextUtils.isEmpty(description)?"一款好玩又赚钱的app推荐给你":description);  //描述
        return web;
    }

    /**
     * 分享
     *
     * @param platform 平台
     * @param web      要分享的web内容
     */
    public static void share(final Activity aty, int platform, final UMWeb web, UMShareListener listener) {
        SHARE_MEDIA shareMedia;
        // The default label sits with SHARE_WX, so any unknown code shares to WeChat friends; the
        // case labels must be compile-time constants.
        switch (platform) {
            case AppConstant.SHARE_PYQ:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;

            case AppConstant.SHARE_WX:
            default:
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;

            case AppConstant.SHARE_QQ:
                shareMedia = SHARE_MEDIA.QQ;
                break;

            case AppConstant.SHARE_QZONE:
                shareMedia = SHARE_MEDIA.QZONE;
                break;

            case AppConstant.SHARE_WEIBO:
                shareMedia = SHARE_MEDIA.SINA;
                break;

        }

        // Sharing starts from the given activity, and the listener receives the result.
        new ShareAction(aty).setPlatform(shareMedia).withMedia(web).setCallback(listener).share();
    }
}
