/*
 * Holds 23 text attributes of one watch, mapped as a JSON bean and passed between Android
 * components as a Parcelable. Every attribute is a String, including price, weight, size and year,
 * so no value is parsed or checked here. The parcel constructor and writeToParcel move the 23
 * strings in one shared fixed order, and that order is the only thing tying a slot to a field.
 * Adding or reordering a field therefore means changing both methods in the same way.
 */
package wb2014.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * 手表属性类
 * 
 */
public class WatchAttrs extends BaseJsonBean implements Parcelable {

	/**
	 * Leaves all 23 attributes null until they are set or filled from JSON.
	 */
	public WatchAttrs() {
	}

	/**
	 * 表带颜色
	 */
	@FieldAttri
	String attr_strap_color;

	/**
	 * 厚度
	 */
	@FieldAttri
	String attr_thickness;

	/**
	 * Third in the parcel order, after strap color and thickness.
	 */
	@FieldAttri
	String attr_place;

	/**
	 * Fourth in the parcel order.
	 */
	@FieldAttri
	String attr_crowd;

	/**
	 * Fifth in the parcel order, just before dial color.
	 */
	@FieldAttri
	String attr_crown;

	/**
	 * 表盘颜色
	 */
	@FieldAttri
	String attr_color;

	/**
	 * 镜面材质
	 */
	@FieldAttri
	String attr_mirror;

	/**
	 * 表扣材质
	 */
	@FieldAttri
	String attr_buckle;

	/**
	 * 表盘功能
	 */
	@FieldAttri
	String attr_use;

	/**
	 * 表径
	 */
	@FieldAttri
	String attr_size;

	/**
	 * 表带材质
	 */
	@FieldAttri
	String attr_strap;

	/**
	 * 上市时间
	 */
	@FieldAttri
	String attr_year;

	/**
	 * 手表型号
	 */
	@FieldAttri
	String attr_model;

	/**
	 * 防水性能
	 */
	@FieldAttri
	String attr_waterproof;

	/**
	 * Fifteenth in the parcel order, between waterproof and dial material.
	 */
	@FieldAttri
	String attr_package;

	/**
	 * 表盘材质
	 */
	@FieldAttri
	String attr_dial;

	/**
	 * 底盖形式
	 */
	@FieldAttri
	String attr_bottom;

	/**
	 * 机芯类型
	 */
	@FieldAttri
	String attr_machine;

	/**
	 * 参考价格
	 */
	@FieldAttri
	String attr_price;

	/**
	 * 重量
	 */
	@FieldAttri
	String attr_weight;

	/**
	 * 表壳材质
	 */
	@FieldAttri
	String attr_case;

	/**
	 * 表耳材质
	 */
	@FieldAttri
	String attr_ears;

	/**
	 * Last of the 23 strings in the parcel order.
	 */
	@FieldAttri
	String attr_ears_spacing;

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

	/**
	 * Returns the size as text; any unit or number inside is left for the caller to parse.
	 */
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

	/**
	 * Returns the year as text; no date parsing happens here.
	 */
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

	/**
	 * Returns the price as text, not a number; callers who need arithmetic must parse it and
	 * handle text that is empty, null or not numeric.
	 */
	public String getAttr_price() {
		return attr_price;
	}

	public void setAttr_price(String attr_price) {
		this.attr_price = attr_price;
	}

	/**
	 * Returns the weight exactly as stored text; no unit conversion happens here.
	 */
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
	 * Reads 23 strings in the order writeToParcel writes them, and a mismatch shifts every later
	 * value into the wrong field. For example, skipping the fifth read would put the crown value
	 * into attr_color and shift all 18 later fields.
	 */
	public WatchAttrs(Parcel in) {
		attr_strap_color = in.readString();
		attr_thickness = in.readString();
		attr_place = in.readString();
		attr_crowd = in.readString();
		attr_crown = in.readString();
		attr_color = in.readString();
		attr_mirror = in.readString();
		attr_buckle = in.readString();
		attr_use = in.readString();
		attr_size = in.readString();
		attr_strap = in.readString();
		attr_year = in.readString();
		attr_model = in.readString();
		attr_waterproof = in.readString();
		attr_package = in.readString();
		attr_dial = in.readString();
		attr_bottom = in.readString();
		attr_machine = in.readString();
		attr_price = in.readString();
		attr_weight = in.readString();
		attr_case = in.readString();
		attr_ears = in.readString();
		attr_ears_spacing = in.readString();
	}

	/**
	 * Returns 0 because no field carries a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes each field with writeString, which accepts null, so unset attributes come back as
	 * null after the round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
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

	/**
	 * Rebuilds each WatchAttrs through the parcel constructor; newArray only allocates an array of
	 * nulls.
	 */
	public static Parcelable.Creator<WatchAttrs> CREATOR = new Parcelable.Creator<WatchAttrs>() {

		@Override
		public WatchAttrs createFromParcel(Parcel source) {
			return new WatchAttrs(source);
		}

		@Override
		public WatchAttrs[] newArray(int size) {
			return new WatchAttrs[size];
		}

	};
}
