package velvilia.plat;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * 深度任务 (deep): keeps the JSON object the server sent, as it came.
 */
public class Deep extends JsonItem {

	public Deep(JSONObject in) {
		super(in);
	}

	/**
	 * Used only by CREATOR; reads what JsonItem.writeToParcel wrote.
	 */
	private Deep(Parcel in) {
		super(in);
	}

	/**
	 * Parcelable needs a public static CREATOR in each concrete class.
	 */
	public static final Creator<Deep> CREATOR = new Creator<Deep>() {

		@Override
		public Deep createFromParcel(Parcel in) {
			return new Deep(in);
		}

		@Override
		public Deep[] newArray(int size) {
			return new Deep[size];
		}
	};
}
