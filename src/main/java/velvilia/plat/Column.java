package velvilia.plat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表格中的一栏 (column): keeps the JSON object the server sent, as it came.
 */
public class Column implements Parcelable {

	private final JSONObject json;

	public Column(JSONObject in) {
		this.json = in;
	}

	private Column(Parcel in) {
		try {
			this.json = new JSONObject(in.readString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final Creator<Column> CREATOR = new Creator<Column>() {

		@Override
		public Column createFromParcel(Parcel in) {
			return new Column(in);
		}

		@Override
		public Column[] newArray(int size) {
			return new Column[size];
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
