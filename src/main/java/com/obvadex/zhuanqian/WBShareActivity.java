/*
 * Empty subclass of the Umeng Weibo share callback activity, adding no behavior.
 */
package com.obvadex.zhuanqian;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
