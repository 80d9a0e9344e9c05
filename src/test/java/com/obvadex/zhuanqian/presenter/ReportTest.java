/*
 * Tests the reports sent to the app's API through StubServer, read back with received(source) and,
 * for video_watched, through the record log kept in the database. video_watched is sent by
 * MainWebPresenterImpl.playCompleted, which the tests reach by reading the activity's private
 * presenter field through reflection. share_app and the BXM activation go through the page
 * interface. One test points the base URL at a MockWebServer that only fails, to count the tries.
 */
package com.obvadex.zhuanqian.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvadex.zhuanqian.net.RetrofitManager;
import com.obvadex.zhuanqian.ui.activity.MainWebActivity;
import com.obvadex.zhuanqian.ui.activity.PageTestBase;
import com.obvadex.zhuanqian.utils.ZhuanQianUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Reports to the app's API: video_watched (with retries and its record log), share_app, BXM activation. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends PageTestBase {
    /**
     * Waits until the record log has the given number of rows, each counted by the "\nid: " that
     * starts it, then returns the log; waitUntil fails after about 10 s.
     */
    private String records(int rows) throws Exception {
        waitUntil(rows + " records", () -> count(recordLog(), "\nid: ") == rows);
        return recordLog();
    }

    @Test
    public void videoWatchedReportedRetriedAndRecorded() throws Exception {
        startActivity();
        // the page's part: the OneWay video finished (the activity's video task calls this)
        MainWebPresenterImpl presenter = (MainWebPresenterImpl) field(MainWebActivity.class, "presenter").get(activity);
        presenter.playCompleted(activity, "t1", "u1", "v1", "oneway");
        // Reports are sent asynchronously, so the test waits for StubServer to accept one before
        // checking it.
        waitUntil("video_watched", () -> received("video_watched").size() == 1);
        assertEquals("v1", received("video_watched").get(0).get("video_id"));
        String log = records(1);
        assertTrue(log, log.contains("state: 播放完成\nresult: 上报成功: taskid:   t1  Uid:   u1  videoid: v1  SDK：oneway   status:video v1 credited"));
        // A successful report shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // no uid: the sign no longer matches what is sent, the stand-in refuses it four times
        presenter.playCompleted(activity, "t2", null, "v2", "oneway");
        // The failure toast shows only once the last try has failed.
        waitUntil("the failure toast", () -> "oneway 视频奖励上报失败: sign error".equals(ShadowToast.getTextOfLatestToast()));
        // Five rows: the earlier success plus four failed tries, so a failing report is tried four
        // times and each try is recorded.
        log = records(5);
        assertEquals(4, count(log, "result: 错误: taskid:   t2  Uid:   null  videoid:  v2  SDK：oneway  sign error"));
        // StubServer refused every try for v2, so only v1 is in its list.
        assertEquals(1, received("video_watched").size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void videoReportFailureWithoutMessageShown() throws Exception {
        startActivity();
        // a server answering {"code":500} with no msg: the last try fails with ApiException(null)
        MockWebServer failing = new MockWebServer();
        // Five answers are queued, but only four are used, as the request count below shows.
        for (int i = 0; i < 5; i++) failing.enqueue(new MockResponse().setBody("{\"code\":500}"));
        failing.start(InetAddress.getLoopbackAddress(), 0);
        // Set after startActivity, and the presenter's calls below still go to this server;
        // stopAll clears the property after the test.
        System.setProperty(RetrofitManager.BASE_URL_PROPERTY, failing.url("/").toString());
        try {
            MainWebPresenterImpl presenter = (MainWebPresenterImpl) field(MainWebActivity.class, "presenter").get(activity);
            presenter.playCompleted(activity, "t3", "u1", "v3", "oneway");
            waitUntil("the failure toast", () -> ShadowToast.shownToastCount() == 1);
            // The response has no msg, so the toast ends in "null".
            assertEquals("oneway 视频奖励上报失败: null", ShadowToast.getTextOfLatestToast());
            // Four requests is the same count of tries as against StubServer.
            assertEquals(4, failing.getRequestCount());
        } finally {
            failing.shutdown();
        }
    }

    @Test
    public void shareAppReported() throws Exception {
        startActivity();
        page.share_app("u7", "wechat");
        page.share_app("u8", "qq");
        waitUntil("share_app", () -> received("share_app").size() == 2);
        for (Map<String, String> report : received("share_app")) {
            // The two reports may arrive in either order, so each report's channel is matched
            // through its uid.
            assertEquals(report.get("uid").equals("u7") ? "wechat" : "qq", report.get("channel"));
            assertEquals(ZhuanQianUtils.getDeviceID(activity), report.get("device_id"));
        }
    }

    @Test
    public void bxmActivationReported() throws Exception {
        startActivity();
        page.bxmReportingData("bxm-41");
        page.bxmReportingData("bxm-42");
        // Three requests in all: the two activations plus one request that is not an activation;
        // filtering on bxmId keeps only the two activations.
        waitUntil("activations", () -> received().size() == 3);
        String imei = ZhuanQianUtils.getDeviceID(activity);
        // Sorting makes the check hold whatever order the two activations arrived in.
        assertEquals(Arrays.asList("bxm-41 " + imei, "bxm-42 " + imei), received().stream().filter(r -> r.containsKey("bxmId"))
                .map(r -> r.get("bxmId") + " " + r.get("imei")).sorted().collect(Collectors.toList()));
    }
}
