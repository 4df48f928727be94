/*
 * A plain holder of 23 watch attributes, each stored as a nullable String with @FieldAttri, which
 * can be sent between Android components as a Parcel. writeToParcel writes every field in one
 * fixed order, and the Parcel constructor reads them back in that same order. CREATOR connects
 * that constructor to the Parcelable machinery. Apart from parcelling, the class only has getters
 * and setters. None of them checks, trims or converts a value, so values such as size, price or
 * weight stay text.
 */
package kl.toolkit.bean.common;

import android.os.Parcel;
import android.os.Parcelable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * Any of the fields may be null; Parcel.writeString and readString carry null through, so an
 * object with null fields comes back with the same nulls.
 */
public class WatchAttrs extends BaseJsonBean implements Parcelable {
    @FieldAttri
    String attr_strap_color;
    @FieldAttri
    String attr_thickness;
    @FieldAttri
    String attr_place;
    @FieldAttri
    String attr_crowd;
    @FieldAttri
    String attr_crown;
    @FieldAttri
    String attr_color;
    @FieldAttri
    String attr_mirror;
    @FieldAttri
    String attr_buckle;
    @FieldAttri
    String attr_use;
    @FieldAttri
    String attr_size;
    @FieldAttri
    String attr_strap;
    @FieldAttri
    String attr_year;
    @FieldAttri
    String attr_model;
    @FieldAttri
    String attr_waterproof;
    @FieldAttri
    String attr_package;
    @FieldAttri
    String attr_dial;
    @FieldAttri
    String attr_bottom;
    @FieldAttri
    String attr_machine;
    /**
     * Price is held as text, not a number, so any arithmetic or formatting needs a conversion by
     * the caller.
     */
    @FieldAttri
    String attr_price;
    @FieldAttri
    String attr_weight;
    @FieldAttri
    String attr_case;
    @FieldAttri
    String attr_ears;
    /**
     * The last field; it is also written and read last in the parcel order.
     */
    @FieldAttri
    String attr_ears_spacing;


    /**
     * Every accessor from here down reads or assigns one field directly, with no validation,
     * conversion or null handling.
     */
    public String getAttr_strap_color() {
        return attr_strap_color;
    }

    public void setAttr_strap_color(String attr_strap_color) {
        this.attr_strap_color = attr_strap_color;
    }

    public String getAttr_thickness() {
        return attr_thickness;
    }

    public void setAttr_thickness(String attr_thickness) {
        this.attr_thickness = attr_thickness;
    }

    public String getAttr_place() {
        return attr_place;
    }

    public void setAttr_place(String attr_place) {
        this.attr_place = attr_place;
    }

    public String getAttr_crowd() {
        return attr_crowd;
    }

    public void setAttr_crowd(String attr_crowd) {
        this.attr_crowd = attr_crowd;
    }

    public String getAttr_crown() {
        return attr_crown;
    }

    public void setAttr_crown(String attr_crown) {
        this.attr_crown = attr_crown;
    }

    public String getAttr_color() {
        return attr_color;
    }

    public void setAttr_color(String attr_color) {
        this.attr_color = attr_color;
    }

    public String getAttr_mirror() {
        return attr_mirror;
    }

    public void setAttr_mirror(String attr_mirror) {
        this.attr_mirror = attr_mirror;
    }

    public String getAttr_buckle() {
        return attr_buckle;
    }

    public void setAttr_buckle(String attr_buckle) {
        this.attr_buckle = attr_buckle;
    }

    public String getAttr_use() {
        return attr_use;
    }

    public void setAttr_use(String attr_use) {
        this.attr_use = attr_use;
    }

    public String getAttr_size() {
        return attr_size;
    }

    public void setAttr_size(String attr_size) {
        this.attr_size = attr_size;
    }

    public String getAttr_strap() {
        return attr_strap;
    }

    public void setAttr_strap(String attr_strap) {
        this.attr_strap = attr_strap;
    }

    public String getAttr_year() {
        return attr_year;
    }

    public void setAttr_year(String attr_year) {
        this.attr_year = attr_year;
    }

    public String getAttr_model() {
        return attr_model;
    }

    public void setAttr_model(String attr_model) {
        this.attr_model = attr_model;
    }

    public String getAttr_waterproof() {
        return attr_waterproof;
    }

    public void setAttr_waterproof(String attr_waterproof) {
        this.attr_waterproof = attr_waterproof;
    }

    public String getAttr_package() {
        return attr_package;
    }

    public void setAttr_package(String attr_package) {
        this.attr_package = attr_package;
    }

    public String getAttr_dial() {
        return attr_dial;
    }

    public void setAttr_dial(String attr_dial) {
        this.attr_dial = attr_dial;
    }

    public String getAttr_bottom() {
        return attr_bottom;
    }

    public void setAttr_bottom(String attr_bottom) {
        this.attr_bottom = attr_bottom;
    }

    public String getAttr_machine() {
        return attr_machine;
    }

    public void setAttr_machine(String attr_machine) {
        this.attr_machine = attr_machine;
    }

    public String getAttr_price() {
        return attr_price;
    }

    public void setAttr_price(String attr_price) {
        this.attr_price = attr_price;
    }

    public String getAttr_weight() {
        return attr_weight;
    }

    public void setAttr_weight(String attr_weight) {
        this.attr_weight = attr_weight;
    }

    public String getAttr_case() {
        return attr_case;
    }

    public void setAttr_case(String attr_case) {
        this.attr_case = attr_case;
    }

    public String getAttr_ears() {
        return attr_ears;
    }

    public void setAttr_ears(String attr_ears) {
        this.attr_ears = attr_ears;
    }

    public String getAttr_ears_spacing() {
        return attr_ears_spacing;
    }

    public void setAttr_ears_spacing(String attr_ears_spacing) {
        this.attr_ears_spacing = attr_ears_spacing;
    }

    /**
     * Leaves all 23 fields null, to be filled by setters or other code that populates the bean.
     */
    public WatchAttrs() {

    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds a WatchAttrs from a
     * Parcel, so the name must stay as it is.
     */
    public static Creator<WatchAttrs> CREATOR = new Creator<WatchAttrs>() {
        @Override
        public WatchAttrs createFromParcel(Parcel source) {
            return new WatchAttrs(source);
        }

        @Override
        public WatchAttrs[] newArray(int size) {
            // Returns an array of the requested size with every slot null; Android fills it when
            // it unparcels arrays.
            return new WatchAttrs[size];
        }
    };

    /**
     * Must read exactly as many strings, in exactly the order, as writeToParcel writes. Adding,
     * removing or reordering a field means changing both methods the same way. Otherwise every
     * later value shifts into the wrong field, and the next object in the same parcel reads from
     * the wrong place.
     */
    public WatchAttrs(Parcel source) {
        attr_strap_color = source.readString();
        attr_thickness = source.readString();
        attr_place = source.readString();
        attr_crowd = source.readString();
        attr_crown = source.readString();
        attr_color = source.readString();
        attr_mirror = source.readString();
        attr_buckle = source.readString();
        attr_use = source.readString();
        attr_size = source.readString();
        attr_strap = source.readString();
        attr_year = source.readString();
        attr_model = source.readString();
        attr_waterproof = source.readString();
        attr_package = source.readString();
        attr_dial = source.readString();
        attr_bottom = source.readString();
        attr_machine = source.readString();
        attr_price = source.readString();
        attr_weight = source.readString();
        attr_case = source.readString();
        attr_ears = source.readString();
        attr_ears_spacing = source.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors, which is right because every field is a
        // String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not used, and all 23 fields are written every time, in the order the Parcel
        // constructor reads them.
        dest.writeString(attr_strap_color);
        dest.writeString(attr_thickness);
        dest.writeString(attr_place);
        dest.writeString(attr_crowd);
        dest.writeString(attr_crown);
        dest.writeString(attr_color);
        dest.writeString(attr_mirror);
        dest.writeString(attr_buckle);
        dest.writeString(attr_use);
        dest.writeString(attr_size);
        dest.writeString(attr_strap);
        dest.writeString(attr_year);
        dest.writeString(attr_model);
        dest.writeString(attr_waterproof);
        dest.writeString(attr_package);
        dest.writeString(attr_dial);
        dest.writeString(attr_bottom);
        dest.writeString(attr_machine);
        dest.writeString(attr_price);
        dest.writeString(attr_weight);
        dest.writeString(attr_case);
        dest.writeString(attr_ears);
        dest.writeString(attr_ears_spacing);
    }
}
