package velvilia.plat.util;

import java.util.List;

import velvilia.plat.Ads;

/**
 * 积分墙服务器的应答: the offer list (fetch) or one ad (appDetail), or the server's error message.
 */
public class ResponseResult {

	/**
	 * When ok is false, tasks and ads are null and msg holds the server's message or the
	 * exception's text. When ok is true, fetch fills only tasks and appDetail fills only ads.
	 */
	private final boolean ok;
	private final String msg;
	private final List<Ads> tasks;
	private final Ads ads;

	ResponseResult(boolean ok, String msg, List<Ads> tasks, Ads ads) {
		this.ok = ok;
		this.msg = msg;
		this.tasks = tasks;
		this.ads = ads;
	}

	public boolean isok() {
		return ok;
	}

	public String getMsg() {
		return msg;
	}

	public List<Ads> getTasks() {
		return tasks;
	}

	public Ads getAds() {
		return ads;
	}
}
