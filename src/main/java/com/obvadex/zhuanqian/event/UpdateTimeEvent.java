/*
 * Holds a package name, a task id, a user id and an accumulated total time. All four are set
 * through the one constructor and can be changed by setters.
 */
package com.obvadex.zhuanqian.event;

public class UpdateTimeEvent {

    private String pkgName;
    private String taskId;
    private String uId;
    /**
     * Stored as a long; this class fixes no unit, so callers must agree on whether it is
     * milliseconds or seconds.
     */
    private long totalTime;

    public UpdateTimeEvent(String pkgName, String taskId, String uId, long totalTime){
        this.pkgName = pkgName;
        this.taskId = taskId;
        this.uId = uId;
        this.totalTime = totalTime;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
