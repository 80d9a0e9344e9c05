/* Stand-in for the Umeng share SDK (not served by any registry): the activity Weibo answers a share to. */
package com.umeng.socialize.media;

import android.app.Activity;

/**
 * This activity is empty here; Umeng's handles Weibo's share answer.
 */
public class WBShareCallBackActivity extends Activity {
}
