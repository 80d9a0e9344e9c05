/*
 * Describes the result of a version check: whether an update is needed and whether it is forced.
 * It also carries the new version string, download URL, change notes, release time and package MD5
 * value, with getters, setters and a toString listing every field.
 */
package com.obvadex.zhuanqian.event;

import java.io.Serializable;

/**
 * Serializable, so it can be placed in an Intent or Bundle extra. It declares no serialVersionUID,
 * so the default computed one applies.
 */
public class VersionUpdateEvent implements Serializable {

    /**
     * Both booleans default to false, so an instance with no setters called reads as no update
     * needed and not forced.
     */
    private boolean need_update;
    private String version;
    private String download_url;
    private String update_content;
    private boolean force_update;
    private String release_time;
    /**
     * Held as the text given; this class does no hashing and no checking against a file.
     */
    private String pkg_md5;

    public boolean isNeed_update() {
        return need_update;
    }

    public void setNeed_update(boolean need_update) {
        this.need_update = need_update;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }

    public String getPkg_md5() {
        return pkg_md5;
    }

    public void setPkg_md5(String pkg_md5) {
        this.pkg_md5 = pkg_md5;
    }

    @Override
    public String toString() {
        return "VersionUpdateEvent{" +
                "need_update=" + need_update +
                ", version='" + version + '\'' +
                ", download_url='" + download_url + '\'' +
                ", update_content='" + update_content + '\'' +
                ", force_update=" + force_update +
                ", release_time='" + release_time + '\'' +
                ", pkg_md5='" + pkg_md5 + '\'' +
                '}';
    }
}
