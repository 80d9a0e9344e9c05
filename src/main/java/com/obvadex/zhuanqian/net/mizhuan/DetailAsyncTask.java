/*
 * Looks up the details of one Ads item on a background thread through
 * VelviliaUtil.getVelviliaConnect. The result is then logged on the main thread: the ad's name and
 * package when isok is true, otherwise its message.
 */
package com.obvadex.zhuanqian.net.mizhuan;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import velvilia.plat.Ads;
import velvilia.plat.util.VelviliaUtil;
import velvilia.plat.util.ResponseResult;

public class DetailAsyncTask extends AsyncTask<String, Void, ResponseResult> {
    private Context context;
    private Ads myAds;

    public DetailAsyncTask(Context context, Ads ads) {
        super();

        this.context = context;
        this.myAds = ads;
    }

    @Override
    protected ResponseResult doInBackground(String... params) {

        Log.d("bbbb", "doInBackground");
        VelviliaUtil velviliaUtil = VelviliaUtil.getVelviliaConnect(context);


        ResponseResult rs = velviliaUtil.appDetail(myAds);
        // Cancellation discards a lookup that has already finished. A cancelled AsyncTask reports
        // to onCancelled, not onPostExecute, so the null check there handles a null from
        // appDetail.
        if (isCancelled()) {
            Log.d("bbbb", "return");
            rs = null;
        }
        return rs;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ResponseResult response) {
        if (response == null) {
            Log.d("bbbb", "response==null");
            return;
        }

        if (response.isok()) {
            Log.d("bbbb", response.getAds().getName() + "+++++" + response.getAds().getPackageName());



        } else {
            Log.d("bbbb", response.getMsg());
        }

    }

}
