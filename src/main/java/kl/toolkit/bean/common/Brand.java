/*
 * An ORMLite-mapped brand record with six string columns: names in two forms, level, logo and
 * first letter. brand_name serves as the table's id. Every field also carries @FieldAttri, and the
 * accessors simply read and write the fields.
 */
package kl.toolkit.bean.common;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

@DatabaseTable
public class Brand extends BaseJsonBean {
    /**
     * id = true makes this the primary key, and ORMLite does not generate it, so it must be set
     * before a row is stored, and two brands cannot share a name in one table.
     */
    @DatabaseField(id = true)
    @FieldAttri
    String brand_name;
    @DatabaseField
    @FieldAttri
    String brand_chs_title;
    @DatabaseField
    @FieldAttri
    String brand_eng_title;
    /**
     * Level is kept as a String, so any ordering or numeric comparison has to be done by the
     * caller.
     */
    @DatabaseField
    @FieldAttri
    String level;
    @DatabaseField
    @FieldAttri
    String logo;
    /**
     * Stored as given; nothing here derives it from the brand names.
     */
    @DatabaseField
    @FieldAttri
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
