package com.obvadex.zhuanqian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvadex.zhuanqian.constant.AppConstant;
import com.obvadex.zhuanqian.services.CheckAppRunTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsMainPageAndService() {
        ActivityController<MainWebActivity> controller = Robolectric.buildActivity(MainWebActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainWebActivity activity = controller.get();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CheckAppRunTimeService.class.getName(), service.getComponent().getClassName());
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppConstant.getMainWebUrl(), shadowOf(web).getLastLoadedUrl());
    }
}
