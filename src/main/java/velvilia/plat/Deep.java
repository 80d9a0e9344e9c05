package velvilia.plat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 深度任务 (deep): keeps the JSON object the server sent, as it came.
 */
public class Deep implements Parcelable {

	private final JSONObject json;

	public Deep(JSONObject in) {
		this.json = in;
	}

	private Deep(Parcel in) {
		try {
			this.json = new JSONObject(in.readString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
	}
}
