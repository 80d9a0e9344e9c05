/*
 * Holds the SDK's two user-facing download notices in one shared instance.
 */
package mobi.oneway.sdk.data;

public class SdkStrings {
    private static final SdkStrings INSTANCE = new SdkStrings();

    public final String downloadingTip = "开始下载，可在通知栏查看进度";
    public final String alreadyDownloadingTip = "正在下载中，请稍候";

    public static SdkStrings get() {
        return INSTANCE;
    }
}
