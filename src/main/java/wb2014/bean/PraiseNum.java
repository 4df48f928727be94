/*
 * Carries a praise count for one try-watch record id as a JSON bean; both fields are ints, so
 * unset values read 0.
 */
package wb2014.bean;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

public class PraiseNum extends BaseJsonBean {

	public PraiseNum() {
	}

	/**
	 * 试戴记录id
	 */
	@FieldAttri
	int user_try_watch_id;
	/**
	 * 点赞数量
	 */
	@FieldAttri
	int praise_num;

	public int getUser_try_watch_id() {
		return user_try_watch_id;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public void setUser_try_watch_id(int user_try_watch_id) {
		this.user_try_watch_id = user_try_watch_id;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

}
