/*
 * Hot filter tag bean holding a filter key and its value, both read through getters.
 */
package wb2014.bean;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * 热门筛选标签: attr_name 是筛选键, attr_value 是取值
 */
public class Tag extends BaseJsonBean {

    public Tag() {
    }

    @FieldAttri
    String attr_name;

    @FieldAttri
    String attr_value;

    public String getAttr_name() {
        return attr_name;
    }

    public String getAttr_value() {
        return attr_value;
    }
}
