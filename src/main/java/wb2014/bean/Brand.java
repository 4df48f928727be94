/*
 * Describes one brand both as a JSON bean, through its BaseJsonBean parent and the FieldAttri
 * marks, and as an ORMLite table row keyed by brand_name, so two brands with the same brand_name
 * map to one row. Every value, level included, is kept as a String and moved only through plain
 * accessors.
 */
package wb2014.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * 品牌详情类
 */
@DatabaseTable
public class Brand extends BaseJsonBean {

	/**
	 * ORMLite creates row objects through a no-argument constructor, so this one must stay.
	 */
	public Brand() {
    }

	/**
	 * 品牌ID
	 */
	@FieldAttri
	@DatabaseField(id = true)
	String brand_name;

	/**
	 * 品牌中文名
	 */
	@FieldAttri
	@DatabaseField
	String brand_chs_title;
	/**
	 * 品牌英文名
	 */
	@FieldAttri
	@DatabaseField
	String brand_eng_title;
	/**
	 * 品牌等级
	 */
	@FieldAttri
	@DatabaseField
	String level;
	/**
	 * 品牌logo图片url
	 */
	@FieldAttri
	@DatabaseField
	String logo;
	
	/**
	 * No value is derived here from the brand names; it stays null until it is set or loaded.
	 */
	@FieldAttri
	@DatabaseField
	String first_letter;

	
	public String getBrand_name() {
	    return brand_name;
    }

	
	public void setBrand_name(String brand_name) {
	    this.brand_name = brand_name;
    }

	
	public String getBrand_chs_title() {
	    return brand_chs_title;
    }

	
	public void setBrand_chs_title(String brand_chs_title) {
	    this.brand_chs_title = brand_chs_title;
    }

	
	public String getBrand_eng_title() {
	    return brand_eng_title;
    }

	
	public void setBrand_eng_title(String brand_eng_title) {
	    this.brand_eng_title = brand_eng_title;
    }

	
	public String getLevel() {
	    return level;
    }

	
	public void setLevel(String level) {
	    this.level = level;
    }

	
	public String getLogo() {
	    return logo;
    }

	
	public void setLogo(String logo) {
	    this.logo = logo;
    }

	
	public String getFirst_letter() {
	    return first_letter;
    }

	
	public void setFirst_letter(String first_letter) {
	    this.first_letter = first_letter;
    }
	
}
