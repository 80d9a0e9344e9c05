package velvilia.plat;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * 任务步骤 (ad_step): keeps the JSON object the server sent, as it came.
 */
public class Cks extends JsonItem {

	public Cks(JSONObject in) {
		super(in);
	}

	/**
	 * Used only by CREATOR; reads what JsonItem.writeToParcel wrote.
	 */
	private Cks(Parcel in) {
		super(in);
	}

	/**
	 * Parcelable needs a public static CREATOR in each concrete class.
	 */
	public static final Creator<Cks> CREATOR = new Creator<Cks>() {

		@Override
		public Cks createFromParcel(Parcel in) {
			return new Cks(in);
		}

		@Override
		public Cks[] newArray(int size) {
			return new Cks[size];
		}
	};
}
