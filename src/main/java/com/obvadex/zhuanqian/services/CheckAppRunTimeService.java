/*
 * Foreground Android service whose binder starts measuring how long a task's app spends in the
 * foreground, posting the summed time periodically as an UpdateTimeEvent on EventBus.
 * onStartCommand promotes the service to the foreground with a notification that opens
 * MainWebActivity. onDestroy starts the service again unless the application's exit flag is set.
 * startTimer waits APP_STARTTIMER ms, then hands the package and task to RxCountDownTimer, whose
 * reports are summed and flushed at most once per APP_UPDATETIME seconds.
 */
package com.obvadex.zhuanqian.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvadex.zhuanqian.R;
import com.obvadex.zhuanqian.constant.AppConstant;
import com.obvadex.zhuanqian.event.UpdateTimeEvent;
import com.obvadex.zhuanqian.global.GlobalApplication;
import com.obvadex.zhuanqian.rx.RxSubscriptionManager;
import com.obvadex.zhuanqian.ui.activity.MainWebActivity;
import com.obvadex.zhuanqian.utils.LogUtil;
import com.obvadex.zhuanqian.utils.RxCountDownTimer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class CheckAppRunTimeService extends Service {

    /**
     * One binder instance is handed to every client that binds.
     */
    private MyBinder myBinder = new MyBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器
        Intent nfIntent = new Intent(this, MainWebActivity.class); //点击后跳转的界面，可以设置跳转数据
        Notification notification;

        // 设置PendingIntent
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)) // 设置下拉列表中的图标(大图标)
                .setContentTitle(getResources().getString(R.string.app_name) + "运行中") // 设置下拉列表里的标题
                .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                .setContentText("马上开始赚钱吧~") // 设置上下文内容
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

        notification = builder.build(); // 获取构建好的Notification
        // The notification id is a fixed nonzero constant, because startForeground rejects an id
        // of 0.
        this.startForeground(0x29A, notification);
        // The incoming flags are not forwarded; START_STICKY is passed in their place, and the
        // base implementation's return value is used.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
        // While exit is false, destroying the service starts it right away again, so stopping it
        // for good requires setting exit first.
        if (!GlobalApplication.getInstance().exit) {
            startService(new Intent(GlobalApplication.getInstance(), CheckAppRunTimeService.class));
        }
    }

    public class MyBinder extends Binder {
        /**
         * @param pkg       检测包名
         * @param uId       用户id
         * @param taskId    任务Id
         * @param startTime 为空时才开启定时器
         */
        public void startTimer(final String pkg, final String taskId, final String uId, String startTime) {
            // A non-empty startTime means no timing is started and the call does nothing.
            if (TextUtils.isEmpty(startTime)) {
                // Emits a single value after APP_STARTTIMER ms, delivered on the main thread.
                Flowable.timer(AppConstant.APP_STARTTIMER, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Long>() {
                            // lasttime and totalTime belong to this one subscriber, so each
                            // startTimer call keeps its own window and its own sum.
                            long lasttime = System.currentTimeMillis() / 1000;
                            long totalTime = 0;

                            @Override
                            public void onSubscribe(Subscription s) {
                                s.request(Long.MAX_VALUE);
                                // The fixed tag means a second startTimer call replaces the
                                // earlier entry, which then can no longer be cancelled by tag.
                                RxSubscriptionManager.getsInstance().add("timer", s);
                                // Moves the window start to the moment the delay ends, so the
                                // first flush is timed from when monitoring begins; e.g. a 5000 ms
                                // delay subscribed at 100000 ms gives lasttime 105.
                                lasttime = (System.currentTimeMillis() + AppConstant.APP_STARTTIMER) / 1000;
                            }

                            @Override
                            public void onNext(Long aLong) {
                                //onNext在延迟5秒后执行一次；开启Runnable
                                RxCountDownTimer.getInstance(AppConstant.APP_CHECKDELAY).startTimer(pkg, taskId, new RxCountDownTimer.onUpdateAppStatusListener() {
                                    @Override
                                    public void isInForeground(boolean isInForeground, long foregroundTime) {
                                        long currentTime = System.currentTimeMillis() / 1000;
                                        totalTime += foregroundTime;
                                        // Flush rule: once APP_UPDATETIME seconds have passed
                                        // since lasttime, the sum is posted and then reset; e.g.
                                        // with 60, lasttime 105 and a callback at 166, 61 >= 60,
                                        // so the total is posted and lasttime becomes 166.
                                        if (currentTime - lasttime >= AppConstant.APP_UPDATETIME) {
                                            // A zero sum posts nothing, but the window and the sum
                                            // are still reset below.
                                            if (totalTime != 0)
                                                EventBus.getDefault().post(new UpdateTimeEvent(pkg, taskId, uId, totalTime));
                                            lasttime = currentTime;
                                            LogUtil.e("RxCountDownTimer", "PKG = " + pkg + " DelayUpdateTime = " + AppConstant.APP_UPDATETIME + ",updateTime = " + totalTime);
                                            totalTime = 0;
                                        }
                                        LogUtil.e("RxCountDownTimer", "PKG = " + pkg + " isInForeground,time = " + foregroundTime);
                                    }

                                    @Override
                                    public void taskFinish(long foregroundTotalTime) {
                                        LogUtil.e("RxCountDownTimer", "PKG = " + pkg + " isInForegroundTotaltime = " + foregroundTotalTime);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable t) {
                                // On error the registered subscription is cancelled and dropped
                                // from the registry.
                                RxSubscriptionManager.getsInstance().cancel("timer");
                            }

                            @Override
                            public void onComplete() {
                                // After the single tick the entry is only removed, since a
                                // completed subscription has nothing left to cancel.
                                RxSubscriptionManager.getsInstance().remove("timer");
                            }
                        });
                LogUtil.e("RxCountDownTimer", "time ready!!");
            }
        }
    }
}
