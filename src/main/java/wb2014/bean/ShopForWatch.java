/*
 * A list of shops that is both a JSON bean and Parcelable, so it can be passed between screens.
 * writeToParcel writes a count, with -1 for a null array, followed by five strings per shop in a
 * fixed order. The Parcel constructor reads them back in exactly that order into new ShopDetail
 * objects, and CREATOR connects that constructor to the Parcelable machinery.
 */
package wb2014.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * 某只表在所选城市的门店 (NearShops)
 */
public class ShopForWatch extends BaseJsonBean implements Parcelable {

    public ShopForWatch() {
    }

    @FieldAttri(arrayBase = ShopDetail.class)
    ShopDetail[] shops;

    public ShopDetail[] getShops() {
        return shops;
    }

    /**
     * 门店. 经纬度保持为字符串, 地图页用 getStringExtra 读取.
     */
    public static class ShopDetail extends BaseJsonBean {

        public ShopDetail() {
        }

        @FieldAttri
        String shop_name;
        @FieldAttri
        String shop_address;
        @FieldAttri
        String discount_price;
        @FieldAttri
        String shop_latitude;
        @FieldAttri
        String shop_longitude;

        public String getShop_name() {
            return shop_name;
        }

        public String getShop_address() {
            return shop_address;
        }

        public String getDiscount_price() {
            return discount_price;
        }

        public String getShop_latitude() {
            return shop_latitude;
        }

        public String getShop_longitude() {
            return shop_longitude;
        }
    }

    /**
     * Only the shops array survives a round trip through a Parcel; no other state is written.
     */
    public ShopForWatch(Parcel in) {
        // A count of -1 leaves shops null, mirroring writeToParcel; a count of 0 gives an empty
        // array.
        int n = in.readInt();
        if (n >= 0) {
            shops = new ShopDetail[n];
            for (int i = 0; i < n; i++) {
                ShopDetail s = new ShopDetail();
                // Reads must stay in the same order as the writes in writeToParcel; adding a field
                // means changing both places.
                s.shop_name = in.readString();
                s.shop_address = in.readString();
                s.discount_price = in.readString();
                s.shop_latitude = in.readString();
                s.shop_longitude = in.readString();
                shops[i] = s;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null array
        dest.writeInt(shops == null ? -1 : shops.length);
        if (shops != null) {
            // Each element must be non-null, since its fields are read directly.
            for (ShopDetail s : shops) {
                dest.writeString(s.shop_name);
                dest.writeString(s.shop_address);
                dest.writeString(s.discount_price);
                dest.writeString(s.shop_latitude);
                dest.writeString(s.shop_longitude);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework finds this static field by name to rebuild instances through the
     * Parcel constructor.
     */
    public static final Creator<ShopForWatch> CREATOR = new Creator<ShopForWatch>() {

        @Override
        public ShopForWatch createFromParcel(Parcel source) {
            return new ShopForWatch(source);
        }

        @Override
        public ShopForWatch[] newArray(int size) {
            return new ShopForWatch[size];
        }
    };
}
