/*
 * Polls, at a fixed interval in seconds, whether the app named by a package name is in the
 * foreground, and reports each tick to the caller's listener. startTimer builds a key from the
 * package name plus the task id. It starts an RxJava interval on the io scheduler and subscribes a
 * CountDownTimerSubscriber, which registers its subscription with RxSubscriptionManager under that
 * key. The static lastTask key lets each new task cancel the previous one, so one task is counted
 * at a time. Each tick checks the foreground app with ActivityManager running tasks before Android
 * 5.0 and with UsageStatsManager from 5.0 on.
 */
package com.obvadex.zhuanqian.utils;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obvadex.zhuanqian.global.GlobalApplication;
import com.obvadex.zhuanqian.rx.RxSubscriptionManager;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * rx实现的计时类
 */

public class RxCountDownTimer {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RxCountDownTimer instance = null;
    /**
     * Interval period in seconds, shared by all timers; 30 until the constructor overwrites it.
     */
    private static long delayTime = 30;
    /**
     * Key of the most recently started task; static, so it survives across calls and lets
     * startTimer cancel that task.
     */
    private static String lastTask;

    /**
     * Writes the static field, so creating the instance sets the period for every later startTimer
     * call.
     */
    private RxCountDownTimer(long delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * isInForeground is called once per tick with the seconds credited for that tick (delayTime or
     * 0); taskFinish receives the total seconds counted.
     */
    public interface onUpdateAppStatusListener {
        void isInForeground(boolean isInForeground, long timeCast);

        void taskFinish(long timeUse);
    }


    /**
     * Later calls return the existing instance, so their delayTime argument is not applied.
     */
    public static RxCountDownTimer getInstance(long delayTime) {

        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new RxCountDownTimer(delayTime);
                }
            }
        }

        return instance;
    }

    /**
     * 开始计时
     */
    public void startTimer(String pkgName, String taskId, final onUpdateAppStatusListener listener) {
        // The key joins both strings, e.g. "com.example.app" + "12" gives "com.example.app12"; an
        // active registration under that key means the task is already counting, so repeat calls
        // do nothing.
        if (RxSubscriptionManager.getsInstance().contains(pkgName + taskId)) {
            return;
        }
        // Only a different earlier key is cancelled, which stops ticks from the old task before
        // the new one starts.
        if(!TextUtils.isEmpty(lastTask) && !TextUtils.equals(lastTask,pkgName + taskId)){
            RxSubscriptionManager.getsInstance().cancel(lastTask);//取消上次未完成的任务
        }
        lastTask = pkgName + taskId; // 设置为当前任务 便于下次任务来的时候取消上次任务
        // The first tick comes after delayTime seconds and then every delayTime; with 30 that is
        // 30 s, 60 s, 90 s. Ticks run on an io thread, so listener callbacks arrive off the main
        // thread.
        Flowable.interval(delayTime, delayTime
                , TimeUnit.SECONDS
                , Schedulers.io()).subscribe(new CountDownTimerSubscriber<Object>(pkgName, taskId, pkgName + taskId, delayTime, new onUpdateAppStatusListener() {
            @Override
            public void isInForeground(boolean isForeground, long timeCast) {
                if (listener != null) {
                    listener.isInForeground(isForeground,timeCast);
                }
            }

            @Override
            public void taskFinish(long timeUse) {
                if (listener != null) {
                    listener.taskFinish(timeUse);
                }
            }
        }));
    }

    /**
     * One subscriber per started task; its fields keep running counts between ticks.
     */
    private class CountDownTimerSubscriber<T> implements Subscriber<T> {
        /**
         * Replaced in the constructor by the pkgName + taskId key, which is the name used in
         * RxSubscriptionManager.
         */
        private String tag = "RxCountDownTimer";
        protected String pkgName;
        protected String taskId;
        private final long delayTime;
        private final onUpdateAppStatusListener listener;
        /**
         * Wall-clock seconds at subscription; only used to log elapsed seconds on each tick.
         */
        private long castTime = 0;
        // 总次数
        private int totalNum = 0;
        private long lastTotalTime = 0;
        // 上次第一次执行的时间戳
        private long firstTimeStamp = 0;
        /**
         * Foreground milliseconds recorded when the bucket at firstTimeStamp was first seen;
         * getHistoryApp subtracts it to get usage since then.
         */
        private long totalTimeInForeground = 0;

        public CountDownTimerSubscriber(String pkgName, String taskId, String tag, long delayTime, onUpdateAppStatusListener listener) {
            this.pkgName = pkgName;
            this.taskId = taskId;
            this.delayTime = delayTime;
            this.listener = listener;
            this.tag = tag;
        }

        @Override
        public void onSubscribe(Subscription d) {
            // Unbounded demand, because an interval cannot slow down and fails with a backpressure
            // error once it emits beyond what was requested.
            d.request(Long.MAX_VALUE);
            // This registration is what contains and cancel in startTimer look up.
            RxSubscriptionManager.getsInstance().add(tag, d);
            castTime = System.currentTimeMillis() / 1000;
            LogUtil.e("RxCountDownTimer", "time start!!");
        }

        @Override
        public void onError(Throwable e) {
            LogUtil.e("RxCountDownTimer", "onError = " + e.getMessage());
            // Dropping the entry lets a later startTimer call with the same key start again.
            RxSubscriptionManager.getsInstance().remove(tag);
        }

        @Override
        public void onNext(T o) {
            boolean isInForeground = true;
            // Stays 0 unless the check finds the app in front, so a background tick reports 0
            // seconds.
            long timeCast = 0;
            LogUtil.e("RxCountDownTimer", "onNext TimeCast= " + ((System.currentTimeMillis() / 1000) - castTime));

            //android 5.0以上使用Api获取前台应用
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below API 21 the running-task list is used; each foreground tick credits
                // delayTime, e.g. three foreground ticks at 30 give totalNum 3.
                isInForeground = checkIsInForeground();
                if (isInForeground) {
                    totalNum++;
                    timeCast = delayTime;
                }
            } else {
                // From API 21 the most recently used package from usage stats decides the result.
                isInForeground = isAppInForeground();
                if (isInForeground) {
                    LogUtil.e("RxCountDownTimer","isForeground = "+true);
                    timeCast = delayTime;
                    totalNum++;
                }else{
                    LogUtil.e("RxCountDownTimer","isForeground = "+false);
                }
            }

            if (listener != null) {
                // Called on every tick, foreground or not.
                listener.isInForeground(isInForeground,timeCast);
            }
        }

        @Override
        public void onComplete() {
            // Removes the registration first so the same key can be started again.
            RxSubscriptionManager.getsInstance().remove(tag);
            long timeUse = 0;
            // Before API 21 the total is ticks times period, e.g. 4 * 30 = 120 seconds; on later
            // versions it stays 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                timeUse = totalNum * delayTime;
            }
            if (listener != null) {
                listener.taskFinish(timeUse);
            }
        }

        private boolean checkIsInForeground() {
            boolean isForeground = false;
            ActivityManager mActivityManager = (ActivityManager) GlobalApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most one task, the one on top.
            List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
            for (ActivityManager.RunningTaskInfo taskInfo : list) {
                LogUtil.i(this, "topStack packageName---->" + taskInfo.topActivity.getPackageName());
                // True only when both the top and the base activity belong to pkgName, so the task
                // is that app's own.
                if (taskInfo.topActivity.getPackageName().equals(pkgName)) {
                    if (taskInfo.baseActivity.getPackageName().equals(pkgName)) {
                        return true;
                    }
                }
            }

            return isForeground;
        }


        private  long getHistoryApp() {
            // Window ends now and starts one day earlier, since adding -1 to DAY_OF_WEEK moves
            // back one day.
            Calendar calendar = Calendar.getInstance();
            long endTime = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_WEEK, -1);
            long startTime = calendar.getTimeInMillis();
            long timeUse = 0;

            UsageStatsManager manager = (UsageStatsManager)GlobalApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    null != manager) {
                // Weekly buckets overlapping the one-day window are returned.
                List<UsageStats> statsList = manager.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, startTime, endTime);
                if (null != statsList && !statsList.isEmpty()) {

                    for (UsageStats item : statsList) {
                        // Substring match, so any package whose name contains pkgName also counts.
                        if (item.getPackageName().contains(pkgName)) {
                            // 第一次
                            if (item.getFirstTimeStamp() > firstTimeStamp) {
                                firstTimeStamp = item.getFirstTimeStamp();
                                totalTimeInForeground = item.getTotalTimeInForeground();
                                LogUtil.e("usageStats", "packageName:" + item.getPackageName() + "," + "总计使用时间（毫秒值）=" + item.getTotalTimeInForeground());
                            }
                            // 本次时间
                            if (item.getFirstTimeStamp() == firstTimeStamp) {
                                // Result is in milliseconds, e.g. baseline 120000 and current
                                // total 150000 give 30000.
                                timeUse = (item.getTotalTimeInForeground() - totalTimeInForeground);
                                LogUtil.e("usageStats", "packageName:" + item.getPackageName() + "," + "总计使用时间（毫秒值）=" + item.getTotalTimeInForeground());
                            }
                            LogUtil.e("usageStats---->", "packageName---->" + item.getPackageName());
                            LogUtil.e("usageStats---->", "本次使用时间（毫秒值）---->" + timeUse);
                            LogUtil.e("usageStats---->", "最后使用时间（毫秒值）" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.getLastTimeUsed()));
                        }
                    }
                }else{
                    // An empty result is taken as missing usage access; when
                    // ZhuanQianUtils.checkUsageAccessPermission returns false,
                    // openUsageAccessPermission is called.
                    if (!ZhuanQianUtils.checkUsageAccessPermission()){
                        ZhuanQianUtils.openUsageAccessPermission();
                    }
                }
            }
            return timeUse;
        }

        /**
         * 检查应用是否处于前台
         */
        private boolean isAppInForeground() {
            // Same one-day window as getHistoryApp.
            Calendar calendar = Calendar.getInstance();
            long endTime = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_WEEK, -1);
            long startTime = calendar.getTimeInMillis();
            UsageStatsManager usm = (UsageStatsManager)GlobalApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
            long ts = System.currentTimeMillis();
            List<UsageStats> queryUsageStats = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    null != usm) {
                // Returns false when the list is null or empty, so without usage data every tick
                // reports background.
                queryUsageStats = usm.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, startTime, endTime);
                if (queryUsageStats != null && !queryUsageStats.isEmpty()) {

                    // Sorted by last-used time ascending; when two entries share a time, the later
                    // one in the list replaces the earlier.
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : queryUsageStats) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (!mySortedMap.isEmpty()) {
                        // The largest key is the most recently used package, which is taken as the
                        // foreground app.
                        String topPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();

                        LogUtil.e("TopPackage Name", topPackageName);

                        // Exact match here, unlike the substring match in getHistoryApp.
                        return this.pkgName.equals(topPackageName);

                    }
                }
            }
            return false;
        }

    }
}
