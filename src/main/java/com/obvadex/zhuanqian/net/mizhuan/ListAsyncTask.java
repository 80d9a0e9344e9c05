/*
 * Fetches the task list on a background thread through VelviliaUtil.fetch. Back on the main
 * thread, it starts a DetailAsyncTask for the first task when the result is ok and the list is
 * non-empty; any other result logs its message.
 */
package com.obvadex.zhuanqian.net.mizhuan;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import velvilia.plat.util.VelviliaUtil;
import velvilia.plat.util.ResponseResult;

public class ListAsyncTask extends AsyncTask<String, Void, ResponseResult> {
    Context context;

    public ListAsyncTask(Context context) {
        super();

        this.context = context;
    }

    @Override
    protected ResponseResult doInBackground(String... params) {
        Log.d("bbbb", "doInBackground");
        VelviliaUtil velviliaUtil = VelviliaUtil.getVelviliaConnect(context);
        ResponseResult rs = velviliaUtil.fetch();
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

        // isok is tested first, so getTasks is read only on success; an ok result with an empty
        // list falls through to the else branch.
        if (response.isok() && !response.getTasks().isEmpty()) {
            Log.d("bbbb", response.getTasks().get(0).getPackageName() + "-------" + response.getTasks().get(0).getName());

            DetailAsyncTask detailAsyncTask = new DetailAsyncTask(context, response.getTasks().get(0));
            // This runs inside onPostExecute, so it is on the main thread, as AsyncTask.execute
            // requires.
            detailAsyncTask.execute();

        } else {
            Log.d("bbbb", response.getMsg());
        }
    }

}
