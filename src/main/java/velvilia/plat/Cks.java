package velvilia.plat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务步骤 (ad_step): keeps the JSON object the server sent, as it came.
 */
public class Cks implements Parcelable {

	private final JSONObject json;

	public Cks(JSONObject in) {
		this.json = in;
	}

	private Cks(Parcel in) {
		try {
			this.json = new JSONObject(in.readString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
	}
}
