/*
 * Base row for one user's local record about one article. Both setters rebuild the primary key, so
 * it always matches genId(user_id, article_id).
 */
package wb2014.bean;

import com.j256.ormlite.field.DatabaseField;

import kl.toolkit.bean.BaseJsonBean;

/**
 * 一个用户对一篇值得买文章的本地记录 (收藏, 赞/踩), 主键为 genId(user_id, article_id).
 */
public abstract class UserArticleRow extends BaseJsonBean {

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
        // The key is rebuilt after each setter. Setting user 12 while the article is still 0 gives
        // "12_0", and setArticle_id(345) then makes it "12_345".
        id = genId(user_id, article_id);
    }

    public void setArticle_id(long article_id) {
        this.article_id = article_id;
        id = genId(user_id, article_id);
    }
}
