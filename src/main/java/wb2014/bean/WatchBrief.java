/*
 * Holds the summary of one watch, used as a JSON bean, as a Parcelable, and for ORMLite columns
 * that the WatchComparison table inherits, with watch_name as the key. The parcel carries only the
 * seven mapped fields; time and compare are not written, and equality and hashing depend on
 * watch_name alone. Two static helpers turn a JSON string or a Parcelable array into a WatchBrief
 * array, returning null when parsing throws or when the input is null or empty.
 */
package wb2014.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

import net.ResponseMessage;

/**
 * 手表简要信息类
 * 
 */
public class WatchBrief extends BaseJsonBean implements Parcelable {

	/**
	 * 手表名
	 */
	@DatabaseField(id = true)
	@FieldAttri
	String watch_name;
	/**
	 * 手表外文名
	 */
	@DatabaseField
	@FieldAttri
	String watch_title;
	/**
	 * 厂商报价
	 */
	@DatabaseField
	@FieldAttri
	int price;
	/**
	 * 商品图片URL
	 * 
	 */
	@DatabaseField
	@FieldAttri
	String image_url;

	/**
	 * 本地价格
	 */
	@DatabaseField
	@FieldAttri
	int local_price;

	/**
	 * 折扣
	 */
	@DatabaseField
	@FieldAttri
	float discount;

	/**
	 * 网上售价
	 */
	@DatabaseField
	@FieldAttri
	int online_price;

	/**
	 * Set to the current time only by the no-argument constructor; it is not parcelled, so a
	 * parcelled copy reads 0.
	 */
	@DatabaseField
	long time;

	/**
	 * Starts false in every constructor, including the parcel one, because it is not parcelled.
	 */
	@DatabaseField
	boolean compare = false;

	public WatchBrief() {
		time = System.currentTimeMillis();
	}

	public WatchBrief(Parcel in) {
		watch_name = in.readString();
		watch_title = in.readString();
		price = in.readInt();
		image_url = in.readString();
		local_price = in.readInt();
		discount = in.readFloat();
		online_price = in.readInt();
	}

	public String getWatch_name() {
		return watch_name;
	}

	public void setWatch_name(String watch_name) {
		this.watch_name = watch_name;
	}

	public String getWatch_title() {
		return watch_title;
	}

	public void setWatch_title(String watch_title) {
		this.watch_title = watch_title;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getOnline_price() {
		return online_price;
	}

	public void setOnline_price(int online_price) {
		this.online_price = online_price;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getLocal_price() {
		return local_price;
	}

	public void setLocal_price(int local_price) {
		this.local_price = local_price;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public boolean isCompare() {
		return compare;
	}

	public void setCompare(boolean compare) {
		this.compare = compare;
	}

	/**
	 * Any exception from parsing, including a failed cast, is printed and turned into a null
	 * result, so callers must handle null as well as an array.
	 */
	public static WatchBrief[] prase(String jsonString) {
		WatchBrief[] briefs = null;

		try {
			briefs = (WatchBrief[]) ResponseMessage.parseData(WatchBrief.class, true,
					jsonString);
		} catch (Exception e) {
			e.printStackTrace();
			briefs = null;
		}

		return briefs;

	}

	/**
	 * Returns null, not an empty array, for null or empty input. For example, three parcelables
	 * give a three-element array, and any element that is not a WatchBrief throws
	 * ClassCastException.
	 */
	public static WatchBrief[] parcel2WatchBriefs(Parcelable[] watchParcelables) {
		WatchBrief[] array = null;
		if (watchParcelables != null && watchParcelables.length != 0) {
			array = new WatchBrief[watchParcelables.length];
			for (int i = 0; i != watchParcelables.length; i++) {
				array[i] = (WatchBrief) watchParcelables[i];
			}
		}
		return array;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(watch_name);
		dest.writeString(watch_title);
		dest.writeInt(price);
		dest.writeString(image_url);
		dest.writeInt(local_price);
		dest.writeFloat(discount);
		dest.writeInt(online_price);
	}

	public static final Creator<WatchBrief> CREATOR = new Creator<WatchBrief>() {

		@Override
		public WatchBrief[] newArray(int size) {
			return new WatchBrief[size];
		}

		@Override
		public WatchBrief createFromParcel(Parcel source) {
			return new WatchBrief(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Also accepts WatchComparison objects, since they extend WatchBrief, so a brief and a
		// comparison with the same name are equal.
		if (o != null && o instanceof WatchBrief) {
			WatchBrief other = (WatchBrief) o;
			return watch_name.equals(other.watch_name);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Like equals, this uses watch_name only, which must be non-null.
		return watch_name.hashCode();
	}

}
