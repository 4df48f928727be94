/*
 * Makes UserArticleRow an ORMLite table and adds no fields of its own.
 */
package wb2014.bean;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地收藏的值得买文章, 主键为 genId(user_id, article_id).
 */
@DatabaseTable
public class FavArticle extends UserArticleRow {

    public FavArticle() {
    }
}
