/*
 * Holds one try-on watch entry as a bean whose annotated fields carry name, images, title, prices,
 * brand title and link, with a getter and setter for each. Instances pass between Android
 * components through a Parcel, so writeToParcel and the Parcel constructor must handle the same
 * fields in the same order. Equality and hashing depend only on try_watch_id, so two entries with
 * the same id count as one in sets and maps even if their other fields differ.
 */
package wb2014.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

public class WatchTry extends BaseJsonBean implements Parcelable {

    /**
     * Android uses this to rebuild entries from a Parcel: createFromParcel hands off to the Parcel
     * constructor, and newArray makes typed arrays of the requested size.
     */
    public static final Parcelable.Creator<WatchTry> CREATOR = new Creator<WatchTry>() {

        @Override
        public WatchTry[] newArray(int size) {
            return new WatchTry[size];
        }

        @Override
        public WatchTry createFromParcel(Parcel source) {
            return new WatchTry(source);
        }
    };

    /**
     * This is the only identity of an entry: equals and hashCode read only this field.
     */
    @FieldAttri
    long try_watch_id;
    @FieldAttri
    String watch_name;
    @FieldAttri
    String watch_image;
    @FieldAttri
    String watch_title;
    @FieldAttri
    double online_price;
    @FieldAttri
    String brand_chs_title;
    @FieldAttri
    String wb_url;
    
    @FieldAttri
    String watch_thumb;
    @FieldAttri
    double price;

    /**
     * @return the try_watch_id
     */
    public long getTry_watch_id() {
        return try_watch_id;
    }

    /**
     * @return the watch_name
     */
    public String getWatch_name() {
        return watch_name;
    }

    /**
     * @return the watch_image
     */
    public String getWatch_image() {
        return watch_image;
    }

    /**
     * @return the watch_title
     */
    public String getWatch_title() {
        return watch_title;
    }

    /**
     * @return the online_price
     */
    public double getOnline_price() {
        return online_price;
    }

    /**
     * @return the brand_chs_title
     */
    public String getBrand_chs_title() {
        return brand_chs_title;
    }

    /**
     * @return the wb_url
     */
    public String getWb_url() {
        return wb_url;
    }

    /**
     * @param try_watch_id
     *            the try_watch_id to set
     */
    public void setTry_watch_id(long try_watch_id) {
        this.try_watch_id = try_watch_id;
    }

    /**
     * @param watch_name
     *            the watch_name to set
     */
    public void setWatch_name(String watch_name) {
        this.watch_name = watch_name;
    }

    /**
     * @param watch_image
     *            the watch_image to set
     */
    public void setWatch_image(String watch_image) {
        this.watch_image = watch_image;
    }

    /**
     * @param watch_title
     *            the watch_title to set
     */
    public void setWatch_title(String watch_title) {
        this.watch_title = watch_title;
    }

    /**
     * @param online_price
     *            the online_price to set
     */
    public void setOnline_price(double online_price) {
        this.online_price = online_price;
    }

    /**
     * @param brand_chs_title
     *            the brand_chs_title to set
     */
    public void setBrand_chs_title(String brand_chs_title) {
        this.brand_chs_title = brand_chs_title;
    }

    /**
     * @param wb_url
     *            the wb_url to set
     */
    public void setWb_url(String wb_url) {
        this.wb_url = wb_url;
    }

    public WatchTry() {
    }

    /**
     * @return the watch_thumb
     */
    public String getWatch_thumb() {
        return watch_thumb;
    }

    /**
     * @param watch_thumb
     *            the watch_thumb to set
     */
    public void setWatch_thumb(String watch_thumb) {
        this.watch_thumb = watch_thumb;
    }

    /**
     * @return the price
     */
    public double getPrice() {
        return price;
    }

    /**
     * @param price
     *            the price to set
     */
    public void setPrice(double price) {
        this.price = price;
    }
    
    

    /**
     * Reads fields in the exact order writeToParcel writes them: a long, three strings, a double,
     * three strings, then a double. Adding or moving a field on one side without the other shifts
     * every later read onto the wrong value.
     */
    public WatchTry(Parcel in) {
        super();
        this.try_watch_id = in.readLong();
        this.watch_name = in.readString();
        this.watch_image = in.readString();
        this.watch_title = in.readString();
        this.online_price = in.readDouble();
        this.brand_chs_title = in.readString();
        this.wb_url = in.readString();
        this.watch_thumb = in.readString();
        this.price = in.readDouble();
    }

    /**
     * The write order here defines the Parcel layout that the Parcel constructor expects. flags is
     * not used, since every field is a primitive or a string.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.try_watch_id);
        dest.writeString(this.watch_name);
        dest.writeString(this.watch_image);
        dest.writeString(this.watch_title);
        dest.writeDouble(this.online_price);
        dest.writeString(this.brand_chs_title);
        dest.writeString(this.wb_url);
        dest.writeString(this.watch_thumb);
        dest.writeDouble(this.price);
    }

    /**
     * Returns zero because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    
    @Override
    public boolean equals(Object o) {
        // instanceof also accepts subclasses, and the id comparison ignores all other fields.
        return o!=null&&o instanceof WatchTry&&try_watch_id==((WatchTry)o).try_watch_id;
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the id, so id 4294967297 (2^32 + 1) hashes to 1,
        // the same as id 1. equals still tells them apart, and equal ids always give equal hashes.
        return (int)try_watch_id;
    }
}
