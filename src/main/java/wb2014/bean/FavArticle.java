package wb2014.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import kl.toolkit.bean.BaseJsonBean;

/**
 * 本地收藏的值得买文章, 主键为 genId(user_id, article_id).
 */
@DatabaseTable
public class FavArticle extends BaseJsonBean {

    public FavArticle() {
    }

    @DatabaseField(id = true)
    String id;

    @DatabaseField
    long user_id;

    @DatabaseField
    long article_id;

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
}
