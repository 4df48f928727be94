/*
 * Pairs a Parcelable value with an int flag so both travel together through an Android Parcel;
 * toArrayList wraps a whole list, giving each element flag 0.
 */
package wb2014.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FlagableParcel<T extends Parcelable> implements Parcelable {

	public T data;
	public int flag = 0;

	/**
	 * data is read with the app's class loader (this class's), which also loads every T.
	 */
	@SuppressWarnings("rawtypes")
	public FlagableParcel(Parcel in) {
		data = in.readParcelable(FlagableParcel.class.getClassLoader());
		// Read after data because writeToParcel writes the parcelable first and the int second.
		flag = in.readInt();
	}

	public FlagableParcel(T data,int flag){
		this.data = data;
		this.flag = flag;
	}
	
	public FlagableParcel(T data){
		this(data,0);
	}
	
	/**
	 * An empty list gives an empty ArrayList; a null list throws NullPointerException in the loop.
	 */
	public static<T extends Parcelable> ArrayList<FlagableParcel<T>> toArrayList(List<T> ls){
		ArrayList<FlagableParcel<T>> arrayList = new ArrayList<FlagableParcel<T>>();
		for (T elem : ls) {
	        arrayList.add(new FlagableParcel<T>(elem));
        }
		return arrayList;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(data, 0);
		dest.writeInt(flag);

	}

	/**
	 * Declared with the raw type, so createFromParcel returns FlagableParcel without its type
	 * argument.
	 */
	public static final Creator<FlagableParcel> CREATOR = new Creator<FlagableParcel>() {

		@Override
		public FlagableParcel createFromParcel(Parcel source) {
			return new FlagableParcel(source);
		}

		@Override
		public FlagableParcel[] newArray(int size) {
			return new FlagableParcel[size];
		}
	};

}
