package velvilia.plat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of an ad's lists: keeps the JSON object the server sent, as it came, and parcels it as text.
 */
abstract class JsonItem implements Parcelable {

	protected final JSONObject json;

	JsonItem(JSONObject in) {
		this.json = in;
	}

	JsonItem(Parcel in) {
		try {
			// Reads back the one string writeToParcel wrote; text that is not a JSON object throws
			// IllegalStateException.
			this.json = new JSONObject(in.readString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole object goes as one string, and the parcel constructor parses it back.
		dest.writeString(json.toString());
	}
}
