/*
 * Holds an SDK name and two independent boolean flags, with getters, setters and a toString that
 * prints all three.
 */
package com.obvadex.zhuanqian.event;

public class SdkInstanceEvent {

    private String sdkName;
    private boolean isInstance;
    private boolean instanceStatus;

    /**
     * Leaves the name null and both flags false.
     */
    public SdkInstanceEvent() {
    }

    /**
     * The parameters come in the order name, isInstance, instanceStatus; the body assigns them in
     * a different order, which has no effect.
     */
    public SdkInstanceEvent(String sdkName, boolean isInstance, boolean instanceStatus) {
        this.sdkName = sdkName;
        this.instanceStatus = instanceStatus;
        this.isInstance = isInstance;
    }

    public boolean isInstance() {
        return isInstance;
    }

    public void setInstance(boolean instance) {
        isInstance = instance;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public boolean isInstanceStatus() {
        return instanceStatus;
    }

    public void setInstanceStatus(boolean instanceStatus) {
        this.instanceStatus = instanceStatus;
    }

    @Override
    public String toString() {
        return "SdkInstanceEvent{" +
                "sdkName='" + sdkName + '\'' +
                ", isInstance=" + isInstance +
                ", instanceStatus=" + instanceStatus +
                '}';
    }
}
