/*
 * Plain data holder for a sharing user id, a device id, a task id, an ad slot id, a channel and a
 * youzhuan value, each with a getter and setter and no validation.
 */
package com.obvadex.zhuanqian.event;

public class BxmEvent {

    /**
     * Every field starts null until it is set, and this class requires none of them.
     */
    private String partner_user_id; //被分享用户 id null 标识主动下载
    private String udid; //设备唯一标识
    private String bxm_id; //被分享任务 id
    private String pid;//币享么  广告位 id
    private String channel; //渠道
    private String youzhuan;

    public String getPartner_user_id() {
        return partner_user_id;
    }

    public void setPartner_user_id(String partner_user_id) {
        this.partner_user_id = partner_user_id;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getBxm_id() {
        return bxm_id;
    }

    public void setBxm_id(String bxm_id) {
        this.bxm_id = bxm_id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getYouzhuan() {
        return youzhuan;
    }

    public void setYouzhuan(String youzhuan) {
        this.youzhuan = youzhuan;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
