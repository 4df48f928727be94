/*
 * City bean holding a name and its first letter, built either empty or directly through the
 * two-argument constructor.
 */
package wb2014.bean;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * 城市 (PullCity)
 */
public class City extends BaseJsonBean {

    public City() {
    }

    /**
     * Builds a city directly from its two values.
     */
    public City(String city_name, String first_letter) {
        this.city_name = city_name;
        this.first_letter = first_letter;
    }

    @FieldAttri
    String city_name;

    // 拼音首字母, 用于分组
    @FieldAttri
    String first_letter;

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getFirst_letter() {
        return first_letter;
    }
}
