/*
 * Events marking an APK download's start, finish or error.
 */
package mobi.oneway.sdk.constant;

public enum AppEvent {
    DOWNLOAD_APK_START, DOWNLOAD_APK_FINISH, DOWNLOAD_APK_ERROR
}
