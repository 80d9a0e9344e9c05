/*
 * Holds one ad task record that can be filled from a server JSON object and passed between Android
 * components as a Parcel. fromJson copies known keys into private fields and builds the three
 * nested lists. writeToParcel and the private Parcel constructor move every field, in one fixed
 * order, including from and did, which JSON never sets. The remaining-time value is stored
 * together with a boot-relative clock reading taken when it was set, so the two belong together.
 * Accessors expose the fields directly, and the boolean helpers treat only the value 1 as true.
 */
package velvilia.plat;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ads implements Parcelable {
	
	/**
	 * Action strings for intents about ad events; intent actions match by exact string equality,
	 * so sender and receiver must use this text unchanged.
	 */
	public static final String INTENT_ACTION_ADS_LOAD_DONE = "velvilia.plat.intent.action.ADS.LOAD.DONE";
	public static final String INTENT_ACTION_ADS_CPLGET_SUCCESS = "velvilia.plat.intent.action.ADS.CPLGET.SUCCESS";
	public static final String INTENT_ACTION_ADS_VALID_TASK = "velvilia.plat.intent.action.ADS.VALID.TASK";
	
	public static final String INTENT_ACTION_ADS_DOING_SUCCESS = "velvilia.plat.intent.action.ADS.DOING.SUCCESS";
	public static final String INTENT_ACTION_ADS_VERIFY_SUCCESS = "velvilia.plat.intent.action.ADS.VERIFY.SUCCESS";
	public static final String INTENT_ACTION_ADS_UPLOAD_DONE = "velvilia.plat.intent.action.ADS.UPLOAD.DONE";
	public static final String INTENT_ACTION_ADS_CHECK_SUCCESS = "velvilia.plat.intent.action.ADS.CHECK.SUCCESS";
	public static final String INTENT_ACTION_ADS_CHECKLIST_RELOAD = "velvilia.plat.intent.action.ADS.CHECKLIST.RELOAD";
	
	public static final String INTENT_ACTION_ADS_DOWNLOAD_PROGRESS = "velvilia.plat.intent.action.ADS.DOWNLOAD.PROGRESS";
	public static final String INTENT_ACTION_ADS_DOWNLOAD_STATUS = "velvilia.plat.intent.action.ADS.DOWNLOAD.STATUS";
	
	/**
	 * The CPL variant differs from the plain one only by its extra segment, so the two are
	 * separate actions and a receiver for one does not get the other.
	 */
	public static final String ACTION_CPL_NOTIFICATION_CLICKED = "velvilia.plat.intent.action.CPL.ADS.NOTIFIER.CLICKED";
	public static final String ACTION_NOTIFICATION_CLICKED = "velvilia.plat.intent.action.ADS.NOTIFIER.CLICKED";
	public static final String INTENT_ACTION_ADS_UPDATE_POINT = "velvilia.plat.intent.action.ADS.UPDATE.POINT";
	

	/**
	 * Category codes; fromJson stores whatever int arrives under "cat" without checking it against
	 * these values.
	 */
	public static final int GAME_CAT = 1;
	
	public static final int APP_CAT = 2;
	
	/**
	 * Codes for the status field, not declared in ascending order; a_status from JSON is stored as
	 * given, so a value outside this set is kept unchanged.
	 */
	public static final int A_STATUS_READY = 0;
	
	public static final int A_STATUS_READY_C = 20;
	
	public static final int A_STATUS_READY_CD = 25;
	
	public static final int A_STATUS_WAIT_CD = 10;
    
	public static final int A_STATUS_READY_D = 30;
	
	public static final int A_STATUS_READY_DR = 35;
	
	public static final int A_STATUS_DONE = 99;
	
	/**
	 * Leaves every field at its Java default except from, which its initializer sets to 1; the
	 * three lists stay null until set.
	 */
	public Ads(){};
	
	/**
	 * Throws JSONException when a present key holds a value of the wrong type, leaving the object
	 * partly filled with the keys read before it.
	 */
	public Ads(JSONObject in) throws JSONException{
		fromJson(in);		
	}
	
	/**
	 * Rebuilds an Ads through the private Parcel constructor, which reads fields in the order
	 * writeToParcel wrote them.
	 */
	public static final Creator<Ads> CREATOR = new Creator<Ads>() {

		@Override
		public Ads createFromParcel(Parcel in) {			
			return new Ads(in);
		}

		@Override
		public Ads[] newArray(int size) {		
			return new Ads[size];
		}
	};
	
	/**
	 * Copies each present key into its field and returns this, so calls can be chained. Absent
	 * keys follow two rules: most fields keep their previous value, while promo, guide,
	 * guideInstall, the gift and count texts, expTimeText, leftTime and realtime are reset to a
	 * default. Calling it again on a filled object therefore merges rather than replaces.
	 */
	public Ads fromJson(JSONObject in) throws JSONException{

		if(in.has("id"))
			this.id = in.getLong("id");
		if(in.has("ad_name"))
		this.name = in.getString("ad_name");
		// When the key is missing the field is reset to an empty string rather than left as
		// before.
		if(in.has("description"))
			this.promo = in.optString("description", "");
		else
			this.promo = "";
		if(in.has("atype"))
			this.atype = in.getInt("atype");
		if(in.has("cat"))
			this.cat = in.getInt("cat");
		if(in.has("req"))
		this.req = in.getInt("req");
		if(in.has("icon"))
		this.icon = in.getString("icon");
		if(in.has("package_name"))
		this.packageName = in.getString("package_name");
		if(in.has("listorder"))
			this.listorder = in.getInt("listorder");
		// A missing guide falls back to the literal text "guide", not to an empty string like the
		// other reset text fields.
		if(in.has("guide"))
			this.guide = in.optString("guide", "guide");
		else
			this.guide = "guide";
		if(in.has("url"))
		this.url = in.getString("url");
		if(in.has("size"))
		this.size = in.getString("size");
		if(in.has("pre_condition"))
		this.preCondition = in.getString("pre_condition");
		if(in.has("pic1"))
		this.picFirst = in.getString("pic1");
		if(in.has("pic2"))
		this.picSecond = in.getString("pic2");
		if(in.has("guide_i"))
		this.guideInstall = in.optString("guide_i", "");
		else
			this.guideInstall = "";
		if(in.has("guide_is"))
			this.guideIS = in.getInt("guide_is");
		// Reward amounts are kept as doubles, while appAward and ecount below are kept as strings.
		if(in.has("award"))
			this.award = in.getDouble("award");
		if(in.has("taward"))
		this.totalAward = in.getDouble("taward");
		if(in.has("guide_award"))
			this.guideAward = in.getDouble("guide_award");
		if(in.has("eaward"))
			this.eaward = in.getDouble("eaward");
		if(in.has("daward"))
			this.daward = in.getDouble("daward");
		if(in.has("app_award"))
			this.appAward = in.getString("app_award");
		if(in.has("ecount"))
			this.ecount = in.getString("ecount");
		if(in.has("today_limit"))
			this.todayLimit =  in.getInt("today_limit");
		if(in.has("today_done"))
		    this.todayDone = in.getInt("today_done");
		if(in.has("a_status"))	
		this.status = in.getInt("a_status");
		if(in.has("gift_packs_title"))	
			this.giftPacksTitle = in.optString("gift_packs_title", "");
		else
			this.giftPacksTitle = "";
		if(in.has("gift_packs"))	
			this.giftPacks = in.optString("gift_packs", "");
		else
			this.giftPacks = "";
		if(in.has("download_count"))
			this.downloadCount = in.optString("download_count", "");
		else
			this.downloadCount = "";
		if(in.has("done_count"))
			this.doneCount = in.optString("done_count", "");
		else
			this.doneCount = "";
		if(in.has("exptime_text"))
			this.expTimeText = in.optString("exptime_text", "");
		else
		    this.expTimeText = "";		
		if(in.has("doing"))	
		this.doing = in.getInt("doing");	
		if(in.has("detail"))
		this.detail = in.getInt("detail");	
		if(in.has("cpl"))
		this.cpl = in.getInt("cpl");	
		if(in.has("rmad"))
		this.rmad = in.getInt("rmad");	
		// The remaining time is stored with the boot-relative clock reading taken at parse time;
		// for example, left_time 600 read when the clock shows 50000 gives leftTime 600 and
		// realtime 50000. That clock keeps counting through sleep but restarts on reboot.
		if(in.has("left_time")){
			this.leftTime = in.getLong("left_time");	
			this.realtime = SystemClock.elapsedRealtime();
		} else {
			// Without the key both are zeroed, so a remaining time from an earlier fromJson call
			// is not kept.
			this.leftTime = 0;
			this.realtime = 0;
		}
		if(in.has("need_uninstall"))
			this.needUninstall = in.getInt("need_uninstall");
		if(in.has("apk_md5"))
			this.md5 = in.getString("apk_md5");		
		// Each array element must be an object wrapping the data under "column", and a missing
		// wrapper key throws. A present "table" replaces any earlier list, while an absent one
		// leaves columnList as it was, possibly null.
		if(in.has("table")){
			JSONArray array = in.getJSONArray("table");
			this.columnList = new ArrayList<Column>();
			for(int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				JSONObject table = object.getJSONObject("column");
				Column column = new Column(table);
				this.columnList.add(column);
			}
		}
		// Same wrapper layout as "table", with each element's data under "ad_step".
		if(in.has("cks")){
			JSONArray array = in.getJSONArray("cks");
			this.cksList = new ArrayList<Cks>();
			for(int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				JSONObject table = object.getJSONObject("ad_step");
				Cks step = new Cks(table);
				this.cksList.add(step);
			}
		}		
		// Same layout again with "deep"; an empty array yields an empty, non-null list.
		if(in.has("dps")){
			JSONArray array = in.getJSONArray("dps");
			this.dpsList = new ArrayList<Deep>();
			for(int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				JSONObject table = object.getJSONObject("deep");
				Deep deep = new Deep(table);
				this.dpsList.add(deep);
			}
		}	
		return this;
	}
	
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
	 * field on one side alone shifts every later read.
	 */
	private Ads(Parcel in){
		id = in.readLong();
		name = in.readString();
		promo = in.readString();
		atype = in.readInt();
		cat = in.readInt();
		req = in.readInt();
		icon = in.readString();
		packageName = in.readString();
		listorder = in.readInt();
		guide = in.readString();
		url = in.readString();
		size = in.readString();
		preCondition = in.readString();
		picFirst = in.readString();
		picSecond = in.readString();
		guideInstall = in.readString();
		guideIS = in.readInt();
		award = in.readDouble();
		totalAward = in.readDouble();
		guideAward = in.readDouble();
		eaward = in.readDouble();
		daward = in.readDouble();
		appAward = in.readString();
		ecount = in.readString();
		todayLimit = in.readInt();
		todayDone = in.readInt();
		status = in.readInt();
		giftPacksTitle = in.readString();
		giftPacks = in.readString();
		downloadCount = in.readString();
		doneCount = in.readString();
		expTimeText = in.readString();
		// from and did arrive only through the Parcel or their setters; fromJson never sets them.
		from = in.readInt();
		did = in.readLong();
		doing = in.readInt();
		detail = in.readInt();
		cpl = in.readInt();
		rmad = in.readInt();
		leftTime = in.readLong();
		realtime = in.readLong();
		needUninstall = in.readInt();
		md5 = in.readString();
		// readTypedList fills an existing list, so one is created first; because a new object's
		// lists start null, all three lists are non-null after unparceling.
		if(this.columnList == null)
			columnList = new ArrayList<Column>();
		in.readTypedList(this.columnList,Column.CREATOR);	
	    if(this.cksList == null)
	    	this.cksList = new ArrayList<Cks>();
	    in.readTypedList(this.cksList,Cks.CREATOR);
	    if(this.dpsList == null)
	    	this.dpsList= new ArrayList<Deep>();
	    in.readTypedList(this.dpsList,Deep.CREATOR);
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Writes all scalar fields and then the three lists; this order must match the reads in the
	 * Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(promo);
		dest.writeInt(atype);
		dest.writeInt(cat);
		dest.writeInt(req);
		dest.writeString(icon);
		dest.writeString(packageName);
		dest.writeInt(listorder);
		dest.writeString(guide);
		dest.writeString(url);
		dest.writeString(size);
		dest.writeString(preCondition);
		dest.writeString(picFirst);
		dest.writeString(picSecond);
		dest.writeString(guideInstall);
		dest.writeInt(guideIS);
		dest.writeDouble(award);
		dest.writeDouble(totalAward);
		dest.writeDouble(guideAward);
		dest.writeDouble(eaward);
		dest.writeDouble(daward);
		dest.writeString(appAward);
        dest.writeString(ecount);
        dest.writeInt(todayLimit);
        dest.writeInt(todayDone);
	    dest.writeInt(status);	
	    dest.writeString(giftPacksTitle);
	    dest.writeString(giftPacks);
	    dest.writeString(downloadCount);
		dest.writeString(doneCount);
		dest.writeString(expTimeText);
		dest.writeInt(from);
		dest.writeLong(did);
		dest.writeInt(doing);
		dest.writeInt(detail);
		dest.writeInt(cpl);
		dest.writeInt(rmad);
		dest.writeLong(leftTime);
		dest.writeLong(realtime);
		dest.writeInt(needUninstall);
		dest.writeString(md5);
		// The lists are passed as they are and may be null when fromJson never saw the matching
		// key.
		dest.writeTypedList(this.columnList);
		dest.writeTypedList(this.cksList);
		dest.writeTypedList(this.dpsList);
	}

	private long id;// 广告ID
	private String name;// 广告名称
	private String promo;// 广告宣传词
	private int atype;// 广告类型
	private int cat;// 广告类别
	private int req;// 要求
	private String icon;// 图标
	private String packageName;//包名
	private int listorder;// 列表顺序
	private String guide;// 介绍
	private String url;// 下载地址
	private String size;// 大小
	private String preCondition;// 前提条件
	private String picFirst;// 图片一地址
	private String picSecond;// 图片二地址
	private String guideInstall;// 安装介绍
	private int guideIS;// 是否有安装介绍
	private double award;// 现有金额 
	private double totalAward;// 总量 
	private double guideAward;// 介绍金额
	private double eaward;//装机奖励
	private double daward;//下载奖励
	/**
	 * appAward and ecount hold text, unlike the double reward amounts above.
	 */
	private String appAward;
	private String ecount;
	private int todayLimit;//当日领取量
	private int todayDone;//当日完成量
	private int status;//任务状态
	/**
	 * fromJson resets these text fields to "" when their key is absent, so after any fromJson call
	 * they are non-null.
	 */
	private String giftPacksTitle;
	private String giftPacks;
	private String downloadCount;
	private String doneCount;
	private String expTimeText;//过期描述文字
	private int doing; //是否正在做
	private int detail;
	private int cpl;
	private int rmad;
	private long leftTime;//剩余时间
	private long realtime;// 设置剩余时间时的开机时长
	private int needUninstall;
	private String md5;

	private int from = 1;//用于记录广告来自哪里
	/**
	 * Set only through setDid or the Parcel.
	 */
	private long did;

	/**
	 * Public and also returned by the getters as the same list object, so changes made through
	 * either path affect this Ads.
	 */
	public List<Column> columnList;
	public List<Cks> cksList;
	public List<Deep> dpsList;
	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPromo() {
		return promo;
	}

	public void setPromo(String promo) {
		this.promo = promo;
	}

	public int getAtype() {
		return atype;
	}

	public void setAtype(int atype) {
		this.atype = atype;
	}

	public int getCat() {
		return cat;
	}

	public void setCat(int cat) {
		this.cat = cat;
	}

	public int getReq() {
		return req;
	}

	public void setReq(int req) {
		this.req = req;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getListorder() {
		return listorder;
	}

	public void setListorder(int listorder) {
		this.listorder = listorder;
	}

	public String getGuide() {
		return guide;
	}

	public void setGuide(String guide) {
		this.guide = guide;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	public String getPicFirst() {
		return picFirst;
	}

	public void setPicFirst(String picFirst) {
		this.picFirst = picFirst;
	}

	public String getPicSecond() {
		return picSecond;
	}

	public void setPicSecond(String picSecond) {
		this.picSecond = picSecond;
	}

	public String getGuideInstall() {
		return guideInstall;
	}

	public void setGuideInstall(String guideInstall) {
		this.guideInstall = guideInstall;
	}

	public int getGuideIS() {
		return guideIS;
	}

	public void setGuideIS(int guideIS) {
		this.guideIS = guideIS;
	}

	public double getAward() {
		return award;
	}

	public void setAward(double award) {
		this.award = award;
	}
	
	public double getTotalAward() {
		return totalAward;
	}

	public void setTotalAward(double totalAward) {
		this.totalAward = totalAward;
	}

	public double getGuideAward() {
		return guideAward;
	}

	public void setGuideAward(double guideAward) {
		this.guideAward = guideAward;
	}

	/**
	 * Returns the live list, which is null if fromJson never saw "table", no list was set and the
	 * object was not unparceled.
	 */
	public List<Column> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<Column> columnList) {
		this.columnList = columnList;
	}


	public int getDoing() {
		return doing;
	}

	public void setDoing(int doing) {
		this.doing = doing;
	}

	public int getDetail() {
		return detail;
	}

	public void setDetail(int detail) {
		this.detail = detail;
	}	

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getCpl() {
		return cpl;
	}

	public void setCpl(int cpl) {
		this.cpl = cpl;
	}
	
	/**
	 * Only 1 counts as true; 0, 2 or any other value gives false.
	 */
	public boolean isCpl() {
		return cpl == 1;
	}

	/**
	 * True only when detail is 1, the same field that getDetail returns raw.
	 */
	public boolean isLoader(){
		return detail == 1;
	}
	
	public boolean isRmad() {
		return rmad == 1;
	}

	/**
	 * Starts at 1 from its initializer and travels through the Parcel, but is never read from
	 * JSON.
	 */
	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}
	
	public String getAppAward() {
		return appAward;
	}

	public void setAppAward(String appAward) {
		this.appAward = appAward;
	}

	

	public String getEcount() {
		return ecount;
	}

	public void setEcount(String ecount) {
		this.ecount = ecount;
	}

	public double getEaward() {
		return eaward;
	}

	public void setEaward(double eaward) {
		this.eaward = eaward;
	}

	public double getDaward() {
		return daward;
	}

	public void setDaward(double daward) {
		this.daward = daward;
	}

	
	public int getTodayLimit() {
		return todayLimit;
	}

	public void setTodayLimit(int todayLimit) {
		this.todayLimit = todayLimit;
	}

	public int getTodayDone() {
		return todayDone;
	}

	public void setTodayDone(int todayDone) {
		this.todayDone = todayDone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDid() {
		return did;
	}

	public void setDid(long did) {
		this.did = did;
	}
	
	/**
	 * Returns the value as last set; time passed since realtime is not subtracted here.
	 */
	public long getLeftTime() {
		return leftTime;
	}

	/**
	 * Restamps realtime with the current boot-relative clock so the pair stays consistent.
	 */
	public void setLeftTime(long leftTime) {
		this.leftTime = leftTime;
		this.setRealtime(SystemClock.elapsedRealtime());
	}

	public long getRealtime() {
		return realtime;
	}

	/**
	 * Changes only the stamp and leaves leftTime as it was.
	 */
	public void setRealtime(long realtime) {
		this.realtime = realtime;
	}	

	public String getGiftPacks() {
		return giftPacks;
	}

	public void setGiftPacks(String giftPacks) {
		this.giftPacks = giftPacks;
	}
	

	public List<Cks> getCksList() {
		return cksList;
	}

	public void setCksList(List<Cks> cksList) {
		this.cksList = cksList;
	}

	public List<Deep> getDpsList() {
		return dpsList;
	}

	public void setDpsList(List<Deep> dpsList) {
		this.dpsList = dpsList;
	}

	public String getGiftPacksTitle() {
		return giftPacksTitle;
	}

	public void setGiftPacksTitle(String giftPacksTitle) {
		this.giftPacksTitle = giftPacksTitle;
	}

	public String getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getDoneCount() {
		return doneCount;
	}

	public void setDoneCount(String doneCount) {
		this.doneCount = doneCount;
	}

	public String getExpTimeText() {
		return expTimeText;
	}

	public void setExpTimeText(String expTimeText) {
		this.expTimeText = expTimeText;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setNeedUninstall(int needUninstall) {
		this.needUninstall = needUninstall;
	}
	
	/**
	 * Only 1 counts as true; the raw value has no getter.
	 */
	public boolean isNeedUninstall() {
		return needUninstall == 1;
	}

	

}
