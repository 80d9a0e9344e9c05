package velvilia.plat;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * 表格中的一栏 (column): keeps the JSON object the server sent, as it came.
 */
public class Column extends JsonItem {

	public Column(JSONObject in) {
		super(in);
	}

	/**
	 * Used only by CREATOR; reads what JsonItem.writeToParcel wrote.
	 */
	private Column(Parcel in) {
		super(in);
	}

	/**
	 * Parcelable needs a public static CREATOR in each concrete class.
	 */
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
}
