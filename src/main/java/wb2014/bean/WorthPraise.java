/*
 * Table row for one user's praise or tread on one article, holding the praise count, tread count
 * and percentage behind getters; its key comes from UserArticleRow.
 */
package wb2014.bean;

import com.j256.ormlite.table.DatabaseTable;

import kl.toolkit.bean.FieldAttri;

/**
 * 值得买文章的赞/踩结果. 表中一行表示该用户已对该文章表过态, 主键为 genId(user_id, article_id).
 */
@DatabaseTable
public class WorthPraise extends UserArticleRow {

    /**
     * ORMLite needs a no-argument constructor to build rows it reads from the table.
     */
    public WorthPraise() {
    }

    @FieldAttri
    int praise_num;

    @FieldAttri
    int tread_num;

    @FieldAttri
    double percentage;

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
