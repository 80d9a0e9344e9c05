/*
 * Each call makes one blocking GET through get, parses the reply and wraps success or failure in a
 * ResponseResult, so exceptions never escape fetch or appDetail. Being blocking network I/O, it
 * has to run off the main thread.
 */
package velvilia.plat.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import velvilia.plat.Ads;

/**
 * 积分墙的网络请求: GET {base}list and {base}detail?id=, both with app=the caller's package.
 * The server answers {"code":0,"msg":..,"data":..}; any other code is an error told in msg.
 * The base address is the system property velvilia.url (default https://offerwall.velvilia.example/velvilia/).
 */
public class VelviliaUtil {

	/**
	 * The simple class name, so failures are logged under the tag "VelviliaUtil".
	 */
	private static final String TAG = Logger.getTag(VelviliaUtil.class);

	private final Context context;
	private final String baseUrl;

	private VelviliaUtil(Context context) {
		this.context = context;
		// Read once per instance, so a changed property reaches only instances made after the
		// change.
		this.baseUrl = System.getProperty("velvilia.url", "https://offerwall.velvilia.example/velvilia/");
	}

	public static VelviliaUtil getVelviliaConnect(Context context) {
		// Keeps the application context, so the instance holds no activity.
		return new VelviliaUtil(context.getApplicationContext());
	}

	/** 获取任务列表 */
	public ResponseResult fetch() {
		try {
			JSONObject res = get("list", "");
			// A missing code reads as -1 and so counts as an error.
			if (res.optInt("code", -1) != 0)
				return new ResponseResult(false, res.optString("msg"), null, null);
			// A missing or non-array data field throws and ends in the failure branch below.
			JSONArray array = res.getJSONArray("data");
			List<Ads> tasks = new ArrayList<Ads>();
			// One element that fails to parse fails the whole list.
			for (int i = 0; i < array.length(); i++)
				tasks.add(new Ads(array.getJSONObject(i)));
			return new ResponseResult(true, res.optString("msg"), tasks, null);
		} catch (Exception e) {
			Logger.logException(TAG, e.getMessage(), e);
			// The message is the exception's string form, its class name followed by its detail.
			return new ResponseResult(false, String.valueOf(e), null, null);
		}
	}

	/** 获取任务详情, merged into the given ad */
	public ResponseResult appDetail(Ads ads) {
		try {
			// Gives detail?app=<package>&id=<id>; the id is appended as it is, without URL
			// encoding.
			JSONObject res = get("detail", "&id=" + ads.getId());
			if (res.optInt("code", -1) != 0)
				return new ResponseResult(false, res.optString("msg"), null, null);
			return new ResponseResult(true, res.optString("msg"), null, ads.fromJson(res.getJSONObject("data")));
		} catch (Exception e) {
			Logger.logException(TAG, e.getMessage(), e);
			return new ResponseResult(false, String.valueOf(e), null, null);
		}
	}

	private JSONObject get(String path, String query) throws Exception {
		// Only the package name is URL-encoded here.
		URL url = new URL(baseUrl + path + "?app=" + URLEncoder.encode(context.getPackageName(), "UTF-8") + query);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			// HttpURLConnection throws here for an error status, so such replies also end as
			// failures.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			// Disconnects even when reading or parsing throws.
			conn.disconnect();
		}
	}
}
