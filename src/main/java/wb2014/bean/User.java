/*
 * Logged-in user bean holding the id, nickname, avatar address, real name and mobile number, read
 * only through getters.
 */
package wb2014.bean;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * 登录用户 (LOGIN, USER_INFO)
 */
public class User extends BaseJsonBean {

    public User() {
    }

    /**
     * A primitive long, so it stays 0 until assigned.
     */
    @FieldAttri
    long user_id;

    @FieldAttri
    String nickname;

    // 头像地址
    @FieldAttri
    String headimgurl;

    @FieldAttri
    String real_name;

    @FieldAttri
    String mobile;

    public long getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getMobile() {
        return mobile;
    }
}
