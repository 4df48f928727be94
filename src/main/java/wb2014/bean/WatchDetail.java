package wb2014.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

import org.json.JSONArray;
import org.json.JSONException;

public class WatchDetail extends BaseJsonBean implements Parcelable {

    @FieldAttri
    String watch_name;

    /**
     * Android finds this field by the name CREATOR when it unparcels a WatchDetail, so the name
     * must stay as it is.
     */
    public static Parcelable.Creator<WatchDetail> CREATOR = new Creator<WatchDetail>() {

        @Override
        public WatchDetail createFromParcel(Parcel source) {
            return new WatchDetail(source);
        }

        @Override
        public WatchDetail[] newArray(int size) {
            return new WatchDetail[size];
        }
    };

    @FieldAttri
    String watch_title;
    @FieldAttri
    double price;

    @FieldAttri
    double hk_price;
    @FieldAttri
    double online_price;


    @FieldAttri
    String sales_count;

    @FieldAttri
    String brand_logo;
    @FieldAttri
    String brand_name;
    @FieldAttri
    String brand_chs_title;
    @FieldAttri
    String brand_eng_title;

    @FieldAttri
    String series_name;
    @FieldAttri
    String series_chs_title;
    @FieldAttri
    String series_eng_title;
    @FieldAttri
    String image_url;
    @FieldAttri
    WatchAttrs attr;
    /**
     * Holds a JSON array as text. There is no setter, and getImages parses it again on every call.
     */
    @FieldAttri
    String images;
    @FieldAttri
    double local_price;
    @FieldAttri
    String model;
    @FieldAttri
    String class_id;

    @FieldAttri
    String wb_url;

    /**
     * @return the watch_name
     */
    public String getWatch_name() {
        return watch_name;
    }

    /**
     * @param watch_name
     *            the watch_name to set
     */
    public void setWatch_name(String watch_name) {
        this.watch_name = watch_name;
    }

    /**
     * @return the watch_title
     */
    public String getWatch_title() {
        return watch_title;
    }

    /**
     * @param watch_title
     *            the watch_title to set
     */
    public void setWatch_title(String watch_title) {
        this.watch_title = watch_title;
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
     * @return the hk_price
     */
    public double getHk_price() {
        return hk_price;
    }

    /**
     * @param hk_price
     *            the hk_price to set
     */
    public void setHk_price(double hk_price) {
        this.hk_price = hk_price;
    }

    /**
     * @return the online_price
     */
    public double getOnline_price() {
        return online_price;
    }

    /**
     * @param online_price
     *            the online_price to set
     */
    public void setOnline_price(double online_price) {
        this.online_price = online_price;
    }

    /**
     * @return the sales_count
     */
    public String getSales_count() {
        return sales_count;
    }

    /**
     * @param sales_count
     *            the sales_count to set
     */
    public void setSales_count(String sales_count) {
        this.sales_count = sales_count;
    }

    /**
     * @return the brand_logo
     */
    public String getBrand_logo() {
        return brand_logo;
    }

    /**
     * @param brand_logo
     *            the brand_logo to set
     */
    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }

    /**
     * @return the brand_name
     */
    public String getBrand_name() {
        return brand_name;
    }

    /**
     * @param brand_name
     *            the brand_name to set
     */
    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    /**
     * @return the brand_chs_title
     */
    public String getBrand_chs_title() {
        return brand_chs_title;
    }

    /**
     * @param brand_chs_title
     *            the brand_chs_title to set
     */
    public void setBrand_chs_title(String brand_chs_title) {
        this.brand_chs_title = brand_chs_title;
    }

    /**
     * @return the brand_eng_title
     */
    public String getBrand_eng_title() {
        return brand_eng_title;
    }

    /**
     * @param brand_eng_title
     *            the brand_eng_title to set
     */
    public void setBrand_eng_title(String brand_eng_title) {
        this.brand_eng_title = brand_eng_title;
    }

    /**
     * @return the series_name
     */
    public String getSeries_name() {
        return series_name;
    }

    /**
     * @param series_name
     *            the series_name to set
     */
    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    /**
     * @return the series_chs_title
     */
    public String getSeries_chs_title() {
        return series_chs_title;
    }

    /**
     * @param series_chs_title
     *            the series_chs_title to set
     */
    public void setSeries_chs_title(String series_chs_title) {
        this.series_chs_title = series_chs_title;
    }

    /**
     * @return the series_eng_title
     */
    public String getSeries_eng_title() {
        return series_eng_title;
    }

    /**
     * @param series_eng_title
     *            the series_eng_title to set
     */
    public void setSeries_eng_title(String series_eng_title) {
        this.series_eng_title = series_eng_title;
    }

    /**
     * @return the image_url
     */
    public String getImage_url() {
        return image_url;
    }

    /**
     * @param image_url
     *            the image_url to set
     */
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * 手表属性
     */
    public WatchAttrs getAttr() {
        return attr;
    }

    /**
     * The parameter is named watch_attrs, but it sets the attr field.
     */
    public void setAttr(WatchAttrs watch_attrs) {
        this.attr = watch_attrs;
    }

    /**
     * @return the images
     */
    public List<String> getImages() {
        // A fresh LinkedList is built on each call, so changing the returned list never changes
        // images.
        JSONArray jsonArray = null;
        // If images is missing or not valid JSON array text, jsonArray stays null (a parse failure
        // is logged). The caller then gets an empty list, not an exception.
        try {
            if (this.images != null) {
                jsonArray = new JSONArray(this.images);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<String> urls = new LinkedList<String>();
        // The null check in the condition turns a failed parse into an empty list. The index
        // starts at 0 and steps by one, so comparing with != ends the loop at length.
        for (int i = 0; jsonArray != null && i != jsonArray.length(); i++) {
            // An element that getString rejects is logged and skipped. The list can then be
            // shorter than the array, and later URLs move to lower indexes.
            try {
                urls.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    /**
     * @return the local_price
     */
    public double getLocal_price() {
        return local_price;
    }

    /**
     * @param local_price
     *            the local_price to set
     */
    public void setLocal_price(double local_price) {
        this.local_price = local_price;
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * @param model
     *            the model to set
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @return the class_id
     */
    public String getClass_id() {
        return class_id;
    }

    /**
     * @param class_id
     *            the class_id to set
     */
    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    /**
     * @return the wb_url
     */
    public String getWb_url() {
        return wb_url;
    }

    /**
     * @param wb_url
     *            the wb_url to set
     */
    public void setWb_url(String wb_url) {
        this.wb_url = wb_url;
    }

    public WatchDetail() {
    }

    /**
     * Reads must follow writeToParcel field by field. Swapping two reads of the same type gives
     * silently wrong values. Swapping reads of different types shifts every later read.
     */
    public WatchDetail(Parcel in) {
        this.watch_name = in.readString();
        this.watch_title = in.readString();
        this.price = in.readDouble();
        this.hk_price = in.readDouble();
        this.online_price = in.readDouble();
        this.sales_count = in.readString();
        this.brand_logo = in.readString();
        this.brand_name = in.readString();
        this.brand_chs_title = in.readString();
        this.brand_eng_title = in.readString();
        this.series_name = in.readString();
        this.series_chs_title = in.readString();
        this.series_eng_title = in.readString();
        this.image_url = in.readString();
        // This pairs with writeParcelable, so a null attr comes back as null. The WatchAttrs class
        // loader is passed so its type can be resolved here.
        this.attr = in.readParcelable(WatchAttrs.class.getClassLoader());
        // images travels as raw JSON text, not as a parsed list.
        this.images = in.readString();
        this.local_price = in.readDouble();
        this.model = in.readString();
        this.class_id = in.readString();
        this.wb_url = in.readString();
    }

    /**
     * The write order is part of the parcel format and must match WatchDetail(Parcel) exactly. A
     * field added here needs a read at the same place there.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.watch_name);
        dest.writeString(this.watch_title);
        dest.writeDouble(this.price);
        dest.writeDouble(this.hk_price);
        dest.writeDouble(this.online_price);
        dest.writeString(this.sales_count);
        dest.writeString(this.brand_logo);
        dest.writeString(this.brand_name);
        dest.writeString(this.brand_chs_title);
        dest.writeString(this.brand_eng_title);
        dest.writeString(this.series_name);
        dest.writeString(this.series_chs_title);
        dest.writeString(this.series_eng_title);
        dest.writeString(this.image_url);
        // flags are passed on so attr writes itself under the same conditions as its outer object.
        dest.writeParcelable(this.attr, flags);
        dest.writeString(this.images);
        dest.writeDouble(this.local_price);
        dest.writeString(this.model);
        dest.writeString(this.class_id);
        dest.writeString(this.wb_url);
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
