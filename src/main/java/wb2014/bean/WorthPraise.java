package wb2014.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * 值得买文章的赞/踩结果. 表中一行表示该用户已对该文章表过态, 主键为 genId(user_id, article_id).
 */
@DatabaseTable
public class WorthPraise extends BaseJsonBean {

    public WorthPraise() {
    }

    @DatabaseField(id = true)
    String id;

    @DatabaseField
    long user_id;

    @DatabaseField
    long article_id;

    @FieldAttri
    int praise_num;

    @FieldAttri
    int tread_num;

    @FieldAttri
    double percentage;

    public static String genId(long userId, long articleId) {
        return userId + "_" + articleId;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
        id = genId(user_id, article_id);
    }

    public void setArticle_id(long article_id) {
        this.article_id = article_id;
        id = genId(user_id, article_id);
    }

    public int getPraise_num() {
        return praise_num;
    }

    public int getTread_num() {
        return tread_num;
    }

    public double getPercentage() {
        return percentage;
    }
}
